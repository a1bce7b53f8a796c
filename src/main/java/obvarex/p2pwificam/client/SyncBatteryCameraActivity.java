/*
 * Lists the base stations among the loaded cameras. A tap on an online one registers this screen
 * as that station's listener and asks the station to open pairing for PAIR_SECONDS. A one-second
 * handler tick counts down on screen. updateMsg only posts MSG_PAIRED, so every screen change
 * happens in handleMessage. The field station is non-null while a pairing wait runs, and
 * stopWaiting is where it is cleared, the listener unregistered and the list enabled again.
 */
package obvarex.p2pwificam.client;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;

import java.util.ArrayList;
import java.util.List;

import mymcl1.p2pwificam.client.R;

/**
 * Pairs a battery camera with a base station: the user picks an online base station (device type
 * 3) from the camera list, which opens the station's pairing window for PAIR_SECONDS, and presses
 * SYNC on the battery camera; the station's pair report (481) with more paired cameras than before
 * means done.
 */
public class SyncBatteryCameraActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, IAVListener {

    /**
     * Length of the pairing window in seconds; it is passed to the station and also starts the
     * countdown.
     */
    private static final int PAIR_SECONDS = 120;
    private static final int MSG_TICK = 1;
    private static final int MSG_PAIRED = 2;

    /**
     * Filled in the same loop as the list rows, so a row position indexes this list directly.
     */
    private List<CamObj> stations = new ArrayList<CamObj>();
    private CamObj station = null;
    /**
     * Pair count the station held before pairing began; only a report above it counts as success.
     */
    private int pairCountBefore = 0;
    /**
     * Seconds still to show; each tick displays the value, then lowers it by one.
     */
    private int secondsLeft = 0;
    private ListView listView = null;
    private TextView stateText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before content is set, since Android rejects window features requested
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_battery_camera_page);
        findViewById(R.id.back).setOnClickListener(this);
        stateText = (TextView) findViewById(R.id.tv_state);
        listView = (ListView) findViewById(R.id.listview);
        List<String> rows = new ArrayList<String>();
        for (CamObj cam : IpcamClientActivity.camList) {
            if (cam.getM_nDeviceType() == 3) {
                stations.add(cam);
                rows.add(cam.getName() + "  " + cam.getDid());
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(this);
        // With no base station the list stays empty and the text says so, instead of asking for a
        // choice.
        stateText.setText(stations.isEmpty() ? R.string.sync_battery_no_station : R.string.sync_battery_choose);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps while a wait is running, on top of the disabled list.
        if (station != null) {
            return;
        }
        CamObj cam = stations.get(position);
        // Only status 11 is accepted as online; any other status gets a toast and no pairing.
        if (cam.getStatus() != 11) {
            showToast(R.string.device_not_on_line);
            return;
        }
        station = cam;
        // Read before pairing starts, so a camera paired during the wait lifts the reported count
        // above it.
        pairCountBefore = cam.getnBatteryCameraPairNum();
        // Registered before the pairing request, so a report sent right after the request can
        // reach updateMsg.
        station.regAVListener(this);
        station.startPairBatteryCamera(PAIR_SECONDS);
        listView.setEnabled(false);
        secondsLeft = PAIR_SECONDS;
        // The first tick runs at once. With 120 seconds the screen shows 120 down to 1, one per
        // second, and the tick after 1 finds 0 and reports failure.
        handler.sendEmptyMessage(MSG_TICK);
    }

    /**
     * Created with the activity on the main thread, so every message is handled there, including
     * MSG_PAIRED posted from updateMsg.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages left after stopWaiting, for example a MSG_PAIRED arriving after a
            // timeout, which removeMessages does not clear.
            if (station == null) {
                return;
            }
            if (msg.what == MSG_PAIRED) {
                stopWaiting();
                showToast(R.string.sync_battery_success);
                finish();
            } else if (secondsLeft <= 0) {
                // Enables the list again, so another station can be tried after a failure.
                stopWaiting();
                stateText.setText(R.string.sync_battery_fail);
                showToast(R.string.sync_battery_fail);
            } else {
                stateText.setText(getString(R.string.sync_battery_press_sync, secondsLeft));
                secondsLeft--;
                sendEmptyMessageDelayed(MSG_TICK, 1000);
            }
        }
    };

    private void stopWaiting() {
        // Cancels the pending tick so the countdown cannot overwrite the text after success or
        // failure.
        handler.removeMessages(MSG_TICK);
        if (station != null) {
            station.unregAVListener(this);
            station = null;
        }
        listView.setEnabled(true);
    }

    @Override
    public void updateMsg(Object obj, int msgType, byte[] data, int len, int x) {
        // Only report 481 is parsed. The comparison is strict, so a report with an unchanged count
        // (2 before, 2 now) keeps the wait going.
        if (msgType == 481
                && new MSG_BATTERY_CAM_PAIR_INFO_REPORT(data).getnPairNum() > pairCountBefore) {
            handler.sendEmptyMessage(MSG_PAIRED);
        }
    }

    @Override
    public void updateFrameInfo(Object obj, int a, int b) {
    }

    @Override
    public void updateBmpFrame(Object obj, byte[] data, Bitmap bmp) {
    }

    @Override
    public void updateFrameTimestamp(Object obj, long a, long b, int c) {
    }

    @Override
    public void onClick(View v) {
        finish();
        overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and unregisters from the station, so no callback reaches a finished
        // screen.
        stopWaiting();
        super.onDestroy();
    }
}
