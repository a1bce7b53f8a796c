/*
 * Shows a camera's user accounts in three swipe-to-delete lists (admin, guest, visitor) and sends
 * add, edit and delete requests to the camera through CamObj. On creation it picks the camera out
 * of IpcamClientActivity.camList, registers with CallbackService and asks for the user list, while
 * a progress dialog counts down for up to ten seconds. Replies arrive in onMsg, which rebuilds the
 * lists or reports the result of a change, and hands UI work to the handler by message code. Add,
 * edit and delete requests come back from other screens as local broadcasts, which
 * UserChangeReceiver turns into setUserInfo2 calls.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_USER_INFO2_RESP;
import com.p2p.USER_INFO;
import com.utility.Convert;

import obvarex.p2pipcam.adapter.UserListAdapter;
import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pipcam.database.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mymcl1.p2pwificam.client.R;

public class UserListActivity extends BaseActivity implements CallbackService.MsgListener {
	/**
	 * Every UI change from a camera reply goes through this handler by message code: 0 reports a
	 * failed change, 1 a successful one, 7 re-measures and redraws all three lists. Each code
	 * first closes the progress dialog and stops the countdown.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			// Sent by onMsg when the change reply carries a non-zero result byte.
			case 0:
				dismissProgressDialog();
				showToast(R.string.user_set_failed);
				break;
			case 1:
				dismissProgressDialog();
				// Both flags are set only by an edit_user broadcast whose uid equals the logged-in
				// user's uid. Such an edit changed the credentials this app connects with, so the
				// screen is closed and the new credentials are passed on.
				if(editPending&&selfEdited)//修改了自己才跳转
				{
					// Option 3 together with the same id in cameraid and camera_old_id hands the
					// receiver the new user name and password for the camera at camIndex.
					// setPackage keeps the broadcast inside this app.
					Intent cameraIntent = new Intent("object.ipcam.client.camerainforeceiver");
					cameraIntent.putExtra("cameraid", camObj.getDid());
					cameraIntent.putExtra("camera_user", userName);
					cameraIntent.putExtra("camera_pwd", userPwd);
					cameraIntent.putExtra("camera_old_id", camObj.getDid());
					cameraIntent.putExtra("camera_option", 3);
					cameraIntent.putExtra("camobj_index", camIndex);
					cameraIntent.setPackage(getPackageName());
					// The credentials broadcast is posted 1 ms later, so it is sent after this
					// handler call has sent myback and called finish.
					handler.postDelayed(new Runnable() 
					{	
						@Override
						public void run() 
						{
							sendBroadcast(cameraIntent);
						}
					},1);
					Intent intent = new Intent("myback");
					sendBroadcast(intent);
					UserListActivity.this.finish();
					// The flags are cleared so a later success reply from an add or delete does
					// not close the screen again.
					editPending=false;
					selfEdited=false;
				}
				// The success text depends on the product series: series "L" gets one string, all
				// other series get the other.
				if(camObj.getProductSeriesStr().equals("L"))
				{
					showToast(R.string.user_set_success);
				}
				else
				{
					showToast(R.string.m_user_setting_success);
				}
				break;
            // Sent after each user is parsed from a list reply and after each local add, edit or
            // delete. The list heights must be set again because each list is sized to its full
            // content instead of scrolling.
            case 7:
            	dismissProgressDialog();
                setListHeightToContent(adminAdapter, adminListView);
                adminAdapter.notifyDataSetChanged();
                setListHeightToContent(guestAdapter, guestListView);
                guestAdapter.notifyDataSetChanged();
                setListHeightToContent(visitorAdapter, visitorListView);
                visitorAdapter.notifyDataSetChanged();
                break;
			}
		}
	};
	/**
	 * Static, so it is shared by every instance. It is set to true just before the edit or add
	 * screen opens, so that onStart asks the camera for the list again on return, and it is
	 * cleared in onDestroy.
	 */
	static public boolean editingUser;
	private Button backButton = null;
	private Button addUserButton = null;
	public SwipeMenuListView adminListView, guestListView, visitorListView;
	public UserListAdapter adminAdapter,  guestAdapter,visitorAdapter;
	public int userRole = 0;
	/**
	 * The same fields hold the entry being parsed in onMsg and the values taken from the last
	 * broadcast, so whichever ran last decides what case 1 sends.
	 */
	public String userName = "", userPwd = "" ,oldUserName = "";
	public int userPosition = 0, userUid = 0;
	public int userCount = 0;
	/**
	 * curUserUid is the uid of the account this app is logged in with, taken from the list reply.
	 * It blocks deleting that admin and tells whether an edit changed the app's own login.
	 */
	public int curRoleId = 0, curUserUid = 0;
	/**
	 * Copied from the camera: 0 hides the add button and 1 shows it.
	 */
	public int userAddDel=0;
	public TextView titleView = null;
	public boolean selfEdited = false;
    public final int startIndex = 0, stepValue = 1;
    private int	camIndex =	-1;	//	设备索引.
    private CamObj camObj = null;
    private String did = null;
    /**
     * Each row is a map with the keys user_name, user_pwd, user_role and user_uid. Ids are stored
     * as decimal strings and read back with Integer.parseInt.
     */
    public List<Map<String, String>> adminList = new ArrayList<Map<String, String>>();
    public List<Map<String, String>> guestList = new ArrayList<Map<String, String>>();
    public List<Map<String, String>> visitorList = new ArrayList<Map<String, String>>();
    public Map<String, String> adminUserMap = null, guestUserMap = null,visitorUserMap = null;
    public UserChangeReceiver userReceiver = null;
    public ProgressDialog progressDialog = null;
    public CameraDatabase cameraDbHelper = null;
    /**
     * Set for every edit_user broadcast, but only acted on together with selfEdited in handler
     * case 1.
     */
    public boolean editPending=false;
    public int deviceType=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		loadCameraInfo();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_list);
		initViews();
	}
	
	/**
	 * The receiver is registered here and unregistered only in onDestroy, so broadcasts sent while
	 * the edit screen covers this one are still received.
	 */
	protected void onStart() {
        super.onStart();
        if(userReceiver == null) {
            userReceiver = new UserChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("add_user");
            intentFilter.addAction("edit_user");
            intentFilter.addAction("del_user");
            // From API 33 on a runtime receiver must state whether it is exported. Older versions
            // instead require senders to hold this app's own permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(userReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(userReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
        // Returning from the edit or add screen fetches the list again and restarts the countdown
        // dialog, so the lists show the camera's state after the change. On first launch initViews
        // does this instead.
        if (editingUser && camObj != null)
		{
			handler.post(countdownRunnable);
			camObj.getUserInfo2();
        }
    }

    /**
     * 解析intent对象并读取摄像机.
     **/
    public void loadCameraInfo() {
        //取得索引
        camIndex = getIntent().getIntExtra("camobj_index", 0);

        // The index defaults to 0 when the extra is missing. A negative index leaves camObj null,
        // and initViews then skips the list request.
        if (camIndex >= 0)
            camObj = IpcamClientActivity.camList.get(camIndex);

        // did is the filter onMsg uses to ignore callbacks for other cameras.
        if(camObj!=null)
        {
        	did = camObj.getDid();
        	userAddDel = camObj.getnDelAdd();
        	deviceType=camObj.getM_nDeviceType();
        }
    }

	@Override
	protected void onDestroy()
	{	
		// The flag is reset here because, being static, it would otherwise make the next instance
		// refetch in onStart.
		editingUser = false;
		handler.removeCallbacks(countdownRunnable);
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
		// The receiver is set to null after unregistering, so a later onStart registers a new one.
		if(userReceiver != null)
		{
			unregisterReceiver(userReceiver);
			userReceiver = null;
		}
		CallbackService.unregIMsg(UserListActivity.this);
		super.onDestroy();
	}
	
	/**
	 * Needs progressDialog to exist, which initViews ensures before any request is sent. Resetting
	 * countdown to 10 makes the next fetch start its count from the full ten seconds.
	 */
	public void dismissProgressDialog()
	{
		if(progressDialog.isShowing())
		{
			progressDialog.cancel();
		}
		handler.removeCallbacks(countdownRunnable);
		countdown = 10;
	}

    public void initViews()
    {
        titleView = (TextView)findViewById(R.id.user_list_title);
        if (DeviceUtils.isSmallScreen(this))
        {
        	titleView.setTextSize(15.0f);
        }
        cameraDbHelper = CameraDatabase.getInstance(this);
        adminListView = (SwipeMenuListView)findViewById(R.id.adminlistview);
        guestListView = (SwipeMenuListView)findViewById(R.id.guestlistview);
        visitorListView = (SwipeMenuListView)findViewById(R.id.visitorlistview);
        // The listener is registered before getUserInfo2 is called, so the reply to that request
        // reaches onMsg.
        CallbackService.regIMsg(UserListActivity.this);
        progressDialog = new ProgressDialog(UserListActivity.this);
        
        // The countdown is posted before the request, so the dialog is already showing when the
        // reply or the timeout cancels it.
        handler.post(countdownRunnable);
        if(camObj != null)
        {
            //发送获取多用户消息
            camObj.getUserInfo2();	
        }

        adminAdapter = new UserListAdapter(this, adminList);
        guestAdapter = new UserListAdapter(this, guestList);
        visitorAdapter = new UserListAdapter(this, visitorList);
        
        adminListView.setAdapter(adminAdapter);
        guestListView.setAdapter(guestAdapter);
        visitorListView.setAdapter(visitorAdapter);
        
        adminAdapter.notifyDataSetChanged();
        
		backButton = (Button)findViewById(R.id.user_list_back);
        addUserButton = (Button)findViewById(R.id.user_list_add);
        LinearLayout administratorlinelayout=(LinearLayout)findViewById(R.id.administratorline);
        LinearLayout operatorlinelayout=(LinearLayout)findViewById(R.id.operatorline);
        LinearLayout viewerlinelayout=(LinearLayout)findViewById(R.id.viewerline);
        // For device type 3 the add button and all three role headers are hidden whatever
        // userAddDel says. For other types, a userAddDel value other than 0 or 1 leaves the add
        // button at its layout default.
        if(deviceType==3)
        {
        	addUserButton.setVisibility(View.INVISIBLE);
        	operatorlinelayout.setVisibility(View.GONE);
    		viewerlinelayout.setVisibility(View.GONE);
    		administratorlinelayout.setVisibility(View.GONE);
        }
        else
        {
        	administratorlinelayout.setVisibility(View.VISIBLE);
        	//增删 0:不允许 1:允许
	        if(userAddDel == 0)
	        {
	        	addUserButton.setVisibility(View.INVISIBLE);
	        }
	        else if(userAddDel == 1)
	        {
	        	addUserButton.setVisibility(View.VISIBLE);
	        }
        }
        // Opens the edit screen for the tapped admin. Only the admin list also passes
        // cur_user_uid, so that screen can tell when the logged-in user edits itself. editingUser
        // is set before launch so onStart refetches on return.
        adminListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent iEditUser = new Intent(UserListActivity.this, EditUserActivity.class);
                editingUser = true;
                iEditUser.putExtra("user_name", adminList.get(position).get("user_name"));
                iEditUser.putExtra("user_pwd", adminList.get(position).get("user_pwd"));
                iEditUser.putExtra("user_position", position);
                // The uid is already a string in the map; the empty-string prefix does not change
                // it.
                iEditUser.putExtra("user_uid", ""+adminList.get(position).get("user_uid"));
                iEditUser.putExtra("user_role", CamObj.X_ROLE_ID_ADMIN);
                iEditUser.putExtra("cur_user_uid", ""+curUserUid);
                iEditUser.putExtra("user_add_del", userAddDel);
                startActivity(iEditUser);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Same as the admin handler, with the guest role constant and without cur_user_uid.
        guestListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent iEditUser = new Intent(UserListActivity.this, EditUserActivity.class);
                editingUser = true;
                iEditUser.putExtra("user_name", guestList.get(position).get("user_name"));
                iEditUser.putExtra("user_pwd", guestList.get(position).get("user_pwd"));
                iEditUser.putExtra("user_position", position);
                iEditUser.putExtra("user_uid", guestList.get(position).get("user_uid"));
                iEditUser.putExtra("user_role", CamObj.X_ROLE_ID_GUEST);
                iEditUser.putExtra("user_add_del", userAddDel);
                startActivity(iEditUser);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        visitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent iEditUser = new Intent(UserListActivity.this, EditUserActivity.class);
                editingUser = true;
                iEditUser.putExtra("user_name", visitorList.get(position).get("user_name"));
                iEditUser.putExtra("user_pwd", visitorList.get(position).get("user_pwd"));
                iEditUser.putExtra("user_position", position);
                iEditUser.putExtra("user_uid", visitorList.get(position).get("user_uid"));
                iEditUser.putExtra("user_role", CamObj.X_ROLE_ID_USER);
                iEditUser.putExtra("user_add_del", userAddDel);
                startActivity(iEditUser);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        
        // One creator serves all three lists. Each row gets a single red delete item 80 dp wide,
        // which is why the click listeners below ignore the item index.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dpToPx(80));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        
        // set creator
        adminListView.setMenuCreator(creator);
        guestListView.setMenuCreator(creator);
        visitorListView.setMenuCreator(creator);

        // listener item click event
        adminListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            	// The admin row with uid 10001, or the one whose uid matches the logged-in user's
            	// curUserUid, is refused with a toast. For example, with curUserUid 3, swiping the
            	// row with uid "3" only shows the message.
            	if(Integer.parseInt(adminList.get(position).get("user_uid"))==10001 || 
            			Integer.parseInt(adminList.get(position).get("user_uid"))==curUserUid)
            	{
            		showToast(R.string.this_user_no_delete);
            	}
            	else
            	{
            		deleteAdminUser(position);
            	}
            }
        });
        guestListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            	deleteGuestUser(position);
            }
        });
        visitorListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            	deleteVisitorUser(position);
            }
        });
        
        backButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
            	UserListActivity.this.finish();
            }
        });
        addUserButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
            	Intent iAddUser = new Intent(UserListActivity.this, AddUserActivity.class);
				editingUser = true;
            	startActivity(iAddUser);
            	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }
    private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				this.getResources().getDisplayMetrics());
	}
    /**
     * Sends setUserInfo2 with second argument 2, as the del_user path does, using the row's own
     * name, password, role and uid. It then drops the row from the adapter without waiting for the
     * camera's reply.
     */
    public void deleteAdminUser(int position){
        camObj.setUserInfo2(1, 2,adminList.get(position).get("user_name"), adminList.get(position).get("user_pwd"), Integer.parseInt(adminList.get(position).get("user_role")), Integer.parseInt(adminList.get(position).get("user_uid")));
        // removeUser is given the name and the parsed uid, not the position.
        adminAdapter.removeUser(adminList.get(position).get("user_name"), Integer.parseInt(adminList.get(position).get("user_uid")));
        // Message 7 re-measures the lists after the row is gone. The camera's result arrives later
        // through onMsg and shows a success or failure toast.
        handler.sendEmptyMessage(7);
    }

    /**
     * Same steps as deleteAdminUser for the guest list, without the protected-uid check.
     */
    public void deleteGuestUser(int position)
    {
        camObj.setUserInfo2(1, 2, guestList.get(position).get("user_name"),
                guestList.get(position).get("user_pwd"),Integer.parseInt(guestList.get(position).get("user_role")),
        Integer.parseInt(guestList.get(position).get("user_uid")));
        guestAdapter.removeUser(guestList.get(position).get("user_name"), Integer.parseInt(guestList.get(position).get("user_uid")));
        handler.sendEmptyMessage(7);
    }

    /**
     * Same steps as deleteAdminUser for the visitor list, without the protected-uid check.
     */
    public void deleteVisitorUser(int position)
    {
        camObj.setUserInfo2(1, 2, visitorList.get(position).get("user_name"),
                visitorList.get(position).get("user_pwd"),Integer.parseInt(visitorList.get(position).get("user_role")),
        Integer.parseInt(visitorList.get(position).get("user_uid")));
        visitorAdapter.removeUser(visitorList.get(position).get("user_name"), Integer.parseInt(visitorList.get(position).get("user_uid")));
        handler.sendEmptyMessage(7);
    }
    
    /**
     * Seconds left on the "getting parameters" dialog. Runs show 10, 9, down to 1. After the tenth
     * run countdown reaches 0, the dialog is cancelled, the pending repost is removed, the value
     * goes back to 10 and a failure toast appears.
     */
    int countdown = 10;
	Runnable countdownRunnable = new Runnable() {	
		@Override
		public void run() 
		{
			progressDialog.setMessage(
					getResources().getString(R.string.user_getparams)+
					"("+countdown+
					getResources().getString(R.string.str_second)+")");
			progressDialog.show();
			
			// The next tick is posted before the counter is checked, so the removeCallbacks below
			// is what cancels that tick on the final run.
			handler.postDelayed(countdownRunnable, 1000);//每秒倒计时
			countdown--;
			if(countdown <= 0)
			{
				if(	progressDialog !=	null	)
				{
	                progressDialog.cancel();
	                handler.removeCallbacks(countdownRunnable);
	                countdown = 10;
				}
				showToast(R.string.user_getparams_failed);
			}
		}
	};
    @Override
    public void onMsg(String did, int cmd, byte[] pb, int len, int what) 
    {
        // Callbacks for other devices are dropped by comparing against the did stored in
        // loadCameraInfo.
        if(did == null || !this.did.equals(did))
            return;
        // The 325 payload is parsed as MSG_GET_USER_INFO2_RESP. All three lists are rebuilt from
        // it, so any rows removed locally are replaced by the camera's own list.
        if (cmd == 325) 
        {
            MSG_GET_USER_INFO2_RESP msg_user_list_resp = new MSG_GET_USER_INFO2_RESP(pb);
            userCount = msg_user_list_resp.getnUserNum();
            curRoleId = msg_user_list_resp.getnCurRoleID();
            curUserUid = msg_user_list_resp.getnCurUserID();
            
            USER_INFO[] arruser_info = msg_user_list_resp.getArrUserInfo();
            
            // The lists are cleared in place, never replaced, because the adapters hold these same
            // list objects.
            if(adminList != null)
                adminList.clear();
            if(visitorList != null)
                visitorList.clear();
            if(guestList != null)
                guestList.clear();
            // Loops for the count given in the header and reads that many entries from the array.
            // If the count is 0, the lists are cleared but no message 7 is sent, so the dialog
            // stays up until its countdown ends.
            for(int i=0; i<userCount; i++){
                userName = arruser_info[i].getUserName();
                userPwd =arruser_info[i].getUserPwd();
                userRole = arruser_info[i].getnUserRoleID();
                userUid = arruser_info[i].getnUserID();
                // Each entry goes to the list matching its role id. An entry with any other role
                // is left out of all three lists.
                if(userRole == CamObj.X_ROLE_ID_ADMIN){
                    adminUserMap = new HashMap<String, String>();
                    adminUserMap.put("user_name", userName);
                    adminUserMap.put("user_pwd", userPwd);
                    adminUserMap.put("user_role", "" + CamObj.X_ROLE_ID_ADMIN);
                    adminUserMap.put("user_role", "" + userRole);
                    adminUserMap.put("user_uid", ""+userUid);
                    adminUserMap.put("cur_user_uid", ""+curUserUid);
                    adminList.add(adminUserMap);
                }
                if(userRole == CamObj.X_ROLE_ID_GUEST){
                    guestUserMap = new HashMap<String, String>();
                    guestUserMap.put("user_name", userName);
                    guestUserMap.put("user_pwd", userPwd);
                    guestUserMap.put("user_uid", ""+userUid);
                    guestUserMap.put("user_role", "" + CamObj.X_ROLE_ID_GUEST);
                    guestUserMap.put("user_role", "" + userRole);
                    guestList.add(guestUserMap);
                }
                if(userRole == CamObj.X_ROLE_ID_USER){
                    visitorUserMap = new HashMap<String, String>();
                    visitorUserMap.put("user_name", userName);
                    visitorUserMap.put("user_pwd", userPwd);
                    visitorUserMap.put("user_uid", ""+userUid);
                    visitorUserMap.put("user_role", "" + userRole);
                    visitorUserMap.put("user_role", "" + CamObj.X_ROLE_ID_USER);
                    visitorList.add(visitorUserMap);
                }
                // Posted once per parsed user. With five users the handler re-measures all lists
                // five times; the first message also closes the dialog.
                handler.sendEmptyMessage(7);
            }
        } 
        else if (cmd == 327) {
            
            // The 327 reply is read by fixed offsets: byte 0 is the result, byte 1 the role, byte
            // 2 the operation type, and bytes 16 to 19 a little-endian uid. For example, 05 00 00
            // 00 at offset 16 gives userUid 5.
            byte[] nResult = new byte[1];
            byte[] rolerID = new byte[1];
            byte[] operatetype = new byte[1];
            byte[] aUserID = new byte[4];
            System.arraycopy(pb, 0, nResult, 0, nResult.length);
            System.arraycopy(pb, 1, rolerID, 0, rolerID.length);
            System.arraycopy(pb, 2, operatetype, 0, operatetype.length);
            System.arraycopy(pb, 16, aUserID, 0, aUserID.length);
            // Only the result byte decides the outcome: 0 sends message 1 (success), any other
            // value sends 0 (failure). The role and operation bytes are converted but not kept.
            int iResult = Convert.byteArrayToInt_Little(nResult);
            Convert.byteArrayToInt_Little(rolerID);
            Convert.byteArrayToInt_Little(operatetype);
            userUid = Convert.byteArrayToInt_Little(aUserID);

            if(pb!=null)
            {
            	if(iResult == 0)
                {
                    handler.sendEmptyMessage(1);
                } 
                else 
                {
                    handler.sendEmptyMessage(0);
                }
            }
            
        }
    }

    /**
     * Turns the add_user, edit_user and del_user broadcasts from the add and edit screens into
     * camera requests. It first copies the extras into the activity's shared user fields.
     */
    class UserChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            String actionString = intent.getAction();
            // The role and position fall back to 0 when the extras are absent.
            userRole = intent.getIntExtra("user_role", 0);
            userName = intent.getStringExtra("user_name");
            userPwd = intent.getStringExtra("user_pwd");
            oldUserName = intent.getStringExtra("old_user_name");
            userPosition = intent.getIntExtra("user_position", 0);
            // The uid extras are decimal strings. If one is missing, the field keeps the value
            // from the last list reply or the last broadcast.
            if(intent.getStringExtra("user_uid") != null)
            {
            	userUid = Integer.parseInt(intent.getStringExtra("user_uid"));
            }
            if(intent.getStringExtra("cur_user_uid") != null)
            {
            	curUserUid = Integer.parseInt(intent.getStringExtra("cur_user_uid"));
            }
            // For a new user the request carries uid 0, and only the camera assigns the real uid.
            // The row appears once onStart fetches the list again after the add screen closes.
            if(actionString.equals("add_user")){
                if(userRole == CamObj.X_ROLE_ID_ADMIN){
                    adminUserMap = new HashMap<String, String>();
                    adminUserMap.put("user_name", userName);
                    adminUserMap.put("user_pwd", userPwd);
                    adminUserMap.put("user_role", "" + userRole);
                    camObj.setUserInfo2(1, 1, userName, userPwd, userRole, 0);
                    adminUserMap.put("user_uid", "" + userUid);
                }
                if(userRole == CamObj.X_ROLE_ID_GUEST){
                    guestUserMap = new HashMap<String, String>();
                    guestUserMap.put("user_name", userName);
                    guestUserMap.put("user_pwd", userPwd);
                    guestUserMap.put("user_role", "" + userRole);
                    camObj.setUserInfo2(1, 1, userName, userPwd, userRole, 0);
                    guestUserMap.put("user_uid", "" + userUid);
                }
                if(userRole == CamObj.X_ROLE_ID_USER){
                    visitorUserMap = new HashMap<String, String>();
                    visitorUserMap.put("user_name", userName);
                    visitorUserMap.put("user_pwd", userPwd);
                    visitorUserMap.put("user_role", "" + userRole);
                    camObj.setUserInfo2(1, 1, userName, userPwd, userRole, 0);
                    visitorUserMap.put("user_uid", "" + userUid);
                }

                handler.sendEmptyMessage(7);
            }
            // Every edit is marked pending. The screen closes after the reply only when the edit
            // changed the logged-in user.
            if(actionString.equals("edit_user")){
            	editPending=true;
                // When the edited uid is the app's own login, the new credentials are saved to the
                // camera database and to the live CamObj before the request is sent. This means
                // later requests use the new login.
                if(curUserUid==userUid)
                {
                	selfEdited=true;
                	cameraDbHelper.updateCameraUser(camObj.getDid(), userName, userPwd);
                	camObj.setUser(userName);
                	camObj.setPwd(userPwd);
                }
                // All three roles send the same request with second argument 3 and the user's real
                // uid. A role outside these three sends nothing, but message 7 is still posted.
                if(userRole == CamObj.X_ROLE_ID_ADMIN){
                    camObj.setUserInfo2(1, 3, userName, userPwd, userRole, userUid);
                }
                if(userRole == CamObj.X_ROLE_ID_GUEST){
                    camObj.setUserInfo2(1, 3, userName, userPwd, userRole, userUid);
                }
                if(userRole == CamObj.X_ROLE_ID_USER){
                    camObj.setUserInfo2(1, 3, userName, userPwd, userRole, userUid);
                }
                handler.sendEmptyMessage(7);
            }

            // Deletes the named user on the camera, then removes the row from the adapter for that
            // role without waiting for the reply.
            if(actionString.equals("del_user"))
            {
                if(userRole == CamObj.X_ROLE_ID_ADMIN){
                    camObj.setUserInfo2(1, 2, userName, userPwd, userRole, userUid);
                    adminAdapter.removeUser(userName, userUid);
                }
                if(userRole == CamObj.X_ROLE_ID_USER){
                    camObj.setUserInfo2(1, 2, userName, userPwd, userRole, userUid);
                    visitorAdapter.removeUser(userName, userUid);
                }
                if(userRole == CamObj.X_ROLE_ID_GUEST){
                    camObj.setUserInfo2(1, 2, userName, userPwd, userRole, userUid);
                    guestAdapter.removeUser(userName, userUid);
                }
                handler.sendEmptyMessage(7);
            }
        }
    }
    /**
     * Sizes the list to show every row at once: each row is built and measured at its natural
     * height, and the heights are added up. A null adapter leaves the layout as it is.
     */
    public void setListHeightToContent(UserListAdapter adapter, SwipeMenuListView listView)
    {
        if(adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listViewItem = adapter.getView(i, null, listView);
            // Measure specs of 0 are MeasureSpec.UNSPECIFIED, so each row reports the height its
            // content needs regardless of the list's width.
            listViewItem.measure(0,0);
            totalHeight += listViewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider between each pair of rows, hence count - 1. For example, three rows
        // of 120 px with 2 px dividers give 360 + 2 * 2 = 364 px.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
         // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        // The params must be set again for the new height and margins to take effect on the next
        // layout pass.
        listView.setLayoutParams(params);
    }
    
}
