/*
 * Walks a battery camera through Wi-Fi setup. A background thread pushes the SSID and password
 * through the SEAT_API SDK four times while a countdown ticks on the UI thread. At tick 70 a
 * repeating LAN search starts. A search hit or an SDK config callback carrying the expected camera
 * ID goes through one handler, which adds the camera to the shared adapter and database and opens
 * the next screen. If the countdown reaches zero first, a failure dialog appears. Music volume is
 * forced to maximum while sending and reset in onDestroy.
 */
package obvarex.p2pwificam.client;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.gifview.GifView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.p2p.SEARCH_RESP;
import com.smarteye.SEAT_API;
import obvarex.p2pipcam.database.CameraDatabase;
import mymcl1.p2pwificam.client.R;

public class BatteryGuideBeginConfigActivity extends BaseActivity implements CallbackService.LanSearchListener,
IAVListener, SEAT_API.IConfigSuccess
{
	/* 配置过程中返回按钮*/
	public Button backButton= null;
	/* 用于控制等待时间的Handler*/
	public Handler countdownHandler = null;
	/* 发送WIFI信息的线程*/
	private ConfigThread configThread = null;
	/* WIFI配置SDK操作对象*/
	private SEAT_API seatApi = null;
	/* WIFI配置SDK句柄*/
	private int[] seatHandle = new int[1];

	private AudioManager audioManager = null;		// 音量设置
	/**
	 * originalVolume is read after onCreate lowers the stream by one step, so onDestroy restores
	 * that lowered level.
	 */
	private int maxVolume, originalVolume;
	
	// 从本页面转到下一个页面传递的参数
	public String wifiSsid, wifiPwd, cameraId, cameraName, cameraUser, cameraPwd;
	private int wifiMode = 0;
	
	public String audioHz;
	public String wifiConfig;
	public String deviceTypeExtra;
	public int deviceType;
	
	public GifView gifView = null;
	
	/**
	 * 0xFFFF marks "not chosen"; openAddCamera replaces it with 1 before putting it in the next
	 * intent.
	 */
	private int cameraOption = 0xFFFF;
	
	private int cameraTypeCode = 1;
	
	public CameraDatabase cameraDatabase = null;
	
	public String cameraType = "";
	
	public CamObj camObj = null;

	public TextView countdownText = null;
	public TextView messageText = null;
	
	public AnimationDrawable frameAnimation = null;
	/**
	 * Message code that searchStopTask sends to timeoutHandler to start the next search window.
	 */
	public int timeoutWhat = 6;
	/**
	 * Counts down once per countdownTask run, which reposts every 800 ms, so the 120 ticks take
	 * about 95 s, not 120 s.
	 */
	public int countdownSeconds = 120;

	/**
	 * Set only when ConfigThread finishes its four rounds, together with enabling the back button.
	 */
	public boolean canExit = false;
	/**
	 * Counts camera-ID matches so that only the first match adds the camera; later matches from
	 * either search or SDK callback return early.
	 */
	private int successCount = 0;
	
	public MyWaveView waveView1 = null;
	public MyWaveView waveView2 = null;
	public MyWaveView2 waveView3 = null;


	private DonutProgress donutProgress;

	public AnimatorSet progressAnimator= null;
	private ConfigFailDialog failDialog= null;
	
	public FrameLayout guideLayout= null;
	
	/**
	 * Length in ms of each LAN search window before searchStopTask stops it and a new window
	 * begins.
	 */
	public static int searchTimeoutMs = 5000;
	
	public static String defaultText = "";
	public static String defaultMessage = "";
	
	public TextView addBatteryText= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Extras are read first so wifiSsid, wifiPwd and wifiMode are set before ConfigThread
		// reads them.
		readIntentExtras();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.battery_guide_begin_config);

		initViews();

		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 
				AudioManager.FLAG_PLAY_SOUND|AudioManager.FLAG_SHOW_UI);
		System.out.println("Test maxVolum=" + maxVolume);
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		System.out.println("Test curVolum=" + originalVolume);

		// SDK setup order matters: global init, instance init, then create to fill seatHandle[0]
		// before the callback and config thread use that handle.
		seatApi = new SEAT_API();
		SEAT_API.SEAT_Init2(this.getPackageName(), Build.VERSION.SDK_INT);
		seatApi.SEAT_Init(1, 2);
		seatApi.SEAT_Create(seatHandle, 2, 1);
		int sdkVersion = SEAT_API.SEAT_GetSdkVer(null, 0);
		System.out.println("version:" + sdkVersion); // 获得SDK版本
		seatApi.SEAT_SetCallback(seatHandle[0], 0x0064);
		// Registers this activity so toastMsg receives config results from the SDK.
		seatApi.setiConfigSuccess(this);
		if (seatApi != null)
		{
			seatApi.SEAT_SetCallbackConfigOK(1);
		}
		// configThread is still null here, so this call only sets the volume and returns before a
		// fresh thread starts.
		stopConfigThread();
		startConfigThread();
	}
	
	/** 读取传入的参数 */
	public void readIntentExtras()
	{
		Intent intent = getIntent();
		this.wifiSsid= intent.getStringExtra("wifi_ssid");
		this.wifiPwd= intent.getStringExtra("wifi_pwd");
		this.cameraId= intent.getStringExtra("cameraid");
		this.cameraName= intent.getStringExtra("camera_name");
		this.cameraUser= intent.getStringExtra("camera_user");
		this.cameraPwd= intent.getStringExtra("camera_pwd");
		this.cameraType= intent.getStringExtra("camera_type");
		this.wifiMode= intent.getIntExtra("wifi_mode", 0);
		this.audioHz= intent.getStringExtra("obtain_audiohz");
		this.wifiConfig= intent.getStringExtra("obtain_wificonfig");
		this.deviceTypeExtra= intent.getStringExtra("obtain_devtype");
		this.cameraId= intent.getStringExtra("cameraid");

		System.out.println("BatteryGuideBeginConfigActivity strSSID="+wifiSsid+",strDID="+this.cameraId +",strUser="+ cameraUser +",strPwd=***,strType="+ cameraType +",mode="+ wifiMode);
	}

	public void initViews()
	{
		this.cameraDatabase = CameraDatabase.getInstance(this);
		
		// Registers this activity to receive onLanSearch results from CallbackService; onDestroy
		// clears it again.
		CallbackService.setLANSearchInterface(this);
		
		guideLayout= (FrameLayout) findViewById(R.id.guide_begin_framelayout);
		donutProgress = (DonutProgress) findViewById(R.id.donut_progress);
		progressAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this,
                R.animator.progress_anim_2);
		progressAnimator.setInterpolator(new DecelerateInterpolator());
		progressAnimator.setTarget(donutProgress);
		progressAnimator.start();
		
		waveView1 = (MyWaveView) findViewById(R.id.wave);
		waveView1.setWaveHeight(170);
		waveView1.setWaveSpeed(5);
		waveView2 = (MyWaveView) findViewById(R.id.wave2);
		waveView2.setWaveHeight(80);
		waveView2.setWaveSpeed(10);
		waveView3 = (MyWaveView2) findViewById(R.id.wave1);
		waveView3.startWave();
		
		backButton = (Button) findViewById(R.id.begin_config_back);
		backButton.setEnabled(false);
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		gifView = (GifView)findViewById(R.id.gifview);
		gifView.setMovieResource(R.raw.battery_config_wifi);
		
		countdownText = (TextView)findViewById(R.id.left_second);
		messageText = (TextView)findViewById(R.id.begin_config_msg);
		
		countdownHandler = new Handler();
		// The first run happens at once, so the display starts at 119 rather than 120.
		countdownHandler.post(countdownTask);
	}
	
	/** 等待时间控制任务 */
	Runnable countdownTask = new Runnable()
	{
		@Override
		public void run()
		{
			countdownSeconds --;
			// Timeout path: stops SDK sending, the config thread and searching, freezes the
			// animations, resets the counter and shows the retry dialog.
			if (countdownSeconds == 0)
			{
				// 120S后停止搜索并提示是否重新配置的对话框
				if (seatApi != null)
				{
					seatApi.SEAT_SmartlinkStop();
				}

				pauseGif();
				stopLanSearch();

				countdownText.setVisibility(View.GONE);
				if (frameAnimation != null)
				{
					frameAnimation.stop();
				}
				
				if(gifView != null) {
					gifView.setPaused(true);
				}
				progressAnimator.cancel();
				
				// The counter is reset to 120 so that a restarted countdown begins from a full
				// count.
				countdownSeconds = 120;
				if (failDialog == null)
				{
					failDialog = new ConfigFailDialog(BatteryGuideBeginConfigActivity.this);
				}
				System.out.println("GuideBeginConfigActivity isFinishing()=" + isFinishing());
				// The dialog is shown only while the activity is still alive, so it is not
				// attached to a finishing window.
				if (!isFinishing())
				{
					failDialog.setCanceledOnTouchOutside(false); 
					failDialog.show();
				}
				messageText.setVisibility(View.VISIBLE);
				messageText.setText(getResources().getString(R.string.config_fail_tip));
				countdownHandler.removeCallbacks(countdownTask);
				timeoutHandler.removeCallbacks(searchStopTask);
			}
			else
			{
				// Tick 70 is reached about 39 s in (50 runs at 800 ms after the first), and LAN
				// searching begins then.
				if(countdownSeconds == 70) {
					startLanSearch();
				}
				// Two ticks after searching begins, the wave and progress views are hidden and the
				// GIF and countdown text take their place.
				if(countdownSeconds == 68) {
					guideLayout.setVisibility(View.GONE);
					waveView1.setVisibility(View.GONE);
					waveView3.setVisibility(View.GONE);
					waveView2.setVisibility(View.GONE);
					donutProgress.setVisibility(View.GONE);
					progressAnimator.cancel();
					gifView.setVisibility(View.VISIBLE);
					gifView.setMovieResource(R.raw.battery_config_wifi);
					countdownText.setVisibility(View.VISIBLE);
				}
				//显示倒计时时间
				countdownText.setText(countdownSeconds + " S");
				countdownHandler.postDelayed(this, 800);
				
			}
		}
	};

	/** 停止局域网搜索 */
	public void stopLanSearch()
	{
		CamObj.stopSearchInLAN();
		timeoutHandler.removeCallbacks(searchStopTask);
	}

	/** 启动局域网搜索 */
	private void startLanSearch()
	{
		new Thread(new SearchRunnable()).start();
		timeoutHandler.postDelayed(searchStopTask, searchTimeoutMs);
	}

	private class SearchRunnable implements Runnable
	{
		@Override
		public void run()
		{
			CamObj.startSearchInLAN();
		}
	}

	/** 暂停Gif动画和配置 */
	public void pauseGif()
	{
		if (gifView != null)
		{
			gifView.setPaused(true);
		}
		stopConfigThread();
	}

	/** 停止局域网搜索的任务 */
	Runnable searchStopTask = new Runnable() {
		@Override
		public void run()
		{
			// Ends the current window, then hands off through timeoutHandler, which starts the
			// next one; searching repeats in 5 s windows until stopLanSearch runs.
			CamObj.stopSearchInLAN();
			Message searchStopMSG = timeoutHandler.obtainMessage();
			searchStopMSG.what = timeoutWhat;
			timeoutHandler.sendMessage(searchStopMSG);
		}
	};

	/** 停止搜索超时消息的处理器，超时后重新搜索 */
	Handler timeoutHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == timeoutWhat)
			{
				startLanSearch();
			}
		}
	};

	/** UI刷新 */
	private Handler refreshHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Code 5 is posted from updateMsg so the adapter refresh runs on this handler's
			// thread.
			if (msg.what == 5)
			{
				IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void updateMsg(Object camera, int what, byte[] bmpData, int len, int arg2)
	{
		CamObj cam  = (CamObj)camera;
		if (what == 0x0129)
		{
			Bitmap newBmp = BitmapFactory.decodeByteArray(bmpData, 0, len);
			// An undecodable payload gives null and is ignored without touching the adapter.
			if (newBmp == null) {
				return;
			}
			boolean isUpdate = IpcamClientActivity.cameraAdapter.updateThumbnail(cam.getDid(), newBmp);
			if (isUpdate) {
				refreshHandler.sendEmptyMessage(5);
			}
		}
		else if (what == 0x0100)
		{
			refreshHandler.sendEmptyMessage(5);
		}
	}

	@Override
	public void updateBmpFrame(Object arg0, byte[] arg1, Bitmap arg2)
	{
		
	}

	@Override
	public void updateFrameInfo(Object arg0, int arg1, int arg2)
	{
		
	}

    @Override
    public void updateFrameTimestamp(Object o, long l, long l1, int i) {
        
    }

    @Override
    public void onLanSearch(byte[] dataBuf, int dataSize)
	{
		// Parses the raw LAN reply and forwards its device ID and device type to
		// searchResultHandler as message 1, the same code toastMsg uses.
		SEARCH_RESP searchResp = new SEARCH_RESP(dataBuf);
		Message searchResultMsg = new Message();
		searchResultMsg.what = 1;
		searchResultMsg.obj = searchResp.getDID();
		searchResultMsg.arg1 = searchResp.getnDeviceType();
		searchResultHandler.sendMessage(searchResultMsg);
	}

	Handler searchResultHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			
			if (msg.what == 1)
			{
				String strDID = (String) msg.obj;
				// deviceType is stored before the ID checks, so a non-matching or null result
				// still overwrites it.
				deviceType= msg.arg1;
				
				if(strDID == null) {
					return;
				}
				
				if(!isSameCameraId(strDID)) {
					return;
				}else {
					// Increments on every match; the second and later matches return here, so
					// openAddCamera runs at most once.
					successCount++;
					if(successCount > 1) {
						return;
					}
					// On success, all timers, searching and animations are stopped before leaving,
					// so no timeout dialog or new search can follow.
					stopLanSearch();
					countdownHandler.removeCallbacks(countdownTask);
					timeoutHandler.removeCallbacks(searchStopTask);
					progressAnimator.cancel();
					countdownText.setVisibility(View.GONE);
					if (gifView != null)
					{
						gifView.setPaused(true);
					}
					if(frameAnimation != null) {
						frameAnimation.stop();
					}
					messageText.setText(getResources().getString(R.string.config_success_tip));
					openAddCamera();
				}
				
			}
		}
	};

	/** 启动发送WIFI信息线程 */
	void startConfigThread()
	{
		// The stream is set to maximum before the thread starts sending.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
		if (configThread == null)
		{
			configThread = new ConfigThread();
			configThread.start();
		}
	}

	/** 停止发送WIFI信息线程 */
	void stopConfigThread()
	{
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
		// With no thread there is nothing to join; the volume is still set above.
		if (configThread == null)
		{
			return;
		}

		if (configThread.isAlive())
		{
			try
			{
				// Blocks the calling thread until all four send rounds and their sleeps complete,
				// about 8 s at most.
				configThread.join();
			} catch (InterruptedException e) {e.printStackTrace();}
		}
		
		configThread = null;
	}
	
	/** 发送WIFI信息线程 */
	class ConfigThread extends Thread
	{
		@Override
		public void run()
		{
			// Four rounds, each starting, writing the SSID and password and stopping the SDK
			// session, then pausing 2 s.
			for(int i = 0; i < 4; ++i ) {
				seatApi.SEAT_Start(seatHandle[0]);
				seatApi.SEAT_WriteSSIDWiFi(seatHandle[0], 0,
						wifiSsid.getBytes(), wifiSsid.getBytes().length,
						wifiPwd.getBytes(),	wifiPwd.getBytes().length,
						wifiMode, null);
				seatApi.SEAT_Stop(seatHandle[0]);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// After the last round the back button is enabled through the UI-thread handler, since
			// views must not be touched from this thread.
			Message message = new Message();
			message.what=0xa;
			enableBackHandler.sendMessage(message);
			super.run();
		}
	}
	
	public Handler enableBackHandler= new Handler()
	{   
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0xa:
				canExit = true;
				backButton.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};
	

	/** 配置成功时判断是否为搜索到的摄像机ID */
	public boolean isSameCameraId(String strDID)
	{
		// Both IDs are trimmed, so " ABC " and "ABC" count as the same camera.
		if (strDID.trim().equals(this.cameraId.trim()))
		{
			return true;
		}
		return false;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Lowers by one step with UI feedback, then sets the stream back to the level saved in
		// onCreate.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_PLAY_SOUND|AudioManager.FLAG_SHOW_UI);
		System.out.println("morgan onDestroy curVolum=" + originalVolume);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);

		// SDK teardown runs in reverse of setup: force stop, destroy the handle, then deinit, and
		// only while seatApi exists.
		if (!this.isFinishing() && seatApi != null)
        {
			pauseGif();
			stopLanSearch();
			CallbackService.setLANSearchInterface(null);
            progressAnimator.cancel();
			if (seatApi != null)
            {
				seatApi.SEAT_ForceStop(seatHandle[0]);
				seatApi.SEAT_Destroy(seatHandle);
				seatApi.SEAT_DeInit();
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns true for every key, so volume keys change only what adjustStreamVolume does here
		// and back goes only through the button's click handler.
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 
					AudioManager.FLAG_PLAY_SOUND|AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_PLAY_SOUND|AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_BACK:
			// Routes back to the button's listener, which finishes the activity.
			backButton.performClick();
			break;
			default:
				if (canExit && keyCode == KeyEvent.KEYCODE_BACK)
				{
					finish();
				}
				break;
		}
		return true;
	}

	class ConfigFailDialog  extends Dialog
	{
		public ConfigFailDialog(Context context)
		{
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.battery_config_fail_dialog);
			
			Button againButton= (Button) findViewById(R.id.wireless_config_again_btn);
			Button exitButton= (Button) findViewById(R.id.exit_btn);
			// Sets the outer activity's addBatteryText field; the underlined link opens
			// APAddBatteryCameraActivity.
			addBatteryText= (TextView) findViewById(R.id.app_add_battery_txt);
			addBatteryText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
			addBatteryText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent= new Intent(BatteryGuideBeginConfigActivity.this, APAddBatteryCameraActivity.class);
					startActivity(intent);
				}
			});
			againButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Retry opens the Wi-Fi information screen again and closes the dialog.
					Intent intent= new Intent(ConfigFailDialog.this.getContext() ,BatteryGuideWiFiInformationActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			
			exitButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
					Intent intent= new Intent(ConfigFailDialog.this.getContext() ,MainActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void toastMsg(String strDID, int errType)
	{
		Message searchResultMsg = new Message();
		searchResultMsg.what = 1;
		searchResultMsg.obj = strDID;
		searchResultMsg.arg1 = errType;
		searchResultHandler.sendMessage(searchResultMsg);
	}
	
	private void openAddCamera() {
		Intent nextIntent = new Intent(BatteryGuideBeginConfigActivity.this, AddBSAfterPairActivity.class);
		nextIntent.setAction("object.ipcam.client.camerainforeceiver");
		// The 0xffff sentinel means no option was chosen, so 1 is sent instead.
		if (cameraOption == 0xffff) {
			cameraOption = 1;
		}
		nextIntent.putExtra("camera_option", cameraOption);
		nextIntent.putExtra("camera_name", cameraName);
		nextIntent.putExtra("cameraid", cameraId);
		nextIntent.putExtra("camera_user", cameraUser);
		nextIntent.putExtra("camera_pwd", cameraPwd);
		nextIntent.putExtra("camera_type", cameraTypeCode);
		
		// For device types other than 3 the app returns to MainActivity whether or not the add
		// succeeded. For type 3 a successful add continues to AddBSAfterPairActivity with
		// nextIntent's extras.
		if(deviceType != 3) {
			camObj = IpcamClientActivity.cameraAdapter.addCamera(-1L, this.cameraName,
					this.cameraId, this.cameraUser, this.cameraPwd, this.deviceType, 1, "0", 0xff);
			if(camObj != null) {
				// A non-null camera object means the adapter accepted the new ID; the camera is
				// then stored in the database, given that row ID and connected.
				showToast(R.string.add_success);
				camObj.regAVListener(this);
				long dbId = addCameraToDb(this.cameraName, this.cameraId, this.cameraUser, this.cameraPwd, this.deviceType, 1, "0", 1, 0xFF, 0, String.valueOf(1) + "");
				camObj.setDBId(dbId);
				camObj.connectDev();
				IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
				if(AlarmActivity.alarmAdapter != null) {
					AlarmActivity.alarmAdapter.notifyDataSetChanged();
				}
			}else{
				// A null result from addCamera is shown with the double_did_show message.
				showToast(R.string.double_did_show);
			}
			startActivity(new Intent(this, MainActivity.class));
		}else {				
			camObj = IpcamClientActivity.cameraAdapter.addCamera(-1L, this.cameraName,
					this.cameraId, this.cameraUser, this.cameraPwd, this.deviceType, 1, "0", 0xff);
			if(camObj != null) {
				showToast(R.string.add_success);
				camObj.regAVListener(this);
				long dbId = addCameraToDb(this.cameraName, this.cameraId, this.cameraUser, this.cameraPwd, this.deviceType, 1, "0", 1, 0xFF, 0, String.valueOf(1) + "");
				camObj.setDBId(dbId);
				camObj.connectDev();
				IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
				startActivity(nextIntent);
			}else{
				showToast(R.string.double_did_show);
				startActivity(new Intent(this, MainActivity.class));
			}				
		}
				//记录当前设备是哪个用户添加的
		SharedPreferences oPrefs= getSharedPreferences("share_admin", Context.MODE_APPEND);
		SharedPreferences.Editor editor= oPrefs.edit();
		// Stores the user under the key cameraId + "adminName" in the "share_admin" preferences,
		// whichever branch ran above.
		editor.putString(this.cameraId+"adminName",this.cameraUser);
		editor.commit();
	}
	
	/**
	 * Passes the name, ID, credentials, device type, channel count, address and options to
	 * insertCamera and returns the row ID it gives, which openAddCamera sets on the camera object.
	 */
	public long addCameraToDb(String cameraName,String did, String user, String pw,int device, int ChannelNum,
			String ipaddr, int loginenable, int options, int is_ptz, String type) {
		return cameraDatabase.insertCamera(cameraName, did, user, pw, device, ChannelNum,
				ipaddr, options);
	}
}
