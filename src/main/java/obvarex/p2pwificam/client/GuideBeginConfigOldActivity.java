/*
 * Runs the Wi-Fi setup step for a camera and waits for that camera to show up on the LAN. onCreate
 * sets up the SEAT SDK handle and starts ConfigThread, which sends the SSID, password and camera
 * ID while media volume is at maximum. A 90-second countdown ticks on timerHandler: at 75 seconds
 * left it starts repeating LAN searches, and at zero it stops everything and shows a retry button.
 * Both LAN search hits and the toastMsg callback feed a DID to toastHandler on the main thread. A
 * matching DID stops the work, restores the saved volume, and adds, saves and opens the camera
 * through addCameraAndOpen.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.gifview.GifView;
import com.p2p.SEARCH_RESP;
import com.smarteye.SEAT_API;

import obvarex.p2pipcam.database.CameraDatabase;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import mymcl1.p2pwificam.client.R;

public class GuideBeginConfigOldActivity extends BaseActivity implements CallbackService.LanSearchListener,
        IAVListener, SEAT_API.IConfigSuccess {
	public Button backButton = null;
	public Handler timerHandler = null;
	private ConfigThread configThread = null;
    private SEAT_API seatApi = null;
    /**
     * One-element array used as an out-parameter: SEAT_Create fills index 0, and every later SEAT
     * call passes seatHandle[0].
     */
    private int[] seatHandle = new int[1];
    private AudioManager audioManager = null;
    /**
     * Read from the "wifi_mode" extra (default 0) and passed unchanged to both write calls in
     * ConfigThread.
     */
    private int wifiMode = 0;
    public String cameraId;
	public String cameraUser;
	public String cameraPwd;
	public String wifiSsid = "";
	public String wifiPwd = "";
	public Button configFailButton = null;
	public GifView gifView = null;
	/**
	 * 0xFFFF is a sentinel meaning unset; addCameraAndOpen replaces it with 1 before sending it
	 * on.
	 */
	private int cameraOption = 0xFFFF;
	private int cameraType = 1;

