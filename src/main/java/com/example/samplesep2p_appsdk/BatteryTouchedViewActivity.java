/*
 * Shows live video from one channel of a camera device in full screen and drives that channel's
 * controls. onCreate reads the intent to pick the per-channel camera object from the shared camera
 * list, binds it to the GL view, registers this activity as its AV listener and starts video, and
 * also audio when the device type is 3. Camera callbacks (updateMsg, updateFrameInfo,
 * updateBmpFrame) reach the UI through Message codes sent to mainHandler, talkHandler and
 * frameHandler, or through runOnUiThread. onClick toggles mirroring, audio, push-to-talk,
 * recording and snapshots, and the shared flags audioOn, talkOn, talkRespOk, horiFlip, vertFlip
 * and leaving tie these paths together. Home, screen-off and the exit dialog each stop video,
 * audio, talk and recording before the activity finishes.
 */
package com.example.samplesep2p_appsdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p2p.CAM_PAIR_INFO;
import com.p2p.MSG_BATTERY_CAM_GET_PARAM_RESP;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;
import com.p2p.MSG_CONNECT_STATUS;

import app.runtime.permission.helper.PermissionRequester;
import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pipcam.database.CameraStatusMonitor;
import obvarex.p2pipcam.database.ScreenObserver;
import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.ChoiceCallback;
import obvarex.p2pwificam.client.ConfirmDialog;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.MoreWindowActivity;
import obvarex.p2pwificam.client.RefreshTimer;
import mymcl1.p2pwificam.client.R;

import java.io.File;
import java.io.FileOutputStream;

public class BatteryTouchedViewActivity extends BaseActivity  implements IAVListener, TouchedViewGL.TouchListener, TouchedViewGL.DoubleClickListener, RefreshTimer.TickListener {
	/**
	 * Copied from the source camera's m_nDeviceType in readIntent; the bars and the audio start
	 * only run when it equals 3.
	 */
	private int deviceType=0;
	private Animation otherSetDismissAnim;
	private Animation topShowAnim;
	private Animation topDismissAnim;
	private ImageButton rotatingButton;
	
	private Animation otherSetShowAnim=null;
	private ImageButton reconnectButton=null;
	private String deviceId;

	private int videoCodecId;
	private int audioCodecId;
	public boolean audioOn;
	public boolean talkOn;
	/**
	 * startTalk clears this, and updateMsg sets it when message 277 carries a first byte of 0. A
	 * long press only streams talk data while it is true.
	 */
	public boolean talkRespOk=false;
	private String focusTypeText="";
	private PopupWindow moreWindow = null;

	public boolean bottomShown;
	public boolean topShown;
	public static ImageButton takeVideoButton;
	public boolean vertFlip;
	public boolean horiFlip;
	private ImageButton horiMirrorButton;
	private ImageButton vertMirrorButton;
	private ImageButton ctrlAudioButton;
	private ImageButton ctrlTalkButton;
	/**
	 * Tick counter for onTick; its value mod 5 picks the talk button's animation frame.
	 */
	private int animFrame=0;
	/**
	 * Stays -1 until readIntent sets it from the "nfocus" extra (default 0). It indexes
	 * m_batteryCameraObj and the pair-info array, and it is passed to every per-channel camera
	 * call.
	 */
	private int channel=-1;
	private LinearLayout firstTalkLine = null;
	private CameraDatabase dbHelper = null;;
	/**
	 * Set only when deviceType is 3. Every playback, audio, talk and record call in this class
	 * goes through it.
	 */
	private CamObj batteryCamObj = null;
	private CameraStatusMonitor homeWatcher = null;
	private ScreenObserver screenWatcher = null;
	public static PopupWindow popupWindow = null;
	private TouchedViewGL touchedView = null;
	private ProgressBar loadingBar =null;
	private PopupWindow tipWindow = null;
	private CustomImageButton firstTalkButton = null;
	/**
	 * Index into IpcamClientActivity.camList. A value of -1 means the extra was absent.
	 */
	private int camIndex;
	/**
	 * Most recent bitmap handed over by updateBmpFrame. saveSnapshotAsync writes it to disk when
	 * Back is pressed.
	 */
	private Bitmap lastFrame=null;
	private File sdCardDir=null;


	public static String storageState;
	public static StatFs storageStat;
	public static long blockSize;
	public static long blockCount;
	public static long availableBlocks;
	public static String totalSizeText;
	public static String availableSizeText;
	public static TextView sdcardSizeText;
	public static TextView recordTimeText;
	public static LinearLayout videoLinearLayout;
	/**
	 * Fixed at 4 in onCreate and reused when mainHandler restarts video after a reconnect.
	 */
	public static int  videoType;
	
