/*
 * Lets the user edit one camera's name, DID, user and password, and toggle its push alarm.
 * initViews takes the camera from IpcamClientActivity.camList at the index passed in the intent,
 * fills the fields, restores the alarm checkbox from shared preferences and wires the buttons.
 * Saving validates the fields, writes them through CameraDatabase, stores the alarm flag,
 * broadcasts the result to an in-app receiver and finishes. The advanced button opens a settings
 * screen instead. cameraName and notifyEnabled are static, so their last values carry across
 * instances of this screen.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;
import com.google.firebase.messaging.FirebaseMessaging;

import obvarex.p2pipcam.database.CameraDatabase;
import mymcl1.p2pwificam.client.R;

public class EditCameraActivity extends BaseActivity {
	private EditText devNameEdit = null;
	private EditText userEdit = null;
	private EditText pwdEdit= null;
	private EditText didEdit = null;
	private Button backButton = null;
	private Button doneButton = null;
	private Button advancedButton = null;
	/**
	 * Sent unchanged as camera_type by both saveCamera and the advanced button; nothing here
	 * reassigns it.
	 */
	private int cameraType = 1;
	/**
	 * Overwritten from the intent; in saveCamera 65535 marks a new camera, any other value an edit
	 * of the camera whose old DID is sent along.
	 */
	private int cameraOption = 65535;
	public String did = "";
	/**
	 * Overwritten from camObj when one is found; only the value 11 can reveal the advanced and
	 * alarm rows in initViews.
	 */
	public int status = 16777215;
	public String editedUser ="";
	public String editedPwd = "";
	public String cameraId = "";
	public static String cameraName = "";
	public String name = "";
	public String password = "";
	public String userName = "";
	public LinearLayout advancedLine = null;
	public LinearLayout baojingLine = null;
	/**
	 * Stays -1 when no index was passed; the advanced button then refuses to open settings.
	 */
	private int cameraIndex = -1;
	private CamObj camObj = null;
	public CheckBox alarmCheckBox = null;
	private CameraDatabase session = null;
	/**
	 * Preferences file that holds one boolean per camera under the key DID + "ischecked".
	 */
	public static String prefsName = "share_baojing";
	public static boolean notifyEnabled = true;
	public TextView editTitle;
	public int deviceType = 0;
	public boolean passwordVisible = false;
	public TextView didText = null;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.camera_edit);
		initViews();
		session = CameraDatabase.getInstance(this);
	}
	
	public void initViews() {
		devNameEdit = (EditText)findViewById(R.id.editDevName1);
		userEdit = (EditText)findViewById(R.id.editUser1);
		pwdEdit = (EditText)findViewById(R.id.editPwd1);
		didEdit = (EditText)findViewById(R.id.editDID1);
		alarmCheckBox = (CheckBox) findViewById(R.id.cbx_baojing);
		backButton = (Button)findViewById(R.id.back);
		doneButton = (Button)findViewById(R.id.done);
		advancedButton = (Button)findViewById(R.id.advancedSetting);
		advancedLine = (LinearLayout)findViewById(R.id.advanceLine);
		baojingLine = (LinearLayout)findViewById(R.id.baojingcheckedLine);
		editTitle = (TextView)findViewById(R.id.textview_edit_camera);
		didText = (TextView)this.findViewById(R.id.didText);
		
		Intent intent = getIntent();
		cameraIndex = intent.getIntExtra("camobj_index", -1);
		
		// The size check covers only an empty list; with no camera found, every field stays at its
		// empty default.
		if (cameraIndex >= 0 && IpcamClientActivity.camList.size() > 0) {
			camObj = IpcamClientActivity.camList.get(cameraIndex);
		}
		
		cameraOption = intent.getExtras().getInt("camera_option");
		if(camObj != null)
		{
			did = camObj.getDid();
			name = camObj.getName();
			password = camObj.getPwd();
			userName = camObj.getUser();
			status = camObj.getStatus();
			
			// Device type 3 relabels the title and the DID caption, and in the advanced button
			// selects BatterySettingActivity.
			if (camObj.getM_nDeviceType() == 3) {
				editTitle.setText(getResources().getString(R.string.edit_gateway));
				didText.setText(getResources().getString(R.string.gateway_did));
			}
		}
		
		devNameEdit.setText(name);
		userEdit.setText(userName);
		pwdEdit.setText(password);
		didEdit.setText(did);
		
		pwdEdit.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 of getCompoundDrawables is the right-hand drawable, the eye icon; with
				// no icon the touch is ignored.
				Drawable drawable = pwdEdit.getCompoundDrawables()[2];
				if (drawable == null) {
					return false;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// Hit test on the icon area, for example width 600, right padding 20 and icon
				// width 48 give 600 - 20 - 48 = 532, so only a release with x above 532 toggles
				// visibility.
				if (event.getX() > pwdEdit.getWidth()
						- pwdEdit.getPaddingRight()
						- drawable.getIntrinsicWidth()) {
					//显示/隐藏密码
					Drawable left = getResources().getDrawable(R.drawable.null_placeholder);
					left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
					if (passwordVisible) {
						Drawable eye = getResources().getDrawable(R.drawable.passwd_off);
						// Bounds must be set by hand because setCompoundDrawables uses each
						// drawable's current bounds; the eye is made 20 px wider than its minimum.
						eye.setBounds(0, 0, eye.getMinimumWidth() + 20, eye.getMinimumHeight());
						pwdEdit.setCompoundDrawables(left, null, eye, null);
						pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
						passwordVisible = false;
					} else {
						Drawable eye = getResources().getDrawable(R.drawable.passwd_on);
						eye.setBounds(0, 0, eye.getMinimumWidth() + 20, eye.getMinimumHeight());
						pwdEdit.setCompoundDrawables(left, null, eye, null);
						pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						passwordVisible = true;
					}
				}
				// Returning false lets the EditText still handle the touch, so the cursor and
				// keyboard behave normally.
				return false;
			}
		});
		
		// A missing key counts as checked, so alarms start enabled for a camera with no saved
		// choice. The listener is attached only after this, so restoring the state does not
		// subscribe or unsubscribe.
		SharedPreferences settings = getSharedPreferences(prefsName,Context.MODE_APPEND);
		if(settings.getBoolean(did+"ischecked", true)){
			alarmCheckBox.setChecked(true);
		}else{
			alarmCheckBox.setChecked(false);
		}
		alarmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The choice is persisted before any token check, so it is saved even when push
				// registration is skipped.
				if (isChecked) 
				{
					notifyEnabled = true ;	
					alarmCheckBox.setChecked(true);
					SharedPreferences settings1 = getSharedPreferences(prefsName,Context.MODE_APPEND);
					SharedPreferences.Editor editor = settings1.edit();

					editor.putBoolean(did+"ischecked", notifyEnabled);

					editor.commit();	
					
					// token的值为空时改变即时消息的CheckBox状态时，返回
					if (camObj.getpTokenPublished() == null || camObj.getpTokenPublished().equals("")) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.push_token_isnull), Toast.LENGTH_SHORT).show();
						return;
					}

					// Without CamObj.GCMTOKEN nothing is registered; only the stored flag has
					// changed.
					if (CamObj.GCMTOKEN == null || "".equals(CamObj.GCMTOKEN)) {
						return;
					}
					
					if (camObj.getpTokenPublished() != null && camObj.getDid() != null && CamObj.GCMTOKEN != null && !"".equals(CamObj.GCMTOKEN)) {
						FirebaseMessaging.getInstance().subscribeToTopic("iSmartViewPro");
						// Joins the fixed Firebase topic and registers this camera's DID with both
						// tokens.
						CamObj.imn_api.IMN_Subscribe(camObj.getDid(), CamObj.GCMTOKEN, camObj.getpTokenPublished(), CamObj.PBUNDELID, "en", 65535, CamObj.ENSERVICETYPE, CamObj.ESUBOSTYPE);
						System.out.println("iSmartViewPro GCM bean.did="+camObj.getDid()+",bean.token="+camObj.getpTokenPublished()+"sunsubscribe");
					}
				} 
				else
				{

					notifyEnabled = false ;
					alarmCheckBox.setChecked(false);
					SharedPreferences settings1 = getSharedPreferences(prefsName,Context.MODE_APPEND);
					SharedPreferences.Editor editor = settings1.edit();

					editor.putBoolean(did+"ischecked", notifyEnabled);

					editor.commit();
					
					// token的值为空时改变即时消息的CheckBox状态时，返回
					if (camObj.getpTokenPublished() == null || camObj.getpTokenPublished().equals("")) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.push_token_isnull), Toast.LENGTH_SHORT).show();
						return;
					}
					if (CamObj.GCMTOKEN == null || "".equals(CamObj.GCMTOKEN)) {
						return;
					}

					if (camObj.getpTokenPublished() != null && camObj.getDid() != null && CamObj.GCMTOKEN != null && !"".equals(CamObj.GCMTOKEN)) {

						// Mirrors the subscribe branch: leaves the same fixed topic and
						// unregisters this DID with the same tokens.
						FirebaseMessaging.getInstance().unsubscribeFromTopic("iSmartViewPro");
						CamObj.imn_api.IMN_UnSubscribe(camObj.getDid(),	CamObj.GCMTOKEN, camObj.getpTokenPublished(), 65535);
						System.out.println("iSmartViewPro GCM bean.did="+camObj.getDid()+",bean.token="+camObj.getpTokenPublished()+"disunsubscribe");
					
					}

				}

			}
		});
		
		if (camObj != null) {
			camObj.getDevAdminName();
			deviceType = camObj.getM_nDeviceType();
		}
		
		// Both rows show only when status is 11, the user is admin and deviceType is not 1. A
		// non-admin gets a toast, a status other than 11 gets a different toast, and deviceType 1
		// hides the rows silently.
		if (status == 11) {
			if (camObj != null && camObj.isAdmin()) {
				if (deviceType == 1) {
					advancedLine.setVisibility(View.GONE);
					baojingLine.setVisibility(View.GONE);
				} else {
					advancedLine.setVisibility(View.VISIBLE);
					baojingLine.setVisibility(View.VISIBLE);
				}
			} else {
				advancedLine.setVisibility(View.GONE);
				baojingLine.setVisibility(View.GONE);
				showToast(R.string.main_not_administrator);
			}
		} else {
			showToast(R.string.main_setting_prompt);
			advancedLine.setVisibility(View.GONE);
			baojingLine.setVisibility(View.GONE);
		}
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCamera();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the same action as saveCamera but with no extras.
				Intent intent = new Intent();
				intent.setAction("object.ipcam.client.camerainforeceiver");
				intent.setPackage(getPackageName());
				sendBroadcast(intent);

				// Each field is handled because any of them may hold focus when the screen closes.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(didEdit.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
				finish();
			}
		});
		
		advancedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// A negative index means no stored camera, so there is nothing to configure.
				if (cameraIndex < 0) {
					showToast(R.string.add_camer_no_add);
				} else {
					if (camObj.getM_nDeviceType() == 3) {
						intent = new Intent(EditCameraActivity.this, BatterySettingActivity.class);
					} else {
						intent = new Intent(EditCameraActivity.this, SettingActivity.class);
					}
					
					if (camObj != null) {
						camObj.getVersionInfo();
					}
					// These fields hold what saveCamera last read, or their initial values if it
					// has not run in this instance; cameraName is static, so it may carry a value
					// from an earlier instance.
					intent.putExtra("camera_name", cameraName);
					intent.putExtra("cameraid", cameraId);
					intent.putExtra("camera_user", editedUser);
					intent.putExtra("camera_pwd", editedPwd);
					intent.putExtra("camera_type", cameraType);
					intent.putExtra("camobj_index", cameraIndex);			
					startActivity(intent);

					// Saved after the settings screen is started and before finishing, so the
					// checkbox state is kept when leaving this way.
					saveAlarmState();
					finish();
				}
			}
		});
	}
	
	/**
	 * Stores the checkbox state under cameraId + "ischecked". cameraId is the DID text read by
	 * saveCamera, while the checkbox was loaded under the did field.
	 */
	private void saveAlarmState(){
		if (alarmCheckBox.isChecked()) {
			notifyEnabled = true ;
		} else {
			notifyEnabled = false ;
		}
		SharedPreferences settings1 = getSharedPreferences(prefsName,Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings1.edit();

		editor.putBoolean(cameraId+"ischecked", notifyEnabled);

		editor.commit();
	}
	
	/**
	 * Reads the four fields and rejects, in this order, an empty name, an empty DID, an empty
	 * user, and a name containing & or '. Only the first failure is toasted, and an empty password
	 * is accepted.
	 */
	private void saveCamera() {
		Intent intent = new Intent();
		cameraName = devNameEdit.getText().toString();
		editedUser = userEdit.getText().toString();
		editedPwd = pwdEdit.getText().toString();
		cameraId = didEdit.getText().toString();
		
		if (cameraName.length() == 0) {
			showToast(R.string.input_camera_name);
			return;
		}
		if (cameraId.length() == 0) {
			showToast(R.string.input_camera_id);
			return;
		}
		if (editedUser.length() == 0) {
			showToast(R.string.input_camera_user);
			return;
		}
		if (containsText(cameraName,"&") || containsText(cameraName,"'")) {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.input_limit)+": '   & ",Toast.LENGTH_LONG).show();
			return;
		}
		
		// setPackage limits delivery to receivers in this app.
		intent.setAction("object.ipcam.client.camerainforeceiver");
		intent.setPackage(getPackageName());
		// For a new camera the marker 65535 becomes option 1. Otherwise the original did goes out
		// as camera_old_id, so the receiver can find the entry being edited.
		if (cameraOption == 65535) {
			cameraOption = 1;
		} else {
			intent.putExtra("camera_old_id", did);
		}
		
		intent.putExtra("camera_option", cameraOption);
		intent.putExtra("camobj_index", cameraIndex);
		intent.putExtra("camera_name", cameraName);
		intent.putExtra("cameraid", cameraId);
		intent.putExtra("camera_user", editedUser);
		intent.putExtra("camera_pwd", editedPwd);
		intent.putExtra("camera_type", cameraType);
		
		// The row is looked up by the edited DID. When the DID was changed nothing matches here,
		// and the receiver of the broadcast below moves the row from the old DID.
		updateCamera(cameraId, cameraName, cameraId, editedUser, editedPwd);
		saveAlarmState();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(didEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
		// The broadcast goes out only after the database write and the alarm save; then the screen
		// closes.
		sendBroadcast(intent);
		finish();
	}
	
	/**
	 * Synchronized on the activity, so calls on this instance reach the database one at a time;
	 * returns CameraDatabase's result, which saveCamera does not use.
	 */
	public synchronized boolean updateCamera(String oldDid, String name,
			String did, String user,String pwd) {
		return session.updateCamera(oldDid, name, did, user,pwd);
	}
	
	/**
	 * Null content gives false instead of throwing; otherwise it is a plain substring test.
	 */
	public static boolean containsText(String content,String s){
    	if (content==null)
    		return false;
    	return content.contains(s);
    }
}