//-------------------------------  这下面是在连接成功以后要用到 的变量
	public CameraDatabase cameraDb = null;
    public String cameraTypeText = "";
	public CamObj camera = null;
	public String cameraName;
	public ImageView progressImage = null;
	public TextView leftSecondText = null;
	public TextView msgText = null;
	public AnimationDrawable progressAnim = null;
	
	/**
	 * searchTimeout is in milliseconds, so each LAN search runs 5 seconds before
	 * searchStopRunnable stops it and posts searchMsgWhat to start the next one.
	 */
	public int searchMsgWhat = 6;
	public static int searchTimeout = 5000;
	public static String logFileName = "";
	public static String logText = "";
	
	/**
	 * Seconds left on screen; reset to 90 on failure so a retry runs the full time again.
	 */
	public int countdown = 90;
	/**
	 * Becomes true only once ConfigThread has finished all its write rounds; until then the back
	 * button is disabled and onKeyDown ignores Back.
	 */
	public boolean ready = false;
	/**
	 * Counts matching DIDs: the first match raises it to 1 and proceeds, the second raises it to 2
	 * and is dropped with a reset to 0, so the third match proceeds again.
	 */
	public int toastCount = 0;
	
	public Handler mainHandler = new Handler();
	/**
	 * Posted from ConfigThread through mainHandler so the button is enabled on the main thread,
	 * not on the worker.
	 */
	public Runnable enableBackRunnable = new Runnable(){
		@Override
		public void run() {
			ready = true;
			backButton.setEnabled(true);
		}
	};
	
	/**
	 * Reposts itself every 1000 ms; the first post runs at once, so the display starts at 89.
	 */
	Runnable countdownRunnable = new Runnable(){
		@Override
		public void run() {
			countdown--;
			if(countdown == 0){
				if(seatApi != null){
					seatApi.SEAT_SmartlinkStop();
				}
				// pauseProgress calls stopConfig, which joins ConfigThread, so this tick blocks
				// until the sending thread ends.
				pauseProgress();
				stopSearch();
				progressImage.setVisibility(View.GONE);
				leftSecondText.setVisibility(View.GONE);
				if(progressAnim != null){
					progressAnim.stop();
				}
				if(gifView != null){
					gifView.setPaused(true);
				}
				// Reset before showing the retry button so configFailButton restarts from 90.
				countdown = 90;
				configFailButton.setVisibility(View.VISIBLE);
				msgText.setVisibility(View.VISIBLE);
				msgText.setText(getResources().getString(R.string.config_fail_tip));
				timerHandler.removeCallbacks(countdownRunnable);
			}else{
				// 倒计时到75秒时开始搜索设备
				if(countdown == 75){
					startSearch();
				}
				leftSecondText.setText("("+countdown+getResources().getString(R.string.str_second)+")");
				// Schedule the next tick; the zero branch does not repost, which ends the
				// countdown.
				timerHandler.postDelayed(countdownRunnable, 1000);
			}
		}
	};
	
	/**
	 * Ends the current search and asks searchHandler to begin another, so searching loops in
	 * searchTimeout cycles until stopSearch removes the pending stop.
	 */
	Runnable searchStopRunnable = new Runnable(){

		@Override
		public void run() {
			CamObj.stopSearchInLAN();
			Message message = searchHandler.obtainMessage();
			message.what = searchMsgWhat;
			searchHandler.sendMessage(message);
		}
	};
	
	Handler searchHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == searchMsgWhat){
				startSearch();
			}
		}
		
	};
	
	/**
	 * Message 5 refreshes the camera list adapter on the thread that created this handler;
	 * updateMsg sends it rather than refreshing directly.
	 */
	private Handler notifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5) {
				IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntent();
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_begin_config_old);
		initViews();
		
		// The current media volume is saved before any sending starts, so stopConfig and a success
		// can put it back.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        seatApi = new SEAT_API();
        // SDK setup order: global init, instance init, create the handle into seatHandle, then
        // register callbacks; setiConfigSuccess routes config-OK callbacks to this activity.
        SEAT_API.SEAT_Init2(getPackageName(), Build.VERSION.SDK_INT);
		seatApi.SEAT_Init(1, 2);
		int nSEAT = seatApi.SEAT_Create(seatHandle, 2, 1);
		int nVer = SEAT_API.SEAT_GetSdkVer(null, 0);
		System.out.println("nSEAT:"+nSEAT+":version:"+nVer);
		seatApi.SEAT_SetCallback(seatHandle[0], 100);
		seatApi.setiConfigSuccess(this);
		if (seatApi != null){
			seatApi.SEAT_SetCallbackConfigOK(1);
		}
        // stopConfig first restores volume and clears any old thread; startConfig then raises
        // volume and starts a fresh ConfigThread.
        stopConfig();
        startConfig();
	}
	
	/**
	 * ConfigThread calls getBytes on wifiSsid, wifiPwd and cameraId, so those extras must be
	 * present.
	 */
	public void readIntent(){
		Intent intent = getIntent();
		wifiSsid = intent.getStringExtra("wifi_ssid");
		wifiPwd = intent.getStringExtra("wifi_pwd");
		cameraId = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
		cameraUser = intent.getStringExtra("camera_user");
		cameraPwd = intent.getStringExtra("camera_pwd");
		cameraTypeText = intent.getStringExtra("camera_type");
		wifiMode = intent.getIntExtra("wifi_mode", 0);
	}
	
	public void initViews(){
		cameraDb = CameraDatabase.getInstance(this);
		// Registers this activity for LAN search results; onDestroy unregisters it with null.
		CallbackService.setLANSearchInterface(this);
		backButton = (Button) findViewById(R.id.begin_config_back);
		backButton.setEnabled(false);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		configFailButton = (Button) findViewById(R.id.config_fail_btn);
		// Retry: hides the failure message, starts a new ConfigThread and restarts the countdown
		// and animations.
		configFailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				configFailButton.setVisibility(View.GONE);
				msgText.setVisibility(View.GONE);
				startConfig();
				progressImage.setVisibility(View.VISIBLE);
				leftSecondText.setVisibility(View.VISIBLE);
				if(timerHandler != null){
					timerHandler.post(countdownRunnable);
				}
				if(gifView != null){
					gifView.setPaused(false);
				}
				if(progressAnim != null){
					progressAnim.start();
				}
			}
		});
		gifView = (GifView) findViewById(R.id.gifview);
		gifView.setMovieResource(R.raw.wifi_config);
		progressImage = (ImageView) findViewById(R.id.progressdialog_image);
		leftSecondText = (TextView) findViewById(R.id.left_second);
		msgText = (TextView) findViewById(R.id.begin_config_msg);
		// The progress image's drawable must be an AnimationDrawable, or this cast throws.
		progressAnim = (AnimationDrawable) progressImage.getDrawable();
		progressAnim.start();
		
		timerHandler = new Handler();
		timerHandler.post(countdownRunnable);
	}
	@Override
	public void toastMsg(final String DID, int toastCode) {
		Message message = new Message();
		message.what = 1;
		message.obj = DID;
		toastHandler.sendMessage(message);
	}
	
	/**
	 * Runs on the main thread, so every match handling and view update below happens there.
	 */
	Handler toastHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				String did = (String) msg.obj;
				if(did == null){
					return;
				}
				// A match ends setup: search and smartlink stop, the volume returns, the countdown
				// and animations stop, and the camera is added.
				if(matchesCameraId(did)){
					toastCount ++;
					if(toastCount > 1){
						toastCount = 0;
						return;
					}
					stopSearch();
					if(seatApi != null){
						seatApi.SEAT_SmartlinkStop();
					}
					// The volume goes back at once; the sending thread ends by itself and is not
					// waited for here, on the main thread.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
					// Removing the tick keeps the countdown from later showing the failure button
					// over a success.
					timerHandler.removeCallbacks(countdownRunnable);
					progressImage.setVisibility(View.GONE);
					leftSecondText.setVisibility(View.GONE);
					if(gifView != null){
						gifView.setPaused(true);
					}
					if(progressAnim != null){
						progressAnim.stop();
					}
					showToast(did+" "+getResources().getString(R.string.config_success));
					configFailButton.setVisibility(View.GONE);
					msgText.setText(getResources().getString(R.string.config_success_tip));
					addCameraAndOpen();
				}
			}
			
		}
		
	};
	
	/**
	 * Removing searchStopRunnable breaks the search loop, since that runnable is what schedules
	 * the next search.
	 */
	public void stopSearch(){
		CamObj.stopSearchInLAN();
		searchHandler.removeCallbacks(searchStopRunnable);
	}
	
	private class SearchRunnable implements Runnable{

		@Override
		public void run() {
			CamObj.startSearchInLAN();
		}
		
	}
	
	/**
	 * startSearchInLAN runs on its own thread; the stop is scheduled on the main thread
	 * searchTimeout ms later.
	 */
	private void startSearch(){
		new Thread(new SearchRunnable()).start();
		searchHandler.postDelayed(searchStopRunnable, searchTimeout);
	}
	
	public void pauseProgress(){
		if (gifView != null){
			gifView.setPaused(true);
		}
		stopConfig();
	}
	
	@Override
	public void updateFrameInfo(Object handler, int avChannel, int param) {
	}

	@Override
	public void updateFrameTimestamp(Object obj, long videoPts, long audioPts,
			int channel) {
	}

	@Override
	public void updateBmpFrame(Object obj, byte[] pCompressData, Bitmap data) {
	}

	/**
	 * cmd 297 carries image bytes that are decoded into a thumbnail, and the list refreshes only
	 * if updateThumbnail reports a change; cmd 256 always refreshes it.
	 */
	@Override
	public void updateMsg(Object handler, int cmd, byte[] msg, int msgLen,
			int msgCount) {
		CamObj camera = ((CamObj) handler);
		switch (cmd) {
		case 297:
			Bitmap bitmap = BitmapFactory.decodeByteArray(msg, 0, msgLen);
			if (bitmap == null)
				return;
			if (IpcamClientActivity.cameraAdapter.updateThumbnail(camera.getDid(), bitmap))
				notifyHandler.sendEmptyMessage(5);
			break;
		case 256:
			notifyHandler.sendEmptyMessage(5);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLanSearch(byte[] pDIDArry,int nSize) {
		SEARCH_RESP searchresp = new SEARCH_RESP(pDIDArry);
		Message message = new Message();
		message.what = 1;
		message.obj = searchresp.getDID();
		toastHandler.sendMessage(message);
	}

    private int savedVolume;
    private int maxVolume;

    /**
     * A new thread starts only when none is held; configThread stays set until stopConfig, so
     * calling this again meanwhile only raises the volume.
     */
    void startConfig() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        if (configThread == null) {
            configThread = new ConfigThread();
            configThread.start();
        }
    }
    
    /**
     * Starts smartlink and sends once, then runs two rounds of WriteSSIDWiFi and two of
     * WriteSSIDWiFi2 (which adds the camera ID). Each round is bracketed by SEAT_Start/SEAT_Stop
     * and followed by a 2-second pause, so about 8 seconds of sleep in all, and the back button is
     * enabled at the end.
     */
    class ConfigThread extends Thread {
        @Override
        public void run() {
            seatApi.SEAT_SmartlinkStart(0);
            // For example, cameraId "ABC" gives "did=ABC;".
            String did = "did=" + cameraId + ";";
            seatApi.SEAT_SmartlinkSend(wifiSsid.getBytes(), wifiSsid.getBytes().length, wifiPwd.getBytes(), wifiPwd.getBytes().length,
                    did.getBytes(), did.length());
            for (int i = 0; i < 2; i++) {
                seatApi.SEAT_Start(seatHandle[0]);
                seatApi.SEAT_WriteSSIDWiFi(seatHandle[0], 0, wifiSsid.getBytes(), wifiSsid.getBytes().length, wifiPwd.getBytes(), wifiPwd.getBytes().length, wifiMode, null);
                seatApi.SEAT_Stop(seatHandle[0]);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < 2; i++) {
                seatApi.SEAT_Start(seatHandle[0]);
                seatApi.SEAT_WriteSSIDWiFi2(seatHandle[0], 0, wifiSsid.getBytes(), wifiSsid.getBytes().length, wifiPwd.getBytes(), wifiPwd.getBytes().length, wifiMode, null, cameraId.getBytes(),
                        cameraId.length());
                seatApi.SEAT_Stop(seatHandle[0]);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mainHandler.post(enableBackRunnable);
            super.run();
        }
        
    }
    
    /**
     * Restores the saved volume, then waits for ConfigThread to finish and drops the reference so
     * startConfig can create a new one.
     */
    void stopConfig() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        if (configThread == null)
            return;
        if (configThread.isAlive()) {
            try {
                configThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        configThread = null;
    }
    
	/**
	 * Exact, case-sensitive comparison; did must not be null, which toastHandler checks before
	 * calling.
	 */
	public boolean matchesCameraId(String did){
		if(did.equals(cameraId)){
			return true;
		}
		return false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		pauseProgress();
		stopSearch();
		mainHandler.removeCallbacks(enableBackRunnable);
		timerHandler.removeCallbacks(countdownRunnable);
		CallbackService.setLANSearchInterface(null);
		if (seatApi != null) {
            seatApi.SEAT_SmartlinkStop();
            seatApi.SEAT_Destroy(seatHandle);
            seatApi.SEAT_DeInit();
        }
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so all keys are consumed; Back closes the screen only once
		// ready is set.
		if(ready){
			if(keyCode == KeyEvent.KEYCODE_BACK){
				finish();
			}
		}
		return true;
	}
	
	/**
	 * 向摄像机操作完成以后设置实现逻辑
	 * **/
	private void addCameraAndOpen() {
		// MainActivity receives the camera details through this action and extras; it is started
		// whether or not adding succeeded.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction("object.ipcam.client.camerainforeceiver");
		if(cameraOption == 0xFFFF){
		    cameraOption = 1; 
		}
		intent.putExtra("camera_option", cameraOption);
		intent.putExtra("camera_name", cameraName);
		intent.putExtra("cameraid", cameraId);
		intent.putExtra("camera_user", cameraUser);
		intent.putExtra("camera_pwd", cameraPwd);
		intent.putExtra("camera_type", cameraType);
		
		logFileName = "wansview_normal.xml";
		logText = "";
		logText += "\n["+new Date(System.currentTimeMillis())+"][AddCamera] helper:"+cameraDb;
		// The password is masked in the log line.
		logText += "\n["+new Date(System.currentTimeMillis())+"][AddCamera] Device info:DID:"+cameraId+"-strUser:"+cameraUser+"-strPwd:******";
		logText += "\n[AddCamera] notifyDataSetChanged before";
		appendLog(logFileName, logText);
		// A null result leads to the double_did_show message and skips saving and connecting.
		this.camera = IpcamClientActivity.cameraAdapter.addCamera(-1L, cameraName, cameraId, cameraUser,
				cameraPwd, 0, 1, "0", 255);
		
		if (this.camera != null) {
			showToast(R.string.add_success);
			this.camera.regAVListener(this);
			// The database row ID is set on the camera before connectDev.
			long nDBId = saveCamera(cameraName,cameraId,cameraUser,cameraPwd,0,1,"0",255);
			logText += "\n[AddCamera] nDBId:"+nDBId;
			this.camera.setDBId(nDBId);
			camera.connectDev();
			IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
			if (AlarmActivity.alarmAdapter != null) {
				AlarmActivity.alarmAdapter.notifyDataSetChanged();
			}
			logText += "\n[AddCamera] notifyDataSetChanged after";
			appendLog(logFileName, logText);
		} else
			showToast(R.string.double_did_show);
		startActivity(intent);
		// Stores cameraUser under the key cameraId + "adminName", e.g. "ABCadminName".
		SharedPreferences sp =  getSharedPreferences("share_admin", MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(cameraId + "adminName", cameraUser);
		editor.commit();
	}
	
	// sdcard log
	public static void appendLog(String fileName, String text) {  
		// When external storage is not mounted, it still attempts a write, with a fixed message
		// instead of text.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			try {
				writeLogFile(fileName,text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				writeLogFile(fileName,"sdcard is not exist!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}  

	 // 在SDcard追加写入日志文件
	public static void writeLogFile(String fileName, String text) throws Exception {
		// Opens in append mode at the external storage root, e.g. "wansview_normal.xml" becomes
		// that directory plus "/wansview_normal.xml"; an IOException is printed, not rethrown.
		FileWriter fWritter;
		try {
			fWritter = new FileWriter(Environment.getExternalStorageDirectory()+"/"+fileName,true);
			fWritter.write(text);
			fWritter.close(); 
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the row ID from insertCamera, which addCameraAndOpen stores on the camera and logs.
	 */
	public long saveCamera(String name, String did, String user, String pwd,
			int position, int type, String validPwd, int netWorkType) {
		long nDBId = cameraDb.insertCamera(name, did, user, pwd, position,
				type, validPwd, netWorkType);
		return nDBId;
	}
	
}
