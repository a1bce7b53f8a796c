/*
 * Shows up to four battery cameras paired to one hub device as a grid of slots, each with a
 * last-frame snapshot, an alias, an online or offline state, a battery icon and buttons for
 * settings and live view. The hub is chosen from IpcamClientActivity.camList by the "camobj_index"
 * intent extra, so readIntentCamera must run before initViews and refreshCameras, which both use
 * camObj. SDK callbacks reach updateMsg, which posts them to messageHandler so every view change
 * happens on the handler's thread. Slot i always shows the camera whose index into the pair-info
 * array is pairIndexes[i] (or getArrPairIndex()[i] on the hub). A broadcast receiver also marks
 * every slot offline when the hub's status changes away from 11.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.example.samplesep2p_appsdk.BatteryTouchedViewActivity;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedViewGL;
import com.p2p.CAM_PAIR_INFO;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;

import obvarex.p2pipcam.bean.MovieInfo;
import mymcl1.p2pwificam.client.R;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BatteryCameraPlayActivity extends BaseActivity implements IAVListener, TouchedViewGL.TouchListener, TouchedViewGL.DoubleClickListener {
    private Button backButton = null;
    /**
     * The per-slot view arrays below are sized 4, one entry per grid slot; initViews fills each
     * entry from the matching id table so slot i in any array refers to the same slot.
     */
    private TouchedViewGL[] touchViews = new TouchedViewGL[4];
    private LinearLayout[] cameraLayouts = new LinearLayout[4];
    private LinearLayout[] pairLayouts = new LinearLayout[4];
    private LinearLayout[] offlineLayouts = new LinearLayout[4];
    private FrameLayout[] frameLayouts = new FrameLayout[4];
    private TextView[] aliasTexts = new TextView[4];
    private TextView[] timeTexts = new TextView[4];
    private ImageView[] previewImages = new ImageView[4];
    private ImageView[] settingButtons = new ImageView[4];
    private ImageView[] playbackButtons = new ImageView[4];
    private ImageView[] centerImages = new ImageView[4];
    private ImageView[] powerImages = new ImageView[4];
    private ImageView[] snapshotViews = new ImageView[4];

    /**
     * Resource id tables indexed by slot; initViews walks them in parallel, so each must list
     * slots 1 to 4 in the same order.
     */
    private int[] nameIds = {R.id.edit_play_name_1, R.id.edit_play_name_2, R.id.edit_play_name_3, R.id.edit_play_name_4};
    private int[] settingIds = {R.id.batter_camera_setting_1, R.id.batter_camera_setting_2, R.id.batter_camera_setting_3, R.id.batter_camera_setting_4};
    private int[] playbackIds = {R.id.batter_camera_playback_1, R.id.batter_camera_playback_2, R.id.batter_camera_playback_3, R.id.batter_camera_playback_4};
    private int[] touchViewIds = {R.id.bc_touchedviewgl1, R.id.bc_touchedviewgl2, R.id.bc_touchedviewgl3, R.id.bc_touchedviewgl4};
    private int[] centerIds = {R.id.battery_play_center1, R.id.battery_play_center2, R.id.battery_play_center3, R.id.battery_play_center4};
    private int[] frameIds = {R.id.battery_camera_frame1, R.id.battery_camera_frame2, R.id.battery_camera_frame3, R.id.battery_camera_frame4};
    private int[] lineIds = {R.id.battery_camera_line1, R.id.battery_camera_line2, R.id.battery_camera_line3, R.id.battery_camera_line4};
    private int[] powerIds = {R.id.battery_power_left_1, R.id.battery_power_left_2, R.id.battery_power_left_3, R.id.battery_power_left_4};
    private int[] offlineIds = {R.id.battery_play_center_offline_1, R.id.battery_play_center_offline_2, R.id.battery_play_center_offline_3, R.id.battery_play_center_offline_4};
    private int[] imageIds = {R.id.touchedviewglimg1, R.id.touchedviewglimg2, R.id.touchedviewglimg3, R.id.touchedviewglimg4};

    private CamObj camObj = null;
    /**
     * Index of the hub in IpcamClientActivity.camList, or -1 when the intent carried none; it is
     * passed on to every activity started from here.
     */
    private int camIndex = 0;
    /**
     * Cleared for each slot in initViews and not read in this class.
     */
    private boolean[] channelReady = new boolean[4];
    private Map<String, List<MovieInfo>> recordMap = null;
    private ProgressDialog progressDialog = null;
    private List<MovieInfo> recordList = null;
    /**
     * Pair records from the latest report; a slot reaches its record through pairIndexes, not by
     * its own position.
     */
    private CAM_PAIR_INFO[] pairInfos = null;
    private int batteryCameraIndex = 0;
    private String cameraIp = "";
    private String cameraMac = "";
    private int cameraOnline = 0;
    /**
     * Number of paired cameras from the latest report; it decides how many slot rows
     * updateChannelVisibility shows.
     */
    private int pairCount = 0;
    public int batteryPower = 0;
    public String batteryAlias = "";
    private int videoCodecId;
    private int audioCodecId;
    private int videoResolution;
    private StatusReceiver receiver = null;
    private TextView nameText = null;
    /**
     * Maps slot position to an index into pairInfos; written by updateMsg on the callback thread
     * and read by messageHandler.
     */
    byte[] pairIndexes = null;
    /**
     * Slot being filled by refreshCameras; kept as a field but only used inside that loop.
     */
    private int currentIndex;
    /**
     * Handler created with the activity, so it runs on the thread that built the activity;
     * updateMsg posts here so view changes stay off the SDK callback thread.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Pair-info report: shows the reported number of rows, then fills each slot from
                // its pair record and copies status and power into the hub's battery camera
                // objects.
                case 481:
                    pairInfos = ((CAM_PAIR_INFO[]) msg.obj);
                    pairCount = msg.arg1;
                    System.out.println("BatteryCameraPlay CamObj cam_pair_infos report=" + pairCount);
                    IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
                    updateChannelVisibility(pairCount);
                    CAM_PAIR_INFO[] infos = pairInfos;
                    byte[] indexes = pairIndexes;
                    // The loop bound is the smallest of pairCount, the 4 slots and the index table
                    // length, and drops to 0 when either array is missing, so a report of 6 pairs
                    // with 4 indexes fills slots 0 to 3 only.
                    int count = Math.min(pairCount, centerImages.length);
                    if (infos == null || indexes == null) {
                        count = 0;
                    } else {
                        count = Math.min(count, indexes.length);
                    }
                    for (int i = 0; i < count; i++) {
                        int pairIndex = indexes[i];
                        // A slot whose index points outside pairInfos or at a null record is
                        // skipped and keeps whatever it showed before.
                        if (pairIndex < 0 || pairIndex >= infos.length || infos[pairIndex] == null) {
                            continue;
                        }
                        CAM_PAIR_INFO info = infos[pairIndex];
                        // These fields hold only the last valid record once the loop ends; each
                        // pass overwrites them.
                        cameraIp = info.getchCamIP();
                        cameraMac = info.getchaCamMACAddr();
                        cameraOnline = info.getCamOnline();
                        batteryCameraIndex = info.getnCamIndex();
                        batteryPower = info.getByt_CamnPower();
                        batteryAlias = info.getByt_chAlias();
                        System.out.println("nBatteryAliasName=" + batteryAlias + ",i=" + i);
                        // Status 0 means offline: the play image is hidden and the offline panel
                        // shown; any other value shows the play image.
                        if (cameraOnline == 0) {
                            getResources().getString(R.string.battery_camera_offline);
                            centerImages[i].setVisibility(View.GONE);
                            offlineLayouts[i].setVisibility(View.VISIBLE);
                        } else {
                            getResources().getString(R.string.battery_camera_online);
                            centerImages[i].setVisibility(View.VISIBLE);
                            offlineLayouts[i].setVisibility(View.GONE);
                        }
                        // Power maps to three icons: 0 gives battery_left_1, 5 gives
                        // battery_left_4, every other value battery_left_3.
                        if (batteryPower == 0) {
                            powerImages[i].setImageResource(R.drawable.battery_left_1);
                        } else if (batteryPower == 5) {
                            powerImages[i].setImageResource(R.drawable.battery_left_4);
                        } else {
                            powerImages[i].setImageResource(R.drawable.battery_left_3);
                        }

                        // With no alias the label is the slot number plus the channel text, so
                        // slot 0 reads "1" followed by that string.
                        if (batteryAlias == null || batteryAlias.equals("")) {
                            aliasTexts[i].setText((i + 1) + getResources().getString(R.string.channel));
                        } else {
                            aliasTexts[i].setText(batteryAlias);
                        }
                        // The camera index from the report is bounds-checked against the hub's
                        // array so a bad index leaves the stored objects unchanged.
                        if (batteryCameraIndex >= 0 && batteryCameraIndex < camObj.m_batteryCameraObj.length
                                && camObj.m_batteryCameraObj[batteryCameraIndex] != null) {
                            camObj.m_batteryCameraObj[batteryCameraIndex].setBatteryCameraStatus(cameraOnline);
                            camObj.m_batteryCameraObj[batteryCameraIndex].setBatteryCameraPower(batteryPower);
                        }
                        System.out.println("janedoe BatteryCameraPlay CamObj cam_pair_infos report=" + pairCount + "," + info.getchaCamMACAddr() + ","
                                + info.getchCamIP() + "," + info.getCamOnline() + "," + info.getCamPaired()
                                + ",batteryCameraIndex=" + batteryCameraIndex + ",battery=" + info.getByt_CamnPower());

                    }
                    break;
                // Hub status change: for any status other than 11 every paired slot is switched to
                // its offline panel; status 11 leaves the slots as they are.
                case 256:
                    CamObj batteryStatus = (CamObj) msg.obj;
                    int msgParam = batteryStatus.getStatus();
                    System.out.println("BatteryPlay msgParam=" + msgParam + ",camObj.getnBatteryCameraPairNum()=" + camObj.getnBatteryCameraPairNum());
                    if (msgParam != 11) {
                        // The loop bound comes from the hub's pair count, not from the 4 slots, so
                        // it relies on that count being at most 4.
                        for (int i = 0; i < camObj.getnBatteryCameraPairNum(); i++) {
                            System.out.println("BatteryPlay position=" + i);
                            centerImages[i].setVisibility(View.GONE);
                            offlineLayouts[i].setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void updateFrameInfo(Object handler, int cmd, int nHeigh) {
        System.out.println("UPDATE_FRAME_INFO width=" + cmd + ",nHeigh=" + nHeigh);
        return;
    }

    /**
     * Walks a directory tree through a FileFilter, recursing into subfolders, and adds each .mp4
     * whose name holds a "!" to recordList as a MovieInfo.
     */
    private void loadRecordFiles(File file) {
        file.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                String filename = file.getName();
                int indx = filename.lastIndexOf(".");
                // Position of the single character just before the last dot, which is parsed as
                // the channel number.
                int indx1 = filename.lastIndexOf(".") - 1;
                int indx2 = filename.indexOf("!");
                // Names with no dot or no "!" are not recordings; directories among them are
                // searched in turn.
                if (indx == -1 || indx2 == -1) {
                    if (file.isDirectory()) {
                        loadRecordFiles(file);
                    }
                    return false;
                }
                filename = filename.substring(indx);
                if (filename.equalsIgnoreCase(".mp4")) {
                    filename = file.getName();
                    MovieInfo info = new MovieInfo();
                    info.setFileName(filename);
                    info.setFilePath(file.getAbsolutePath());
                    info.setDate(new Date(file.lastModified()));
                    // The camera id is the text before the first "!" and the suffix is everything
                    // after it, extension included.
                    info.setCameraId(filename.substring(0, filename.indexOf("!")));
                    info.setNameSuffix(filename.substring(filename.indexOf("!") + 1));
                    info.setFileSize(formatFileSize(file.length()));
                    // For "cam01!a3.mp4" the dot is at 8, so substring(7, 8) is "3" and the
                    // channel is 3; a non-digit there throws NumberFormatException.
                    info.setChannel(Integer.parseInt(filename.substring(indx1, indx)));
                    // Matches are collected in recordList as a side effect; the filter's return
                    // value only shapes the array that listFiles builds.
                    recordList.add(info);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Turns a byte count into a whole-number size with a unit, dividing by 1024 for KB above 1024
     * bytes and by 1024 squared for MB above 1 MiB, e.g. 3,500,000 bytes gives "3MB".
     */
    private String formatFileSize(long fileLen) {
        String fileSizeString = "B";
        if (fileLen > 1024 && fileLen <= 1024 * 1024) {
            fileSizeString = fileLen / 1024 + "KB";
        } else if (fileLen > 1024 * 1024 && fileLen <= 1024 * 1024 * 1024) {
            fileSizeString = fileLen / (1024 * 1024) + "MB";
        } else if (fileLen > 0) {
            fileSizeString = fileLen / (1024 * 1024 * 1024) + "G";
        } else {
            fileSizeString = fileLen + "B";
        }
        return fileSizeString;
    }

    @Override
    protected void onStart() {
        if (camObj != null) {
            camObj.regAVListener(this);
            System.out.println("onStart play");
            String picPath = null;
            // Used as-is when the folder is missing; its entries are then null and match nothing.
            String[] picNames = new String[camObj.getnBatteryCameraPairNum()];
            File file = new File(Environment.getExternalStorageDirectory(), "IPcamer/lastFramePic/" + camObj.getDid());
            if (file.exists()) {
                picNames = file.list();
            }
            for (int i = 0; i < camObj.getnBatteryCameraPairNum(); i++) {
                // A slot's picture is expected at lastFramePic/<did>/<pair index>.jpg, so slot 0
                // with pair index 2 looks for "2.jpg".
                picPath = Environment.getExternalStorageDirectory() + "/IPcamer/lastFramePic/" + camObj.getDid() + "/" + camObj.getArrPairIndex()[i] + ".jpg";
                if (picNames != null && picNames.length > 0) {
                    for (int n = 0; n < picNames.length; n++) {
                        // The listing is searched for that exact name and the picture is loaded
                        // only when it is present.
                        if (picPath.equals(Environment.getExternalStorageDirectory() + "/IPcamer/lastFramePic/" + camObj.getDid() + "/" + picNames[n])) {
                            File f = new File(picPath);
                            // The signature is the current time to the second, so Glide treats
                            // each load as new instead of serving an old cached frame.
                            Glide.with(this).load(f).placeholder(R.drawable.default_play_camera1).signature(new StringSignature(currentTimeText())).into(snapshotViews[i]);
                        }
                    }
                }
            }
        }
        super.onStart();
    }

    /**
     * Formats the current time as "yyyy-MM-dd HH:mm:ss"; onStart uses it as a cache key for
     * snapshots.
     */
    public static String currentTimeText() {
        @SuppressWarnings("deprecation")
        String ds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        return ds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal must be requested before setContentView or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        readIntentCamera();
        setContentView(R.layout.battery_camera_play_edit);
        initViews();
        // refreshCameras needs the view arrays that initViews fills, so this order matters.
        refreshCameras();
        receiver = new StatusReceiver();
        // Three actions are registered but StatusReceiver acts only on "camera_status_change"; the
        // receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("camera_status_change");
        filter.addAction("del_add_modify_camera");
        filter.addAction("str_battery_camera_snap_delete");
        registerReceiver(receiver, filter);
    }

    /**
     * Connects the hub when its status is not 11; with status 11 it fills each paired slot from
     * the hub's stored battery camera objects. Click listeners are set in both cases.
     */
    public void refreshCameras() {
        int i = 0;
        if (camObj.getStatus() != 11) {
            camObj.connectDev();
        } else {
            // The slot's record is found through getArrPairIndex, the same mapping the click
            // listeners use.
            for (i = 0; i < camObj.getnBatteryCameraPairNum(); i++) {
                currentIndex = i;
                // Called on every pass with the same count; each call sets all four rows again.
                updateChannelVisibility(camObj.getnBatteryCameraPairNum());
                if (camObj.m_batteryCameraObj[camObj.getArrPairIndex()[currentIndex]] != null) {
                    int cameraStatus = camObj.m_batteryCameraObj[camObj.getArrPairIndex()[currentIndex]].getBatteryCameraStatus();
                    int cameraIndex = camObj.m_batteryCameraObj[camObj.getArrPairIndex()[currentIndex]].getBatteryCameraIndex();
                    if (cameraStatus == 0) {
                        getResources().getString(R.string.battery_camera_offline);
                        centerImages[currentIndex].setVisibility(View.GONE);
                        offlineLayouts[currentIndex].setVisibility(View.VISIBLE);
                    } else {
                        getResources().getString(R.string.battery_camera_online);
                        centerImages[currentIndex].setVisibility(View.VISIBLE);
                        offlineLayouts[currentIndex].setVisibility(View.GONE);
                    }
                    int batteryCameraPower = camObj.m_batteryCameraObj[camObj.getArrPairIndex()[currentIndex]].getBatteryCameraPower();

                    if (batteryCameraPower == 0) {
                        powerImages[currentIndex].setImageResource(R.drawable.battery_left_1);
                    } else if (batteryCameraPower == 5) {
                        powerImages[currentIndex].setImageResource(R.drawable.battery_left_4);
                    } else {
                        powerImages[currentIndex].setImageResource(R.drawable.battery_left_3);
                    }
                    String nBatteryAliasName = camObj.m_batteryCameraObj[camObj.getArrPairIndex()[currentIndex]].getBatteryAliasName();
                    if (nBatteryAliasName == null || nBatteryAliasName.equals("")) {
                        // The fallback label here uses the camera's own index plus one, unlike the
                        // report handler, which uses the slot position.
                        aliasTexts[currentIndex].setText((cameraIndex + 1) + getResources().getString(R.string.channel));
                    } else {
                        aliasTexts[currentIndex].setText(nBatteryAliasName);
                    }
                    System.out.println("janedoe Battery n_videoCodeID=" + videoCodecId + ",n_eVideoReso=" + videoResolution + ",n_audioCodeID=" + audioCodecId + ",nChannel=" + cameraIndex
                            + ",clickPosition=" + currentIndex);
                }
            }
        }
            // Each listener reads getArrPairIndex at click time, so a later pair report changes
            // which camera a slot opens without resetting the listener.
            centerImages[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTouchedView(camObj.getArrPairIndex()[0]);
                }
            });
            centerImages[1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTouchedView(camObj.getArrPairIndex()[1]);
                }
            });
            centerImages[2].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTouchedView(camObj.getArrPairIndex()[2]);
                }
            });
            centerImages[3].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTouchedView(camObj.getArrPairIndex()[3]);
                }
            });
            // Settings buttons open the PIR settings screen with the slot's pair index as
            // "battery_channel" and the hub index so that screen can find the same hub.
            settingButtons[0].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int channel = 0;
                    Intent mIntent = new Intent(BatteryCameraPlayActivity.this, BatteryCameraPirSettingActivity.class);
                    channel = camObj.getArrPairIndex()[0];
                    mIntent.putExtra("battery_channel", channel);
                    System.out.println("janedoe Battery clickPosition1=" + 0 + "channel=" + channel + "pairIndex=" + channel);
                    mIntent.putExtra("camobj_index", camIndex);
                    startActivity(mIntent);
                }
            });
            settingButtons[1].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int channel = 0;
                    Intent mIntent = new Intent(BatteryCameraPlayActivity.this, BatteryCameraPirSettingActivity.class);
                    channel = camObj.getArrPairIndex()[1];
                    mIntent.putExtra("battery_channel", channel);
                    System.out.println("janedoe Battery clickPosition1=" + 1 + "channel=" + channel + "pairIndex="
                            + camObj.getArrPairIndex()[1]);
                    mIntent.putExtra("camobj_index", camIndex);
                    startActivity(mIntent);
                }
            });
            settingButtons[2].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int channel = 0;
                    Intent mIntent = new Intent(BatteryCameraPlayActivity.this, BatteryCameraPirSettingActivity.class);
                    channel = camObj.getArrPairIndex()[2];
                    mIntent.putExtra("battery_channel", channel);
                    System.out.println("janedoe Battery clickPosition1=" + 2 + "channel=" + channel);
                    mIntent.putExtra("camobj_index", camIndex);
                    startActivity(mIntent);
                }
            });
            settingButtons[3].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int channel = 0;
                    Intent mIntent = new Intent(BatteryCameraPlayActivity.this, BatteryCameraPirSettingActivity.class);
                    channel = camObj.getArrPairIndex()[3];
                    mIntent.putExtra("battery_channel", channel);
                    System.out.println("janedoe Battery clickPosition1=" + 3 + "channel=" + channel);
                    mIntent.putExtra("camobj_index", camIndex);
                    startActivity(mIntent);
                }
            });
    }

    /**
     * Shows the first count rows and hides the rest for counts 0 to 4; any other count leaves
     * every row as it was.
     */
    public void updateChannelVisibility(int count) {
        if (count == 0) {
            pairLayouts[0].setVisibility(View.GONE);
            pairLayouts[1].setVisibility(View.GONE);
            pairLayouts[2].setVisibility(View.GONE);
            pairLayouts[3].setVisibility(View.GONE);
        } else if (count == 1) {
            pairLayouts[0].setVisibility(View.VISIBLE);
            pairLayouts[1].setVisibility(View.GONE);
            pairLayouts[2].setVisibility(View.GONE);
            pairLayouts[3].setVisibility(View.GONE);
        } else if (count == 2) {
            pairLayouts[0].setVisibility(View.VISIBLE);
            pairLayouts[1].setVisibility(View.VISIBLE);
            pairLayouts[2].setVisibility(View.GONE);
            pairLayouts[3].setVisibility(View.GONE);
        } else if (count == 3) {
            pairLayouts[0].setVisibility(View.VISIBLE);
            pairLayouts[1].setVisibility(View.VISIBLE);
            pairLayouts[2].setVisibility(View.VISIBLE);
            pairLayouts[3].setVisibility(View.GONE);
        } else if (count == 4) {
            pairLayouts[0].setVisibility(View.VISIBLE);
            pairLayouts[1].setVisibility(View.VISIBLE);
            pairLayouts[2].setVisibility(View.VISIBLE);
            pairLayouts[3].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the four slots' views from the id tables, starts each slot with neither online nor
     * offline state shown, and sets this activity as each GL view's touch and double-click
     * listener.
     */
    public void initViews() {
        nameText = (TextView)findViewById(R.id.bs_name);
        // The name is guarded against a null camObj, but the codec reads in the loop call camObj
        // directly.
        if (camObj != null) {
            nameText.setText(camObj.getName());
        }
        backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        for (int i = 0; i < 4; i++) {
            frameLayouts[i] = (FrameLayout)findViewById(frameIds[i]);
            pairLayouts[i] = (LinearLayout)findViewById(lineIds[i]);
            touchViews[i] = (TouchedViewGL)findViewById(touchViewIds[i]);
            aliasTexts[i] = (TextView)findViewById(nameIds[i]);
            settingButtons[i] = (ImageView)findViewById(settingIds[i]);
            playbackButtons[i] = (ImageView)findViewById(playbackIds[i]);
            snapshotViews[i] = (ImageView)findViewById(imageIds[i]);
            centerImages[i] = (ImageView)findViewById(centerIds[i]);
            powerImages[i] = (ImageView)findViewById(powerIds[i]);
            offlineLayouts[i] = (LinearLayout)findViewById(offlineIds[i]);
            // Codec and resolution are read from the hub on each pass and only logged by
            // refreshCameras.
            videoCodecId = camObj.getm_nCurVideoCodecID();
            audioCodecId = camObj.getm_nCurAudioCodecID();
            videoResolution = camObj.getAVcharmeter()[0];
            channelReady[i] = false;
            offlineLayouts[i].setVisibility(View.GONE);
            centerImages[i].setVisibility(View.GONE);
            touchViews[i].setiTouchView(this);
            touchViews[i].setiTouchViewGLDoubleClick(this);
        }

    }

    private void readIntentCamera() {
        // Defaults to -1, which leaves camObj null.
        camIndex = getIntent().getIntExtra("camobj_index", -1);
        System.out.println("cameraplay m_curIndex=" + camIndex);
        if (camIndex >= 0 && IpcamClientActivity.camList.size() > 0) {
            camObj = IpcamClientActivity.camList.get(camIndex);
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("CameraPlay onDestroy");
        unregisterReceiver(receiver);
        if (camObj != null) {
            camObj.unregAVListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        System.out.println("CameraPlay onStop");
        super.onStop();
    }

    @Override
    public void updateMsg(Object handler, int action, byte[] data, int param, int param1) {

        if (action == 256) {
            Message msg = messageHandler.obtainMessage();
            msg.obj = (CamObj)handler;
            msg.what = action;
            messageHandler.sendMessage(msg);
        }
        // Pair report: the raw bytes are parsed, the count, index table and records stored in
        // fields, and a message posted carrying the count in arg1 and the records in obj.
        if (action == 481) {
            byte[] playerEntityData = data;
            MSG_BATTERY_CAM_PAIR_INFO_REPORT battery_cam_list_msg = new MSG_BATTERY_CAM_PAIR_INFO_REPORT(playerEntityData);
            pairCount = battery_cam_list_msg.getnPairNum();
            // Stored before posting because the handler reads pairIndexes from the field, not from
            // the message.
            pairIndexes = battery_cam_list_msg.getByt_nPairIndex();
            pairInfos = battery_cam_list_msg.getStCameraPairInfo();
            Message message = new Message();
            message.what = action;
            message.arg1 = pairCount;
            message.obj = pairInfos;
            messageHandler.sendMessage(message);
        }

    }

    @Override
    public void onDoubleClick(TouchedViewGL v) {
        System.out.println("touchviewgldouble");
    }

    @Override
    public void onSingleTap() {

    }

    /**
     * The listener is removed before the full-screen view opens, so this screen gets no SDK
     * updates until onStart registers it again.
     */
    public void openTouchedView(int index) {
        System.out.println("janedoe Play m_curCamObj battery=" + index);
        Intent intent = new Intent(BatteryCameraPlayActivity.this, BatteryTouchedViewActivity.class);
        intent.putExtra("camobj_index", camIndex);
        camObj.unregAVListener(BatteryCameraPlayActivity.this);
        // "nfocus" carries the camera's pair index, not the slot position.
        intent.putExtra("nfocus", index);
        intent.putExtra("turn_nfoucs_type", "camera_more_window");
        startActivity(intent);
    }

    /**
     * On a hub status change it looks the hub up again by camIndex and, for any status other than
     * 11, shows the offline panel in all four slots.
     */
    private class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("camera_status_change".equals(action)) {
                intent.getIntExtra("battery_camobj_index", -1);
                CamObj curCamObj = null;
                // Outside this range or with an empty list the lookup is skipped and curCamObj
                // stays null.
                if (camIndex >= 0 && camIndex < 100 && IpcamClientActivity.camList.size() > 0) {
                    curCamObj = IpcamClientActivity.camList.get(camIndex);
                }
                int msgParam = curCamObj.getStatus();
                if (msgParam != 11) {
                    for (int i = 0; i < 4; i++) {
                        centerImages[i].setVisibility(View.GONE);
                        offlineLayouts[i].setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backButton.performClick();
        }
        return true;
    }

    @Override
    public void updateBmpFrame(Object handler, byte[] buf, Bitmap bmp) {

    }

    @Override
    public void updateFrameTimestamp(Object handler, long preframetimestamp, long sysTimestamp, int decodeFrames) {

    }
}
