/*
 * Lists all loaded cameras in one adapter and switches it between list and grid modes with two
 * buttons, disabling the button of the current mode. A row tap reads the adapter's current mode
 * and the camera at the same position in camList. It then starts one of three screens, passing
 * that camera's index or its ID. Back is not left to the default handling; it is sent out as a
 * "back" broadcast.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.VideoListAdapter;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import mymcl1.p2pwificam.client.R;

/**
 * Tab 4 of MainActivity: every camera of IpcamClientActivity.camList, in two modes of the same
 * VideoListAdapter. "Local" (list mode) opens the phone's recordings: an NVR's channels in
 * ChannelVideoActivity, any other camera's days in LocalVideoListActivity. "SD card" (grid mode)
 * opens the camera's own recordings in AllVideoCheckActivity, for the rows the adapter marks with
 * an arrow (series X1, M2, X2, not NVR).
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView = null;
    private VideoListAdapter adapter = null;
    private Button localButton = null;
    private Button sdcardButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_tab_page);
        localButton = (Button) findViewById(R.id.video_tab_local);
        sdcardButton = (Button) findViewById(R.id.video_tab_sdcard);
        localButton.setOnClickListener(this);
        sdcardButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);
        // The adapter wraps camList itself, so row positions match the camList indexes used in
        // onItemClick.
        adapter = new VideoListAdapter(this, IpcamClientActivity.camList);
        adapter.setProgressHidden(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Starts in list mode, the local recordings.
        showMode(adapter.listMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return so camera changes made while away are shown.
        adapter.notifyDataSetChanged();
    }

    private void showMode(int mode) {
        adapter.setViewMode(mode);
        // The button of the mode already shown is disabled; in list mode, for example, only the SD
        // card button can be pressed.
        localButton.setEnabled(mode != adapter.listMode);
        sdcardButton.setEnabled(mode != adapter.gridMode);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_tab_local) {
            showMode(adapter.listMode);
        } else if (v.getId() == R.id.video_tab_sdcard) {
            showMode(adapter.gridMode);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CamObj cam = IpcamClientActivity.camList.get(position);
        Intent intent;
        // Rows not allowed in grid mode return before any screen starts.
        if (adapter.viewMode == adapter.gridMode) {
            String series = cam.getProductSeriesStr();
            if (cam.getM_nDeviceType() == 1
                    || !(series.equals("X1") || series.equals("M2") || series.equals("X2"))) {
                return;
            }
            intent = new Intent(this, AllVideoCheckActivity.class);
            // This screen receives a camList index, not a camera ID.
            intent.putExtra("camobj_index", position);
        } else if (cam.getM_nDeviceType() == 1) {
            intent = new Intent(this, ChannelVideoActivity.class);
            intent.putExtra("videoposition", position);
        } else {
            intent = new Intent(this, LocalVideoListActivity.class);
            // Passes the camera's ID and name rather than an index.
            intent.putExtra("cameraid", cam.getDid());
            intent.putExtra("camera_name", cam.getName());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes back so this tab does not finish itself; the broadcast is left to whatever
            // listens for "back".
            sendBroadcast(new Intent("back"));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
