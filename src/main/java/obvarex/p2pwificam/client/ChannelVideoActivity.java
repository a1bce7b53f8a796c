/*
 * Lists one camera's local recordings grouped by channel, with the camera chosen from
 * IpcamClientActivity.camList by the "videoposition" extra. On each resume an AsyncTask shows a
 * progress dialog and recursively scans IPcamer/video on external storage for .mp4 files whose
 * names contain a "!". It matches each file to a channel by DID and channel digit and records the
 * per-channel count on the channel object and in the "videosum" preferences. It also keeps each
 * channel's list in videoMap under the channel index as a string. Tapping a row hands that
 * channel's list to AllRemoteCheckActivity.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.ChannelVideoAdapter;
import obvarex.p2pipcam.bean.MovieInfo;
import obvarex.p2pwificam.client.other.AllRemoteCheckActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mymcl1.p2pwificam.client.R;

public class ChannelVideoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{


    private Button backButton = null;
    private TextView titleView = null;
    ListView listView=null;
    ChannelVideoAdapter adapter = null;
    CamObj camObj=null;
    /**
     * Holds every parsed recording from the scan, whatever camera it belongs to. It is rebuilt in
     * onPreExecute before each scan fills it.
     */
    private List<MovieInfo> videoFiles = null;
    private ProgressDialog progressDialog = null;
    /**
     * Maps a channel index written as text ("0", "1", ...) to that channel's recordings.
     */
    private Map<String, List<MovieInfo>> videoMap = null;
    private int videoPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_video);
        initViews();
    }


    public void initViews(){
        videoPosition=getIntent().getIntExtra("videoposition",0);
        camObj= IpcamClientActivity.camList.get(videoPosition);
        backButton = (Button) this.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(camObj.getName());
        listView=(ListView)this.findViewById(R.id.localchannelvideo_listview);
        adapter=new ChannelVideoAdapter(this,camObj);
        listView.setAdapter(adapter);
        // After one second, message 3 makes the handler broadcast an "other" intent.
        handler.sendEmptyMessageDelayed(3,1000);
        listView.setOnItemClickListener(this);
    }

    // collects "<did>!<rest><channel>.mp4" files, descending into subdirectories
    private void scanVideoFiles(File dir) {
        // The filter is used only for its side effect of appending matches to videoFiles, and the
        // array listFiles returns is ignored. A directory is entered only when its name lacks a
        // "." or a "!", because names with both go down the file branch and are rejected there.
        dir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                String fileName = file.getName();
                int index = fileName.lastIndexOf(".");
                // The channel is the single character just before the last dot. For
                // "CAM1!rec2.mp4" the dot is at index 9, so the character at index 8, "2", gives
                // channel 2. A non-digit there makes parseInt throw NumberFormatException.
                int channelindex=index-1;
                int index2 = fileName.indexOf("!");
                if (index != -1 && index2 != -1) {
                    String fileType = fileName.substring(index);
                    if (fileType.equalsIgnoreCase(".mp4")) {
                        String name = file.getName();
                        MovieInfo localFile = new MovieInfo();
                        localFile.setFileName(name);
                        localFile.setFilePath(file.getAbsolutePath());
                        localFile.setDate(new Date(file.lastModified()));
                        // The camera id is the text before the first "!" ("CAM1" in the example),
                        // and the suffix is everything after it ("rec2.mp4").
                        localFile.setCameraId(name.substring(0, name.indexOf("!")));
                        localFile.setNameSuffix(name.substring(name.indexOf("!")+1));
                        localFile.setFileSize(formatFileSize(file.length()));
                        localFile.setChannel(Integer.parseInt(name.substring(channelindex,index)));
                        videoFiles.add(localFile);
                        return true;
                    }
                } else if (file.isDirectory()) {
                    scanVideoFiles(file);
                }
                return false;
            }
        });
    }

    /**
     * Integer division truncates, so 1536 bytes gives "1KB" and 3,500,000 bytes gives "3MB". A
     * size of exactly 1024 is not above 1024, so it is shown as "1024B".
     */
    private String formatFileSize(long fileSize) {
        String filesize = null;
        if (fileSize > 1024 && fileSize <= 1024 * 1024) {
            filesize = fileSize / 1024 + "KB";
        } else if (fileSize > 1024 * 1024 && fileSize <= 1024 * 1024 * 1024) {
            filesize = fileSize / (1024 * 1024) + "MB";
        } else if (fileSize > 1024 * 1024 * 1024) {
            filesize = fileSize / (1024 * 1024 * 1024) + "G";
        } else {
            filesize = fileSize + "B";
        }
        return filesize;
    }

    @Override
    protected void onResume() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(ChannelVideoActivity.this, ProgressDialog.THEME_TRADITIONAL);
                progressDialog.setMessage(getResources().getString(R.string.data_loading));
                videoFiles = new ArrayList<MovieInfo>();
                videoMap = new HashMap<String, List<MovieInfo>>();
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The directory is created when absent, so a first run scans an empty folder.
                File dir = new File(Environment.getExternalStorageDirectory(),"IPcamer/video");
                if (!dir.exists())
                {dir.mkdirs();}
                scanVideoFiles(dir);
                // This loop covers getnMaxChannel channels, while onItemClick handles only rows 0
                // to 3.
                for (int i=0; i < camObj.getnMaxChannel(); i++) {
                    List<MovieInfo> videos = new ArrayList<MovieInfo>();
                    for (int j = 0; j < videoFiles.size(); j++) {
                        // A recording belongs to channel i only when both the DID and the channel
                        // number parsed from the file name match that channel object.
                        if(camObj.m_nvrChannelObj[i].getDid().equals(videoFiles.get(j).getCameraId()) && camObj.m_nvrChannelObj[i].getM_nvr_nchannel()== videoFiles.get(j).getChannel())
                            videos.add(videoFiles.get(j));
                    }
                    camObj.m_nvrChannelObj[i].setSumPic(videos.size());
                    System.out.println("adapter activity sum"+videos.size());
                    SharedPreferences sharedPreferences = getSharedPreferences("videosum", Context.MODE_APPEND);
                    SharedPreferences.Editor preferences = sharedPreferences.edit();
                    // The key joins the camera DID, "videosum" and the channel index, so DID
                    // "CAM1" and channel 2 give "CAM1videosum2". commit writes it synchronously
                    // before the next channel.
                    preferences.putInt(camObj.getDid()+"videosum"+i, videos.size());
                    preferences.commit();
                    videoMap.put("" + i, videos);

                }
                return null;
            }

            protected void onPostExecute(Void result) {
                progressDialog.cancel();
                adapter.notifyDataSetChanged();
                // videoFiles holds files of every camera, so this toast appears only when the scan
                // found no matching recording at all, not when just this camera has none.
                if (videoFiles.size() == 0) {
                    showToast(R.string.no_videoing_file);
                }

            };
        }.execute();
        super.onResume();
    }

    /**
     * Message 2 hides the adapter's progress indicator and 3 broadcasts an "other" intent without
     * a refresh. Every other message code, including 2, falls through to a list refresh.
     */
    private  Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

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
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The row position is sent as "zhaogeng" and selects the list sent as "zhaoxing". When
        // videoMap has no list under that key, for example because the channel index is not below
        // getnMaxChannel, the "zhaoxing" extra is left out.
        switch (arg2){
            case 0:
                Intent intent1 = new Intent(this, AllRemoteCheckActivity.class);
                List<MovieInfo> files1 = videoMap.get("" + arg2 );
                intent1.putExtra("zhaogeng",0);
                if (files1 != null) {
                    intent1.putExtra("zhaoxing", files1.toArray());
                }
                startActivity(intent1);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case 1:
                Intent intent2 = new Intent(this, AllRemoteCheckActivity.class);
                List<MovieInfo> files2 = videoMap.get("" + arg2 );
                intent2.putExtra("zhaogeng",1);
                if (files2 != null) {
                    intent2.putExtra("zhaoxing", files2.toArray());
                }
                startActivity(intent2);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case 2:
                Intent intent3 = new Intent(this, AllRemoteCheckActivity.class);
                List<MovieInfo> files3 = videoMap.get("" + arg2 );
                intent3.putExtra("zhaogeng",2);
                if (files3 != null) {
                    intent3.putExtra("zhaoxing", files3.toArray());
                }
                startActivity(intent3);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case 3:
                Intent intent4 = new Intent(this, AllRemoteCheckActivity.class);
                List<MovieInfo> files4 = videoMap.get("" + arg2 );
                intent4.putExtra("zhaogeng",3);
                if (files4 != null) {
                    intent4.putExtra("zhaoxing", files4.toArray());
                }
                startActivity(intent4);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }


    @Override
    public void onClick(View view) {
        // Closes the screen with the reverse slide animation.
        if (view.getId() == R.id.back) {
            finish();
            overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        }
    }
}
