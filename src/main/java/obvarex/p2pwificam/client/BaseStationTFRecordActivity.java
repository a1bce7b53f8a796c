/*
 * Loads the card settings into the form when the screen opens and writes them back on OK. Replies
 * arrive through onMsg, which keeps only those for the camera picked by camobj_index and passes
 * them to the handler. The handler is created with the activity on the main thread, so views are
 * only touched there. If the index is missing or out of range, camObj stays null, so requests are
 * skipped and every reply is ignored.
 */
package obvarex.p2pwificam.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_SDCARD_REC_PARAM_RESP;

import mymcl1.p2pwificam.client.R;

/**
 * A base station's TF-card recording: card state and space, overwrite when full, record on alarm
 * and the clip length (2-15), read with getSDCardInfo (reply 401) and saved with setSDcardInfo
 * (reply 403, first byte 0 = done); the card can be formatted.
 */
public class BaseStationTFRecordActivity extends BaseActivity implements View.OnClickListener, CallbackService.MsgListener {

    private CamObj camObj = null;
    private TextView totalText, remainText, stateText;
    private CheckBox coverCheck, recordCheck;
    private EditText lengthEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar must be turned off before setContentView, or the window rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_tf_record_page);
        int index = getIntent().getIntExtra("camobj_index", -1);
        if (index >= 0 && index < IpcamClientActivity.camList.size()) {
            camObj = IpcamClientActivity.camList.get(index);
        }
        totalText = (TextView) findViewById(R.id.tv_sd_total);
        remainText = (TextView) findViewById(R.id.tv_sd_remain);
        stateText = (TextView) findViewById(R.id.tv_state);
        coverCheck = (CheckBox) findViewById(R.id.cbx_coverage);
        recordCheck = (CheckBox) findViewById(R.id.cbx_record_time);
        lengthEdit = (EditText) findViewById(R.id.edit_record_length);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.btnFormatSDCard).setOnClickListener(this);
        // This is registered before asking for the card info, so the reply can reach onMsg. The
        // matching unregIMsg is in onDestroy.
        CallbackService.regIMsg(this);
        if (camObj != null) {
            camObj.getSDCardInfo();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.ok) {
            int length;
            try {
                // Empty or non-numeric text becomes 0 and fails the range check. " 7 " is trimmed
                // and accepted as 7, while 16 is refused with the range toast.
                length = Integer.parseInt(lengthEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                length = 0;
            }
            if (length < 2 || length > 15) {
                showToast(R.string.sdcard_range);
                return;
            }
            if (camObj != null) {
                // Sends the overwrite flag, the clip length and the record flag, the flags as 1 or
                // 0, with 0 as the last argument. The screen closes only when the 403 reply
                // reports success.
                camObj.setSDcardInfo(coverCheck.isChecked() ? 1 : 0, length, recordCheck.isChecked() ? 1 : 0, 0);
            }
        } else if (id == R.id.btnFormatSDCard) {
            if (camObj != null) {
                camObj.formatSDcard();
            }
            // The format tip is shown even when no camera was found.
            showToast(R.string.stringformat_sd_card_tip);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every field is filled from the 401 reply, including the clip length, so a save right
            // after opening sends back what the camera reported.
            if (msg.what == 401) {
                MSG_GET_SDCARD_REC_PARAM_RESP resp = (MSG_GET_SDCARD_REC_PARAM_RESP) msg.obj;
                stateText.setText(resp.getnSDCardStatus() == 1 ? R.string.sdcard_inserted : R.string.sdcard_no_inserted);
                totalText.setText(resp.getnSDTotalSpace() + "MB");
                remainText.setText(resp.getnSDFreeSpace() + "MB");
                coverCheck.setChecked(resp.getbRecordCoverInSDCard() == 1);
                recordCheck.setChecked(resp.getbRecordTime() == 1);
                lengthEdit.setText(resp.getnRecordTimeLen() + "");
            } else if (msg.what == 403) {
                // arg1 holds the reply's first byte. Any non-zero value counts as a failure and
                // leaves the form open for another try.
                showToast(msg.arg1 == 0 ? R.string.sdcard_set_success : R.string.sdcard_set_failed);
                if (msg.arg1 == 0) {
                    finish();
                }
            }
        }
    };

    @Override
    public void onMsg(String did, int msgType, byte[] msg, int len, int ipcNum) {
        // Replies from other cameras also reach this listener, so anything not for this did is
        // dropped.
        if (camObj == null || did == null || !did.equals(camObj.getDid())) {
            return;
        }
        if (msgType == 401) {
            handler.obtainMessage(401, new MSG_GET_SDCARD_REC_PARAM_RESP(msg)).sendToTarget();
        } else if (msgType == 403 && msg != null && msg.length > 0) {
            handler.obtainMessage(403, msg[0], 0).sendToTarget();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops replies from reaching the handler and views of a destroyed screen.
        CallbackService.unregIMsg(this);
        super.onDestroy();
    }
}
