/*
 * Shows, for one camera picked from IpcamClientActivity.camList by the "picposition" extra, a
 * per-channel summary of saved snapshots. On every resume a background thread walks channels 0 to
 * 3. For each one it reads the picture records from CameraDatabase, deletes records whose file is
 * gone and decodes a small thumbnail from the first file that still exists. It stores the
 * thumbnail and count on the camera's channel objects, and the handler then refreshes the adapter
 * on the UI thread. Tapping a row opens LocalPictureListActivity for that channel.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.ChannelPicAdapter;
import obvarex.p2pipcam.database.CameraDatabase;

import java.io.File;

import mymcl1.p2pwificam.client.R;

public class ChannelPicActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button backButton = null;
    private TextView titleView = null;
    public ChannelPicAdapter adapter = null;
    public ListView listView = null;
    private CameraDatabase dbHelper = null;
    /**
     * Reset to true for each channel so that only the first existing file of that channel is
     * decoded into a thumbnail.
     */
    private boolean needBitmap = true;
    public String cameraId;
    public String cameraName = "";
    public CamObj camObj =null;


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets counts and thumbnails reflect pictures removed while
        // another screen was open.
        loadPictures();
    }

    private void initViews() {
        int picPosition = getIntent().getIntExtra("picposition", 0);
        // Without the extra the index defaults to 0, so the first camera in the shared list is
        // shown.
        camObj=IpcamClientActivity.camList.get(picPosition);
        listView = (ListView) this.findViewById(R.id.localchannelpic_listview);
        backButton = (Button) this.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        cameraName = camObj.getName();
        titleView.setText(cameraName);


    }

    private void loadPictures() {
        new Thread() {

            @Override
            public void run() {
                // Locking on the activity makes a thread started by a later resume wait until the
                // running scan finishes, so two scans never write the channel objects at once.
                synchronized (ChannelPicActivity.this) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Cursor cursor = null;
                    cameraId = camObj.getDid();
                    cameraName = camObj.getName();
                    // The channel count is fixed at four here, so m_nvrChannelObj must hold at
                    // least four entries.
                    for (int i = 0; i < 4; i++) {
                        cursor = dbHelper.queryPictures(cameraId,i); // 本地查询数据
                        // Starts from the record count and loses one per missing file; 5 records
                        // with 2 missing files leave a count of 3.
                        int count = cursor.getCount();
                        Bitmap bitmap = null;
                        needBitmap = true;
                        while (cursor.moveToNext()) {
                            String filePath = cursor.getString(cursor
                                    .getColumnIndex("filepath"));
                            File file = new File(filePath);
                            if (file == null || !file.exists()) {
                                // drop records whose picture file no longer exists
                                int delResult = dbHelper.deleteRecord(cameraId,
                                        filePath, "picture",i);
                                --count;
                                Log.d("tag", "delResult:" + delResult);
                            } else if (needBitmap == true) {
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                // A sample size of 8 decodes at one eighth of each dimension, so a
                                // 1280x720 picture becomes a 160x90 bitmap.
                                opts.inSampleSize = 8;
                                bitmap = BitmapFactory.decodeFile(filePath, opts);
                                needBitmap = false;
                            }

                        } // end while
                        if (cursor != null) {
                            cursor.close();
                        }
                        // The bitmap stays null when no record of this channel points at an
                        // existing file.
                        camObj.m_nvrChannelObj[i].setBmp(bitmap);
                        camObj.m_nvrChannelObj[i].setSumPic(count);
                        // Sent once per channel so the list refreshes as each channel finishes,
                        // not only at the end.
                        handler.sendEmptyMessage(1);
                    }
                    handler.sendEmptyMessage(2); // 当循环结束，发送消息给UI主线程处理
                }
            } // end run
        }.start(); // end thread
    }

    /**
     * Created on the UI thread, so the loader thread's messages are handled there. Message 1 only
     * refreshes the list, 2 also hides the adapter's progress indicator, and 3 broadcasts an
     * "other" intent and returns without a refresh.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    adapter.setProgressHidden(true);
                    break;
                case 3:
                    Intent intent = new Intent("other");
                    sendBroadcast(intent);
                    return;
            }
            adapter.notifyDataSetChanged();

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_pic);
        // Must run before the adapter is built, because initViews assigns camObj and the adapter
        // takes it.
        initViews();


        dbHelper = CameraDatabase.getInstance(this);
        adapter = new ChannelPicAdapter(this, camObj);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The row position is the channel number passed on. cameraId is assigned only inside the
        // loader thread, so it holds the camera's DID once that thread has begun its work.
        switch (arg2){
            case 0:
                Intent intent1=new Intent(this,LocalPictureListActivity.class);
                intent1.putExtra("cameraid",cameraId);
                intent1.putExtra("nvr_current_channel",0);
                intent1.putExtra("camera_name",cameraName);
                startActivity(intent1);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                break;
            case 1:
                Intent intent2=new Intent(this,LocalPictureListActivity.class);
                intent2.putExtra("cameraid",cameraId);
                intent2.putExtra("nvr_current_channel",1);
                intent2.putExtra("camera_name",cameraName);
                startActivity(intent2);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                break;
            case 2:
                Intent intent3=new Intent(this,LocalPictureListActivity.class);
                intent3.putExtra("cameraid",cameraId);
                intent3.putExtra("nvr_current_channel",2);
                intent3.putExtra("camera_name",cameraName);
                startActivity(intent3);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                break;
            case 3:
                Intent intent4=new Intent(this,LocalPictureListActivity.class);
                intent4.putExtra("cameraid",cameraId);
                intent4.putExtra("nvr_current_channel",3);
                intent4.putExtra("camera_name",cameraName);
                startActivity(intent4);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                break;
        }

    }

    @Override
    public void onClick(View view) {
        // Closes the screen with the reverse of the slide used to open the picture list.
        if (view.getId() == R.id.back) {
            finish();
            overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        }
    }
}
