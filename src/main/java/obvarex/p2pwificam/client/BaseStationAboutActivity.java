/*
 * Shows one camera's firmware, API and P2P versions along with the name of the Wi-Fi it is
 * currently on. The camera is chosen by the "camobj_index" extra into IpcamClientActivity.camList.
 * The version texts are filled directly from the camera in onCreate. The Wi-Fi name is asked for
 * when the camera is loaded and arrives later through onMsg, which hands it to a main-thread
 * handler that sets the text. The listener is registered before the request and unregistered in
 * onDestroy, and the back key behaves like the cancel button.
 */
package obvarex.p2pwificam.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CURRENT_WIFI_RESP;

import mymcl1.p2pwificam.client.R;

public class BaseStationAboutActivity extends BaseActivity implements CallbackService.MsgListener {

    /**
     * current wifi id text
     */
    public TextView wifiText;

    /**
     * firmware ver text
     */
    public TextView firmwareVersionText;

    /**
     * API ver text
     */
    public TextView apiVersionText;
    
    /**
     * P2P version text
     */
   public TextView p2pVersionText;
   public TextView p2pBuildTimeText = null;

    /**
     * basestation position in camlist
     */
    public int cameraIndex;

    /**
     * current camera
     */
    public CamObj camera = null;

    /**
     * wifi name
     */
    public String currentSsid = "";

    /**
     * cancel button
     */
    public Button cancelButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registration comes before loadCamera because loadCamera sends the current-Wi-Fi request,
        // so the listener is already in place when the reply arrives.
        CallbackService.regIMsg(this);
        loadCamera();
        setContentView(R.layout.basestation_about);

        wifiText = (TextView) findViewById(R.id.bs_currentwifi);
        firmwareVersionText = (TextView) findViewById(R.id.bs_firmTextVer);
        apiVersionText = (TextView) findViewById(R.id.bs_apiTextVer);
        p2pVersionText = (TextView) findViewById(R.id.bs_p2pTextVer);
        p2pBuildTimeText = (TextView) findViewById(R.id.bs_p2pvertime);
        cancelButton = (Button) findViewById(R.id.bs_about_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // camera stays null when the extra is missing (index -1) or camList is empty. In that case
        // the version fields keep their layout defaults.
        if (camera != null) {
            firmwareVersionText.setText(camera.getFWDdnsAppVer());
            apiVersionText.setText(camera.getP2pAPIVer());
            p2pVersionText.setText(camera.getP2pAppVer());
            p2pBuildTimeText.setText(camera.getP2pAppBuildTime());
        }
    }

    @Override
    public void onMsg(String did, int type, byte[] msgBuf, int size, int drctType) {
        // current wifi response
        if (type == 305) {
            // Message type 305 is parsed as a current-Wi-Fi response and its SSID is kept in
            // currentSsid.
            MSG_GET_CURRENT_WIFI_RESP msg = new MSG_GET_CURRENT_WIFI_RESP(msgBuf);
            currentSsid = msg.getChSSID();
            Message m = new Message();
            m.what = 1;
            m.obj = currentSsid;
            // The SSID goes through the handler because it updates a TextView. The handler
            // processes it on the main thread after onCreate has returned, so wifiText is already
            // assigned.
            handler.sendMessage(m);

        }
    }

    /**
     * Created during field initialization of the activity, so it is bound to the main thread's
     * looper; message 1 carries the SSID string in obj.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String ssidString = (String) msg.obj;
                    wifiText.setText(ssidString);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 加载当前摄像机
     */
    private void loadCamera() {
        // -1 is the fallback when no index was passed. Any index of 0 or more loads that camera.
        cameraIndex = this.getIntent().getIntExtra("camobj_index", -1);
        if (cameraIndex >= 0) {
            if (IpcamClientActivity.camList.size() > 0) {
                camera = IpcamClientActivity.camList.get(cameraIndex);

                // Only sends the request; the answer arrives asynchronously as a type 305 message
                // in onMsg.
                camera.getCurrentwifi();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops further callbacks from reaching this finished activity.
        CallbackService.unregIMsg(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key runs the cancel button's listener, which finishes the activity, and
            // returning true consumes the key.
            cancelButton.performClick();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
