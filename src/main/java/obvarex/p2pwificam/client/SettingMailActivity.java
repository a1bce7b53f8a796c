/*
 * Lets the user view and edit the alarm e-mail settings of one camera taken from
 * IpcamClientActivity.camList. On create it shows a spinner, asks the camera for its current
 * settings and registers for callbacks. onMsg parses the reply into the shared MailSettings and
 * passes control to the handler, which fills the form; a 3-second timer drops the spinner if no
 * reply arrives. After that, text watchers, popup choices and the auth check box keep MailSettings
 * in step with the form. OK sends MailSettings to the camera, and the camera's reply comes back
 * through onMsg and the handler, which shows a toast and closes the screen on success.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_EMAIL_INFO_RESP;
import obvarex.p2pipcam.bean.MailSettings;
import obvarex.p2pipcam.database.DeviceUtils;
import mymcl1.p2pwificam.client.R;

/**
 * Acts as its own click, touch, check-change and camera-message listener, so every event for the
 * form and its popups comes through the methods below.
 */
public class SettingMailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, CallbackService.MsgListener {
    private Button okButton;
    private Button cancelButton;
    /**
     * Set only by the handler's case 3; timeoutTask reads it to tell whether the camera answered
     * within loadTimeoutMs.
     */
    private boolean paramsLoaded;
    /**
     * These codes match the literal cases 0, 1 and 3 in handler and the codes onMsg sends; code 2
     * is not used.
     */
    private final int msgFailed = 0;
    private final int msgSuccess = 1;
    private final int msgParamsLoaded = 3;
    /**
     * Used to build the alarm subject "Alarm:" + name in saveSettings; stays empty if no camera
     * was found.
     */
    public String cameraName = "";
    private EditText senderEdit = null;
    private EditText smtpServerEdit = null;
    private EditText smtpPortEdit = null;
    private EditText sslEdit = null;
    private EditText receiver1Edit = null;
    private EditText receiver2Edit = null;
    private EditText receiver3Edit = null;
    private EditText receiver4Edit = null;
    private ImageButton smtpDropDownButton = null;
    private ImageButton sslDropDownButton = null;
    private CheckBox authCheckBox = null;
    private View authView = null;
    /**
     * The single model behind the form. It is created in onCreate and written by onMsg, the text
     * watchers, the popup choices and the check box; saveSettings reads it.
     */
    private MailSettings mailSettings = null;
    private EditText smtpUserEdit = null;
    private EditText smtpPwdEdit = null;
    /**
     * Both popups are rebuilt each time they are shown; onTouch sets these to null after
     * dismissing them.
     */
    private PopupWindow usrdefineSMTPSettingsPopupWindow = null;
    private PopupWindow usrdefineSSLPopupWindow = null;
    /**
     * Delay in milliseconds before timeoutTask runs, so the spinner shows for at most 3 seconds if
     * no reply arrives.
     */
    private final int loadTimeoutMs = 3000;
    private ProgressDialog progressDialog = null;
    public TextView tv_camera_setting = null;
    /**
     * -1 means no camera index was passed; camera then stays null.
     */
    private int cameraIndex = -1;
    private CamObj camera = null;
    private LinearLayout lineralayout_mail_sender_line = null;
    private ImageView imageView_mail_sender_imageview = null;
    private LinearLayout lineralayout_mail_smtp_serverline = null;
    private ImageView imageview_mail_smtp_server = null;
    private LinearLayout lineralayout_mail_smtp_port_line = null;
    private ImageView imageview_mail_smtp_port = null;
    private RelativeLayout lineralayout_mail_cbx_check_line = null;
    private ImageView imageview_mail_cbx_check = null;
    private LinearLayout lineralayout_mail_smtp_ssl_line = null;
    private ImageView imageview_mail_smtp_ssl = null;
    private LinearLayout lineralayout_mail_smtp_user_line = null;
    private ImageView imageview_mail_smtp_user = null;
    private LinearLayout lineralayout_mail_smtp_pwd_line = null;
    private ImageView imageview_mail_smtp_pwd = null;
    /**
     * Created on the thread that builds the activity, so the UI work below runs there and not on
     * whatever thread delivers onMsg.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    SettingMailActivity.this.showToast(R.string.mail_setting_failed);
                    break;
                case 1:
                    SettingMailActivity.this.showToast(R.string.mail_setting_success);
                    SettingMailActivity.this.finish();
                    break;
                case 3:
                    // Setting the flag first stops a later timeoutTask run from dismissing the
                    // dialog a second time.
                    SettingMailActivity.this.paramsLoaded = true;
                    SettingMailActivity.this.progressDialog.cancel();
                    // Each setText here fires that field's FieldTextWatcher, which writes the same
                    // value back into mailSettings.
                    SettingMailActivity.this.senderEdit.setText(SettingMailActivity.this.mailSettings.getSender());
                    SettingMailActivity.this.smtpServerEdit.setText(SettingMailActivity.this.mailSettings.getSmtpServer());
                    SettingMailActivity.this.receiver1Edit.setText(SettingMailActivity.this.mailSettings.getReceiver1());
                    SettingMailActivity.this.receiver2Edit.setText(SettingMailActivity.this.mailSettings.getReceiver2());
                    SettingMailActivity.this.receiver3Edit.setText(SettingMailActivity.this.mailSettings.getReceiver3());
                    SettingMailActivity.this.receiver4Edit.setText(SettingMailActivity.this.mailSettings.getReceiver4());
                    SettingMailActivity.this.smtpPortEdit.setText(String.valueOf(SettingMailActivity.this.mailSettings.getSmtpPort()));
                    // sslEdit has no text watcher, so the number stays in mailSettings and only
                    // its label is shown here; 0, 1 and 2 map to NONE, SSL and TLS, the same
                    // mapping onClick uses, and any other value leaves the box unchanged.
                    switch (SettingMailActivity.this.mailSettings.getSslAuth()) {
                        case 0:
                            SettingMailActivity.this.sslEdit.setText("NONE");
                            break;
                        case 1:
                            SettingMailActivity.this.sslEdit.setText("SSL");
                            break;
                        case 2:
                            SettingMailActivity.this.sslEdit.setText("TLS");
                            break;
                        default:
                            break;
                    }
                    // A non-empty user name from the camera means authentication is in use.
                    // setChecked(true) also calls onCheckedChanged, which only clears values when
                    // the box is unchecked, so the user and password set next stay.
                    if (!TextUtils.isEmpty(SettingMailActivity.this.mailSettings.getSmtpUser())) {
                        SettingMailActivity.this.mailSettings.setAuthEnabled(true);
                        SettingMailActivity.this.authCheckBox.setChecked(true);
                        SettingMailActivity.this.authView.setVisibility(View.VISIBLE);
                        SettingMailActivity.this.smtpUserEdit.setText(SettingMailActivity.this.mailSettings.getSmtpUser());
                        SettingMailActivity.this.smtpPwdEdit.setText(SettingMailActivity.this.mailSettings.getSmtpPassword());
                    } else {
                        SettingMailActivity.this.authView.setVisibility(View.GONE);
                        SettingMailActivity.this.mailSettings.setAuthEnabled(false);
                    }
                    // "L" series cameras always show authentication, even when the camera sent an
                    // empty user name.
                    if (SettingMailActivity.this.camera.getProductSeriesStr().equals("L")) {
                        SettingMailActivity.this.mailSettings.setAuthEnabled(true);
                        SettingMailActivity.this.authCheckBox.setChecked(true);
                        SettingMailActivity.this.authView.setVisibility(View.VISIBLE);
                        SettingMailActivity.this.smtpUserEdit.setText(SettingMailActivity.this.mailSettings.getSmtpUser());
                        SettingMailActivity.this.smtpPwdEdit.setText(SettingMailActivity.this.mailSettings.getSmtpPassword());
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Closes the spinner if the settings have not loaded. The form then stays empty but can still
     * be edited and saved.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!SettingMailActivity.this.paramsLoaded) {
                SettingMailActivity.this.progressDialog.dismiss();
            }
        }
    };

    public SettingMailActivity() {
    }

    @Override
    protected void onPause() {
        // Sets the transition animation used when this screen leaves.
        overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog and the request below, which both depend on camera and
        // cameraName.
        loadCamera();
        // The feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settingmail);
        this.progressDialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(getString(R.string.mail_getparams));
        // The dialog is shown before bindViews; bindListeners later adds its back-key listener
        // while it is already on screen.
        this.progressDialog.show();
        bindViews();
        bindListeners();
        // Created only after the watchers are attached; the watchers do not run until text
        // changes, which happens after this line.
        this.mailSettings = new MailSettings();
        // Registering before getEmailInfo lets the reply reach onMsg.
        CallbackService.regIMsg(this);
        // With no camera, no request is sent and only the timeout closes the spinner.
        if (this.camera != null) {
            this.camera.getEmailInfo();
        }
        this.handler.postDelayed(this.timeoutTask, this.loadTimeoutMs);
    }

    private void loadCamera() {
        // A missing extra gives -1. A negative index or an empty camList leaves camera null.
        this.cameraIndex = getIntent().getIntExtra("camobj_index", -1);
        if (this.cameraIndex >= 0 && IpcamClientActivity.camList.size() > 0) {
            this.camera = IpcamClientActivity.camList.get(this.cameraIndex);
        }
        if (this.camera != null) {
            this.cameraName = this.camera.getName();
        }
    }

    private void bindViews() {
        this.senderEdit = (EditText) findViewById(R.id.mail_edit_sender);
        this.smtpServerEdit = (EditText) findViewById(R.id.mail_edit_smtp_server);
        this.smtpPortEdit = (EditText) findViewById(R.id.mail_edit_smtp_port);
        this.smtpUserEdit = (EditText) findViewById(R.id.mail_edit_smtp_user);
        this.smtpPwdEdit = (EditText) findViewById(R.id.mail_edit_smtp_pwd);
        TextView tv_mail_smtp_server = (TextView) findViewById(R.id.mail_tv_smtp_server);
        TextView tv_mail_smtp_pwd = (TextView) findViewById(R.id.mail_tv_smtp_pwd);
        this.receiver1Edit = (EditText) findViewById(R.id.mail_edit_receiver1);
        this.receiver2Edit = (EditText) findViewById(R.id.mail_edit_receiver2);
        this.receiver3Edit = (EditText) findViewById(R.id.mail_edit_receiver3);
        this.receiver4Edit = (EditText) findViewById(R.id.mail_edit_receiver4);
        this.sslEdit = (EditText) findViewById(R.id.mail_edit_ssl);
        this.smtpDropDownButton = (ImageButton) findViewById(R.id.mail_img_smtp_down);
        this.sslDropDownButton = (ImageButton) findViewById(R.id.mail_img_ssl_down);
        this.authCheckBox = (CheckBox) findViewById(R.id.mail_cbx_check);
        this.authView = findViewById(R.id.mail_check_view);
        this.okButton = (Button) findViewById(R.id.mail_ok);
        this.cancelButton = (Button) findViewById(R.id.mail_cancel);
        this.tv_camera_setting = (TextView) findViewById(R.id.tv_camera_setting);
        // On small screens the two longer labels are shrunk to 10 sp so they fit.
        if (DeviceUtils.isSmallScreen(this)) {
            tv_mail_smtp_server.setTextSize(10.0f);
            tv_mail_smtp_pwd.setTextSize(10.0f);
        }
        ((ScrollView) findViewById(R.id.scrollView1)).setOnTouchListener(this);
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
        BitmapDrawable d = new BitmapDrawable(b);
        d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        d.setDither(true);
        this.lineralayout_mail_sender_line = (LinearLayout) findViewById(R.id.mail_sender_line);
        this.imageView_mail_sender_imageview = (ImageView) findViewById(R.id.mail_sender_imageview);
        this.lineralayout_mail_smtp_serverline = (LinearLayout) findViewById(R.id.mail_smtp_serverline);
        this.imageview_mail_smtp_server = (ImageView) findViewById(R.id.mailsmtpserverImage);
        this.lineralayout_mail_smtp_port_line = (LinearLayout) findViewById(R.id.mail_smtp_port_line);
        this.imageview_mail_smtp_port = (ImageView) findViewById(R.id.mailsmtpportImage);
        this.lineralayout_mail_cbx_check_line = (RelativeLayout) findViewById(R.id.mail_cbx_check_line);
        this.imageview_mail_cbx_check = (ImageView) findViewById(R.id.mailcbxcheckImage);
        this.lineralayout_mail_smtp_ssl_line = (LinearLayout) findViewById(R.id.mail_smtp_ssl_line);
        this.imageview_mail_smtp_ssl = (ImageView) findViewById(R.id.mailsmtpsslImage);
        this.lineralayout_mail_smtp_user_line = (LinearLayout) findViewById(R.id.mail_smtp_user_line);
        this.imageview_mail_smtp_user = (ImageView) findViewById(R.id.mailsmtpuserImage);
        this.lineralayout_mail_smtp_pwd_line = (LinearLayout) findViewById(R.id.mail_smtp_pwd_line);
        this.imageview_mail_smtp_pwd = (ImageView) findViewById(R.id.mailsmtppwdImage);
        // Only a camera whose product series is "L" reaches this block; it has no body.
        if (this.camera != null && this.camera.getProductSeriesStr().equals("L")) {
        }
    }

    private void bindListeners() {
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.smtpDropDownButton.setOnClickListener(this);
        this.sslDropDownButton.setOnClickListener(this);
        this.authCheckBox.setOnCheckedChangeListener(this);
        // Tapping the SSL box opens the same popup as its arrow button.
        this.sslEdit.setOnClickListener(this);
        // Each watcher is keyed by its view id, so one FieldTextWatcher class can route every
        // field to the matching MailSettings setter.
        this.receiver1Edit.addTextChangedListener(new FieldTextWatcher(R.id.mail_edit_receiver1));
        this.receiver2Edit.addTextChangedListener(new FieldTextWatcher(R.id.mail_edit_receiver2));
        this.receiver3Edit.addTextChangedListener(new FieldTextWatcher(R.id.mail_edit_receiver3));
        this.receiver4Edit.addTextChangedListener(new FieldTextWatcher(R.id.mail_edit_receiver4));
        this.senderEdit.addTextChangedListener(new FieldTextWatcher(R.id.mail_edit_sender));
        this.smtpPortEdit.addTextChangedListener(new FieldTextWatcher(R.id.mail_edit_smtp_port));
        this.smtpUserEdit.addTextChangedListener(new FieldTextWatcher(R.id.mail_edit_smtp_user));
        this.smtpPwdEdit.addTextChangedListener(new FieldTextWatcher(R.id.mail_edit_smtp_pwd));
        this.smtpServerEdit.addTextChangedListener(new FieldTextWatcher(R.id.mail_edit_smtp_server));
        // Swallow the back key while the loading dialog is shown
        this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // View ids come both from the form and from the rows of the two popups, because
        // showSslPopup and showSmtpPopup register this activity as their click listener.
        switch (v.getId()) {
            case R.id.mail_img_smtp_down:
                // Opens a new popup only when none is showing, so repeated taps do not stack
                // popups.
                if (this.usrdefineSMTPSettingsPopupWindow == null || !this.usrdefineSMTPSettingsPopupWindow.isShowing()) {
                    showSmtpPopup();
                }
                break;
            case R.id.mail_edit_ssl:
            case R.id.mail_img_ssl_down:
                if (this.usrdefineSSLPopupWindow == null || !this.usrdefineSSLPopupWindow.isShowing()) {
                    showSslPopup();
                }
                break;
            case R.id.mail_ok:
                saveSettings();
                break;
            case R.id.mail_cancel:
                finish();
                break;
            // These cases run only from rows of the SSL popup, so usrdefineSSLPopupWindow is set
            // when they run. setSslAuth is needed because sslEdit has no watcher to store the
            // value.
            case R.id.mail_ssl_ssl:
                this.usrdefineSSLPopupWindow.dismiss();
                this.mailSettings.setSslAuth(1);
                this.sslEdit.setText("SSL");
                break;
            case R.id.mail_ssl_tsl:
                this.usrdefineSSLPopupWindow.dismiss();
                this.mailSettings.setSslAuth(2);
                this.sslEdit.setText("TLS");
                break;
            case R.id.mail_ssl_none:
                this.usrdefineSSLPopupWindow.dismiss();
                this.mailSettings.setSslAuth(0);
                this.sslEdit.setText("NONE");
                break;
            // SMTP rows run only from the SMTP popup. setSmtpServer is followed by setText, whose
            // watcher stores the same string again.
            case R.id.mail_126:
                this.usrdefineSMTPSettingsPopupWindow.dismiss();
                this.mailSettings.setSmtpServer(getResources().getString(R.string.mail_126));
                this.smtpServerEdit.setText(R.string.mail_126);
                break;
            case R.id.mail_qq:
                this.usrdefineSMTPSettingsPopupWindow.dismiss();
                this.mailSettings.setSmtpServer(getResources().getString(R.string.mail_qq));
                this.smtpServerEdit.setText(R.string.mail_qq);
                break;
            case R.id.mail_263:
                this.usrdefineSMTPSettingsPopupWindow.dismiss();
                this.mailSettings.setSmtpServer(getResources().getString(R.string.mail_263));
                this.smtpServerEdit.setText(R.string.mail_263);
                break;
            case R.id.mail_gmail:
                this.usrdefineSMTPSettingsPopupWindow.dismiss();
                this.mailSettings.setSmtpServer(getResources().getString(R.string.mail_gmail));
                this.smtpServerEdit.setText(R.string.mail_gmail);
                break;
            case R.id.mail_sfr:
                this.usrdefineSMTPSettingsPopupWindow.dismiss();
                this.mailSettings.setSmtpServer(getResources().getString(R.string.mail_sfr));
                this.smtpServerEdit.setText(R.string.mail_sfr);
                break;
            case R.id.mail_yahoo:
                this.usrdefineSMTPSettingsPopupWindow.dismiss();
                this.mailSettings.setSmtpServer(getResources().getString(R.string.mail_yahoo_com));
                this.smtpServerEdit.setText(R.string.mail_yahoo_com);
                break;
            case R.id.mail_eyou:
                this.usrdefineSMTPSettingsPopupWindow.dismiss();
                this.mailSettings.setSmtpServer(getResources().getString(R.string.mail_eyou));
                this.smtpServerEdit.setText(R.string.mail_eyou);
                break;
            case R.id.mail_bbox:
                this.usrdefineSMTPSettingsPopupWindow.dismiss();
                this.mailSettings.setSmtpServer(getResources().getString(R.string.mail_bbox));
                this.smtpServerEdit.setText(R.string.mail_bbox);
                break;
            case R.id.mail_free:
                this.usrdefineSMTPSettingsPopupWindow.dismiss();
                this.mailSettings.setSmtpServer(getResources().getString(R.string.mail_free));
                this.smtpServerEdit.setText(R.string.mail_free);
                break;
            case R.id.mail_orange_fr:
                this.usrdefineSMTPSettingsPopupWindow.dismiss();
                this.mailSettings.setSmtpServer(getResources().getString(R.string.mail_orange_fr));
                this.smtpServerEdit.setText(R.string.mail_orange_fr);
                break;
            case R.id.mail_yeah:
                this.usrdefineSMTPSettingsPopupWindow.dismiss();
                this.mailSettings.setSmtpServer(getResources().getString(R.string.mail_yeah));
                this.smtpServerEdit.setText(R.string.mail_yeah);
                break;
            case R.id.mail_numericable:
                this.usrdefineSMTPSettingsPopupWindow.dismiss();
                this.mailSettings.setSmtpServer(getResources().getString(R.string.mail_numericable));
                this.smtpServerEdit.setText(R.string.mail_numericable);
                break;
            default:
                break;
        }
    }

    /**
     * Sends MailSettings to the camera and returns without waiting. The camera's reply reaches
     * onMsg, and the handler shows the result. With no camera, nothing is sent and no feedback is
     * shown.
     */
    private void saveSettings() {
        // With authentication off, empty strings are sent in place of any user or password still
        // held in MailSettings.
        if (!this.mailSettings.isAuthEnabled()) {
            this.mailSettings.setSmtpUser("");
            this.mailSettings.setSmtpPassword("");
        }
        if (this.camera != null) {
            // For "L" series cameras the server "smtp.gmail.com", port 465 and security mode 2
            // (TLS, as mapped above) are fixed. Only the user, password, sender and receivers come
            // from the form.
            if (this.camera.getProductSeriesStr().equals("L")) {
                this.camera.setEmailInfo("smtp.gmail.com", this.mailSettings.getSmtpUser(), this.mailSettings.getSmtpPassword(), this.mailSettings.getSender(), this.mailSettings.getReceiver1(), this.mailSettings.getReceiver2(), this.mailSettings.getReceiver3(), this.mailSettings.getReceiver4(), "Alarm:" + this.cameraName, 465, 2, "Alarm");
                return;
            }
            // The subject is always "Alarm:" plus the camera name; the subject read from the
            // camera in onMsg is not sent back.
            this.camera.setEmailInfo(this.mailSettings.getSmtpServer(), this.mailSettings.getSmtpUser(), this.mailSettings.getSmtpPassword(), this.mailSettings.getSender(), this.mailSettings.getReceiver1(), this.mailSettings.getReceiver2(), this.mailSettings.getReceiver3(), this.mailSettings.getReceiver4(), "Alarm:" + this.cameraName, this.mailSettings.getSmtpPort(), this.mailSettings.getSslAuth(), "Alarm");
        }
    }