	/**
	 * Set when a Back action starts, and cleared again if recording blocks the exit or the dialog
	 * is cancelled. While it is set, the reconnect path stops video instead of restarting it.
	 */
	public boolean leaving;
	/**
	 * Drives onTick for the push-to-talk animation. A long press starts it with 500, and releasing
	 * the button stops it.
	 */
	RefreshTimer	speakThread = new RefreshTimer(this);
	private BitmapDrawable topBgDrawable=null;
	private AutoHideTask autoHideTask=null;
	public RelativeLayout topBar=null;
	public LinearLayout bottomBar=null;
	public static boolean talkAudioPlaying;
	// 摄像机设备对象
	public CamObj   sourceCamObj=null;
	public TextView titleText=null;
	
	/**
	 * 获取当前设备的方向
	 * @param context
	 * @return
	 */
	public static boolean isLandscape(Context context) {
		// Any value other than landscape, including an undefined orientation, yields false.
		int orientation = context.getResources().getConfiguration().orientation;
		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE: // 当前方向为横向
			return true;
		case Configuration.ORIENTATION_PORTRAIT: // 当前方向为纵向
			return false;
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// readIntent must come before initViews, because initViews reads batteryCamObj's alias
		// name and would fail if it were still null.
		readIntent();
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android only accepts requestWindowFeature before content is set, so it has to precede
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.basestationplay);
		
		initViews();

		isLandscape(this);
		
		//解析图片
		Bitmap bit_bg = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		topBgDrawable = new BitmapDrawable(bit_bg);
		topBgDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		topBgDrawable.setDither(true);
		topBar.setBackground(topBgDrawable);
		bottomBar.setBackground(topBgDrawable);
		
		
		//设置播放视频的相关参数
		this.touchedView.bindCamera(batteryCamObj);
		// The listener is registered before startVideo, so status and frame callbacks from the new
		// stream reach updateMsg and updateFrameInfo.
		batteryCamObj.regAVListener(this);
		videoType = 4;
		int ret = batteryCamObj.startVideo(videoCodecId, videoType, channel);
		System.out.println("devuser nret="+ret);
		
		if (batteryCamObj.getM_nDeviceType() == 3) {
			// Asks the camera for its battery-camera parameters. updateMsg's 483 branch parses a
			// MSG_BATTERY_CAM_GET_PARAM_RESP and syncs the flip flags and mirror buttons from it.
			batteryCamObj.getBatteryParam((byte)channel);
		}
		
		
		//设置界面的初始状态
		if(deviceType == 3) 
		{
			// topShown and bottomShown start false, so this first toggle shows both bars.
			toggleTopBar();
			toggleBottomBar();
		}
		
		if(deviceType == 3) 
		{
			batteryCamObj.reqStartAudio(audioCodecId,channel);
			batteryCamObj.beginAudioThread();
		}
		 
		 
		// 5秒后自动隐藏工具条
		AutoHideTask autohidetask = new AutoHideTask();
		// After 5 seconds this hides the bars, but only if both are still shown.
		autohidetask.execute();
				
				
		this.touchedView.setiTouchView(this);
		this.touchedView.setiTouchViewGLDoubleClick(this);
			
					 

	 	initStorage();
		
		homeWatcher = new CameraStatusMonitor(this);
		// Home stops video, audio, talk and recording, and records status 4 for this device id in
		// the database before finishing.
		homeWatcher.setListener(new CameraStatusMonitor.CameraStatusListener(){

			@Override
			public void onHomePressed() {
				System.out.println("stopVideo onHomePressed");
				if(batteryCamObj!=null){
					batteryCamObj.stopVideo(channel);
					batteryCamObj.audioPlayStop();
					batteryCamObj.reqStopAudio(channel);
					batteryCamObj.endAudioThread();
					batteryCamObj.reqStopTalk(channel);
					batteryCamObj.endTalkData();
					batteryCamObj.stopRecord();
					dbHelper.updateCameraStatus(deviceId, 4);
				}	
				MoreWindowActivity.openedDetail=false;
				finish();
			}

			@Override
			public void onHomeLongPressed() {
				System.out.println("stopVideo onHomeLongPressed");
			}
			
		});
		homeWatcher.startWatch();
		
