/*
 * Lets the user view and change a camera's FTP upload settings, and test them. onCreate picks the
 * camera from the intent's "camobj_index" extra, registers for camera callbacks and asks the
 * camera for its FTP settings. The reply arrives in onMsg, which fills the shared ftpInfo bean and
 * passes a code to the handler; the handler fills the form and shows or hides the test button.
 * Edits flow back into ftpInfo through FtpFieldWatcher. OK sends ftpInfo with flag 0, and Test
 * sends it with flag 1. After a test save succeeds, testRunnable polls the camera for the test
 * result.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_FTP_INFO_RESP;

import obvarex.p2pipcam.bean.FtpBean;
import obvarex.p2pipcam.database.DeviceUtils;
import mymcl1.p2pwificam.client.R;

/**
 * The camera callbacks in onMsg and every UI change meet in the handler, which switches on the
 * integer codes below.
 */
public class SettingFtpActivity extends BaseActivity implements View.OnClickListener, CallbackService.MsgListener {
    /**
     * These constants hold the same values as the literal codes that onMsg sends and handleMessage
     * switches on: 0 for a failed set, 1 for a successful set, 3 for settings loaded, 4 for
     * clearing the interval field.
     */
    private final int msgSetFailed = 0;
    private final int msgSetSuccess = 1;
    private final int msgFtpInfoLoaded = 3;
    /**
     * Equals the 3000 ms delay that testRunnable uses between polls.
     */
    private final int testPollDelayMs = 3000;
    private final int msgUploadIntervalLong = 4;
    /**
     * Set to true once the camera's settings have reached the form (handler code 3).
     */
    private boolean ftpLoaded;
    private ProgressDialog loadingDialog = null;
    private int camIndex = -1;
    private CamObj camObj = null;
    /**
     * Shared working copy of the settings. onMsg fills it from the camera, FtpFieldWatcher
     * overwrites it on each edit, and saveFtpInfo sends it.
     */
    private FtpBean ftpInfo = null;
    private Button okButton = null;
    private Button cancelButton = null;
    private EditText serverEdit = null;
    private EditText portEdit = null;
    private EditText userEdit = null;
    private EditText pwdEdit = null;
    private EditText uploadIntervalEdit = null;
    private EditText directoryEdit = null;
    public TextView cameraSettingTv = null;
    /**
     * Tracks whether the password field shows plain text; the touch listener flips it.
     */
    public boolean passwordVisible = false;
    public Button testFtpButton = null;
    public ProgressDialog testDialog = null;
    private final int msgTestSuccess = 5;
    private final int msgTestFail = 6;
    private final int msgTestBusy = 7;
    /**
     * Set by the Test button so that the set-result codes 0 and 1 are reported as a test result
     * instead of a save result. Both codes reset it.
     */
    public boolean testRequested = false;
    /**
     * Poll budget for testRunnable. Each run lowers it by one, and codes 5, 6 and 7 reset it to 6.
     */
    public int testCountdown = 6;

