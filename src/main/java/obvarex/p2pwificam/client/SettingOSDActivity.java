/*
 * Lets the user set the camera's on-screen overlay: a name, a time stamp and a temperature and
 * humidity display. Setup asks the camera for its current parameters. The reply arrives in onMsg,
 * which copies the three flags and the name into fields and posts code 3 to resultHandler, and
 * that fills the form. The checkboxes update the fields, and OK validates the name and sends
 * everything. The camera's result then shows a toast and closes the screen.
 */
package obvarex.p2pwificam.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;

import java.io.UnsupportedEncodingException;

import mymcl1.p2pwificam.client.R;

public class SettingOSDActivity extends BaseActivity implements CallbackService.MsgListener {
    /**
     * Text put in the name field while the temperature and humidity overlay is on.
     */
    public static String tempHumLabel = "TEMP_HUM";
    public Button cancelButton;
    public Button okButton = null;
    public LinearLayout nameLayout = null;
    public CheckBox osdNameCheck = null;
    public CheckBox tempHumCheck = null;
    public CheckBox timeCheck = null;
    public EditText nameEdit = null;
    /**
     * On/off flags sent to the camera, where 1 means on. They are overwritten by the camera's
     * reply and by the checkboxes.
     */
    public int timeOverlayOn = 0;
    public int osdNameOn = 1;
    public int tempHumOn = 2;
    public String osdName = "";
    private int camIndex = -1;
    private CamObj camObj = null;
    /**
     * Runs on the main thread because it is created during activity construction. Codes 0 and 1
     * both close the screen after the toast.
     */
    Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    SettingOSDActivity.this.showToast(R.string.osd_setting_success);
                    SettingOSDActivity.this.finish();
                    return;
                case 1:
                    SettingOSDActivity.this.showToast(R.string.osd_setting_fail);
                    SettingOSDActivity.this.finish();
                    return;
                // setChecked fires the checkbox listeners when the state changes. That can replace
                // the name text with the label and toggle the name row, so the checkbox listeners
                // decide the final form state.
                case 3:
                    SettingOSDActivity.this.nameEdit.setText(SettingOSDActivity.this.osdName);
                    if (SettingOSDActivity.this.timeOverlayOn == 1) {
                        SettingOSDActivity.this.timeCheck.setChecked(true);
                    } else {
                        SettingOSDActivity.this.timeCheck.setChecked(false);
                    }
                    if (SettingOSDActivity.this.tempHumOn == 1) {
                        SettingOSDActivity.this.tempHumCheck.setChecked(true);
                        SettingOSDActivity.this.nameEdit.setEnabled(false);
                    } else {
                        SettingOSDActivity.this.tempHumCheck.setChecked(false);
                        SettingOSDActivity.this.nameEdit.setEnabled(true);
                    }
                    if (SettingOSDActivity.this.osdNameOn == 1) {
                        SettingOSDActivity.this.osdNameCheck.setChecked(true);
                        return;
                    } else {
                        SettingOSDActivity.this.osdNameCheck.setChecked(false);
                        return;
                    }
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCameraFromIntent();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settingosd);
        initViews();
    }

    private void loadCameraFromIntent() {
        this.camIndex = getIntent().getIntExtra("camobj_index", -1);
        if (this.camIndex >= 0 && IpcamClientActivity.camList.size() > 0) {
            this.camObj = IpcamClientActivity.camList.get(this.camIndex);
        }
    }

    public void initViews() {
        // Registers before requesting, so the reply can reach onMsg. The views are bound before
        // code 3 can run, because the handler only runs on the main thread after this method
        // returns.
        CallbackService.regIMsg(this);
        if (this.camObj != null) {
            this.camObj.getCameraParam();
        }
        this.cancelButton = (Button) findViewById(R.id.osd_cancel);
        this.okButton = (Button) findViewById(R.id.osd_ok);
        this.nameLayout = (LinearLayout) findViewById(R.id.osd_name_relativeline);
        this.nameEdit = (EditText) findViewById(R.id.osd_name_edit);
        this.osdNameCheck = (CheckBox) findViewById(R.id.osdname_checkbox);
        this.tempHumCheck = (CheckBox) findViewById(R.id.osd_temp_humi_check);
        this.timeCheck = (CheckBox) findViewById(R.id.overlaytime_check);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingOSDActivity.this.finish();
            }
        });
        // Shows the name row only while the name overlay is on.
        this.osdNameCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SettingOSDActivity.this.nameLayout.setVisibility(View.VISIBLE);
                    SettingOSDActivity.this.osdNameOn = 1;
                    return;
                }
                SettingOSDActivity.this.nameLayout.setVisibility(View.GONE);
                SettingOSDActivity.this.osdNameOn = 0;
            }
        });
        // While on, the name field is read-only and shows the label. When turned off, the field
        // becomes editable again and shows the stored name.
        this.tempHumCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SettingOSDActivity.this.tempHumOn = 1;
                    SettingOSDActivity.this.nameEdit.setEnabled(false);
                    SettingOSDActivity.this.nameEdit.setText(SettingOSDActivity.tempHumLabel);
                    SettingOSDActivity.this.nameEdit.setBackgroundResource(R.drawable.edit_shape_onlyread);
                    return;
                }
                SettingOSDActivity.this.tempHumOn = 0;
                SettingOSDActivity.this.nameEdit.setEnabled(true);
                // Keeps the label from becoming the camera's name once the overlay is turned off.
                if (SettingOSDActivity.this.osdName.equals(SettingOSDActivity.tempHumLabel)) {
                    SettingOSDActivity.this.osdName = "IPCamera";
                }
                SettingOSDActivity.this.nameEdit.setText(SettingOSDActivity.this.osdName);
                SettingOSDActivity.this.nameEdit.setBackgroundResource(R.drawable.edit_shape_normal);
            }
        });
        this.timeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SettingOSDActivity.this.timeOverlayOn = 1;
                } else {
                    SettingOSDActivity.this.timeOverlayOn = 0;
                }
            }
        });
        this.okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The name is taken from the field at send time, so it is the label when the
                // temperature overlay is on.
                SettingOSDActivity.this.osdName = SettingOSDActivity.this.nameEdit.getText().toString();
                try {
                    // The limit counts UTF-8 bytes, not characters. For example, 10 three-byte
                    // characters make 30 bytes and pass, while 11 make 33 and are refused.
                    if (SettingOSDActivity.this.osdName.getBytes("UTF-8").length > 30) {
                        SettingOSDActivity.this.showToast(R.string.input_toolong);
                        return;
                    } else if (ConfigureWifiActivity.containsText(SettingOSDActivity.this.osdName, "&") || ConfigureWifiActivity.containsText(SettingOSDActivity.this.osdName, "'")) {
                        SettingOSDActivity.this.showToast(new StringBuilder(String.valueOf(SettingOSDActivity.this.getResources().getString(R.string.input_limit))).append(": '   & ").toString());
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (SettingOSDActivity.this.camObj != null && SettingOSDActivity.this.camObj != null) {
                    // Only the name, time and temperature flags and the name carry form values;
                    // the other arguments are fixed.
                    SettingOSDActivity.this.camObj.setOSDCameraParam(0, 0, 0, 0, 0, 0, 0, 32, SettingOSDActivity.this.osdNameOn, SettingOSDActivity.this.timeOverlayOn, SettingOSDActivity.this.tempHumOn, SettingOSDActivity.this.osdName);
                }
            }
        });
    }

    /**
     * Acts only on messages whose did matches this camera, and passes UI work to resultHandler.
     */
    public void onMsg(String did, int msgType, byte[] pMsg, int nMsgSize, int pParam) {
        if (did != null && this.camObj != null && this.camObj.getDid().equals(did)) {
            // A first byte of 0 posts success (code 0); any other value posts failure (code 1).
            if (msgType == 291) {
                Message msg;
                if (pMsg[0] == (byte) 0) {
                    msg = new Message();
                    msg.what = 0;
                    this.resultHandler.sendMessage(msg);
                } else {
                    msg = new Message();
                    msg.what = 1;
                    this.resultHandler.sendMessage(msg);
                }
            }
            // Copies the camera's overlay flags and name into the fields before code 3 puts them
            // on screen.
            if (msgType == 289) {
                MSG_GET_CAMERA_PARAM_RESP msgRsp = new MSG_GET_CAMERA_PARAM_RESP(pMsg);
                this.osdNameOn = msgRsp.getbOSDName();
                this.tempHumOn = msgRsp.getbOSDTempHumi();
                this.timeOverlayOn = msgRsp.getbOSDTime();
                this.osdName = msgRsp.getChOSDName();
                Message msg = new Message();
                msg.what = 3;
                this.resultHandler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops callbacks from reaching this activity once it is destroyed.
        CallbackService.unregIMsg(this);
    }
}
