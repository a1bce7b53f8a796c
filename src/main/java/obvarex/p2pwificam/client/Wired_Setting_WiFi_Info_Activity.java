/*
 * Lets the user pick a WiFi network for a camera and send it to that camera. The camera comes from
 * the static IpcamClientActivity.camList at the index given in the intent, and on start it is
 * asked for its current WiFi and for a scan list. Replies arrive in onMsg, which decodes them into
 * the shared wifiBean or the list adapter and posts a code to messageHandler; only that handler
 * changes views and dialogs. Tapping the name field's right icon rescans, picking a list entry
 * copies it into wifiBean, and the next button sends wifiBean with the typed password. The
 * camera's reply then shows a success or failure dialog.
 */
package obvarex.p2pwificam.client;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_CONNECT_STATUS;
import com.p2p.MSG_GET_CURRENT_WIFI_RESP;
import com.p2p.SEP2P_RESULT_WIFI_INFO;
import com.utility.Convert;

import obvarex.p2pipcam.adapter.WifiListAdapter;
import obvarex.p2pipcam.bean.WifiConfigBean;
import obvarex.p2pipcam.bean.WifiItem;

import mymcl1.p2pwificam.client.R;

/**
 * 配置WiFi页面界面
 *
 */
public class Wired_Setting_WiFi_Info_Activity extends BaseActivity implements  CallbackService.MsgListener {