		// register screen on/off listeners
		screenWatcher = new ScreenObserver(this);
		// Screen-off performs the same teardown as Home, but leaves the database status unchanged.
		screenWatcher.startObserver(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOff() {
				if(batteryCamObj!=null) {
					batteryCamObj.stopVideo(channel);
					batteryCamObj.audioPlayStop();
					batteryCamObj.reqStopAudio(channel);
					batteryCamObj.endAudioThread();
					batteryCamObj.endTalkData();
					batteryCamObj.reqStopTalk(channel);
					batteryCamObj.stopRecord();
				}	
				MoreWindowActivity.openedDetail=false;
				finish();
			}
			@Override
			public void onScreenOn() {
			}
		});
		// Fires the rotate button's click, which runs onClick's rotation branch against the
		// current configuration and sets the matching icon.
		rotatingButton.performClick();

    }
	public void initStorage()
	{
		// Fills the static storage fields. Sizes are block counts times block size; for example,
		// 1000 available blocks of 4096 bytes gives 4,096,000 bytes, which Formatter renders in a
		// readable unit.
		dbHelper = CameraDatabase.getInstance(this);
		storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)){
			try{
			 sdCardDir = Environment.getExternalStorageDirectory();
			storageStat = new StatFs(sdCardDir.getPath());
			
			blockSize = storageStat.getBlockSize();
			blockCount = storageStat.getBlockCount();
			availableBlocks = storageStat.getAvailableBlocks();   
			totalSizeText = formatSize(blockCount * blockSize);
			availableSizeText = formatSize(availableBlocks * blockSize);   
			}
			catch(IllegalArgumentException e){
			// StatFs can throw on a bad path. In that case storage is treated as removed, and the
			// size texts keep their earlier values.
			storageState = Environment.MEDIA_REMOVED;
			}
		}
		
	}

	public String formatSize(long size){ 
		return Formatter.formatFileSize(this,size);
	}

	public void initViews() {
		
		topBar = (RelativeLayout) findViewById(R.id.batterycamera_relalayout_view_bar_top);;
		bottomBar = (LinearLayout) findViewById(R.id.batterycamera_linearlayout_view_bar_bottom);

		touchedView=(TouchedViewGL) findViewById(R.id.bs_VideoView_GL);
    	sdcardSizeText = (TextView) findViewById(R.id.sdcard_size);
    	recordTimeText = (TextView) findViewById(R.id.textTimevideoing);
    	videoLinearLayout = (LinearLayout)findViewById(R.id.video_lu_linear);
    	horiMirrorButton= (ImageButton)findViewById(R.id.bs_ptz_hori_mirror);
    	vertMirrorButton= (ImageButton)findViewById(R.id.bs_ptz_vert_mirror);
    	ctrlAudioButton=(ImageButton)findViewById(R.id.bs_ptz_ctrlaudio);
    	ctrlTalkButton=(ImageButton)findViewById(R.id.bs_ptz_ctrltalk);
    	takeVideoButton = (ImageButton)findViewById(R.id.bs_ptz_takevideo);
    	rotatingButton=(ImageButton)findViewById(R.id.bs_btn_rotating1);

		topDismissAnim = AnimationUtils.loadAnimation(this,R.anim.ptz_top_anim_dismiss);
		topShowAnim=AnimationUtils.loadAnimation(this,R.anim.ptz_top_anim_show);
		otherSetShowAnim =AnimationUtils.loadAnimation(this,R.anim.ptz_otherset_anim_show);
		otherSetDismissAnim = AnimationUtils.loadAnimation(this,R.anim.ptz_otherset_anim_dismiss);
		dbHelper = CameraDatabase.getInstance(this);
		loadingBar = (ProgressBar)findViewById(R.id.bs_oneprogress);
		reconnectButton = (ImageButton)findViewById(R.id.bs_reconnect_video);
		reconnectButton.setBackgroundColor(Color.TRANSPARENT);
		firstTalkButton = (CustomImageButton)findViewById(R.id.bs_firstTalk);
		firstTalkButton.setText(this.getResources().getText(R.string.press_talk).toString());
		firstTalkButton.setColor(Color.WHITE);					
		firstTalkButton.setTextSize(28);
		firstTalkButton.setBackgroundColor(Color.TRANSPARENT);
		firstTalkLine = (LinearLayout)findViewById(R.id.bs_firstTalkLine);
		titleText = (TextView)findViewById(R.id.bs_camera_title);
		// With no alias set, the title is the one-based channel number followed by the channel
		// label. The int sum runs before concatenation, so channel 0 shows "1" plus the label.
		if(batteryCamObj.getBatteryAliasName()==null ||batteryCamObj.getBatteryAliasName().equals("")){
			titleText.setText(this.channel+1+getResources().getString(R.string.channel));
		}else{
			titleText.setText(batteryCamObj.getBatteryAliasName());
		}

	}
	private void readIntent() {
		Intent intent = getIntent();
		focusTypeText = intent.getStringExtra("turn_nfoucs_type");
		channel = intent.getIntExtra("nfocus", 0);
		camIndex = intent.getIntExtra("camobj_index", -1);
		// The lookup only happens for a non-negative index and a non-empty list. Otherwise
		// sourceCamObj stays null, the codec ids stay 0 and batteryCamObj stays null.
		if (camIndex >= 0 && IpcamClientActivity.camList.size() > 0) {
			sourceCamObj=IpcamClientActivity.camList
					.get(camIndex);
		}
		if(sourceCamObj!=null){
			videoCodecId = sourceCamObj.getm_nCurVideoCodecID();
			audioCodecId = sourceCamObj.getm_nCurAudioCodecID();
			deviceId = sourceCamObj.getDid();
			deviceType=sourceCamObj.m_nDeviceType;
			if (deviceType == 3) {
				// The channel picks which sub-camera of the source device this screen plays.
				batteryCamObj=sourceCamObj.m_batteryCameraObj[channel];
			}
			
		System.out.println("devuser m_nchannel="+channel+",strDID="+deviceId+",n_videoCodeID="+videoCodecId);
		}
	}

	public void showExitDialog(Context cx) {
		ConfirmDialog.show(this, getResources().getString(R.string.exit), getResources().getString(R.string.exit_play_show),
			getResources().getString(R.string.str_cancel), getResources().getString(R.string.str_ok),
			new ChoiceCallback() {

				@Override
				public void onLeftClicked() {
					// Cancel keeps playback running and clears the pending-exit flag set by the
					// Back handlers.
					leaving=false;
					ConfirmDialog.dismiss();
				}

				@Override
				public void onRightClicked() {
					// OK tears playback down before finishing, so no callbacks arrive while the
					// activity is closing.
					stopPlayback();
					finish();
					overridePendingTransition(R.anim.out_to_right,
							R.anim.in_from_left);
					ConfirmDialog.dismiss();
				}

			});

	}
	protected void stopPlayback() {
		// The listener is removed and the view unbound before stopping streams, so no further
		// frames or messages reach this activity during teardown.
		batteryCamObj.unregAVListener(this);
		touchedView.unbindCamera();
		talkOn=false;
		audioOn=false;
		if (batteryCamObj != null) {
			batteryCamObj.stopRecord();
			batteryCamObj.reqStopTalk(channel);
			batteryCamObj.endTalkData();
			batteryCamObj.stopVideo(channel);
			batteryCamObj.audioPlayStop();
			batteryCamObj.reqStopAudio(channel);
			batteryCamObj.endAudioThread();
		}
		// Drops the landscape lock before leaving. onDestroy also calls this method, so after the
		// dialog's OK it runs a second time.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	@Override
	protected void onDestroy() {
		if(homeWatcher!=null) {
			homeWatcher.stopWatch();
			homeWatcher=null;
		}
		if(screenWatcher!=null) {
			screenWatcher.stopObserver();
			screenWatcher=null;
		}
		stopPlayback();
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back grabs a snapshot; while recording it only shows a notice and stays, otherwise the
		// last frame is saved and the exit dialog opens (its OK stops playback).
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leaving=true;
			batteryCamObj.getSnapshot(channel, true);
			talkOn=false;
			audioOn=false;
			if(batteryCamObj.m_isRecording)
			{
				showToast(R.string.ptz_takevideo_show);
				leaving=false;
			}
			else
			{
				saveSnapshotAsync();
				showExitDialog(this);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu toggles both bars together, but only for device type 3.
			if(deviceType == 3) {
	            toggleTopBar();
	            toggleBottomBar();
	         }
			// When both bars have just been shown, a fresh 5-second auto-hide starts. When both
			// are hidden, any pending auto-hide is cancelled so it cannot toggle them back.
			if(topShown && bottomShown)
			{
				autoHideTask=new AutoHideTask();
				autoHideTask.execute();
			}
			if(!topShown&&!bottomShown )
			{
				if(autoHideTask!=null)
				{
					autoHideTask.cancel(true);
				}
			}
		}
		// Back returns true above and is consumed; Menu and other keys still reach the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}

	

	public void startTalk()
	{
		// Shows the hold-to-talk strip and asks the camera to start a talk session. The reply
		// arrives as message 277 and sets talkRespOk.
		firstTalkLine.setVisibility(View.VISIBLE);	
		
		firstTalkButton.setBackgroundResource(R.drawable.water1);
		
		
		ctrlTalkButton.setImageResource(R.drawable.ptz_microphone_on);
		ctrlTalkButton.setBackgroundResource(R.drawable.ptz_takepic_selector);
		talkRespOk=false;
		batteryCamObj.reqStartTalk(channel);
		
		
		firstTalkButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting the finger ends speaking. Returning false leaves the event unconsumed,
				// so the button's long-click detection still runs.
				if((event.getAction()  & MotionEvent.ACTION_MASK)  == MotionEvent.ACTION_UP){
					releaseTalk();
				}
				return false;
			}
		});
		
		firstTalkButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Stopping first keeps a second long press from starting another timer run on top
				// of the first.
				speakThread.stop();
			
				System.out.println("ThreadSpeak m_bTalkRespOk="+talkRespOk);
				if (talkRespOk) {
					speakThread.start(500);
					batteryCamObj.beginTalkData();
				}
				// Local playback is paused while speaking; releaseTalk resumes it if audio is
				// still on.
				if(audioOn)
				{
					batteryCamObj.audioPlayStop();	
				}
	
				return true;
			}
		});
		
	}
	public void stopTalk()
	{
		firstTalkLine.setVisibility(View.GONE);
		ctrlTalkButton.setImageResource(R.drawable.ptz_microphone_off);
		ctrlTalkButton.setBackgroundResource(R.drawable.ptz_takepic_selector);
		// Talk data is ended before the session stop is requested.
		batteryCamObj.endTalkData();
		batteryCamObj.reqStopTalk(channel);
	}
	public void releaseTalk()
	{
		firstTalkButton.setBackgroundResource(R.drawable.water1);
		speakThread.stop();
		batteryCamObj.endTalkData();
		if(audioOn)
		{
			// Marks that playback was resumed after a push-to-talk release.
			talkAudioPlaying=true;
			batteryCamObj.audioPlayStart();	
		}

	}
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bs_btn_rotating1:
			dismissPopups();
			// Flips between portrait and landscape using the current configuration and sets the
			// icon for the next tap. Any other orientation value changes nothing.
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				rotatingButton.setImageResource(R.drawable.rotating2);
				
			}
			else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				rotatingButton.setImageResource(R.drawable.rotating1);
			}
			break;
		case R.id.bs_ptz_takepic:
			// Without storage permission, request code 102 is sent and the tap does nothing
			// further; the user has to tap again after granting.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				PermissionRequester.requestPermissions(this, 102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
				return;
			}
			dismissPopups();
			if(isSdCardMounted()){
		    	// A non-negative return from getSnapshot counts as success.
		    	if(batteryCamObj.getSnapshot(channel,false)>=0){
		    		
		    		showToast(R.string.ptz_takepic_ok);
		    	}
		    	else{
		    		showToast(R.string.ptz_takepic_fail);
		    	}
			}
			else{
				showToast(R.string.check_sd_card);
			}

			break;
		case R.id.bs_login_top_back:
			dismissPopups();
			leaving=true;
			// Mirrors the hardware Back path: exit is blocked while recording. Unlike that path,
			// no local snapshot file is written here.
			if(batteryCamObj.m_isRecording)
			{
				showToast(R.string.ptz_takevideo_show);
				leaving=false;
			}
			else
			{
				batteryCamObj.getSnapshot(channel, true);
				showExitDialog(this);
			}
			
			break;
		case R.id.bs_ptz_hori_mirror:
		{
			// flipType encodes the state after this tap: 0 none, 1 vertical, 2 horizontal, 3 both,
			// matching updateMsg's 483 mapping. For example, with vertFlip true and horiFlip
			// false, this tap sends 3.
			int flipType;
			if(horiFlip)
			{
				horiMirrorButton.setBackgroundColor(0x00FFFFFF);
				if(vertFlip)
				{
					flipType=1;
				}
				else
				{
					flipType=0;
				}
			}
			else
			{
				horiMirrorButton.setBackgroundColor(Color.rgb(0x00, 0x44, 0xaa));
				if(vertFlip)
				{
					flipType=3;
				}
				else
				{
					flipType=2;
				}
			}
			if(batteryCamObj!=null  && batteryCamObj.getM_nDeviceType() ==3)
			{
				batteryCamObj.setBatteryParam(channel,0, flipType,0,0,0,0,0,0,0,0,2,0,0,1);
			}
			// The flag is flipped after sending, so the branches above read the old state.
			horiFlip=!horiFlip;
		}
			break;
		case R.id.bs_ptz_vert_mirror:
		{
			// Uses the same encoding as the horizontal case. For example, with horiFlip true and
			// vertFlip false, this tap sends 3.
			int flipType;
			if(vertFlip)
			{
				vertMirrorButton.setBackgroundColor(0x00FFFFFF);
				if(horiFlip)
				{
					flipType=2;
				}
				else
				{
					flipType=0;
				}
			}
			else
			{
				vertMirrorButton.setBackgroundColor(Color.rgb(0x00, 0x44, 0xaa));
				if(horiFlip)
				{
					flipType=3;
				}
				else
				{
					flipType=1;
				}
			}
			if(batteryCamObj!=null && batteryCamObj.getM_nDeviceType() ==3)
			{
			batteryCamObj.setBatteryParam(channel,0, flipType,0,0,0,0,0,0,0,0,2,0,0,1);
			}
			vertFlip=!vertFlip;
		}
			break;
		case R.id.bs_ptz_ctrlaudio:
		{
			// Audio uses request code 103. The tap is dropped until permission is granted.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				PermissionRequester.requestPermissions(this, 103, new String[]{Manifest.permission.RECORD_AUDIO});
				return;
			}
			if(audioOn)
			{
				audioOn=false;
				if(batteryCamObj!=null)
				{
					batteryCamObj.audioPlayStop();
				}
				ctrlAudioButton.setImageResource(R.drawable.ptz_audio_off);	
				ctrlAudioButton.setBackgroundResource(R.drawable.ptz_takepic_selector);
			}
			else 
			{
				audioOn=true;
				if(batteryCamObj!=null)
				{
					batteryCamObj.audioPlayStart();
				}
				ctrlAudioButton.setImageResource(R.drawable.ptz_audio_on);
				ctrlAudioButton.setBackgroundResource(R.drawable.ptz_takepic_selector);
			}
		}
			break;
		case R.id.bs_ptz_ctrltalk:
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				PermissionRequester.requestPermissions(this, 103, new String[]{Manifest.permission.RECORD_AUDIO});
				return;
			}
			System.out.println("ThreadSpeak m_bTalkRespOk isTalk="+talkOn);
			// talkOn flips before startTalk or stopTalk runs, so both handlers see the new state.
			if(talkOn)
				{talkOn=false;stopTalk();}
			else 
				{talkOn=true;startTalk();}
			
			break;
		case R.id.bs_ptz_takevideo:
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				PermissionRequester.requestPermissions(this, 102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
				return;
			}
			dismissPopups();
			if(isSdCardMounted())
			{
				// The same call either starts or stops recording. m_isRecording on the camera
				// object tracks which state it is in.
				batteryCamObj.bs_startStopRecord(channel);
			}
			else{
				showToast(R.string.check_sd_card);
			}
			break;
		case R.id.bs_reconnect_video:
			// Message 3 makes mainHandler call connectDev and show the loading spinner.
			Message msg=mainHandler.obtainMessage();
			msg.what=3;
			mainHandler.sendMessage(msg);
			break;
		}
	}
	private boolean isSdCardMounted()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else return false;
	}
	/**
	 * Hides both bars five seconds after execute. cancel(true) interrupts the sleep, and a
	 * cancelled AsyncTask skips onPostExecute.
	 */
	class AutoHideTask extends AsyncTask<Object, Object, Object>{

	    @Override
	    protected Object doInBackground(Object... params) {
	    	try {
				Thread.sleep(5*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	      
	        return null;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	    }
	    
	    @Override
	    protected void onPostExecute(Object result) {
	    	// If the user already hid the bars, the toggles are skipped, so the task cannot
	    	// re-show them.
	    	if (topShown && bottomShown)
	    	{
	            toggleTopBar();
	            toggleBottomBar();
	            
	         }
	        super.onPostExecute(result);
	    }
	}
	
	/**
	 * The write runs off the UI thread. lastFrame is read when the thread runs, so it may be a
	 * newer frame than the one shown when Back was pressed.
	 */
	private void saveSnapshotAsync() {
		new Thread() {
			public void run() {
				if (lastFrame != null) {
					saveSnapshot(deviceId, lastFrame);
				}
			}
		}.start();
	}
	
	private  Handler mainHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 0 comes from connect status 4 in updateMsg. It shows loading, ends any active
			// talk and stops recording.
			case 0:
			{	
				{
					loadingBar.setVisibility(View.VISIBLE);
					reconnectButton.setVisibility(View.GONE);
					if(talkOn==true)
					{
						talkOn=false;
						stopTalk();
						
						ctrlTalkButton.setImageResource(R.drawable.ptz_microphone_off);
						ctrlTalkButton.setBackgroundResource(R.drawable.ptz_takepic_selector);
					}
					batteryCamObj.bs_stopRecord();
				}
			}
				
				break;
			// Code 1 comes from connect status 7. It swaps the spinner for the reconnect button.
			case 1:
			{
				loadingBar.setVisibility(View.GONE);
				reconnectButton.setVisibility(View.VISIBLE);	
				reconnectButton.setBackgroundColor(Color.TRANSPARENT);
			} 
				break;
			// Code 2 comes from connect status 0x0B. When not leaving, it restarts video, restarts
			// audio by stopping it first, and re-reads camera parameters.
			case 2:
			{
				loadingBar.setVisibility(View.GONE);	
				reconnectButton.setVisibility(View.GONE);	
				if (leaving)
				{
					batteryCamObj.stopVideo(channel);
				}
				else
				{
					batteryCamObj.startVideo(videoCodecId, videoType, channel);
					batteryCamObj.reqStopAudio(channel);
					batteryCamObj.endAudioThread();
					batteryCamObj.reqStartAudio(audioCodecId, channel);
			
					batteryCamObj.beginAudioThread();		
					batteryCamObj.getCameraParam();
				}
				break;
			}
			// Code 3 comes from the reconnect button. It starts a new connection, then shows
			// loading until a status or frame callback changes the views.
			case 3:
				batteryCamObj.connectDev();
			{
				loadingBar.setVisibility(View.VISIBLE);	
				reconnectButton.setVisibility(View.GONE);	
			} 
				break;
			// Pair info comes from updateMsg's 481 branch. An offline entry for this channel gets
			// the same treatment as code 0.
			case 481:
				CAM_PAIR_INFO []  cam_pair_infos=(CAM_PAIR_INFO[])msg.obj;
				if (cam_pair_infos[channel].getCamOnline()==0) 
				{
					loadingBar.setVisibility(View.VISIBLE);
					reconnectButton.setVisibility(View.GONE);

				if(talkOn==true)
				{
					talkOn=false;
					stopTalk();
					
					ctrlTalkButton.setImageResource(R.drawable.ptz_microphone_off);
					ctrlTalkButton.setBackgroundResource(R.drawable.ptz_takepic_selector);
				}
				batteryCamObj.bs_stopRecord();
				}
			default:break;
			}
	};
	};
	/**
	 * Shows the outcome of a talk request that updateMsg decoded from message 277: 0 means
	 * success, 1 means another party is talking.
	 */
	private  Handler talkHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
			{	
				showToast(R.string.talk_success);
			}
				
				break;
			case 1:
			{
				showToast(R.string.talk_used);
			} 
				break;
			default:break;
			}
		}
		};
		/**
		 * Each popup is dismissed only if it is showing, then nulled so a later call skips it.
		 * popupWindow is static and shared across instances.
		 */
		private void dismissPopups() {
			if(this != null && !this.isFinishing())
			{
				if (moreWindow != null && moreWindow.isShowing()) {
					moreWindow.dismiss();
					moreWindow = null;
				}
			}
			
			if (this != null && !this.isFinishing())
			{
				if(popupWindow != null && popupWindow.isShowing())
				{
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
			
			if(this != null && !this.isFinishing())
			{
				if(tipWindow != null && tipWindow.isShowing())
				{
					tipWindow.dismiss();
					tipWindow = null;
				}		
			}
		}

	@Override
	public void updateFrameInfo(Object camobj, int width, int height) {
		System.out.println("updateMsg updateFrameInfo width="+width+",height="+height);
		// A frame size report means video is flowing. Code 4 tells frameHandler to hide the
		// spinner and reconnect button.
		Message msg=new Message();
		msg.what=4;
		msg.arg1=width;
		msg.arg2=height;
		frameHandler.sendMessage(msg);

	}
	private  Handler frameHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			case 4:
			{
				// 收到视频帧后隐藏加载进度和重连按钮
				if (loadingBar != null) {
					loadingBar.setVisibility(View.GONE);
				}
				if (reconnectButton != null) {
					reconnectButton.setVisibility(View.GONE);
				}
			}
			break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void updateFrameTimestamp(Object camobj, long milliseconds, long timestamp, int ridx) {
	}
	@Override
	public void updateBmpFrame(Object camobj, byte[] bmpBuffer, Bitmap bmp) {
	    // Only the reference is kept; no copy is made here.
	    lastFrame=bmp;
	}
	@Override
	public void updateMsg(Object camobj, int Msg, byte[] obj, int len, int arg) {		 
		// 483: the flip value 0–3 sets both flags and colours the mirror buttons on the UI thread,
		// using the same encoding onClick sends. Other values change nothing.
		if(Msg==483){
			MSG_BATTERY_CAM_GET_PARAM_RESP resp=new MSG_BATTERY_CAM_GET_PARAM_RESP(obj);
			resp.getByt_Cam_Video_nFlip();
			resp.getByt_nChannelCam();
			switch (resp.getByt_Cam_Video_nFlip()) {
			case 0:
				vertFlip = false;
				horiFlip = false;
				this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						vertMirrorButton.setBackgroundColor(0x00FFFFFF);
						horiMirrorButton.setBackgroundColor(0x00FFFFFF);
					}
				});
				break;
			case 1:
				vertFlip = true;
				horiFlip = false;
				this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						horiMirrorButton.setBackgroundColor(0x00FFFFFF);
						vertMirrorButton.setBackgroundColor(Color.rgb(0x00, 0x44, 0xaa));
					}
				});
				
				break;
				
			case 2:
				vertFlip = false;
				horiFlip = true;
				this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						horiMirrorButton.setBackgroundColor(Color.rgb(0x00, 0x44, 0xaa));
						vertMirrorButton.setBackgroundColor(0x00FFFFFF);
					}
				});
				
				break;
			case 3:
				vertFlip = true;
				horiFlip = true;
				this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						horiMirrorButton.setBackgroundColor(Color.rgb(0x00, 0x44, 0xaa));
						vertMirrorButton.setBackgroundColor(Color.rgb(0x00, 0x44, 0xaa));
					}
				});
				break;
			
			}
		
		}
		else if(Msg==256)
			{
			MSG_CONNECT_STATUS status = new MSG_CONNECT_STATUS(obj);
			if (status.getConnectStatus() == 0x0B) {
				if(batteryCamObj!=null)
				{
					Message msg=mainHandler.obtainMessage();
					msg.what=2;
					mainHandler.sendMessage(msg);
				}
				}
			else if(status.getConnectStatus()==4)
			 	{
				Message msg=mainHandler.obtainMessage();
				msg.what=0;
				mainHandler.sendMessage(msg);
			 	}
			else if(status.getConnectStatus()==7)
			{
				Message msg=mainHandler.obtainMessage();
				msg.what=1;
				mainHandler.sendMessage(msg);
			}
		}else if(Msg==277){
			if (obj!=null) {
				if(obj[0] == 0){
					talkRespOk=true;
					 System.out.println("TouchedViewActivity::onMsg] ThreadSpeak talk success...");
					 Message msg=talkHandler.obtainMessage();
					msg.what=0;
					talkHandler.sendMessage(msg);
				}else if(obj[0] == 1){
					 System.out.println("TouchedViewActivity::onMsg] Other is talking...");
					 Message msg=talkHandler.obtainMessage();
						msg.what=1;
						talkHandler.sendMessage(msg);	
				}
			 } else {
				 System.out.println("TouchedViewActivity::onMsg] Talk failed");
			 }
		}else if(Msg==481){
			byte[] pktDataAsByteArray=obj;
			MSG_BATTERY_CAM_PAIR_INFO_REPORT resp = new MSG_BATTERY_CAM_PAIR_INFO_REPORT(pktDataAsByteArray);
			CAM_PAIR_INFO  [] cam_pair_infos=resp.getStCameraPairInfo();
			System.out.println("batteryTouchedView cam_pair_infos m_nchannel="+channel+",status="+cam_pair_infos[channel].getCamOnline());
			Message msg=new Message();
			msg.what=Msg;
			msg.obj=cam_pair_infos;
			mainHandler.sendMessage(msg);
			
		}
	}
	@Override
	public void onTick() {
		 // Cycles water2 through water6: animFrame 0 shows water2, 4 shows water6, and 5 starts
		 // over at water2. releaseTalk resets the image to water1.
		 if (animFrame%5 == 0) {
   	 		firstTalkButton.setBackgroundResource(R.drawable.water2);
    	 } 
   	 	if (animFrame%5 == 1) {
   	 		firstTalkButton.setBackgroundResource(R.drawable.water3);
    	 } 
   	 	if (animFrame%5 == 2) {
	 		firstTalkButton.setBackgroundResource(R.drawable.water4);
    	 } 
	
   	 if (animFrame%5 == 3) {
	 		firstTalkButton.setBackgroundResource(R.drawable.water5);
   	 } 
 	
   	 if (animFrame%5 == 4) {
   	 		firstTalkButton.setBackgroundResource(R.drawable.water6);
   	 } 
   	 animFrame++;

		
	}
	@Override
	public void onSingleTap() {
		// A single tap on the video toggles both bars, for device type 3 only.
		toggleControls();
		
	}
	@Override
	public void onDoubleClick(TouchedViewGL glview) {
	}
	public void toggleControls() {
		    if(deviceType == 3) 
             {
                toggleTopBar();
                toggleBottomBar();
             }
             	
	}

	private void toggleTopBar() {
		// Hiding the top bar also closes any open popups.
		if (topShown) {
			topShown = false;
			topBar.setVisibility(View.GONE);
			topBar.startAnimation(topDismissAnim);			
			dismissPopups();
	    } else {			
			topShown = true;
			topBar.setVisibility(View.VISIBLE);
			topBar.startAnimation(topShowAnim);
		}

	}

	private void toggleBottomBar(){
		// Hiding the bottom bar also closes any open popups.
		if(bottomShown){
			bottomShown = false;
			bottomBar.startAnimation(otherSetDismissAnim);
			bottomBar.setVisibility(View.GONE);
			dismissPopups();
		}
		else {
			bottomShown = true;
			bottomBar.startAnimation(otherSetShowAnim);
	    	bottomBar.setVisibility(View.VISIBLE);
		}
	
	}
	private void saveSnapshot(String tmalt, Bitmap bmp) {
		// Snapshots go to IPcamer/picid/<device id>.jpg, so each new snapshot replaces the
		// previous one for that device.
		File myPath = new File(Environment.getExternalStorageDirectory(),
				"IPcamer/picid");
		if (!myPath.exists()) {
			myPath.mkdirs();
		}
		
		try {

			File pic = new File(myPath, tmalt + ".jpg");
			FileOutputStream fos = new FileOutputStream(pic);
			// JPEG at quality 80. The database path is only written when compress reports success.
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
				fos.flush();

				
				Cursor cr = dbHelper.findByDid(tmalt);
				// The thumbnail path is saved only when findByDid returns no rows, so an existing
				// row keeps its stored path.
				if (cr.getCount() <= 0) {
					String mdbPath = pic.getAbsolutePath();					
					dbHelper.saveThumbnailPath(tmalt, mdbPath);
				
				}
				if (cr != null) 
					cr.close();
								}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 102) {
			// Still denied with no rationale to show means the system will not prompt again, so
			// the dialog sends the user to this app's settings page and re-requests permission.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					&& !ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.must_open_permission));
				builder.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri packageURI = Uri.parse("package:" + getPackageName());
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
						startActivity(intent);
						PermissionRequester.requestPermissions(BatteryTouchedViewActivity.this, 102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
					}
				});
				builder.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();
			}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else if (requestCode == 103) {
			// Same handling as request code 102, for the microphone permission used by the audio
			// and talk buttons.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
					&& !ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.RECORD_AUDIO)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.must_open_permission));
				builder.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri packageURI = Uri.parse("package:" + getPackageName());
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
						startActivity(intent);
						PermissionRequester.requestPermissions(BatteryTouchedViewActivity.this, 103, new String[]{Manifest.permission.RECORD_AUDIO});
					}
				});
				builder.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();
			}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
