/*
 * Shows and edits a camera's alarm e-mail settings: SMTP server, port, encryption mode, optional
 * login, sender and up to four receivers. On creation it picks the camera from the shared list by
 * the intent's index, shows a spinner, registers for callbacks and asks the camera for its
 * settings. onMsg wraps each reply in a handler message, and the handler fills mailSettings and
 * the form on the UI thread. Text watchers and the popups then keep mailSettings in step with
 * every edit, and OK sends it back to the camera. The activity finishes itself after a success
 * reply or on Cancel.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_EMAIL_INFO_RESP;
import obvarex.p2pipcam.bean.MailSettings;
import obvarex.p2pipcam.database.DeviceUtils;

import mymcl1.p2pwificam.client.R;

public class ShieldeyeSettingMailActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener, CallbackService.MsgListener {
	/**
	 * Message codes for messageHandler: onMsg posts failedCode or successCode for a set reply and
	 * loadedCode for a get reply.
	 */
	private final int failedCode = 0;
	private final int successCode = 1;
	private final int loadedCode = 3;
	public String cameraName = "";
	private EditText senderEdit = null;
	private EditText smtpServerEdit = null;
	private EditText smtpPortEdit = null;
	private EditText sslEdit = null;
	private EditText receiver1Edit = null;
	private EditText receiver2Edit = null;
	private EditText receiver3Edit = null;
	private EditText receiver4Edit = null;
	private ImageButton smtpDownButton = null;
	private ImageButton sslDownButton = null;
	private CheckBox authCheckBox = null;
	private View authView = null;
	/**
	 * Working copy of the settings, filled by the handler on load, updated by every edit and popup
	 * choice, and read by saveMailInfo.
	 */
	private MailSettings mailSettings = null;
	private EditText smtpUserEdit = null;
	private EditText smtpPwdEdit = null;
	private PopupWindow smtpPopup = null;
	private PopupWindow sslPopup = null;
	
	/**
	 * Set once a get reply reaches the handler; loadTimeoutTask reads it to decide whether to
	 * close the spinner.
	 */
	private boolean mailInfoReceived;
	private final int loadTimeoutMs = 3000;	//等待配置加载超过3秒
	private ProgressDialog loadingDialog = null;

	public TextView cameraSettingText = null;

	/**
	 * Stays -1 when the intent has no index; camObj then stays null, and every camera call below
	 * is guarded on camObj.
	 */
	private int cameraIndex = -1;
	private CamObj camObj = null;

	private Button okButton = null;
	private Button cancelButton = null;

	@Override
	protected void onPause() {
		// Called before super.onPause so these animations apply to the transition away from this
		// screen.
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// loadCamera runs first so camObj is known before the request at the end of onCreate.
			loadCamera();
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.settingshieldmail);
			
			// The dialog must exist before setListeners, which attaches its key listener.
			loadingDialog = new ProgressDialog(this,AlertDialog.THEME_TRADITIONAL);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setMessage(getString(R.string.mail_getparams));
			loadingDialog.show();
			
			// After 3000 ms the task closes the spinner if no reply came yet; a reply at 3.5 s
			// then finds the dialog not showing and the handler skips filling the form.
			messageHandler.postDelayed(loadTimeoutTask,loadTimeoutMs);
			
			bindViews();
			
			setListeners();
			mailSettings = new MailSettings();
			
			// Registering before getEmailInfo lets the reply reach onMsg; onDestroy removes the
			// registration.
			CallbackService.regIMsg(ShieldeyeSettingMailActivity.this);
			
