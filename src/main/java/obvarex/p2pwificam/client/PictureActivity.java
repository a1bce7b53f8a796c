/*
 * Counts are refreshed on every resume by a worker thread. It stores each total on its CamObj with
 * setSumPic and then signals the handler to hide the progress and redraw the list. Counting also
 * deletes rows whose file is gone, so the figures match the files on disk. Tapping a row picks the
 * next screen by device type, and Back is turned into a broadcast instead of closing the tab.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.PictureVideoAdapter;
import obvarex.p2pipcam.database.CameraDatabase;

import mymcl1.p2pwificam.client.R;

/**
 * Tab 3 of MainActivity: every camera of IpcamClientActivity.camList with the number of its local
 * snapshots. An NVR row opens its channels (ChannelPicActivity), any other camera its picture list.
 */
public class PictureActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView = null;
    private PictureVideoAdapter adapter = null;
    private CameraDatabase dbHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_tab_page);
        dbHelper = CameraDatabase.getInstance(this);
        listView = (ListView) findViewById(R.id.listview);
        // The shared camera list backs the adapter, and click positions are used as indexes into
        // that same list.
        adapter = new PictureVideoAdapter(this, IpcamClientActivity.camList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counting on each resume picks up pictures deleted in the list and grid screens.
        countPictures();
    }

    /** Counts each camera's picture rows over channels 0-3, dropping rows whose file is gone. */
    private void countPictures() {
        new Thread() {
            @Override
            public void run() {
                for (int n = 0; n < IpcamClientActivity.camList.size(); n++) {
                    CamObj cam = IpcamClientActivity.camList.get(n);
                    int sum = 0;
                    // Four channels are queried for every camera regardless of type, and their
                    // counts add into one total: 3 on channel 0 and 2 on channel 1 give 5.
                    for (int ch = 0; ch < 4; ch++) {
                        Cursor cursor = dbHelper.queryPictures(cam.getDid(), ch);
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndex("filepath"));
                            if (new java.io.File(path).exists()) {
                                sum++;
                            } else {
                                dbHelper.deleteRecord(cam.getDid(), path, "picture", ch);
                            }
                        }
                        cursor.close();
                    }
                    cam.setSumPic(sum);
                }
                // The message content is not used; any message makes the handler refresh the list.
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler was created on the main thread, so the adapter is only touched there.
            adapter.setProgressHidden(true);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CamObj cam = IpcamClientActivity.camList.get(position);
        Intent intent;
        // Device type 1 goes to the channel picker with the list position. Other cameras go
        // straight to the pictures of channel 0.
        if (cam.getM_nDeviceType() == 1) {
            intent = new Intent(this, ChannelPicActivity.class);
            intent.putExtra("picposition", position);
        } else {
            intent = new Intent(this, LocalPictureListActivity.class);
            intent.putExtra("cameraid", cam.getDid());
            intent.putExtra("nvr_current_channel", 0);
            intent.putExtra("camera_name", cam.getName());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Like the other tabs: MainActivity's BackReceiver moves the task to the back.
            sendBroadcast(new Intent("back"));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