    /**
     * Builds a new SSL popup on each call. Its rows route taps to onClick.
     */
    private void showSslPopup() {
        LinearLayout v = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.settingmail_ssl_popwindow, null);
        TextView tv_ssl_ssl = (TextView) v.findViewById(R.id.mail_ssl_ssl);
        TextView tv_ssl_none = (TextView) v.findViewById(R.id.mail_ssl_none);
        TextView tv_ssl_tsl = (TextView) v.findViewById(R.id.mail_ssl_tsl);
        tv_ssl_ssl.setOnClickListener(this);
        tv_ssl_none.setOnClickListener(this);
        tv_ssl_tsl.setOnClickListener(this);
        // 160 px wide; -2 is WRAP_CONTENT for the height.
        this.usrdefineSSLPopupWindow = new PopupWindow(v, 160, -2);
        // The x offset of -160 moves the popup left by its own width so it lines up under the
        // field, not to the right of the arrow.
        this.usrdefineSSLPopupWindow.showAsDropDown(this.sslDropDownButton, -160, 4);
    }

    /**
     * Builds a new SMTP server popup on each call. Every row routes taps to onClick, which fills
     * both the model and the server box.
     */
    private void showSmtpPopup() {
        LinearLayout dropview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.settingmail_smtp_popwindow, null);
        TextView tv_smtp_bbox = (TextView) dropview.findViewById(R.id.mail_bbox);
        TextView tv_smtp_126 = (TextView) dropview.findViewById(R.id.mail_126);
        TextView tv_smtp_sfr = (TextView) dropview.findViewById(R.id.mail_sfr);
        TextView tv_smtp_263 = (TextView) dropview.findViewById(R.id.mail_263);
        TextView tv_smtp_eyou = (TextView) dropview.findViewById(R.id.mail_eyou);
        TextView tv_smtp_gmail = (TextView) dropview.findViewById(R.id.mail_gmail);
        TextView tv_smtp_orange = (TextView) dropview.findViewById(R.id.mail_orange_fr);
        TextView tv_smtp_qq = (TextView) dropview.findViewById(R.id.mail_qq);
        TextView tv_smtp_free = (TextView) dropview.findViewById(R.id.mail_free);
        TextView tv_smtp_yahoo = (TextView) dropview.findViewById(R.id.mail_yahoo);
        TextView tv_smtp_numericable = (TextView) dropview.findViewById(R.id.mail_numericable);
        TextView tv_smtp_yeah = (TextView) dropview.findViewById(R.id.mail_yeah);
        // With no camera, each row keeps the visibility its layout gives it.
        if (this.camera != null) {
            // "L" series cameras only offer the Gmail server
            if (this.camera.getProductSeriesStr().equals("L")) {
                tv_smtp_bbox.setVisibility(View.GONE);
                tv_smtp_126.setVisibility(View.GONE);
                tv_smtp_sfr.setVisibility(View.GONE);
                tv_smtp_263.setVisibility(View.GONE);
                tv_smtp_eyou.setVisibility(View.GONE);
                tv_smtp_orange.setVisibility(View.GONE);
                tv_smtp_qq.setVisibility(View.GONE);
                tv_smtp_free.setVisibility(View.GONE);
                tv_smtp_yahoo.setVisibility(View.GONE);
                tv_smtp_numericable.setVisibility(View.GONE);
                tv_smtp_yeah.setVisibility(View.GONE);
            } else {
                tv_smtp_bbox.setVisibility(View.VISIBLE);
                tv_smtp_126.setVisibility(View.VISIBLE);
                tv_smtp_sfr.setVisibility(View.VISIBLE);
                tv_smtp_263.setVisibility(View.VISIBLE);
                tv_smtp_eyou.setVisibility(View.VISIBLE);
                tv_smtp_orange.setVisibility(View.VISIBLE);
                tv_smtp_qq.setVisibility(View.VISIBLE);
                tv_smtp_free.setVisibility(View.VISIBLE);
                tv_smtp_yahoo.setVisibility(View.VISIBLE);
                tv_smtp_numericable.setVisibility(View.VISIBLE);
                tv_smtp_yeah.setVisibility(View.VISIBLE);
            }
        }
        tv_smtp_bbox.setOnClickListener(this);
        tv_smtp_126.setOnClickListener(this);
        tv_smtp_sfr.setOnClickListener(this);
        tv_smtp_263.setOnClickListener(this);
        tv_smtp_eyou.setOnClickListener(this);
        tv_smtp_gmail.setOnClickListener(this);
        tv_smtp_orange.setOnClickListener(this);
        tv_smtp_qq.setOnClickListener(this);
        tv_smtp_free.setOnClickListener(this);
        tv_smtp_yahoo.setOnClickListener(this);
        tv_smtp_numericable.setOnClickListener(this);
        tv_smtp_yeah.setOnClickListener(this);
        // 400 px wide with WRAP_CONTENT height, shifted 210 px left of the arrow button.
        this.usrdefineSMTPSettingsPopupWindow = new PopupWindow(dropview, 400, -2);
        this.usrdefineSMTPSettingsPopupWindow.showAsDropDown(this.smtpDropDownButton, -210, 0);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops camera messages from reaching a destroyed activity. Removing
        // timeoutTask keeps it from touching the dialog after the screen is gone.
        CallbackService.unregIMsg(this);
        this.handler.removeCallbacks(this.timeoutTask);
        super.onDestroy();
    }

    /**
     * Unchecking clears the stored user and password and their edit boxes, so re-checking starts
     * from empty values.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // saveSettings reads this flag to decide whether user and password are sent or blanked.
        this.mailSettings.setAuthEnabled(isChecked);
        if (isChecked) {
            this.authView.setVisibility(View.VISIBLE);
            return;
        }
        this.mailSettings.setSmtpUser("");
        this.mailSettings.setSmtpPassword("");
        this.smtpUserEdit.setText("");
        this.smtpPwdEdit.setText("");
        this.authView.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Setting the fields to null means the next dropdown tap builds a new popup.
        if (this.usrdefineSSLPopupWindow != null && this.usrdefineSSLPopupWindow.isShowing()) {
            this.usrdefineSSLPopupWindow.dismiss();
            this.usrdefineSSLPopupWindow = null;
        }
        if (this.usrdefineSMTPSettingsPopupWindow != null && this.usrdefineSMTPSettingsPopupWindow.isShowing()) {
            this.usrdefineSMTPSettingsPopupWindow.dismiss();
            this.usrdefineSMTPSettingsPopupWindow = null;
        }
        // Returning false lets the scroll view still handle the touch, so scrolling works after a
        // popup closes.
        return false;
    }

    @Override
    public void onMsg(String did, int msgType, byte[] pbData, int nLen1, int nLen2) {
        if (did != null && this.camera.getDid().equals(did)) {
            // Type 369 carries the camera's e-mail settings and is parsed as
            // MSG_GET_EMAIL_INFO_RESP. The model is filled here and the form is updated later by
            // handler case 3.
            if (msgType == 369) {
                MSG_GET_EMAIL_INFO_RESP response = new MSG_GET_EMAIL_INFO_RESP(pbData);
                this.mailSettings.setSender(response.getSender());
                this.mailSettings.setSmtpServer(response.getSMTPSvr());
                this.mailSettings.setSmtpPort(response.getnSMTPPort());
                this.mailSettings.setSmtpUser(response.getSMTPUser());
                this.mailSettings.setSmtpPassword(response.getPwd());
                this.mailSettings.setSslAuth(response.getSSlAuth());
                this.mailSettings.setReceiver1(response.getReceiver1());
                this.mailSettings.setReceiver2(response.getReceiver2());
                this.mailSettings.setReceiver3(response.getReceiver3());
                this.mailSettings.setReceiver4(response.getReceiver4());
                this.mailSettings.setSubject(response.getSubject());
                this.handler.sendEmptyMessage(3);
            }
            // Type 371 answers saveSettings. A first byte of 0 gives the success toast and closes
            // the screen; any other value gives the failure toast and keeps the form open. Without
            // data, nothing happens.
            if (msgType == 371 && pbData != null) {
                if (pbData[0] == 0) {
                    this.handler.sendEmptyMessage(1);
                } else {
                    this.handler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Mirrors one EditText into the matching MailSettings field after every edit, so the model
     * always holds what the form shows. It also runs when the handler fills the form.
     */
    private class FieldTextWatcher implements TextWatcher {
        private int fieldId;

        public FieldTextWatcher(int fieldId) {
            this.fieldId = fieldId;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The whole current text replaces the stored value, so clearing a box stores an empty
            // string (except for the port).
            String newValue = s.toString();
            switch (this.fieldId) {
                case R.id.mail_edit_receiver1:
                    SettingMailActivity.this.mailSettings.setReceiver1(newValue);
                    break;
                case R.id.mail_edit_receiver2:
                    SettingMailActivity.this.mailSettings.setReceiver2(newValue);
                    break;
                case R.id.mail_edit_receiver3:
                    SettingMailActivity.this.mailSettings.setReceiver3(newValue);
                    break;
                case R.id.mail_edit_receiver4:
                    SettingMailActivity.this.mailSettings.setReceiver4(newValue);
                    break;
                case R.id.mail_edit_sender:
                    SettingMailActivity.this.mailSettings.setSender(newValue);
                    break;
                case R.id.mail_edit_smtp_port:
                    // Empty text, or text that is no int such as "99999999999", keeps the previous
                    // port instead of storing a value.
                    if (!TextUtils.isEmpty(newValue)) {
                        try {
                            SettingMailActivity.this.mailSettings.setSmtpPort(Integer.valueOf(newValue).intValue());
                        } catch (NumberFormatException e) {
                        }
                    }
                    break;
                case R.id.mail_edit_smtp_pwd:
                    SettingMailActivity.this.mailSettings.setSmtpPassword(newValue);
                    break;
                case R.id.mail_edit_smtp_server:
                    SettingMailActivity.this.mailSettings.setSmtpServer(newValue);
                    break;
                case R.id.mail_edit_smtp_user:
                    SettingMailActivity.this.mailSettings.setSmtpUser(newValue);
                    break;
                default:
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
}