    @Override
    protected void onPause() {
        // Sets the exit transition each time the activity pauses.
        this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only reads the intent extra, so it can run before super.onCreate. camObj stays null when
        // no index is passed.
        loadCameraFromIntent();
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settingftp);
        loadingDialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(getString(R.string.ftp_getparams));
        // The spinner stays up until handler code 3 cancels it, which happens once the camera's
        // settings arrive.
        loadingDialog.show();
        ftpInfo = new FtpBean();
        bindViews();
        bindListeners();
        // Registers before requesting, so that the camera's reply can reach onMsg.
        CallbackService.regIMsg(this);
        if (this.camObj != null) {
            this.camObj.getFTPInfo();
        }
        this.testFtpButton = (Button) findViewById(R.id.test_ftp_btn);
        this.testDialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
        this.testDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.testDialog.setMessage(getString(R.string.test_ftp));
        // Testing first saves the form with flag 1. The set result (code 1) then starts
        // testRunnable, and a failure (code 0) shows the test-fail toast.
        this.testFtpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingFtpActivity.this.testRequested = true;
                SettingFtpActivity.this.saveFtpInfo(1);
            }
        });
    }

    private void bindListeners() {
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.serverEdit.addTextChangedListener(new FtpFieldWatcher(R.id.ftp_edit_server));
        this.portEdit.addTextChangedListener(new FtpFieldWatcher(R.id.ftp_edit_port));
        this.userEdit.addTextChangedListener(new FtpFieldWatcher(R.id.ftp_edit_user));
        this.pwdEdit.addTextChangedListener(new FtpFieldWatcher(R.id.ftp_edit_pwd));
        this.uploadIntervalEdit.addTextChangedListener(new FtpFieldWatcher(R.id.ftp_edit_upload_interval_time));
        this.directoryEdit.addTextChangedListener(new FtpFieldWatcher(R.id.ftp_edit_directory_entry));
        // Returning true for the back key consumes it, so the user cannot dismiss the loading
        // spinner before the settings load.
        this.loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    private void bindViews() {
        this.okButton = (Button) findViewById(R.id.ftp_ok);
        this.cancelButton = (Button) findViewById(R.id.ftp_cancel);
        this.serverEdit = (EditText) findViewById(R.id.ftp_edit_server);
        this.portEdit = (EditText) findViewById(R.id.ftp_edit_port);
        this.userEdit = (EditText) findViewById(R.id.ftp_edit_user);
        this.pwdEdit = (EditText) findViewById(R.id.ftp_edit_pwd);
        this.uploadIntervalEdit = (EditText) findViewById(R.id.ftp_edit_upload_interval_time);
        this.directoryEdit = (EditText) findViewById(R.id.ftp_edit_directory_entry);
        this.cameraSettingTv = (TextView) findViewById(R.id.tv_camera_setting);
        TextView textFtpPassword = (TextView) findViewById(R.id.ftp_tv_pwd);
        // Lets a tap on the field's right-hand icon switch between masked and plain password text.
        this.pwdEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                SettingFtpActivity.this.pwdEdit.getCompoundDrawables();
                // Index 2 of getCompoundDrawables is the right-hand drawable. Without one there is
                // no icon to hit, and the touch is passed on.
                Drawable drawableRight = SettingFtpActivity.this.pwdEdit.getCompoundDrawables()[2];
                if (drawableRight == null) {
                    return false;
                }
                // Acts only on action 1, the finger lifting. A tap counts when x lies past width
                // minus right padding minus icon width; for example, a width of 400, padding of 10
                // and an icon of 40 means x must be above 350.
                if (event.getAction() != 1) {
                    return false;
                }
                // Tap on the right drawable toggles password visibility
                if (event.getX() > ((float) ((SettingFtpActivity.this.pwdEdit.getWidth() - SettingFtpActivity.this.pwdEdit.getPaddingRight()) - drawableRight.getIntrinsicWidth()))) {
                    Drawable draw = SettingFtpActivity.this.getResources().getDrawable(R.drawable.null_placeholder);
                    draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
                    if (SettingFtpActivity.this.passwordVisible) {
                        Drawable rightDrawable = SettingFtpActivity.this.getResources().getDrawable(R.drawable.passwd_off);
                        // Both icons get 20 px of extra width in their bounds, and both branches
                        // swap the icon and the transformation together so they stay in step with
                        // passwordVisible.
                        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth() + 20, rightDrawable.getMinimumHeight());
                        SettingFtpActivity.this.pwdEdit.setCompoundDrawables(draw, null, rightDrawable, null);
                        SettingFtpActivity.this.pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        SettingFtpActivity.this.passwordVisible = false;
                    } else {
                        Drawable mContext = SettingFtpActivity.this.getResources().getDrawable(R.drawable.passwd_on);
                        mContext.setBounds(0, 0, mContext.getMinimumWidth() + 20, mContext.getMinimumHeight());
                        SettingFtpActivity.this.pwdEdit.setCompoundDrawables(draw, null, mContext, null);
                        SettingFtpActivity.this.pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        SettingFtpActivity.this.passwordVisible = true;
                    }
                }
                // Always returns false so the EditText still handles the touch for focus and the
                // cursor.
                return false;
            }
        });
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top);
        BitmapDrawable bmpDraw = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.top_bg));
        bmpDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bmpDraw.setDither(true);
        // Shrinks the password label on small screens.
        if (DeviceUtils.isSmallScreen(this)) {
            textFtpPassword.setTextSize(12.0f);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ftp_cancel:
                finish();
                return;
            case R.id.ftp_ok:
                // Flag 0 means a plain save; on success, handler code 1 shows a toast and closes
                // the screen.
                saveFtpInfo(0);
                return;
            default:
                return;
        }
    }

    /**
     * Sends ftpInfo to the camera, with nTestOrSet at 0 to save or 1 to test. The method does
     * nothing until a directory is known, either from the camera's reply or from an edit. The
     * reply comes back later through onMsg as code 355.
     */
    private void saveFtpInfo(int nTestOrSet) {
        if (this.ftpInfo != null && this.ftpInfo.getDirectory() != null) {
            String strDir = this.ftpInfo.getDirectory().toString();
            // An empty directory is sent as the root "/".
            if (strDir == null || strDir.isEmpty()) {
                strDir = "/";
            }
            int nPort = this.ftpInfo.getPort();
            System.out.println("editFtpPort.getText().toString()" + this.portEdit.getText().toString());
            // A username or password holding & or ' is refused with a toast, and nothing is sent.
            if (ConfigureWifiActivity.containsText(this.ftpInfo.getUsername(), "&") || ConfigureWifiActivity.containsText(this.ftpInfo.getUsername(), "'")) {
                Toast.makeText(this, new StringBuilder(String.valueOf(getResources().getString(R.string.camera_user))).append(" ").append(getResources().getString(R.string.input_limit)).append(": '   & ").toString(), Toast.LENGTH_LONG).show();
            } else if (ConfigureWifiActivity.containsText(this.ftpInfo.getPassword(), "&") || ConfigureWifiActivity.containsText(this.ftpInfo.getPassword(), "'")) {
                Toast.makeText(this, new StringBuilder(String.valueOf(getResources().getString(R.string.camera_pwd))).append(" ").append(getResources().getString(R.string.input_limit)).append(": '   & ").toString(), Toast.LENGTH_LONG).show();
            } else {
                // An empty port field sends 21. This is needed because the port watcher ignores
                // empty text, so ftpInfo could still hold the old port.
                if (this.portEdit.getText().toString() == null || this.portEdit.getText().toString().equals("")) {
                    nPort = 21;
                }
                // Sends only when the camera and every string field are present; otherwise the
                // call is silently skipped.
                if (!(this.camObj == null || this.ftpInfo == null || this.ftpInfo.getFtpServer() == null || this.ftpInfo.getUsername() == null || this.ftpInfo.getPassword() == null || strDir == null)) {
                    int nRet = this.camObj.setFTPInfo(this.ftpInfo.getFtpServer(), this.ftpInfo.getUsername(), this.ftpInfo.getPassword(), strDir, nPort, this.ftpInfo.getMode(), this.ftpInfo.getUploadInterval(), nTestOrSet, this.ftpInfo.getRetries());
                    System.out.println("SettingFtpActivity ftpBean.getSvr_ftp()=" + this.ftpInfo.getFtpServer() + ",nPort=" + nPort + ",strDir=" + strDir + ",ftpBean.getMode()=" + this.ftpInfo.getMode() + ",nRet=" + nRet);
                }
            }
        }
    }

    private void loadCameraFromIntent() {
        // A default of -1 leaves camObj null, and every camera call is then guarded or skipped.
        this.camIndex = getIntent().getIntExtra("camobj_index", -1);
        if (this.camIndex >= 0 && IpcamClientActivity.camList.size() > 0) {
            this.camObj = IpcamClientActivity.camList.get(this.camIndex);
        }
    }

    protected void onDestroy() {
        CallbackService.unregIMsg(this);
        // Drops any pending testRunnable and queued codes, so polling stops after the activity is
        // gone. Dismissing the dialog avoids a leaked window.
        this.handler.removeCallbacksAndMessages(null);
        if (this.testDialog != null && this.testDialog.isShowing()) {
            this.testDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Only handles messages whose did matches this camera. UI work is handed to the handler rather
     * than done here.
     */
    public void onMsg(String did, int msgType, byte[] pMsg, int nMsgSize, int pParam) {
        if (did != null && this.camObj.getDid().equals(did)) {
            // 353 carries the camera's FTP settings.
            if (msgType == 353) {
                MSG_GET_FTP_INFO_RESP msgFtpResp = new MSG_GET_FTP_INFO_RESP(pMsg);
                this.ftpInfo.setFtpServer(msgFtpResp.getFTPSvr());
                this.ftpInfo.setUploadInterval(msgFtpResp.getnUploadInterval());
                this.ftpInfo.setUsername(msgFtpResp.getUser());
                this.ftpInfo.setPassword(msgFtpResp.getPwd());
                this.ftpInfo.setPort(msgFtpResp.getnPort());
                this.ftpInfo.setDirectory(msgFtpResp.getDir());
                this.ftpInfo.setMode(msgFtpResp.getnMode());
                this.ftpInfo.setRetries(msgFtpResp.getnTestWhenSetting());
                this.ftpInfo.setTimeout(msgFtpResp.getnHastestFunction());
                this.handler.sendEmptyMessage(3);
            }
            // The first byte of 355 decides the outcome: 0 posts code 1 (success), and any other
            // value posts code 0 (failure).
            if (msgType == 355 && pMsg != null) {
                if (pMsg[0] == (byte) 0) {
                    this.handler.sendEmptyMessage(1);
                } else {
                    this.handler.sendEmptyMessage(0);
                }
            }
            // The first byte of 357 maps as follows: 0 gives code 5 (test passed), 4 gives code 7
            // (keep waiting), and 1 to 3 give code 6 (test failed). Any other value is ignored,
            // and polling goes on.
            if (msgType == 357 && pMsg != null) {
                System.out.println("SettingFtpActivity pMsg[0] test=" + pMsg[0]);
                if (pMsg[0] == (byte) 0) {
                    this.handler.sendEmptyMessage(5);
                } else if (pMsg[0] == (byte) 4) {
                    this.handler.sendEmptyMessage(7);
                } else if (pMsg[0] == (byte) 1 || pMsg[0] == (byte) 2 || pMsg[0] == (byte) 3) {
                    this.handler.sendEmptyMessage(6);
                }
            }
        }
    }

    /**
     * Created during activity construction, so handleMessage runs on the main thread, where the
     * views can be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The same failure code serves both saving and testing; testRequested picks
                    // which toast is shown.
                    if (!SettingFtpActivity.this.testRequested) {
                        SettingFtpActivity.this.showToast(R.string.ftp_setting_failed);
                    } else {
                        SettingFtpActivity.this.showToast(SettingFtpActivity.this.getResources().getString(R.string.ftp_test_fail));
                    }
                    SettingFtpActivity.this.testRequested = false;
                    return;
                case 1:
                    // A successful plain save closes the screen. A successful test save instead
                    // starts polling for the test result.
                    if (!SettingFtpActivity.this.testRequested) {
                        SettingFtpActivity.this.showToast(R.string.ftp_setting_success);
                        SettingFtpActivity.this.finish();
                    } else {
                        SettingFtpActivity.this.handler.post(SettingFtpActivity.this.testRunnable);
                    }
                    SettingFtpActivity.this.testRequested = false;
                    return;
                case 3:
                    // Setting the texts fires every FtpFieldWatcher, which writes the same values
                    // back into ftpInfo.
                    SettingFtpActivity.this.ftpLoaded = true;
                    SettingFtpActivity.this.loadingDialog.cancel();
                    SettingFtpActivity.this.serverEdit.setText(SettingFtpActivity.this.ftpInfo.getFtpServer());
                    SettingFtpActivity.this.portEdit.setText(String.valueOf(SettingFtpActivity.this.ftpInfo.getPort()));
                    SettingFtpActivity.this.userEdit.setText(SettingFtpActivity.this.ftpInfo.getUsername());
                    SettingFtpActivity.this.pwdEdit.setText(SettingFtpActivity.this.ftpInfo.getPassword());
                    SettingFtpActivity.this.uploadIntervalEdit.setText(String.valueOf(SettingFtpActivity.this.ftpInfo.getUploadInterval()));
                    SettingFtpActivity.this.directoryEdit.setText(SettingFtpActivity.this.ftpInfo.getDirectory());
                    // The value stored through setRetries comes from the reply's test-when-setting
                    // field; only 1 shows the Test button.
                    if (SettingFtpActivity.this.ftpInfo.getRetries() == 1) {
                        SettingFtpActivity.this.testFtpButton.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        SettingFtpActivity.this.testFtpButton.setVisibility(View.GONE);
                        return;
                    }
                case 4:
                    // Clearing the field makes its watcher store an interval of 0.
                    SettingFtpActivity.this.uploadIntervalEdit.setText("");
                    return;
                case 5:
                    // A passed test stops polling and resets the budget for the next test.
                    if (SettingFtpActivity.this.testDialog.isShowing()) {
                        SettingFtpActivity.this.testDialog.cancel();
                    }
                    SettingFtpActivity.this.handler.removeCallbacks(SettingFtpActivity.this.testRunnable);
                    SettingFtpActivity.this.testCountdown = 6;
                    SettingFtpActivity.this.showToast(R.string.ftp_test_success);
                    return;
                case 6:
                    if (SettingFtpActivity.this.testDialog.isShowing()) {
                        SettingFtpActivity.this.testDialog.cancel();
                    }
                    SettingFtpActivity.this.handler.removeCallbacks(SettingFtpActivity.this.testRunnable);
                    SettingFtpActivity.this.showToast(R.string.ftp_test_fail);
                    SettingFtpActivity.this.testCountdown = 6;
                    return;
                case 7:
                    // A "busy" reply refills the budget to 6, giving the camera more polling
                    // rounds; polling itself continues.
                    SettingFtpActivity.this.testCountdown = 6;
                    return;
                default:
                    return;
            }
        }
    };

    // Polls the camera for the FTP test result every 3 seconds until the countdown runs out
    Runnable testRunnable = new Runnable() {
        // Each run shows the dialog and schedules itself again 3 s later. Traced from a budget of
        // 6, the camera is queried at 6 and 3. After six runs the count reaches 0, the dialog
        // closes and the fail toast appears, unless code 5 or 6 stops the loop sooner.
        public void run() {
            SettingFtpActivity.this.testDialog.show();
            if (SettingFtpActivity.this.testDialog != null && SettingFtpActivity.this.testDialog.isShowing()) {
                SettingFtpActivity.this.testDialog.setCanceledOnTouchOutside(false);
            }
            // Queries the camera only on every third run, that is, once per 9 s.
            if (SettingFtpActivity.this.testCountdown % 3 == 0) {
                int nRet = SettingFtpActivity.this.camObj.getTestFTP();
                System.out.println("SettingFtpActivity pMsg[0] nRet=" + nRet);
            }
            // The next run is posted before the countdown check; the removeCallbacks below
            // withdraws it once the budget is spent.
            SettingFtpActivity.this.handler.postDelayed(SettingFtpActivity.this.testRunnable, 3000);
            SettingFtpActivity.this.testCountdown = SettingFtpActivity.this.testCountdown - 1;
            // Reached when no final answer arrived in time.
            if (SettingFtpActivity.this.testCountdown <= 0) {
                if (SettingFtpActivity.this.testDialog != null && SettingFtpActivity.this.testDialog.isShowing()) {
                    SettingFtpActivity.this.testDialog.cancel();
                    SettingFtpActivity.this.handler.removeCallbacks(SettingFtpActivity.this.testRunnable);
                    SettingFtpActivity.this.testCountdown = 6;
                }
                SettingFtpActivity.this.showToast(R.string.ftp_test_fail);
            }
        }
    };

    /**
     * Keeps ftpInfo in step with one form field, chosen by the view id given at construction.
     */
    private class FtpFieldWatcher implements TextWatcher {
        private int viewId;

        public FtpFieldWatcher(int id) {
            this.viewId = id;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            String text = s.toString();
            switch (this.viewId) {
                case R.id.ftp_edit_directory_entry:
                    SettingFtpActivity.this.ftpInfo.setDirectory(text);
                    return;
                case R.id.ftp_edit_port:
                    // Empty port text leaves the stored port unchanged, and saveFtpInfo later
                    // falls back to 21.
                    if (!TextUtils.isEmpty(text)) {
                        SettingFtpActivity.this.ftpInfo.setPort(Integer.parseInt(text));
                        return;
                    }
                    return;
                case R.id.ftp_edit_pwd:
                    SettingFtpActivity.this.ftpInfo.setPassword(text);
                    return;
                case R.id.ftp_edit_server:
                    SettingFtpActivity.this.ftpInfo.setFtpServer(text);
                    return;
                case R.id.ftp_edit_upload_interval_time:
                    if (!TextUtils.isEmpty(s.toString())) {
                        int nUploadInterval = Integer.parseInt(s.toString());
                        // Intervals up to 3600 are stored. A larger one, such as 4000, makes code
                        // 4 clear the field, and the stored interval becomes 0.
                        if (nUploadInterval <= 3600) {
                            SettingFtpActivity.this.ftpInfo.setUploadInterval(nUploadInterval);
                            return;
                        } else {
                            SettingFtpActivity.this.handler.sendEmptyMessage(4);
                            SettingFtpActivity.this.showToast((int) R.string.alerm_uploadinterval_toolong1);
                            return;
                        }
                    }
                    // An empty interval field stores 0.
                    SettingFtpActivity.this.ftpInfo.setUploadInterval(0);
                    return;
                case R.id.ftp_edit_user:
                    SettingFtpActivity.this.ftpInfo.setUsername(text);
                    return;
                default:
                    return;
            }
        }
    }
}
