/*
 * Runs the configuration step that sends Wi-Fi credentials to a camera through SEAT_API and then
 * waits for that camera to appear on the local network. onCreate reads the credentials from the
 * starting Intent, starts the animations and a countdown, and launches a SmartlinkThread that
 * sends the SSID, password and device id while the music stream is at full volume. At tick 75 of
 * the countdown a LAN search starts and restarts itself every SearchTimeout ms. Results from
 * onLanSearch or toastMsg reach handler, which accepts only the first one matching cameraid, stops
 * search, sending and timer, and calls onConfigSuccess to add and store the camera. If the
 * countdown reaches zero first, everything stops and ConfigFailDialog offers a retry or an exit.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.gifview.GifView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.p2p.SEARCH_RESP;
import com.smarteye.SEAT_API;

import obvarex.p2pipcam.database.CameraDatabase;
import mymcl1.p2pwificam.client.R;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Each of the three callbacks passes its work to a Handler message before any adapter is refreshed
 * or any view is changed.
 */
public class GuideBeginConfigActivity extends BaseActivity implements
        CallbackService.LanSearchListener, IAVListener,
		SEAT_API.IConfigSuccess 
{

	public Button back_btn = null;
	public Handler myHandler = null;
	private SmartlinkThread smartlinkThread = null;
	private SEAT_API seat = null;
	/**
	 * One-element array passed to SEAT_Create; its first element is the handle given to the later
	 * SEAT calls, and SEAT_Destroy takes the whole array.
	 */
	private int[] hSEAT = new int[1];
	private AudioManager am = null;
	/**
	 * Volume applied while credentials are sent; startSmartlink and stopSmartlink both set the
	 * stream to this level.
	 */
	private int maxVolum = 0;
	/**
	 * Level read in onCreate after one ADJUST_LOWER step; success and onDestroy restore the stream
	 * to it.
	 */
	private int curVolum = 0;

	public GifView gif1 = null;
	/**
	 * 65535 means no option was chosen; onConfigSuccess replaces it with 1 before sending it to
	 * MainActivity.
	 */
	private int camera_option = 65535;
	public CameraDatabase camdb = null;
	// The name of log file
	public static String LogFile = "";

	// The buffer of log information
	public static String LogBuffer = "";
	/**
	 * Length in ms of one search round; searchTimeoutProc ends each round and starts the next.
	 */
	public static int SearchTimeout = 5000;

	public String cameraNameValue;
	public String camera_userValue;
	public String camera_pwdValue;
	public String wifi_ssid = "";
	public String wifi_pwd = "";

	public String audiohz;
	public String wificonfig;
	public String devtype;

	public String cameraid;
	public TextView seconds = null;
	public TextView message = null;

	public AnimationDrawable ani = null;
	/**
	 * Message code that searchHandler treats as a request to start a new search round.
	 */
	public int search_LAN_flag = 6;
	/**
	 * Countdown value reduced by one on each timerCount tick; ticks are 800 ms apart, not one
	 * second.
	 */
	public int lifttime = 90;
	private int cameraType = 1;
	// 波浪动画
	public MyWaveView waveview = null;
	public MyWaveView waveview2 = null;
	public MyWaveView2 waveview1 = null;
	//扫描中转动图标
	public FrameLayout frameLayout = null;
	public AnimatorSet animatorSet = null;
	//配置失败后提示窗
	private ConfigFailDialog dialog=null;
	/**
	 * Counts matching search results so that only the first one runs the success path.
	 */
	private int successNumber=0;
    public  CamObj addcam = null;
    public  String camera_typeValue ="";
	private DonutProgress donutProgress;

	public int deviceType;

	/**
	 * A missing string extra leaves its field null; SmartlinkThread calls getBytes on wifi_ssid,
	 * wifi_pwd and cameraid, so those three must be present.
	 */
	public void readIntentExtras() {
		final Intent intent = getIntent();
		wifi_ssid = intent.getStringExtra("wifi_ssid");
		wifi_pwd = intent.getStringExtra("wifi_pwd");
		cameraNameValue = intent.getStringExtra("camera_name");
		camera_userValue = intent.getStringExtra("camera_user");
		camera_pwdValue = intent.getStringExtra("camera_pwd");
		camera_typeValue = intent.getStringExtra("camera_type");
		wifiMode = intent.getIntExtra("wifi_mode", 0);
		audiohz = intent.getStringExtra("obtain_audiohz");
		wificonfig = intent.getStringExtra("obtain_wificonfig");
		devtype = intent.getStringExtra("obtain_devtype");
		cameraid = intent.getStringExtra("cameraid");
	}

	/**
	 * Built while the activity is constructed, so it handles messages on the main thread;
	 * updateMsg sends code 5 so the camera list refreshes there.
	 */
	private Handler refreshHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5){
				IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
			}
		}

	};
	/** 初始化各个组件 */
	public void initViews() {
		// 如果数据库尚未打开，则打开数据库
		camdb = CameraDatabase.getInstance(this);

			// Routes LAN search results to onLanSearch; onDestroy clears the registration.
			CallbackService.setLANSearchInterface(this);

		frameLayout=(FrameLayout) findViewById(R.id.guide_begin_framelayout);
		donutProgress = (DonutProgress) findViewById(R.id.donut_progress);

		animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(this,
				R.animator.progress_anim);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.setTarget(donutProgress);
		animatorSet.start();

		// 波浪动画
		waveview = (MyWaveView) findViewById(R.id.wave);
		waveview.setWaveHeight(170);
		waveview.setWaveSpeed(5);
		waveview2 = (MyWaveView) findViewById(R.id.wave2);
		waveview2.setWaveHeight(80);
		waveview2.setWaveSpeed(10);
		waveview1 = (MyWaveView2) findViewById(R.id.wave1);
		waveview1.startWave();

		back_btn = (Button) findViewById(R.id.begin_config_back);
		// Stays disabled until SmartlinkThread finishes all of its rounds and mhandler receives
		// message 10.
		back_btn.setEnabled(false);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gif1 = (GifView) findViewById(R.id.gifview);
		gif1.setMovieResource(R.raw.wifi_config);
    	seconds = (TextView) findViewById(R.id.left_second);
    	message = (TextView) findViewById(R.id.begin_config_msg);
		myHandler = new Handler();
		// The first tick is only queued here and runs after onCreate returns, by which time am and
		// seat are set, as the tick at zero requires.
		myHandler.post(timerCount);
	}


	//声波发送完成后允许返回
	public Handler mhandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 10 is sent by SmartlinkThread once its rounds are finished; it also unlocks
			// the back key in onKeyDown.
			if(msg.what ==10){
				configReady=true;
				back_btn.setEnabled(true);

			}

		}
	};

	public boolean configReady=false;
	@Override
	public void onLanSearch(byte[] data, int dataLen) {
		// arg1 is never set on this path, so handler reads deviceType as 0 for results that arrive
		// here.
		SEARCH_RESP resp = new SEARCH_RESP(data);
		System.out.println("GuideBeginConfig searchDID:"
				+ resp.getDID());
		Message msg = new Message();
		msg.what = 1;
		msg.obj = resp.getDID();
		handler.sendMessage(msg);
	}

	private int wifiMode = 0;

	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == search_LAN_flag) {
				startSearch();
			}
		}
	};
	// 倒计时，每次递减后重新投递
	Runnable timerCount = new Runnable() {
		@Override
		public void run() {
			// Trace: the first tick runs at once and sets 89. Value 75 is reached 14 ticks later
			// (about 11.2 s), 65 at about 19.2 s, and 0 after 88 ticks of 800 ms, about 70.4 s.
			lifttime--;
			if(lifttime==0){
				if(seat!=null)
				    seat.SEAT_SmartlinkStop();
                pauseAndStop();
				stopSearch();
				seconds.setVisibility(View.GONE);
				if (ani!=null)
					ani.stop();
				if (gif1!=null){
					gif1.setPaused(true);
				}
				animatorSet.cancel();
				// The reset and the removeCallbacks below leave the timer stopped at its starting
				// value.
				lifttime=90;
				if(dialog==null)
				   dialog=new ConfigFailDialog(GuideBeginConfigActivity.this);
				// Skips the dialog while the activity is finishing, since its window may already
				// be going away.
				if (!isFinishing())
    	           dialog.show();

				message.setVisibility(View.VISIBLE);
				message.setText(getResources().getString(R.string.config_fail_tip));
		    myHandler.removeCallbacks(timerCount);
    			searchHandler.removeCallbacks(searchTimeoutProc);
		    }else{
		    	// Starts the first search round; searchTimeoutProc keeps repeating rounds from
		    	// here on.
		    	if(lifttime==75){
					startSearch();
		    	}
		    	// Hides the wave and progress animation and shows the gif and the seconds counter
		    	// for the rest of the countdown.
		    	if(lifttime==65){
		    		frameLayout.setVisibility(View.GONE);
			waveview.setVisibility(View.GONE);
			waveview1.setVisibility(View.GONE);
			waveview2.setVisibility(View.GONE);
			donutProgress.setVisibility(View.GONE);
			animatorSet.cancel();
					gif1.setVisibility(View.VISIBLE);
					gif1.setMovieResource(R.raw.wifi_config);
		    		seconds.setVisibility(View.VISIBLE);
				}
		    	seconds.setText(lifttime+ " S");
        	// Reposts itself, which keeps the countdown going until the zero branch or a match
        	// removes it.
        	myHandler.postDelayed(timerCount, 800);
	    }
		  }
	};



	/** 搜索摄像机 */
	Runnable searchTimeoutProc = new Runnable() {
		@Override
		public void run() {
			// Ends the current round and, through message search_LAN_flag, has searchHandler call
			// startSearch again. Search therefore runs in SearchTimeout-long rounds until
			// stopSearch removes the pending callback.
			CamObj.stopSearchInLAN();
			Message msg = searchHandler.obtainMessage();
			msg.what = search_LAN_flag;
			searchHandler.sendMessage(msg);
		}
	};

	private void startSearch() {
		// CamObj.startSearchInLAN runs on its own thread, so the main thread is not blocked by it.
		new Thread(new LanSearchTask()).start();
		searchHandler.postDelayed(searchTimeoutProc, SearchTimeout);
	}

	/** 停止局域网搜索 */
	public void stopSearch() {
		// Removing the pending searchTimeoutProc is what breaks the round loop; stopping the
		// current search alone would let the next round start.
		CamObj.stopSearchInLAN();
		searchHandler.removeCallbacks(searchTimeoutProc);
	}

	private class LanSearchTask implements Runnable {
		@Override
		public void run() {
			CamObj.startSearchInLAN();
		}
	}

	/** 停止直连配置 */
	public void pauseAndStop() {
		// Freezes the gif, then waits in stopSmartlink for the sending thread to end.
		if (gif1!=null){
			gif1.setPaused(true);
		}
		stopSmartlink();
	}

    @Override
    public void updateFrameInfo(Object Context, int evtType, int evtParam) {

    }

    @Override
    public void updateFrameTimestamp(Object Context, long Timestamp, long runTime, int avIndex) {

    }

    @Override
    public void updateMsg(Object context, int msgId, byte[] data, int dataLen, int msgParam) {
        CamObj dev = (CamObj) context;
        // Message 297 carries image bytes used as the camera's thumbnail; bytes that do not decode
        // are ignored. Message 256 only triggers a list refresh.
        if (msgId == 297) {
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, dataLen);
            if (bmp == null) {
                return;
            }
            boolean isChange = IpcamClientActivity.cameraAdapter.updateThumbnail(dev.getDid(), bmp);
            if (isChange) {
                // Sent through refreshHandler so that notifyDataSetChanged runs on the main
                // thread.
                refreshHandler.sendEmptyMessage(5);
            }
        } else if (msgId == 256) {
            refreshHandler.sendEmptyMessage(5);
        }
    }

    @Override
    public void updateBmpFrame(Object Context, byte[] bmpArray, Bitmap bmpBuf) {

    }

    class SmartlinkThread extends Thread {
		@Override
		public void run() {
		    seat.SEAT_SmartlinkStart(0);

			// Extra payload of the form "did=<cameraid>;", e.g. cameraid ABC gives "did=ABC;".
			String str = "did=" + cameraid + ";";
			seat.SEAT_SmartlinkSend(wifi_ssid.getBytes(), wifi_ssid.getBytes().length,
					wifi_pwd.getBytes(), wifi_pwd.getBytes().length, str.getBytes(),
					str.getBytes().length);

			// When audiohz is "2", four rounds use SEAT_WriteSSIDWiFi with mode 0. Otherwise two
			// rounds of SEAT_WriteSSIDWiFi2 with mode 1 and the camera id are followed by two
			// SEAT_WriteSSIDWiFi rounds. Each round is start, write, stop and a 2 s pause, so
			// either branch sleeps about 8 s in all.
			if(audiohz!=null && audiohz.equals("2")){
				for (int i = 0; i < 4; i++) {
					seat.SEAT_Start(hSEAT[0]);
					seat.SEAT_WriteSSIDWiFi(hSEAT[0], 0, wifi_ssid.getBytes(),
							wifi_ssid.getBytes().length, wifi_pwd
									.getBytes(), wifi_pwd.getBytes().length,
							wifiMode, null);
					seat.SEAT_Stop(hSEAT[0]);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}else {
				for (int i = 0; i < 2; i++) {
					seat.SEAT_Start(hSEAT[0]);
					seat.SEAT_WriteSSIDWiFi2(hSEAT[0], 1, wifi_ssid.getBytes(),
							wifi_ssid.getBytes().length, wifi_pwd
									.getBytes(), wifi_pwd.getBytes().length,
							wifiMode, null, cameraid.getBytes(),cameraid.length());
					seat.SEAT_Stop(hSEAT[0]);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				for (int i = 0; i < 2; i++) {
					seat.SEAT_Start(hSEAT[0]);
					seat.SEAT_WriteSSIDWiFi(hSEAT[0], 0, wifi_ssid.getBytes(),
							wifi_ssid.getBytes().length, wifi_pwd
									.getBytes(), wifi_pwd.getBytes().length,
							wifiMode, null);
					seat.SEAT_Stop(hSEAT[0]);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			Message msg =new Message();
			msg.what = 10;
			// Reported only after every round has finished, so the back button becomes active only
			// once sending has ended.
			mhandler.sendMessage(msg);
			super.run();
		}
	}

	void startSmartlink() {
		// Full volume is set before sending begins; the null check keeps at most one sending
		// thread running.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolum, 0);
		if (smartlinkThread == null) {
			smartlinkThread = new SmartlinkThread();
			smartlinkThread.start();
		}
	}

	void stopSmartlink() {
		// join blocks the calling thread until the sending thread ends, which can take up to the
		// remaining rounds of about 2 s each.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolum, 0);
		if (smartlinkThread == null)
			return;
		if (smartlinkThread.isAlive()) {
			try {
				smartlinkThread.join();
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
		smartlinkThread = null;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both onLanSearch and toastMsg deliver here with code 1.
			if (msg.what == 1) {
				String searchDID = (String) msg.obj;

				deviceType = msg.arg1;
				System.out.println("GuideBeginConfig returnDID:" + searchDID
						+ ",deviceType=" + deviceType);
				// The null check must come first because isCurrentDid calls equals on the value.
				if (searchDID == null) {
					return;
				}
				// 搜索到同一局域网 DID
				if (!isCurrentDid(searchDID)) {
					// 如果不是需要绑定的did 则退出，忽略
					return;
				} else {
					// 避免过多查询结果回调，此函数会返回多个有效值
					successNumber++;
					// Later matches, for example the same camera reported again by the next search
					// round or by toastMsg, stop here so the camera is added only once.
					if (successNumber > 1) {
						return;
					}
					// 结束局域网搜索
					stopSearch();
					if (seat != null)
						seat.SEAT_SmartlinkStop();
					// Gives the user back the volume recorded in onCreate once the camera has been
					// found.
					am.setStreamVolume(AudioManager.STREAM_MUSIC, curVolum, 0);
					myHandler.removeCallbacks(timerCount);
					searchHandler.removeCallbacks(searchTimeoutProc);

					animatorSet.cancel();
					seconds.setVisibility(View.GONE);
					if (gif1!=null){
						gif1.setPaused(true);
					}
					if (ani!=null)
					ani.stop();
					showToast(searchDID+" "+getResources().getString(R.string.config_success));
					message.setText(getResources().getString(R.string.config_success_tip));
					onConfigSuccess();
				}
			}
		}
	};

	@Override
	public void toastMsg(String strServer, int deviceType) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = strServer;
		msg.arg1 = deviceType;
		handler.sendMessage(msg);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntentExtras();
		// The window feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_begin_config);
		initViews();
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolum = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Lowers the volume by one step, then records the result as the level to restore later.
		am
				.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		System.out.println("Test maxVolum=" + maxVolum);
		curVolum = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		System.out.println("Test curVolum=" + curVolum);

		seat = new SEAT_API();
		seat.SEAT_Init2(getPackageName(), Build.VERSION.SDK_INT);
		seat.SEAT_Init(1, 2);
		// Fills hSEAT; the returned code and the SDK version are only logged.
		int hCreate = seat.SEAT_Create(hSEAT, 2, 1);
		int nVersion = seat.SEAT_GetSdkVer(null, 0);
		System.out.println("nSEAT:" + hCreate + ":version:" + nVersion);
		seat.SEAT_SetCallback(hSEAT[0], 100);
		seat.setiConfigSuccess(this);
		if (seat != null)
			seat.SEAT_SetCallbackConfigOK(1);
		// No thread exists yet, so stopSmartlink only sets the volume; startSmartlink then creates
		// and starts the thread.
		stopSmartlink();
		startSmartlink();
	}

	@Override
	protected void onDestroy() {
		// The setStreamVolume call that follows decides the final level, since it overrides this
		// one-step change.
		am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		System.out.println("lumi onDestroy curVolum=" + curVolum);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, curVolum, 0);

		// The SEAT and search teardown runs whenever the activity is destroyed, so a screen left
		// by back does not keep searching and adding the camera.
		if (seat != null) {
			myHandler.removeCallbacks(timerCount);
			pauseAndStop();
			stopSearch();
			CallbackService.setLANSearchInterface(null);
			animatorSet.cancel();
			seat.SEAT_SmartlinkStop();
			seat.SEAT_Destroy(hSEAT);
			seat.SEAT_DeInit();

		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed by returning true. Volume keys change the music stream, and back
		// finishes the activity only once configReady is set.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		default:
			if(configReady && keyCode == KeyEvent.KEYCODE_BACK)
		    finish();
			return true;
		}
	}

	/** 配置成功后回调 */
	private void onConfigSuccess() {
		// Builds the Intent for MainActivity, adds the camera to the list and the database, then
		// opens MainActivity and saves the admin name.
		Intent it = new Intent(this, MainActivity.class);
		it.setAction("object.ipcam.client.camerainforeceiver");

		if(camera_option==65535){
			camera_option=1;
		}
		it.putExtra("camera_option", camera_option);
				it.putExtra("camera_name",  cameraNameValue);
		it.putExtra("cameraid",         cameraid);
		it.putExtra("camera_user",      camera_userValue);
				it.putExtra("camera_pwd",       camera_pwdValue);
		// Sends the cameraType field, which starts at 1; camera_typeValue from the Intent is not
		// used here.
		it.putExtra("camera_type", cameraType);

		// A null result is treated as a duplicate id; MainActivity is still started and the
		// preference is still saved afterwards.
		addcam = IpcamClientActivity.cameraAdapter.addCamera(-1L,  cameraNameValue,  cameraid,
				 camera_userValue,  camera_pwdValue,0,1,"0",255);
		if (addcam != null) {
			showToast(R.string.add_success);
			addcam.regAVListener(this);
			// The database row id returned here is stored on the camera object before it connects.
			long nDBId = insertCamera( cameraNameValue,  cameraid,  camera_userValue,  camera_pwdValue,0,1,"0",255);
			LogBuffer += "\n[AddCamera] nDBId:" + nDBId;
			addcam.setDBId(nDBId);
			addcam.connectDev();
			IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
			if (null != AlarmActivity.alarmAdapter) {
				AlarmActivity.alarmAdapter.notifyDataSetChanged();
			}
			LogBuffer += "\n[AddCamera] notifyDataSetChanged after";
			appendLog(LogFile, LogBuffer);
		} else {
			showToast(R.string.double_did_show);
		}
		startActivity(it);
		// Key is cameraid followed by "adminName"; for cameraid ABC it is "ABCadminName".
		SharedPreferences preferences = getSharedPreferences("share_admin", Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(cameraid + "adminName", camera_userValue);
		editor.commit();
	}

	/**
	 * When external storage is not mounted, a fixed notice is written instead of the log text,
	 * through the same writeToFile path.
	 */
	public static void appendLog(String filename, String logs) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				writeToFile(filename, logs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				String logs2 = "sdcard is not exist!";
				writeToFile(filename, logs2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends to filename under the external storage directory; IOException is caught and printed
	 * here, so callers only see other exceptions.
	 */
	public static void writeToFile(String filename, String logs)
			throws Exception {
		FileWriter fw;
		try {
			fw = new FileWriter(Environment.getExternalStorageDirectory() + "/"
					+ filename, true);
			fw.write(logs);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Stores the camera through the shared CameraDatabase opened in initViews and returns the row
	 * id from that call.
	 */
	public long insertCamera(String strCamName, String strCamDid,String strCamUser, String strCamPwd, int isFromCloud, int remoteRecordFlag,String strOptional, int ext) {
		return camdb.insertCamera(strCamName, strCamDid, strCamUser, strCamPwd,isFromCloud, remoteRecordFlag, strOptional,ext);
	}

    /**
     * Shown when the countdown reaches zero; it offers a new configuration attempt or a return to
     * MainActivity.
     */
    class ConfigFailDialog extends Dialog{

    	public ConfigFailDialog(Context context) {
    		super(context);
    	}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.config_fail_dialog);
			Button againBT =(Button)findViewById(R.id.wireless_config_again_btn);
			Button exitBT =(Button)findViewById(R.id.exit_btn);
			againBT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without fine location permission, the retry opens this app's settings page
					// instead of the Wi-Fi information screen.
					if (ContextCompat.checkSelfPermission(GuideBeginConfigActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.must_open_permission),Toast.LENGTH_LONG).show();
						Uri packageURI = Uri.parse("package:" + getPackageName());
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
						startActivity(intent);
						return;
					}
					Intent intent = new Intent(ConfigFailDialog.this.getContext(),GuideWiFiInformationActivity.class);
					// Copies this activity's Intent extras, so the retry screen gets the same
					// camera and Wi-Fi values.
					intent.putExtras(getIntent());
					startActivity(intent);
					dismiss();

				}
			});
			exitBT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();

					Intent intent =new Intent(ConfigFailDialog.this.getContext(),MainActivity.class);
					startActivity(intent);
				}
			});
		}

	}

/**
 * Exact, case-sensitive match against cameraid; did must not be null.
 */
public boolean isCurrentDid(String did) {
	if (did.equals(cameraid)) {
		return true;
	} else {
		return false;
	}

}
}