//			当cam对象不为空时，才获取邮箱信息
			if (camObj != null) {
				camObj.getEmailInfo();
			}
	}

	private void loadCamera() {
		Intent intent = this.getIntent();
		cameraIndex = intent.getIntExtra("camobj_index",-1);
		// A missing extra gives -1, and an empty camList leaves camObj null, so cameraName keeps
		// its empty default.
		if (cameraIndex >= 0) {
			if (IpcamClientActivity.camList.size() > 0) {
				camObj = IpcamClientActivity.camList.get(cameraIndex);
			}
		}
		if (camObj != null) {
			cameraName = camObj.getName();
		}
	}
	private void bindViews() {
		senderEdit = (EditText) findViewById(R.id.mail_edit_sender);
		smtpServerEdit = (EditText) findViewById(R.id.mail_edit_smtp_server);
		smtpPortEdit = (EditText) findViewById(R.id.mail_edit_smtp_port);
		smtpUserEdit = (EditText) findViewById(R.id.mail_edit_smtp_user);
		smtpPwdEdit = (EditText) findViewById(R.id.mail_edit_smtp_pwd);
		
		TextView smtpServerText = (TextView) findViewById(R.id.mail_tv_smtp_server);
		TextView smtpPwdText = (TextView) findViewById(R.id.mail_tv_smtp_pwd);
		
		receiver1Edit = (EditText) findViewById(R.id.mail_edit_receiver1);
		receiver2Edit = (EditText) findViewById(R.id.mail_edit_receiver2);
		receiver3Edit = (EditText) findViewById(R.id.mail_edit_receiver3);
		receiver4Edit = (EditText) findViewById(R.id.mail_edit_receiver4);
		sslEdit = (EditText) findViewById(R.id.mail_edit_ssl);
		smtpDownButton = (ImageButton) findViewById(R.id.mail_img_smtp_down);
		sslDownButton = (ImageButton) findViewById(R.id.mail_img_ssl_down);
		authCheckBox = (CheckBox) findViewById(R.id.mail_cbx_check);
		authView = findViewById(R.id.mail_check_view);
		okButton = (Button) findViewById(R.id.mail_ok);
		cancelButton = (Button) findViewById(R.id.mail_cancel);
		cameraSettingText = (TextView)findViewById(R.id.tv_camera_setting);
		if (DeviceUtils.isSmallScreen(this)) {
			smtpServerText.setTextSize(10);
			smtpPwdText.setTextSize(10);
		}
		ScrollView sView = (ScrollView) findViewById(R.id.scrollView1);
		sView.setOnTouchListener(this);

    	android.content.res.Resources res = getResources();
	    Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.top_bg);
    	BitmapDrawable bmpDraw = new BitmapDrawable(bmp);
    	bmpDraw.setTileModeXY(Shader.TileMode.REPEAT , Shader.TileMode.REPEAT);
    	bmpDraw.setDither(true);
	}

	private void setListeners() {
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		smtpDownButton.setOnClickListener(this);
		sslDownButton.setOnClickListener(this);
		authCheckBox.setOnCheckedChangeListener(this);
		sslEdit.setOnClickListener(this);
		// Each watcher keeps the id of the field it watches, so its afterTextChanged can route the
		// text to the matching setter.
		FieldTextWatcher t1 = new FieldTextWatcher(R.id.mail_edit_receiver1);
		receiver1Edit.addTextChangedListener(t1);
		FieldTextWatcher t2 = new FieldTextWatcher(R.id.mail_edit_receiver2);
		receiver2Edit.addTextChangedListener(t2);
		FieldTextWatcher t3 = new FieldTextWatcher(R.id.mail_edit_receiver3);
		receiver3Edit.addTextChangedListener(t3);
		FieldTextWatcher t4 = new FieldTextWatcher(R.id.mail_edit_receiver4);
		receiver4Edit.addTextChangedListener(t4);
		FieldTextWatcher t5 = new FieldTextWatcher(R.id.mail_edit_sender);
		senderEdit.addTextChangedListener(t5);
		FieldTextWatcher t6 = new FieldTextWatcher(R.id.mail_edit_smtp_port);
		smtpPortEdit.addTextChangedListener(t6);
		FieldTextWatcher t7 = new FieldTextWatcher(R.id.mail_edit_smtp_user);
		smtpUserEdit.addTextChangedListener(t7);
		FieldTextWatcher t8 = new FieldTextWatcher(R.id.mail_edit_smtp_pwd);
		smtpPwdEdit.addTextChangedListener(t8);
		FieldTextWatcher t9 = new FieldTextWatcher(R.id.mail_edit_smtp_server);
		smtpServerEdit.addTextChangedListener(t9);
		
		// Swallowing the back key keeps the spinner up until the reply or the timeout closes it.
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){					
					return true;
				}
				return false;
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mail_ok:
			saveMailInfo();
			break;
		case R.id.mail_cancel:
			finish();
			break;
		case R.id.mail_edit_ssl:
		case R.id.mail_img_ssl_down:
			// Returning while the popup is up stops a second tap from stacking another window over
			// it.
			if(sslPopup != null && sslPopup.isShowing()){
				return;
			}
			showSslPopup();
			break;
		case R.id.mail_img_smtp_down:
			if(smtpPopup != null && smtpPopup.isShowing()){
				return;
			}
			showSmtpPopup();
			break;
		// Popup rows share this listener; each stores the code matching the handler's load
		// mapping: 0 NONE, 1 SSL, 2 TLS.
		case R.id.mail_ssl_ssl:
			sslPopup.dismiss();
			mailSettings.setSslAuth(1);
			sslEdit.setText("SSL");
			break;
		case R.id.mail_ssl_none:
			sslPopup.dismiss();
			mailSettings.setSslAuth(0);
			sslEdit.setText("NONE");
			break;
		case R.id.mail_ssl_tsl:
			sslPopup.dismiss();
			mailSettings.setSslAuth(2);
			sslEdit.setText("TLS");
			break;
		// The setText below also fires the server field's watcher, which writes the same string
		// into mailSettings again.
		case R.id.mail_gmail:
			smtpPopup.dismiss();
			mailSettings.setSmtpServer(getResources().getString(R.string.mail_gmail));
			smtpServerEdit.setText(R.string.mail_gmail);
			break;
		default:
			break;
		}
	}

	/**
	 * Built while the activity is created on the UI thread, so messages run on the main looper and
	 * may touch the views.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case failedCode:
				showToast(R.string.mail_setting_failed);
				break;
			case successCode:
				showToast(R.string.mail_setting_success);
				finish();
				break;
			case loadedCode:
				mailInfoReceived = true;
				// A dismissed spinner means the timeout already ran, so a late reply is dropped
				// here and the form keeps whatever the user typed.
				if(!loadingDialog.isShowing()){
					break;
				}
				loadingDialog.cancel();
				MSG_GET_EMAIL_INFO_RESP resp = (MSG_GET_EMAIL_INFO_RESP) msg.obj;
				mailSettings.setSender(resp.getSender());
				mailSettings.setSmtpServer(resp.getSMTPSvr());
				mailSettings.setSmtpPort(resp.getnSMTPPort());
				mailSettings.setSmtpUser(resp.getSMTPUser());
				mailSettings.setSmtpPassword(resp.getPwd());
				mailSettings.setSslAuth(resp.getSSlAuth());
				mailSettings.setReceiver1(resp.getReceiver1());
				mailSettings.setReceiver2(resp.getReceiver2());
				mailSettings.setReceiver3(resp.getReceiver3());
				mailSettings.setReceiver4(resp.getReceiver4());
				mailSettings.setSubject(resp.getSubject());
				// Each setText fires that field's FieldTextWatcher, which writes the same value
				// back; port 25 becomes "25" and parses back to 25.
				senderEdit.setText(mailSettings.getSender());
				smtpServerEdit.setText(mailSettings.getSmtpServer());
				receiver1Edit.setText(mailSettings.getReceiver1());
				receiver2Edit.setText(mailSettings.getReceiver2());
				receiver3Edit.setText(mailSettings.getReceiver3());
				receiver4Edit.setText(mailSettings.getReceiver4());
				smtpPortEdit.setText( String.valueOf(mailSettings.getSmtpPort()));
				// A code outside 0 to 2 leaves the SSL field showing whatever text it had.
				switch(mailSettings.getSslAuth()){
				case 0:
					sslEdit.setText("NONE");
					break;
				case 1:
					sslEdit.setText("SSL");
					break;
				case 2:
					sslEdit.setText("TLS");
					break;
				}

				// A non-empty user means login is on; setChecked(true) also fires
				// onCheckedChanged, which shows authView. An empty user leaves the box unchanged.
				if(!TextUtils.isEmpty(mailSettings.getSmtpUser())){
					mailSettings.setAuthEnabled(true);
					authCheckBox.setChecked(true);
					authView.setVisibility(View.VISIBLE);
					smtpUserEdit.setText(mailSettings.getSmtpUser());
					smtpPwdEdit.setText(mailSettings.getSmtpPassword());
				} else {
					authView.setVisibility(View.GONE);
					mailSettings.setAuthEnabled(false);
				}
				
				break;
			}
		}
	};

	/**
	 * Only sends the request; the screen stays open until the 371 reply posts successCode, while
	 * failedCode shows a toast and keeps the form.
	 */
	private void saveMailInfo() {
		if(!mailSettings.isAuthEnabled()){	//不勾选邮箱认证项时将邮箱账号置为空
			mailSettings.setSmtpUser("");
			mailSettings.setSmtpPassword("");
		}
		
		if (camObj != null) {
			// The subject is "Alarm:" plus the static cameraName of EditCameraActivity, and the
			// last argument is the fixed text "Alarm".
			camObj.setEmailInfo(mailSettings.getSmtpServer(),mailSettings.getSmtpUser(),mailSettings.getSmtpPassword(),mailSettings.getSender(),
					mailSettings.getReceiver1(),mailSettings.getReceiver2(),
					mailSettings.getReceiver3(),mailSettings.getReceiver4(),
					"Alarm:"
					+ EditCameraActivity.cameraName,
					mailSettings.getSmtpPort(),
					mailSettings.getSslAuth(),
					"Alarm");
		}
		
	}

	private void showSslPopup(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.settingmail_ssl_popwindow, null);
		TextView sslTv = (TextView) layout.findViewById(R.id.mail_ssl_ssl);
		TextView noneTv = (TextView) layout.findViewById(R.id.mail_ssl_none);
		TextView tlsTv = (TextView) layout.findViewById(R.id.mail_ssl_tsl);
		sslTv.setOnClickListener(this);
		noneTv.setOnClickListener(this);
		tlsTv.setOnClickListener(this);
		// Width 160 px with x offset -160 puts the popup's right edge at the button's left edge, 4
		// px below it.
		sslPopup = new PopupWindow(layout, 160, WindowManager.LayoutParams.WRAP_CONTENT);
		sslPopup.showAsDropDown((View) sslDownButton, -160, 4);
	}
	
	private void showSmtpPopup(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.settingshieldmail_smtp_popwindow, null);
		TextView smtpTv = (TextView) layout.findViewById(R.id.mail_gmail);
		smtpTv.setOnClickListener(this);
		// Width 400 px with x offset -210 leaves the popup's right edge 190 px right of the
		// button's left edge.
		smtpPopup = new PopupWindow(layout, 400, WindowManager.LayoutParams.WRAP_CONTENT);
		smtpPopup.showAsDropDown(smtpDownButton, -210, 0);
	}

	@Override
	protected void onDestroy() {
			CallbackService.unregIMsg(this);
			super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean is) {
		// This also runs when the handler calls setChecked(true) during load, so mailSettings and
		// authView follow both user taps and loaded data.
		mailSettings.setAuthEnabled(is);	
		if(is){
			authView.setVisibility(View.VISIBLE);
		} else {
			// Clearing the credentials here matches what saveMailInfo does when authentication is
			// off. The fields are cleared too, so checking the box again shows what will be sent.
			mailSettings.setSmtpUser("");
			mailSettings.setSmtpPassword("");
			// Clearing the edits fires their watchers, which store the empty user and password
			// again.
			smtpUserEdit.setText("");
			smtpPwdEdit.setText("");
			authView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Any touch on the scroll view closes open popups; nulling them makes the next onClick
		// build fresh ones.
		if(sslPopup != null && sslPopup.isShowing()){
			sslPopup.dismiss();
			sslPopup = null;
		}
		if(smtpPopup != null && smtpPopup.isShowing()){
			smtpPopup.dismiss();
			smtpPopup = null;
		}
		// Returning false leaves the touch to the scroll view, so scrolling still works.
		return false;
	}

	@Override
	public void onMsg(String did, int msgtype, byte[] param, int len,
			int seq_index) {
		// All cameras' replies arrive through this one callback, so the DID check drops those for
		// other cameras.
		if(did != null && camObj != null && camObj.getDid().equals(did)){
			// 369: get e-mail info response
			if(msgtype == 369){
				// The reply goes to the handler, which copies it into mailSettings and the views on
				// the UI thread, so a late reply can't change the settings behind the form.
				MSG_GET_EMAIL_INFO_RESP resp = new MSG_GET_EMAIL_INFO_RESP(param);
				messageHandler.obtainMessage(loadedCode, resp).sendToTarget();
			}
			// 371: set e-mail info response, first byte 0 means success
			if(msgtype == 371){
				// A null param posts no message, so neither toast appears and the screen stays
				// open.
				if(param == null){
				}else if(param[0] == 0){
					messageHandler.sendEmptyMessage(successCode);
				}else{
					messageHandler.sendEmptyMessage(failedCode);
				}
			}
		}
	}
	
	private Runnable loadTimeoutTask = new Runnable() {
		
		@Override
		public void run() {
			// A reply that already reached the handler set mailInfoReceived, and the handler
			// cancelled the spinner itself.
			if(!mailInfoReceived){
				loadingDialog.dismiss();
			}
		}
	};

	/**
	 * One instance per edit field, keyed by view id, keeps mailSettings equal to the form text
	 * after each change.
	 */
	private class FieldTextWatcher implements TextWatcher{
		private int fieldId;
		public FieldTextWatcher(int id){
			fieldId = id;
		}
		@Override
		public void afterTextChanged(Editable edit) {
			String text = edit.toString();
			// Each case hands the full current text to one setter, so mailSettings always holds
			// the latest value of that field.
			switch(fieldId){
			case R.id.mail_edit_receiver1:
				mailSettings.setReceiver1(text);
				break;
			case R.id.mail_edit_receiver2:
				mailSettings.setReceiver2(text);
				break;
			case R.id.mail_edit_receiver3:
				mailSettings.setReceiver3(text);
				break;
			case R.id.mail_edit_receiver4:
				mailSettings.setReceiver4(text);
				break;
			case R.id.mail_edit_sender:
				mailSettings.setSender(text);
				break;
			case R.id.mail_edit_smtp_port:
				// An empty field, or text that is no int such as "99999999999", leaves the
				// previous port unchanged.
				if(!TextUtils.isEmpty(text)){
					try {
						mailSettings.setSmtpPort(Integer.valueOf(text));
					} catch (NumberFormatException e) {
					}
				}
				break;
			case R.id.mail_edit_smtp_pwd:
				mailSettings.setSmtpPassword(text);
				break;
			case R.id.mail_edit_smtp_server:
				mailSettings.setSmtpServer(text);
				break;
			case R.id.mail_edit_smtp_user:
				mailSettings.setSmtpUser(text);
				break;
			}
		}
		/**
		 * Only afterTextChanged matters here; this and onTextChanged do nothing.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	}
	
}
