/*
 * Shows and edits the admin, operator and visitor account names and passwords of one camera.
 * onCreate picks the camera from an index in the intent, shows a spinner, registers with
 * CallbackService and asks the camera for its user info. onMsg runs in the callback, stores the
 * parsed reply in the static fields and posts to handler, which fills the editors on the main
 * thread. Text watchers copy each edit back into those same static fields. OK either sends the
 * admin account directly or opens UserInfoDialog. A success reply saves the credentials to the
 * database, updates camObj, broadcasts the change and closes the screen.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_USER_INFO_RESP;

import obvarex.p2pipcam.database.CameraDatabase;
import mymcl1.p2pwificam.client.R;

public class SettingUserActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, CallbackService.MsgListener {

	/**
	 * Set true once a user-info reply has been shown. dismissTask and timeoutTask read it to
	 * decide whether loading failed.
	 */
	public static boolean userInfoLoaded = false;
	/**
	 * These values are static. onMsg fills them from the reply, each InputWatcher overwrites them
	 * on every edit, and handler, onClick and saveUserInfo read them.
	 */
	public static String operatorName = "";
	public static String operatorPwd = "";
	public static String visitorName = "";
	public static String visitorPwd = "";
	public static String adminName = "";
	public static String adminPwd = "";
	public String tag = "SettingUserActivity";
	private final int broadcastDelay = 3000;
	/**
	 * Codes that onMsg posts to handler, so that UI work runs on the main thread and not on the
	 * callback thread.
	 */
	private final int msgFailed = 0;
	private final int msgSuccess = 1;
	private final int msgLoaded = 3;
	private EditText adminNameEdit = null;
	private EditText adminPwdEdit = null;
	private CheckBox adminPwdCheck = null;
	private Button okButton = null;
	private Button cancelButton = null;
	private ProgressDialog progressDialog = null;
	private CameraDatabase camManager = null;
	private EditText operatorNameEdit = null;
	private EditText operatorPwdEdit = null;
	private CheckBox operatorPwdCheck = null;
	private EditText visitorNameEdit = null;
	private EditText visitorPwdEdit = null;
	private CheckBox visitorPwdCheck = null;
	/**
	 * Whether each password is shown in clear text. Each flag is restored in onCreate from
	 * preferences keyed by the camera's did.
	 */
	private boolean adminEditorEnabled = false;
	private boolean visitorEditorEnabled = false;
	private boolean operatorEditorEnabled = false;
	/**
	 * Stays -1 when the intent has no "camobj_index" extra. It is sent back in the success
	 * broadcast.
	 */
	private int camIndex = -1;
	private CamObj camObj = null;
	private String did = null;
	private TextView visitorTitle = null;
	private LinearLayout visitorUserLine = null;
	private LinearLayout visitorPwdLine = null;
	private ImageView visitorImage = null;
	private ImageView operatorImage = null;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Each setText here fires the matching InputWatcher, which writes the same value back
			// into its static field.
			case msgLoaded:
				userInfoLoaded = true;
				progressDialog.cancel();
				adminNameEdit.setText(adminName);
				adminPwdEdit.setText(adminPwd);

				operatorNameEdit.setText(operatorName);
				operatorPwdEdit.setText(operatorPwd);

				visitorNameEdit.setText(visitorName);
				visitorPwdEdit.setText(visitorPwd);
				break;

			case msgSuccess:

				// Cameras of series "L" get a different success message than the other series.
				if (camObj.getProductSeriesStr().equals("L")) {

					showToast(R.string.user_set_success);
				} else {

					showToast(R.string.m_user_setting_success);
				}

				// The new admin credentials are saved to the database first, then copied into the
				// in-memory camObj.
				camManager.updateCameraUser(camObj.getDid(), adminName, adminPwd);
				camObj.setUser(adminName);
				camObj.setPwd(adminPwd);
				// The broadcast uses option 3 and carries the same did as both new and old id. It
				// is posted 3000 ms later, so it is sent after finish() has already run.
				final Intent intent = new Intent("object.ipcam.client.camerainforeceiver");
				intent.setPackage(getPackageName());
				intent.putExtra("cameraid", camObj.getDid());
				intent.putExtra("camera_user", adminName);
				intent.putExtra("camera_pwd", adminPwd);
				intent.putExtra("camera_old_id", camObj.getDid());
				intent.putExtra("camera_option", 3);
				intent.putExtra("camobj_index", camIndex);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						sendBroadcast(intent);
					}
				}, 3000);

				Intent intent2 = new Intent("myback");
				sendBroadcast(intent2);

				finish();
				break;
			// On failure the screen stays open with the entered values, so the user can try again.
			case msgFailed:
				showToast(R.string.user_set_failed);
				break;
			default:
				break;
			}
		}
	};

	public SettingUserActivity() {
	}

	protected void onPause() {
		super.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);

		super.onPause();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before anything else reads camObj or did. Both are needed for the user-info
		// request and for the preference keys below.
		loadCamera();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settinguser);

		// The spinner stays up until msgLoaded cancels it.
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.user_getparams));
		progressDialog.show();

		camManager = CameraDatabase.getInstance(this);
		bindViews();
		bindListeners();
		// Registering before getUserInfo ensures the reply can't arrive before this listener is in
		// place.
		CallbackService.regIMsg(this);
		if (camObj != null)
			camObj.getUserInfo();
		// Keys are did plus a suffix. A did of "X" gives "Xis_admin_editor", and a null did gives
		// "nullis_admin_editor".
		SharedPreferences preferences = getSharedPreferences("share_pref",
				MODE_APPEND);

		adminEditorEnabled = preferences.getBoolean(did + "is_admin_editor", false);

		// Listeners are already bound, so setChecked fires onCheckedChanged when the state
		// changes. That call writes the same flag back to preferences.
		if (adminEditorEnabled) {
			adminPwdCheck.setChecked(true);
			adminPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			adminPwdCheck.setChecked(false);
			adminPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

		visitorEditorEnabled = preferences.getBoolean(did + "is_visitor_editor", false);

		if (visitorEditorEnabled) {
			visitorPwdCheck.setChecked(true);
			visitorPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			visitorPwdCheck.setChecked(false);
			visitorPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

		operatorEditorEnabled = preferences.getBoolean(did + "is_operator_editor", false);

		if (operatorEditorEnabled) {
			operatorPwdCheck.setChecked(true);
			operatorPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			operatorPwdCheck.setChecked(false);
			operatorPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

		// For series X1 and X2 the visitor rows and operator image are hidden, and the admin name
		// is locked.
		if (camObj != null && (camObj.getProductSeriesStr().equals("X1") || camObj.getProductSeriesStr().equals("X2"))) {
			visitorTitle.setVisibility(View.GONE);
			visitorPwdLine.setVisibility(View.GONE);
			visitorUserLine.setVisibility(View.GONE);
			visitorPwdCheck.setVisibility(View.GONE);
			visitorImage.setVisibility(View.GONE);
			operatorImage.setVisibility(View.GONE);
			adminNameEdit.setEnabled(false);
		}
	}

	/**
	 * Each editor gets its own InputWatcher, keyed by its view id, so afterTextChanged knows which
	 * static field to update.
	 */
	private void bindListeners() {
		adminPwdCheck.setOnCheckedChangeListener(this);
		operatorPwdCheck.setOnCheckedChangeListener(this);
		visitorPwdCheck.setOnCheckedChangeListener(this);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		InputWatcher watcher = new InputWatcher(R.id.edit_admin_name);
		adminNameEdit.addTextChangedListener(watcher);

		watcher = new InputWatcher(R.id.edit_admin_pwd);
		adminPwdEdit.addTextChangedListener(watcher);

		watcher = new InputWatcher(R.id.edit_operator_name);
		operatorNameEdit.addTextChangedListener(watcher);

		watcher = new InputWatcher(R.id.edit_operator_pwd);
		operatorPwdEdit.addTextChangedListener(watcher);

		watcher = new InputWatcher(R.id.edit_visitor_name);
		visitorNameEdit.addTextChangedListener(watcher);

		watcher = new InputWatcher(R.id.edit_visitor_pwd);
		visitorPwdEdit.addTextChangedListener(watcher);
	}

	/**
	 * camObj and did stay null when the index is negative or camList is empty.
	 */
	private void loadCamera() {
		camIndex = getIntent().getIntExtra("camobj_index", -1);

		if (camIndex >= 0 && IpcamClientActivity.camList.size() > 0) {
			camObj = IpcamClientActivity.camList.get(camIndex);
		}

		if (camObj != null) {
			did = camObj.getDid();
		}
	}

	private void bindViews() {

		adminNameEdit = (EditText) findViewById(R.id.edit_admin_name);
		adminPwdEdit = (EditText) findViewById(R.id.edit_admin_pwd);
		adminPwdCheck = (CheckBox) findViewById(R.id.cbox_show_admin_pwd);

		operatorNameEdit = (EditText) findViewById(R.id.edit_operator_name);
		operatorPwdEdit = (EditText) findViewById(R.id.edit_operator_pwd);
		operatorPwdCheck = (CheckBox) findViewById(R.id.cbox_show_operator_pwd);

		visitorNameEdit = (EditText) findViewById(R.id.edit_visitor_name);
		visitorPwdEdit = (EditText) findViewById(R.id.edit_visitor_pwd);
		visitorPwdCheck = (CheckBox) findViewById(R.id.cbox_show_visitor_pwd);

		okButton = (Button) findViewById(R.id.user_ok);

		cancelButton = (Button) findViewById(R.id.user_cancel);

		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.top_bg);
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);

		visitorTitle = (TextView) findViewById(R.id.visitorTitle);
		visitorUserLine = (LinearLayout) findViewById(R.id.visitoruserline);
		visitorPwdLine = (LinearLayout) findViewById(R.id.visitorpwdline);
		visitorImage = (ImageView) findViewById(R.id.visitorImageview);
		operatorImage = (ImageView) findViewById(R.id.useroperatorImageView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_ok:
			// X1 and X2 send the admin account directly, without the empty-name checks. Other
			// series must have a non-empty admin name and visitor name before UserInfoDialog
			// opens.
			if (camObj.getProductSeriesStr().equals("X1") || camObj.getProductSeriesStr().equals("X2"))
				saveUserInfo();
			else {
				if (adminName == null || adminName.equals("")) {
					showToast(R.string.user_name_no_empty);
					return;
				}
				if (visitorName == null || visitorName.equals("")) {
					showToast(R.string.user_name_no_empty);
					return;
				}
				new UserInfoDialog(this, camObj).show();
			}
			break;
		case R.id.user_cancel:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;

		default:
			break;
		}
	}

	/**
	 * A password containing '&' or "'" is rejected with a toast, and nothing is sent. Otherwise
	 * empty strings go in the first two arguments, followed by the admin name and password.
	 */
	public void saveUserInfo() {
		if (ConfigureWifiActivity.containsText(adminPwd, "&") || ConfigureWifiActivity.containsText(adminPwd, "'")) {
			Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.input_limit) + ": '   & ",
					Toast.LENGTH_LONG).show();
			return;
		}

		camObj.setUserInfo("", "", adminName, adminPwd);
	}

	/**
	 * Unregistering here stops onMsg calls to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			CallbackService.unregIMsg(this);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.cbox_show_admin_pwd:
			if (isChecked) {
				adminPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				adminPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}

			SharedPreferences settings = getSharedPreferences("share_pref", MODE_APPEND);
			SharedPreferences.Editor PE = settings.edit();
			PE.putBoolean(did + "is_admin_editor", isChecked);
			PE.commit();
			break;
		case R.id.cbox_show_operator_pwd:
			if (isChecked) {
				operatorPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				operatorPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			settings = getSharedPreferences("share_pref", MODE_APPEND);
			PE = settings.edit();
			PE.putBoolean(did + "is_operator_editor", isChecked);
			PE.commit();

			break;
		case R.id.cbox_show_visitor_pwd:
			if (isChecked) {
				visitorPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				visitorPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}

			settings = getSharedPreferences("share_pref", MODE_APPEND);
			PE = settings.edit();
			PE.putBoolean(did + "is_visitor_editor", isChecked);
			PE.commit();

			break;

		}

	}

	/**
	 * Maps one editor, by view id, to the static field that mirrors its text.
	 */
	private class InputWatcher implements TextWatcher {

		private int viewId;

		public InputWatcher(int viewId) {
			this.viewId = viewId;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			String text = arg0.toString();
			switch (viewId) {
			case R.id.edit_admin_pwd:
				adminPwd = text;
				break;
			case R.id.edit_admin_name:
				adminName = text;
				break;

			case R.id.edit_operator_pwd:
				operatorPwd = text;
				break;
			case R.id.edit_operator_name:
				operatorName = text;
				break;

			case R.id.edit_visitor_pwd:
				visitorPwd = text;
				break;
			case R.id.edit_visitor_name:
				visitorName = text;
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	}

	@Override
	public void onMsg(String did, int msgType, byte[] param, int len, int connType) {
		if (did == null || !this.did.equals(did))
			return;
		// user info response
		if (msgType == 321) {
			MSG_GET_USER_INFO_RESP resp = new MSG_GET_USER_INFO_RESP(param);
			adminName = resp.getchAdmin();
			adminPwd = resp.getchAdminPwd();
			visitorName = resp.getchVisitor();
			visitorPwd = resp.getchVisitorPwd();
			handler.sendEmptyMessage(msgLoaded);
		}

		// result of setting user info
		if (msgType == 323) {
			// Type 323 is the reply to a set request. A first byte of 0 means success and any
			// other value means failure. A null param posts nothing.
			if (param != null) {
				if (param[0] == 0) {
					handler.sendEmptyMessage(msgSuccess);
				} else {
					handler.sendEmptyMessage(msgFailed);
				}
			}
		}
	}

	/**
	 * Dismisses the spinner only if no user info has loaded yet.
	 */
	private Runnable dismissTask = new Runnable() {

		@Override
		public void run() {
			if (!userInfoLoaded) {
				userInfoLoaded = false;
				progressDialog.dismiss();
			}

		}
	};
	/**
	 * Shows the failure toast if the user info still hasn't loaded when it runs.
	 */
	private Runnable timeoutTask = new Runnable() {

		@Override
		public void run() {
			if (!userInfoLoaded) {
				showToast(R.string.user_set_failed);
			}

		}
	};
}
