/*
 * Shows a settings screen for one camera from the shared camera list, chosen by the "camobj_index"
 * intent extra. The screen shows the camera's name, paired-camera count, connection status and
 * current Wi-Fi SSID, above a list whose rows open sub-settings screens. onCreate registers with
 * CallbackService, loads the camera's fields and then builds the views. The Wi-Fi name arrives
 * later: loadCameraInfo asks the camera through getCurrentwifi, onMsg parses the reply and hands
 * the SSID to messageHandler, and messageHandler writes it to wifiText. A "myback" broadcast,
 * registered in onStart, opens MainActivity and closes this screen, and onDestroy unregisters both
 * the listener and the receiver.
 */
package obvarex.p2pwificam.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CURRENT_WIFI_RESP;

import java.util.ArrayList;
import java.util.List;

import obvarex.p2pipcam.adapter.SettingListAdapter;
import mymcl1.p2pwificam.client.R;

public class BatterySettingActivity extends BaseActivity implements OnClickListener,
        OnItemClickListener, CallbackService.MsgListener {
    private List<String> titles;

    private ListView settingList = null;

    /**
     * Row positions in the list. They must follow the order in which loadSettingTitles adds titles
     * and the order of iconIds, because onItemClick switches on the clicked position.
     */
    private final int itemUser = 0;
    private final int itemTfRecord = 1;
    private final int itemTime = 2;
    private final int itemMaintenance = 3;
    private final int itemPush = 4;
    private final int itemAbout = 5;

    private Button backButton = null;
    private ImageView moreInfoImage = null;
    /**
     * -1 means no camera was chosen; the value is passed unchanged to every child screen opened
     * from here.
     */
    private int cameraIndex = -1;
    private CamObj camera = null;

    private String cameraName = "";
    private TextView nameText = null;

    private int batteryPairNum = 0;
    private TextView connectedNumText = null;
    public String currentWifiSsid = "";
    public TextView wifiText = null;
    public TextView statusText = null;
    public BackReceiver receiver = null;

    /**
     * One icon per row, matched by index to titles and to the item constants; the adapter receives
     * both arrays together.
     */
    int iconIds[] = {R.drawable.user_setting,
            R.drawable.tf_setting,
            R.drawable.time_setting,
            R.drawable.music_setting,
            R.drawable.device_protected_setting,
            R.drawable.more_setting,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views exist and before loadCameraInfo asks for the Wi-Fi. A reply
        // on a callback thread is only posted to messageHandler, which runs on the main thread
        // after onCreate returns, so wifiText is set by the time it is used.
        CallbackService.regIMsg(this);
        loadCameraInfo();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_station_setting);
        loadSettingTitles();
        initViews();
        SettingListAdapter adapter = new SettingListAdapter(this, titles, iconIds);
        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        // The null check stops a second onStart, such as after returning from a child screen, from
        // registering the receiver again. The field stays set until onDestroy unregisters it.
        if (receiver == null) {
            receiver = new BackReceiver();
            IntentFilter counterActionFilter = new IntentFilter();
            counterActionFilter.addAction("myback");
            registerReceiver(receiver, counterActionFilter);
        }
        super.onStart();
    }


    private void loadCameraInfo() {
        // The camera is looked up only when the index is non-negative and the shared list is not
        // empty. Otherwise camera stays null, and the name and pair count keep "" and 0.
        cameraIndex = getIntent().getIntExtra("camobj_index", -1);
        if ((cameraIndex >= 0) && (IpcamClientActivity.camList.size() > 0)) {
            camera = IpcamClientActivity.camList.get(cameraIndex);
            cameraName = camera.getName();
            batteryPairNum = camera.getnBatteryCameraPairNum();
            // Sends the Wi-Fi query; its answer comes back later as message 305 in onMsg.
            camera.getCurrentwifi();
        }
    }

    private void loadSettingTitles() {
        titles = new ArrayList<String>();
        Resources res = getResources();
        titles.add(res.getString(R.string.setting_user));
        titles.add(res.getString(R.string.bs_tf_record_setting));
        titles.add(res.getString(R.string.setting_time));
        titles.add(res.getString(R.string.device_maintenance));
        titles.add(getResources().getString(R.string.push_setting));
        titles.add(res.getString(R.string.bs_about_information));
        if (camera != null) {
            String productSeriesStr = camera.getProductSeriesStr();
        }
    }

    private void initViews() {
        settingList = (ListView) this.findViewById(R.id.settinglist);
        moreInfoImage = (ImageView) this.findViewById(R.id.more_information_img);
        backButton = (Button) this.findViewById(R.id.back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BatterySettingActivity.this.finish();
                BatterySettingActivity.this.overridePendingTransition(R.anim.out_to_right,
                        R.anim.in_from_left);
            }
        });

        moreInfoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BatterySettingActivity.this, DeviceInfoActivity.class);
                intent.putExtra("camobj_index", cameraIndex);
                startActivity(intent);
                BatterySettingActivity.this.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });

        nameText = (TextView) this.findViewById(R.id.bs_name_txt);
        nameText.setText(cameraName);

        connectedNumText = (TextView) this.findViewById(R.id.alread_connected_camera_num_txt);
        connectedNumText.setText(batteryPairNum + "");

        wifiText = (TextView) this.findViewById(R.id.bs_wifi_txt);
        statusText = (TextView) this.findViewById(R.id.bs_status_txt);
        // Without a camera the status is -1, which matches no case, so the default "connecting"
        // text set on the next line is kept.
        int status = (camera != null) ? camera.getStatus() : -1;
        String statusStr = getResources().getString(R.string.pppp_status_connecting);

        // Maps the camera's status code to a message. Codes with no case, such as 1 or 9, keep the
        // "connecting" default.
        switch (status) {
            case 11:
                statusStr = getResources().getString(R.string.pppp_status_online);
                break;
            case 16777215:
            case 0:
                statusStr = getResources().getString(R.string.pppp_status_connecting);
                break;
            case 2:
                statusStr = getResources().getString(R.string.pppp_status_connecting);
                break;
            case 3:
                statusStr = getResources().getString(R.string.pppp_status_connect_failed);
                break;
            case 4:
                statusStr = getResources().getString(R.string.pppp_status_disconnect);
                break;
            case 5:
                statusStr = getResources().getString(R.string.pppp_status_invalid_id);
                break;
            case 6:
                statusStr = getResources().getString(R.string.device_not_on_line);
                break;
            case 7:
                statusStr = getResources().getString(R.string.pppp_status_connect_timeout);
                break;
            case 8:
                statusStr = getResources().getString(R.string.pppp_status_connect_log_errer);
                break;
            case 10:
                statusStr = getResources().getString(R.string.pppp_status_exceedmaxuser);
                break;
        }
        statusText.setText(statusStr);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row opens its screen with the same camera index and the slide-in-from-right
        // animation.
        switch (position) {
            case itemUser:
                Intent intent1 = new Intent(BatterySettingActivity.this, UserListActivity.class);
                intent1.putExtra("camobj_index", cameraIndex);
                startActivity(intent1);
                this.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                break;

            case itemTfRecord:
                Intent intent2 = new Intent(BatterySettingActivity.this,
                        BaseStationTFRecordActivity.class);
                intent2.putExtra("camobj_index", cameraIndex);
                startActivity(intent2);
                this.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                break;

            case itemTime:
                Intent intent3 = new Intent(BatterySettingActivity.this, SettingDateActivity.class);
                intent3.putExtra("camobj_index", cameraIndex);
                startActivity(intent3);
                this.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                break;

            case itemMaintenance:
                Intent intent4 = new Intent(BatterySettingActivity.this, MaintenanceActivity.class);
                intent4.putExtra("camobj_index", cameraIndex);
                startActivity(intent4);
                this.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                break;
            case itemPush:
                if (camera != null) {
                    // Push info is queried before the push screen opens, and its value is only
                    // printed. The push screen opens even when no camera is loaded.
                    int get_push_info = camera.get_push_info();
                    System.out.println("get_push_info=" + get_push_info);
                }
                Intent intent5 = new Intent(BatterySettingActivity.this, PushSettingActivity.class);
                intent5.putExtra("camobj_index", cameraIndex);
                startActivity(intent5);
                this.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                break;
            case itemAbout:
                Intent intent6 = new Intent(BatterySettingActivity.this, BaseStationAboutActivity.class);
                intent6.putExtra("camobj_index", cameraIndex);
                startActivity(intent6);
                this.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        this.finish();
        overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reuses the back button's handler, so the hardware back key finishes the screen with
            // the same slide-out animation.
            backButton.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later Wi-Fi replies from reaching this finished activity.
        CallbackService.unregIMsg(this);
        titles.clear();
        titles = null;

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onMsg(String contactId, int msgType, byte[] msgData, int msgSize,
                      int sessionChannel) {
        // 305: current wifi response
        if (msgType == 305) {
            // Runs on the callback's thread, so the SSID is passed through messageHandler instead
            // of being written to wifiText here.
            MSG_GET_CURRENT_WIFI_RESP mSG_GET_CURRENT_WIFI_RESP = new MSG_GET_CURRENT_WIFI_RESP(msgData);
            currentWifiSsid = mSG_GET_CURRENT_WIFI_RESP.getChSSID();
            Message message = new Message();
            // messageHandler acts only on what == 1, and it expects the SSID string in obj.
            message.what = 1;
            message.obj = currentWifiSsid;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Created during construction on the main thread, so its handleMessage runs there and can
     * update wifiText.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String ssid = (String) msg.obj;
                wifiText.setText(ssid);
            }
            super.handleMessage(msg);
        }

        ;
    };


    /**
     * Reacts only to the "myback" action: it opens MainActivity, then finishes this screen with
     * the slide-out animation.
     */
    class BackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("myback".equals(action)) {
                Intent i = new Intent(BatterySettingActivity.this,
                        MainActivity.class);
                startActivity(i);
                BatterySettingActivity.this.finish();
                BatterySettingActivity.this.overridePendingTransition(R.anim.out_to_right,
                        R.anim.in_from_left);
            }
        }
    }

}