	public Button backButton = null;
	public EditText wifiNameEdit = null;
	public EditText wifiPwdEdit = null;
	public Button nextButton = null;
	public int cameraIndex = 0;
	public CamObj camObj = null;
	/**
	 * The single config that sendWifiConfig sends: filled from the current-WiFi reply, then
	 * overwritten by a list pick (SSID, auth type, channel, signal) and by the typed password.
	 */
	private WifiConfigBean wifiBean = null;
	/**
	 * Message codes that onMsg posts to messageHandler: 1 current WiFi read, 2 scan list filled, 3
	 * empty scan list, 4 and 5 config reply whose first byte is zero or not, 6 connect status 4.
	 */
	private final int codeOne = 1;
	private final int codeTwo = 2;
	private final int codeThree = 3;
	private final int codeFour = 4;
	private final int codeFive = 5;
	private final int codeSix = 6;
	private WifiListAdapter wifiListAdapter = null;
	private final int indexZero = 0;
	private final int indexOne = 1;
	private final int indexTwo = 2;
	private final int indexThree = 3;
	private final int indexFour = 4;
	private final int indexFive = 5;
	public ProgressDialog settingProgress = null;
	/**
	 * Flipped on each tap of the password field's right icon; it decides which icon and which
	 * transformation come next.
	 */
	public boolean passwordVisible = false;
	/**
	 * These dialogs are built on first use inside messageHandler and reused after that.
	 */
	public WifiSuccessDialog successDialog = null;
	public WifiFailDialog failDialog = null;
	public SearchWifiDialog searchDialog = null;
	/**
	 * Assigned only in SearchWifiDialog.onCreate, so it is set once that dialog has first been
	 * shown.
	 */
	public ListView wifiListView = null;
	public ProgressDialog searchProgress = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.wired_setting_wifi_page);
		// Camera callbacks are registered in loadCameraFromIntent, once the camera is known and
		// before its requests go out; it is undone in onDestroy so a finished activity gets no
		// more messages.
		searchProgress = new ProgressDialog(this);
		// Stays up until a scan list arrives and code 2 dismisses it; an empty list (code 3) only
		// shows a toast.
		searchProgress.setMessage(this.getResources().getString(R.string.searching_tip));
		searchProgress.show();
        wifiBean = new WifiConfigBean();
        wifiListAdapter = new WifiListAdapter(Wired_Setting_WiFi_Info_Activity.this);
        // The requests go out once the replies have a listener and somewhere to go.
        loadCameraFromIntent();
		/* Back	 */
		backButton = (Button) this.findViewById(R.id.begin_config_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/* wifi name  */
		wifiNameEdit = (EditText)this.findViewById(R.id.current_wifi_name);
		wifiPwdEdit = (EditText)this.findViewById(R.id.current_wifi_pwd);

		Drawable nav_up = this.getResources().getDrawable(R.drawable.wifi_down);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
		Drawable nav_left = this.getResources().getDrawable(R.drawable.wifi_scan);
		// The scan icon gets 5 extra pixels of width and takes its height from the dropdown icon;
		// the dropdown sits on the right, which is where touches are tested.
		nav_left.setBounds(0,0, nav_left.getMinimumWidth()+5,nav_up.getMinimumHeight());
		wifiNameEdit.setCompoundDrawables(nav_left, null, nav_up, null);

		//处理扫描wifi列表点击事件
		wifiNameEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				wifiNameEdit.getCompoundDrawables();
			    // Index 2 of getCompoundDrawables is the right-hand drawable, in the order left,
			    // top, right, bottom.
			    Drawable drawableRight = wifiNameEdit.getCompoundDrawables()[2];
			    if (drawableRight == null) {
			    	return false;
            	}

			    if(event.getAction() != MotionEvent.ACTION_UP) {
			    	return false;
            	}

			    // Only a release inside the right icon's span counts. With width 600, right
			    // padding 10 and a 40-pixel icon, x must be greater than 550.
			    if(event.getX() > (wifiNameEdit.getWidth() - wifiNameEdit.getPaddingRight() - drawableRight.getIntrinsicWidth())){
			    	searchProgress.show();
            		// The adapter is cleared first because the scan-list branch of onMsg appends
            		// entries; with no camera, no request is sent.
            		if(camObj != null){
            			//清空wifilist数据
            			wifiListAdapter.clear();
            			camObj.getWifiList();
            		} 
            	}
                  // Returning false lets the EditText handle the touch as usual, so focus and the
                  // cursor still work.
                  return false;
                }
            });

		//处理密码是否可见
		wifiPwdEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				wifiPwdEdit.getCompoundDrawables();
				Drawable drawableRight = wifiPwdEdit.getCompoundDrawables()[2];
				if (drawableRight == null) {
					return false;
				}
				if(event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				if(event.getX() > (wifiPwdEdit.getWidth() - wifiPwdEdit.getPaddingRight() - drawableRight.getIntrinsicWidth())){
					Drawable nav_left_key = Wired_Setting_WiFi_Info_Activity.this.getResources().getDrawable(R.drawable.wifi_key);
					nav_left_key.setBounds(0, 0, nav_left_key.getMinimumWidth(),nav_left_key.getMinimumHeight());

					// The right icon, its extra width (15 when hidden, 20 when shown) and the
					// transformation change together. The left key icon is built again each time
					// because setCompoundDrawables replaces all four drawables.
					if(passwordVisible == true){//当前是可见的，则变为不可见
						drawableRight = Wired_Setting_WiFi_Info_Activity.this.getResources().getDrawable(R.drawable.passwd_off);
						drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth()+15,drawableRight.getMinimumHeight());
						wifiPwdEdit.setCompoundDrawables(nav_left_key, null, drawableRight, null);
						wifiPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
						passwordVisible = false;
					} else{					//当前是不可见的，则变为可见
						drawableRight = Wired_Setting_WiFi_Info_Activity.this.getResources().getDrawable(R.drawable.passwd_on);
						drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth()+20,drawableRight.getMinimumHeight());
						wifiPwdEdit.setCompoundDrawables(nav_left_key, null, drawableRight, null);
						wifiPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						passwordVisible = true;
					}
				}
				return false;
			}
		});

		nextButton = (Button)this.findViewById(R.id.next_btn);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendWifiConfig();
			}
		});
	}

	public void sendWifiConfig(){
		settingProgress = new ProgressDialog(this);
		settingProgress.setMessage(this.getResources().getString(R.string.wired_setting_wifi));
		settingProgress.show();

		String wifiPwd = wifiPwdEdit.getText().toString();
		// Auth type 1 needs a non-empty password, stored as WEP key 1; any other type stores the
		// text, empty or not, as the WPA key.
		if(wifiBean.getAuthType() == 1){//需要密码
			if(TextUtils.isEmpty(wifiPwd)){
				this.showToast(R.string.pwd_no_empty);
				return;
			} else{
				wifiBean.setWepKey1(wifiPwd);
			}
		} else{
			wifiBean.setWpaPsk(wifiPwd);
		}
		// The return code is only logged; success or failure is learned from the type 307 reply in
		// onMsg.
		int nRet = camObj.setCurrentWifi(
							   wifiBean.getEnable(),
							   wifiBean.getSsid(),
							   wifiBean.getMode(),
							   wifiBean.getAuthType(),
							   wifiBean.getWepEncrypt(),
							   wifiBean.getWepKeyFormat(),
							   wifiBean.getWepDefaultKey(),
							   wifiBean.getWepKey1(),
							   wifiBean.getWepKey2(),
							   wifiBean.getWepKey3(),
							   wifiBean.getWepKey4(),
							   wifiBean.getWepKey1Bits(),
							   wifiBean.getWepKey2Bits(),
							   wifiBean.getWepKey3Bits(),
							   wifiBean.getWepKey4Bits(),
							   wifiBean.getWpaPsk(),
							   (byte)1
				);
		System.out.println("wifiBean.getSsid()=" + wifiBean
				.getSsid()+",wifiBean.getAuthType()=" + wifiBean.getAuthType() + "nRet="+ nRet);
	}

	public void loadCameraFromIntent(){

		Intent intent = this.getIntent();
		// This is -1 when the extra is absent, which skips all setup and leaves camObj null.
		cameraIndex = intent.getIntExtra("camobj_index",-1);
		if(cameraIndex >= 0){
			if(IpcamClientActivity.camList.size() > 0){
				camObj = IpcamClientActivity.camList.get(cameraIndex);
				if(camObj != null){
					CallbackService.regIMsg(Wired_Setting_WiFi_Info_Activity.this);
					//查询当前连接的wifi
					camObj.getCurrentwifi();
					//获取wifi列表
					camObj.getWifiList();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CallbackService.unregIMsg(Wired_Setting_WiFi_Info_Activity.this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler(){
		// Runs on the thread that created the activity, so every view and dialog change goes
		// through here and not through onMsg.
		public void handleMessage(Message msg) {
			switch(msg.what){
			case codeOne:
				 
				// After a 305 reply enable is always 1; an empty SSID shows placeholder text
				// instead.
				if(wifiBean.getEnable() == 1){
					if(!TextUtils.isEmpty(wifiBean.getSsid())){
						wifiNameEdit.setText(wifiBean.getSsid());
					} else{
						wifiNameEdit.setText(getResources().getString(R.string.wifi_no_safe));
					}
				}
				break;
			case codeTwo:
				if(searchDialog == null){
					searchDialog = new SearchWifiDialog(Wired_Setting_WiFi_Info_Activity.this);
				}
				// All spinners and any open list dialog are closed first, so the new list appears
				// in a single fresh dialog.
				if(searchProgress != null){
					if(searchProgress.isShowing())
						searchProgress.dismiss();
				}
				if(settingProgress != null){
					if(settingProgress.isShowing())
						settingProgress.dismiss();
				}
				if(searchDialog != null){
					if(searchDialog.isShowing())
						searchDialog.dismiss();
				}
				// Showing a dialog for an activity that is finishing can fail, hence the check.
				// The first show runs SearchWifiDialog.onCreate, which sets wifiListView before
				// the next line uses it.
				if(!Wired_Setting_WiFi_Info_Activity.this.isFinishing()){
					searchDialog.show();
					wifiListView.setAdapter(wifiListAdapter);
					wifiListAdapter.notifyDataSetChanged();
				}
				break;
			case codeThree:
				Toast.makeText(
						Wired_Setting_WiFi_Info_Activity.this.getApplicationContext(),
						getResources().getString(R.string.add_search_no), Toast.LENGTH_LONG)
						.show();
				break;
			case codeFour://wifi配置成功
				if(settingProgress != null){
					if(settingProgress.isShowing()){
						settingProgress.dismiss();
					}
				}
				// Created once and reused; if it is already open, it is closed and shown again.
				if(successDialog == null){
					successDialog = new WifiSuccessDialog(Wired_Setting_WiFi_Info_Activity.this);
				}
				if(successDialog != null){
					if(successDialog.isShowing()){
						successDialog.dismiss();
					}
				}
				if(!Wired_Setting_WiFi_Info_Activity.this.isFinishing()){
					successDialog.show();
				}
				break;
			case codeFive://wifi配置失败
				if(settingProgress != null){
					if(settingProgress.isShowing()){
						settingProgress.dismiss();
					}
				}
				if (failDialog != null) {
					if (failDialog.isShowing()) {
						failDialog.dismiss();
					}
				}
				if(failDialog == null){
					failDialog = new WifiFailDialog(Wired_Setting_WiFi_Info_Activity.this);
				}
				if (!Wired_Setting_WiFi_Info_Activity.this.isFinishing()) {
					failDialog.show();
				}
				break;
			case codeSix://设备关闭无法联系
				// Connect status 4 closes the list dialog and the settings spinner, then shows the
				// wifi_setting_may_ok toast.
				if(searchDialog != null){
					if(searchDialog.isShowing())
						searchDialog.dismiss();
				}
				if(settingProgress != null){
					if(settingProgress.isShowing()){
						settingProgress.dismiss();
					}
				}
				showToast(R.string.wifi_setting_may_ok);
				break;
			
			}
		}
	};

	@Override
	public void onMsg(String did, int type, byte[] pMsg, int len, int areaMore) {
		// Listeners registered with CallbackService can receive messages for any device, so
		// messages for another DID are dropped.
		if(did ==null)
			return;
		if(!camObj.getDid().equals(did))
			return;
		 
		if(type == 256){
			MSG_CONNECT_STATUS msg_connectStatus = new MSG_CONNECT_STATUS(pMsg);
			// Only status 4 posts code 6.
			if(msg_connectStatus.getConnectStatus() != 11 && msg_connectStatus.getConnectStatus() == 4)
				{// 连接不上，更新
					messageHandler.sendEmptyMessage(codeSix);
				}
		} else if(type == 305){
			// Fields the reply does not carry are set to 0 or empty. A later send therefore reuses
			// the camera's SSID, auth type and keys unless the user picks or types something else.
			MSG_GET_CURRENT_WIFI_RESP msg_get_current_wifi_resp = new MSG_GET_CURRENT_WIFI_RESP(pMsg);
			wifiBean.setDid(did);
			wifiBean.setEnable(1);
			wifiBean.setSsid(msg_get_current_wifi_resp.getChSSID());
			wifiBean.setChannel(0);
			wifiBean.setMode(0);
			wifiBean.setAuthType(msg_get_current_wifi_resp.getnAuthtype());
			wifiBean.setWepEncrypt(0);
			wifiBean.setWepKeyFormat(0);
			wifiBean.setWepDefaultKey(0);
			wifiBean.setWepKey1(msg_get_current_wifi_resp.getChWEPKey1());
			wifiBean.setWepKey2("");
			wifiBean.setWepKey3("");
			wifiBean.setWepKey4("");
			wifiBean.setWepKey1Bits(0);
			wifiBean.setWepKey2Bits(0);
			wifiBean.setWepKey3Bits(0);
			wifiBean.setWepKey4Bits(0);		
			wifiBean.setWpaPsk(msg_get_current_wifi_resp.getChWPAPsk());
			messageHandler.sendEmptyMessage(codeOne);

		} else if(type == 309){
			// 4-byte count followed by 204-byte entries
			byte[] pIndex = new byte[4];
			byte[] pWifiListResp = new byte[204];
			// A message shorter than the 4-byte count field is ignored.
			if(pMsg == null || pMsg.length < pIndex.length)
				return;
			System.arraycopy(pMsg,0,pIndex,0,pIndex.length);
			// The count is read as a little-endian int.
			int nIndex = Convert.byteArrayToInt_Little(pIndex);
			// The count is capped by what the payload holds: a 616-byte message with a count of 5
			// gives (616 - 4) / 204 = 3, so only 3 entries are read.
			int nAvailable = (pMsg.length - pIndex.length) / pWifiListResp.length;
			if(nIndex > nAvailable)
				nIndex = nAvailable;
			if(nIndex == 0){
				messageHandler.sendEmptyMessage(codeThree);
			} else{
				for (int i = 0; i < nIndex; i++) {
					// Entry i starts after the count field at 4 + 204 * i, for example at offset
					// 208 for i = 1.
					System.arraycopy(pMsg,4+204*i,pWifiListResp,0,pWifiListResp.length);
					SEP2P_RESULT_WIFI_INFO sep2p_result_wifi_info = new SEP2P_RESULT_WIFI_INFO(pWifiListResp);
					WifiItem wifiItem = new WifiItem();
					
					wifiItem.setDid(did);
					wifiItem.setSsid(sep2p_result_wifi_info.getSSID());
					wifiItem.setAuthType(sep2p_result_wifi_info.getAuthType());					
					
					int dbmo = 0;
					// An empty signal string gives 0. A channel that fails to parse is logged, and
					// the item keeps the channel WifiItem starts with.
					if(!sep2p_result_wifi_info.getdbmo().isEmpty())
						dbmo = Integer.parseInt(sep2p_result_wifi_info.getdbmo());
					
					wifiItem.setSignal(dbmo);
							
					wifiItem.setMac(sep2p_result_wifi_info.getMac());
					wifiItem.setMode(sep2p_result_wifi_info.getMode());
					try {
						wifiItem.setChannel(Integer.parseInt(sep2p_result_wifi_info.getdbm1()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					wifiListAdapter.addWifi(wifiItem);
					
				}
				// Posted once, after the whole list has been added, so the dialog shows all
				// entries together.
				messageHandler.sendEmptyMessage(codeTwo);
			}
		}else if(type == 307)
		{
			System.out.println("pMsg[0]="+pMsg[0]);
			if(pMsg!=null)
			{
				// A first byte of zero posts success (code 4); any other value posts failure (code
				// 5).
				if(pMsg[0] == 0 )
				{
					messageHandler.sendEmptyMessage(codeFour);	// wifi创建成功
				}
				else
				{
					messageHandler.sendEmptyMessage(codeFive);	// wifi创建失败
				}
			}
		}
	}

	//定义搜索wifi的df
	class SearchWifiDialog extends Dialog {
		EditText dialogWifiNameEdit = null;
		public SearchWifiDialog(Context context) {
			super(context);
		}
		
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.search_wifi_dialog);

			//wifi list控件
			wifiListView = (ListView)this.findViewById(R.id.cameralist);
			wifiListView.setAdapter(wifiListAdapter);
			wifiListAdapter.notifyDataSetChanged();
			dialogWifiNameEdit = (EditText)this.findViewById(R.id.dialog_current_wifi_name);

			//刷新wifi
			ImageView wifiRefreshImageView = (ImageView)this.findViewById(R.id.wifi_refresh);
			wifiRefreshImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		        	// Same rescan as the name field's right icon: show the spinner, clear the
		        	// appended list and ask the camera again.
		        	searchProgress.show();
	        		if(camObj != null){
	        			wifiListAdapter.clear();
	        			camObj.getWifiList();
	        		}
				}
			});
			//列表点击操作
			wifiListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// A pick writes the SSID into both name fields and copies SSID, auth type,
					// channel and signal into wifiBean; the rest of wifiBean keeps the values from
					// the current-WiFi reply.
					dialogWifiNameEdit.setText(wifiListAdapter.getWifi(arg2).getSsid().toString());
					wifiNameEdit.setText(wifiListAdapter.getWifi(arg2).getSsid().toString());
					WifiItem wifiBeen = wifiListAdapter.getWifi(arg2);
					wifiBean.setSsid(wifiBeen.getSsid());
					wifiBean.setAuthType(wifiBeen.getAuthType());
					wifiBean.setChannel(wifiBeen.getChannel());
					wifiBean.setSignal(wifiBeen.getSignal());
					dismiss();
				}
			});
			//取消按钮
			Button cacelButton = (Button)this.findViewById(R.id.cancel_btn);
			cacelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();	
				}
			});
		}
	}
	
	//wifi配置成功df
	class WifiSuccessDialog extends Dialog{
        
		public WifiSuccessDialog(Context context) {
			super(context);
		}
		
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.setting_wifi_success_dialog);
    	        
			Button okButton= (Button)this.findViewById(R.id.ok_btn);
            okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();	
					// Closes the dialog and opens MainActivity; this activity is not finished
					// here.
					Intent intent = new Intent(Wired_Setting_WiFi_Info_Activity.this,MainActivity.class);
					startActivity(intent);
				}
			});
            
		}
	}
	
	//wifi配置失败df
	class WifiFailDialog extends Dialog {
		public WifiFailDialog(Context context) {
			super(context);
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.setting_wifi_fail_dialog);
   
			Button exitButton= (Button)this.findViewById(R.id.exit_btn);
			exitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens MainActivity. Try again only closes the dialog, so the user can change
					// the entry and send again.
					Intent intent = new Intent(Wired_Setting_WiFi_Info_Activity.this,MainActivity.class);
					startActivity(intent);
				}
			});
           
			Button tryAgainButton= (Button)this.findViewById(R.id.try_again_btn);          
			tryAgainButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
            });
		}
	}
}
