/*
 * Plays the live stream of one camera, or of one NVR channel, full screen and hosts the control
 * bars and popups around it. readIntentExtras picks the CamObj from IpcamClientActivity.camList
 * using the index passed in the Intent. onCreate then binds that object to the MJPEG view or the
 * GL view, starts video and audio and asks for camera parameters. Replies come back through the
 * IAVListener callbacks (updateMsg, updateFrameInfo, updateBmpFrame), which pass view work to
 * controlHandler, talkHandler, frameHandler or runOnUiThread. Clicks in onClick send PTZ, mirror,
 * image, resolution and LED commands. topBarVisible and bottomBarVisible are shared by the toggle
 * methods, HideControlsTask and the key handler. Playback ends in stopPlayback or in the
 * disconnect and screen-off listeners, which stop the streams before finish().
 */
package com.example.samplesep2p_appsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.p2p.MSG_CONNECT_STATUS;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;

import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pipcam.database.CameraStatusMonitor;
import obvarex.p2pipcam.database.ScreenObserver;
import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.MoreWindowActivity;
import obvarex.p2pwificam.client.RefreshTimer;
import mymcl1.p2pwificam.client.R;
import app.runtime.permission.helper.PermissionRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is itself the listener registered on the camera object (stream events), on both
 * render views (taps) and on talkTimer (animation ticks), so all of these call back into this one
 * instance.
 */
public class TouchedViewActivity extends BaseActivity implements IAVListener, TouchedView.SingleTapListener, TouchedView.DoubleClickListener, 
TouchedViewGL.TouchListener, TouchedViewGL.DoubleClickListener, RefreshTimer.TickListener
{
	private final int modeCamera = 1;// 单台播放
	private final int modeNvr = 2;// nvr播放
	
	public  View anchorView = null;
	private LinearLayout bottomBar = null;// 底部bar
	public RelativeLayout osdLayout = null;// OSD
	private LinearLayout bottomContent = null;
	private RelativeLayout topBar = null;// 顶部bar
	private Animation otherSetDismissAnim = null;// 底部栏消失动画
	private Animation topShowAnim = null;// 顶部控制按钮出现动画
	private Animation topDismissAnim = null;// 顶部控制按钮消失动画
	private Animation otherSetShowAnim = null;// 底部栏出现动画
	private ImageButton horiMirrorButton = null;// 水平镜像
	private ImageButton vertMirrorButton = null;// 垂直镜像
	private ImageButton horiTourButton = null;// 水平巡航
	private ImageButton vertTourButton = null;// 垂直巡航
	public ImageButton playModeButton = null;// 播放模式
	private ImageButton resolutionButton = null;// 分辨率
	public ImageButton takePicButton = null;// 拍照
	public static ImageButton takeVideoButton = null;// 录像
	public ImageButton brightnessButton = null;// 亮度
	public ImageButton contrastButton = null;// 对比度
	public ImageButton defaultSetButton = null;// 默认设置
	public ImageButton rotateButton = null;// 横竖屏切换
	public ImageButton audioButton = null;// 监听按钮
	public ImageButton talkButton = null;// 对讲按钮
	public ImageButton backButton = null;// 退出播放按钮
	private String cameraName = null;
	private String cameraDid = null;
	private String cameraUser = null;
	private String cameraPassword = null;
	/**
	 * True while audio monitoring is on. A long talk press reads it to pause playback, and
	 * endTalkPress reads it to resume playback.
	 */
	private boolean audioOn = false;// 监听标志
	/**
	 * True between starting and stopping talk from the talk button. controlHandler case 0 also
	 * clears it and calls stopTalk.
	 */
	private boolean talkOn = false;// 对讲标志
	/**
	 * Starts true and gates back-key handling, the menu key and HideControlsTask before they act
	 * on the bars or exit.
	 */
	private boolean isActive = true;// 当前播放活动的状态
	/**
	 * Both visibility flags start false, so the first toggle in onCreate shows the bars. Each
	 * toggle method flips a flag and the view's visibility together, and HideControlsTask and the
	 * menu key read the flags to decide what to do.
	 */
	private boolean bottomBarVisible = false;// 底部菜单栏的显示状态
	private boolean topBarVisible = false;// 顶部菜单栏的显示状态
	private boolean horiTourOn = false;// 水平巡航标志
	private boolean vertTourOn = false;// 垂直巡航标志
	/**
	 * The two mirror flags together form the camera's flip value, with vertical as 1 and
	 * horizontal as 2. For example, both true gives 3. updateMsg fills them from the camera, and
	 * the mirror buttons flip them after sending.
	 */
	private boolean mirrorVertical;// 垂直镜像标志
	private boolean mirrorHorizontal;// 水平镜像标志
	public boolean isRecordingPaused = false;
	/**
	 * Set by the back key and the back button. While it is true, a reconnect result in
	 * controlHandler case 2 stops video instead of restarting it.
	 */
	public boolean isExiting = false;
	public boolean isPlaying = false;
	/**
	 * Holds only the task started by the menu key, so that a later menu press can cancel it. The
	 * task started in onCreate is not kept.
	 */
	public HideControlsTask hideTask = null;
	private PopupWindow brightnessPopup = null;
	/**最近一帧解码的图片*/
	private Bitmap snapshotBitmap = null;

	/**
	 * Built once in initPopupWindows and reused. dismissPopups does not touch it, so it closes
	 * only through a preset click or an outside touch.
	 */
	private PopupWindow presetPopup = null;
	private TouchedViewGL glView = null;
	private TouchedView mjpegView = null;
	/**
	 * Singleton obtained in findViews. It stores the resolution on exit and the thumbnail path
	 * after a snapshot.
	 */
	private CameraDatabase dbHelper = null;
	private View popupLayoutView = null;
	private ViewPager viewPager = null;// viewpager对象
	private List<View> pageViews = null;// 每一页的视图对象列表
	private ImageView cursorImage = null;// cursor
	private TextView tab1Text = null;
	private TextView tab2Text = null;
	/**
	 * The cursor width and margin are set in initCursor and read by PageChangeListener to compute
	 * how far the tab cursor slides.
	 */
	private int cursorWidth;// 滑块的宽度
	private int cursorOffset = 0;// 滑块位移的偏移量
	/**
	 * Index of the preset page on show. Preset clicks use it to choose between command 65 (page 0)
	 * and 64 (page 1).
	 */
	private int currentPage = 0;// 当前显示的页面
	private TextView cameraNameText = null;
	/**
	 * Two sets of sixteen buttons, one per preset page. Both pages come from the same layout, so
	 * each pair shares an id such as pre1.
	 */
	public Button presetButton1, presetButton2, presetButton3, presetButton4,
			presetButton5, presetButton6, presetButton7, presetButton8,
			presetButton9, presetButton10, presetButton11, presetButton12,
			presetButton13, presetButton14, presetButton15, presetButton16,
			presetButton1Page2, presetButton2Page2, presetButton3Page2, presetButton4Page2, 
			presetButton5Page2, presetButton6Page2, presetButton7Page2, presetButton8Page2, presetButton9Page2, presetButton10Page2, presetButton11Page2, presetButton12Page2,
			presetButton13Page2, presetButton14Page2, presetButton15Page2, presetButton16Page2;

	/**播放时的分辨率*/
	public static int resolutionForPlay;
	
	/**lu的线性布局*/
	public static LinearLayout videoLuLinear;
	
	/**
	 * Static and nulled by dismissPopups. showResolutionPopup builds a new one only when none is
	 * showing.
	 */
	public static PopupWindow resolutionPopup;
	/**
	 * Brightness and contrast as last reported by the camera or set by the slider. They give the
	 * slider its starting position in the 0..255 range.
	 */
	private int brightnessValue = 0;// 画面亮度
	private int contrastValue = 0;// 画面对比度
	/** video buffer **/
	public static LinkedList<byte[]> frameBuffers;
	/** size of every video frame **/
	public static LinkedList<Integer> frameSizes;
	/**
	 * Resolution code in use. It comes from the camera at start, from the resolution buttons and
	 * from parameter replies, and is saved to the database on exit. The codes used here are 1, 2,
	 * 4, 6 and 7, and a stored 255 is replaced by 2.
	 */
	private int videoResolution = 0;
	/**sdcard是否存在，可读可写*/
	public static String externalStorageState;
	/**sdcard空间统计*/
	public static StatFs storageStat;
	/**数据块大小*/
	public static long blockSize;
	/**获取所有数据块数*/
	public static long blockCount;
	/**空闲的数据块*/
	public static long availableBlocks;
	/**
	 * The storage root, set only when checkSdCard finds the state "mounted".
	 */
	public File sdcardDir = null;
	public boolean isPaused = false;
	private boolean started = false;
	/** sdcard的总空间大小 */
	public static String totalSizeText;
	/** sdcard的剩余空间 */
	public static String freeSizeText;
	/**显示sdcard的剩余空间*/
	public static TextView sdcardSizeText;
	/**动态显示记录时间*/
	public static TextView timeVideoingText;
	private TextView timeStampText = null;// 时间戳

	/**
	 * Read from the Intent extra turn_nfoucs_type. The value camera_more_window changes what the
	 * disconnect and screen-off listeners stop and which orientation stopPlayback leaves.
	 */
	public String launchType = "";

	public ProgressBar progressBar = null;
	public ImageButton listButton = null;
	private PopupWindow ledPopup = null;
	public ListView popupListView = null;
	private View popupListLayout = null;
	public View ledLayoutView = null;
	public TextView ledStatusText = null;
	public  List<String> presetNames = null;// 保存预置点名字的数组
	/**
	 * Index into IpcamClientActivity.camList. The default -1 means nothing is copied in
	 * readIntentExtras and camObj stays null.
	 */
	private int cameraIndex = -1;// 摄像头在列表中的下标
	/**
	 * Source of the stream and target of every command. For an NVR it is the channel object at
	 * channelIndex, otherwise the device itself.
	 */
	private CamObj camObj = null;
	private CameraStatusMonitor monitor = null;
	/**
	 * Holds the ScreenObserver whose screen-off callback stops streaming and finishes the
	 * activity.
	 */
	private ScreenObserver permissionHelper = null;
	
	private ImageButton reconnectButton = null;
	
	/**
	 * Taken from the camera in readIntentExtras and forced to 2 for third-party launches before
	 * startVideo. controlHandler case 2 reuses it on reconnect.
	 */
	public int videoCodecId = 0;
	public int channelIndex = -1;
	/**
	 * Equals the Intent extra p2papp_third_app. A value of 1 keeps controls enabled for users
	 * without PTZ rights, skips the exit dialog, broadcasts camera_option 255 on exit and reopens
	 * audio with codec 259 when monitoring starts.
	 */
	public int thirdAppMode = 0;
    public int audioCodecId = 0;
    /**
     * Seven bytes copied from the camera. showResolutionPopup reads indexes 0 to 2 for X1 and X2
     * series to choose a resolution layout.
     */
    public byte[] videoCharmeter = new byte[7];
    public  String adminName = null;
    public int productSeriesInt = 0;
    public String productSeriesStr = null;
    /**
     * Copied from m_nDeviceType. The value 1 selects the NVR channel object and the NVR bar
     * toggles, which hide unsupported buttons.
     */
    public int deviceType = 0;
    /**按住对讲的动画按钮*/
    public CustomImageButton firstTalkButton = null;
	public LinearLayout firstTalkLine=null;
	
    /**
     * Calls onTick every 500 ms while a talk press is held, which animates firstTalkButton.
     */
    RefreshTimer talkTimer = new RefreshTimer(this);
    /**
     * Cleared by startTalk and set when message 277 reports data[0] == 0. A long press starts
     * sending talk data only when it is set.
     */
    private boolean talkReady = false;
	private BitmapDrawable talkDrawable = null;
	public SharedPreferences prefs = null;
	public int talkCount = 0;
	/**
	 * Counter for onTick. Its value mod 5 picks one of five drawables, so the sequence loops
	 * without a bound.
	 */
	public int animFrame = 0;
	public ImageButton ledOpenButton;
	public ImageButton ledCloseButton = null;

	// 单击时显示或隐藏控制栏
	View.OnClickListener barsClickListener = new View.OnClickListener() {
		// Same logic as updateControlBars. Both bars toggle together, and for a user without PTZ
		// rights the bars are greyed again and controls disabled on every click.
		@Override
		public void onClick(View view)
		{
			if (camObj.isOperatePTZ()) {
				if (deviceType == 1) // NVR 0:camera, 1:NVR
				{
					toggleNvrTopBar();
					toggleNvrBottomBar();
				} else {
					toggleTopBar();
					toggleBottomBar();
				}
			} else {
				if (deviceType == 1) // NVR 0:camera, 1:NVR
				{
					toggleNvrTopBar();
					toggleNvrBottomBar();
				} else {
					toggleTopBar();
					toggleBottomBar();
				}
				topBar.setBackgroundColor(Color.GRAY);
				bottomBar.setBackgroundColor(Color.GRAY);
				backButton.setBackground(getResources().getDrawable(R.drawable.visitor_click_selector));
				rotateButton.setBackground(getResources().getDrawable(R.drawable.visitor_click_selector));
				if (thirdAppMode == 0) {
					setControlsEnabled(false);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come first: it fills camObj, cameraName, deviceType and the codec ids, which
		// findViews and the rest of onCreate read.
		readIntentExtras();

		// Keeps the screen on and hides the status bar for the whole playback session.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must be called before setContentView, because the platform rejects window features
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.play);
		findViews();
		boolean isLandscape = isLandscape(this);
		// MJPEG cameras draw in TouchedView and the others in the GL view. Only one view is
		// visible and bound to camObj, and stopPlayback and onDestroy release the same one by the
		// same test.
		if(camObj != null && camObj.isMJpegVideo()){
			mjpegView.setVisibility(View.VISIBLE);
			glView.setVisibility(View.GONE);
			mjpegView.attachCamera(camObj);
		}else{
			mjpegView.setVisibility(View.GONE);
			glView.setVisibility(View.VISIBLE);
			glView.bindCamera(camObj);
		}
		// From here on, updateMsg, updateFrameInfo and updateBmpFrame receive events from this
		// camera until unregAVListener runs.
		camObj.regAVListener(this);

		videoResolution = camObj.getnVideoReso();
		System.out.println("playvideo test startvideo before n_eVideoReso=" + videoResolution);

		// A stored value of 255 falls back to 2 before the mode choice below.
		if (videoResolution == 255) {
			videoResolution = 2;
			System.out.println("playvideo test startvideo unknown n_eVideoReso=" + videoResolution);
		}
		// In third-party mode the codec is forced to 2 and the camera's code is used as is, even
		// 0. In normal mode 0 becomes 2. Example: a stored 0 plays at 0 in third-party mode and at
		// 2 in normal mode, and a stored 255 plays at 2 in both.
		if (thirdAppMode == 1) {
			videoCodecId = 2;
			resolutionForPlay = videoResolution;
			System.out.println("playvideo test startvideo thirdapp n_eVideoReso=" + resolutionForPlay);
			showConnectStatus(camObj.getStatus());
		} else {
			if (  videoResolution==0  )
			{
				resolutionForPlay = 2;
			}
			else
			{
				resolutionForPlay = videoResolution;		
			}
		
			System.out.println("playvideo test startvideo normal n_eVideoReso=" + resolutionForPlay);
		}
		// Uses resolutionForPlay, while videoResolution keeps the unadjusted value until a
		// parameter reply (message 289) overwrites it.
		camObj.startVideo(videoCodecId, resolutionForPlay, channelIndex);

		// The preset popup is built here so that the preset buttons and the tab cursor exist
		// before any click reaches onClick.
		initPopupWindows();
		// The reply arrives in updateMsg as message 289, which fills brightness, contrast,
		// resolution and the mirror flags.
		camObj.getCameraParam();

		// A viewer without PTZ rights in normal mode gets grey bars, disabled controls and a
		// toast. In third-party mode the controls stay enabled.
		if (!camObj.isOperatePTZ() && thirdAppMode == 0) {
			topBar.setBackgroundColor(Color.GRAY);
			bottomBar.setBackgroundColor(Color.GRAY);
			backButton.setBackground(getResources().getDrawable(R.drawable.visitor_click_selector));
			rotateButton.setBackground(getResources().getDrawable(R.drawable.visitor_click_selector));
			setControlsEnabled(false);
			String info = getResources().getString(R.string.visitor_video);
			showToast(info);
		}

		// Both branches show the bars and open audio with the camera's audio codec. A
		// HideControlsTask then hides the bars after five seconds if both are still visible.
		if (deviceType == 1) // NVR 0:camera, 1:NVR
		{
			toggleNvrTopBar();
			toggleNvrBottomBar();
			camObj.reqStartAudio(audioCodecId, channelIndex);
			camObj.beginAudioThread();
		} else {

			toggleTopBar();
			toggleBottomBar();
			camObj.reqStartAudio(audioCodecId, channelIndex);
			camObj.beginAudioThread();
		}
		(new HideControlsTask()).execute();

		// Registers this activity for single taps and double clicks on whichever render view was
		// made visible above.
		if(camObj != null && camObj.isMJpegVideo()){
			mjpegView.setiTouchView(this);
			mjpegView.setiTouchViewDoubleClick(this);
		}else{
			glView.setiTouchView(this);
			glView.setiTouchViewGLDoubleClick(this);
		}
		
		// Fills the static storage totals used for the storage display.
		checkSdCard();
		
		// When every camera disconnects, the streams stop, the resolution is saved and the
		// activity finishes. When opened from the camera_more_window screen without the detail
		// flag set, video is left running and only audio, talk and recording stop.
		monitor = new CameraStatusMonitor(this);
		monitor.setListener(new CameraStatusMonitor.CameraStatusListener() {
			
			@Override
			public void onAllDisconnected() {
				if (launchType.equals("camera_more_window") && !MoreWindowActivity.openedDetail) {
					if (camObj != null) {
						camObj.audioPlayStop();
						camObj.reqStopAudio(channelIndex);
						camObj.endAudioThread();
						camObj.reqStopTalk();
						camObj.endTalkData();
						camObj.stopRecord();
						dbHelper.saveResolution(cameraDid, videoResolution);
						camObj.setnVideoReso(videoResolution);
					}
				} else {
					if (camObj != null) {

						camObj.stopVideo(channelIndex);
						camObj.audioPlayStop();
						camObj.reqStopAudio(channelIndex);
						camObj.endAudioThread();
						camObj.reqStopTalk();
						camObj.endTalkData();
						camObj.stopRecord();
						dbHelper.saveResolution(cameraDid, videoResolution);

						camObj.setnVideoReso(videoResolution);
					}
				}
				MoreWindowActivity.openedDetail = false;
				
				finish();
			}
			
			@Override
			public void onAllConnected() {
			}
		});
		monitor.startWatch();
		
		// Screen-off follows the same pattern as the disconnect listener, but the resolution is
		// not saved.
		permissionHelper = new ScreenObserver(this);
		permissionHelper.startObserver(new ScreenObserver.ScreenStateListener() {
			
			@Override
			public void onScreenOff() {
				if (launchType.equals("camera_more_window") && !MoreWindowActivity.openedDetail) {
					if (camObj != null) {
						camObj.audioPlayStop();
						camObj.reqStopAudio(channelIndex);
						camObj.endAudioThread();
						camObj.endTalkData();
						camObj.reqStopTalk();
						camObj.stopRecord();
					}
				} else {
					if (camObj != null) {

						camObj.stopVideo(channelIndex);
						camObj.audioPlayStop();
						camObj.reqStopAudio(channelIndex);
						camObj.endAudioThread();
						camObj.endTalkData();
						camObj.reqStopTalk();
						camObj.stopRecord();
					}
				}
				MoreWindowActivity.openedDetail = false;
				finish();
			}
			
			@Override
			public void onScreenOn() {
			}
		});
		// 一开始设置为横屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public static boolean isLandscape(Context context)
	{
		// Only ORIENTATION_LANDSCAPE yields true. Portrait, square and undefined all give false.
		final int orientation = context.getResources().getConfiguration().orientation;
		switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				return true;
			case Configuration.ORIENTATION_PORTRAIT:
				return false;
			default:
				return false;
		}
	}
	
	/**
	 * Taps from the MJPEG view arrive here and taps from the GL view arrive in onSingleTap2. Both
	 * lead to the same bar toggling.
	 */
	@Override
	public void onSingleTap()
	{
		updateControlBars();
	}

	@Override
	public void onSingleTap2()
	{
		updateControlBars();
	}
	
	/**
	 * Toggles both bars together, so they stay in step only because they start in step. NVRs use
	 * the variants that also hide unsupported buttons. For users without PTZ rights the greying is
	 * applied again on each tap, and outside third-party mode the controls are disabled again.
	 */
	public void updateControlBars(){
		if (camObj.isOperatePTZ()) {

			if (deviceType == 1) // NVR 0:camera, 1:NVR
			{
				toggleNvrTopBar();
				toggleNvrBottomBar();
			} else {
				toggleTopBar();
				toggleBottomBar();
			}
		} else {
			if (deviceType == 1) // NVR 0:camera, 1:NVR
			{
				toggleNvrTopBar();
				toggleNvrBottomBar();
			} else {
				toggleTopBar();
				toggleBottomBar();
			}
			topBar.setBackgroundColor(Color.GRAY);
			bottomBar.setBackgroundColor(Color.GRAY);
			backButton.setBackground(getResources().getDrawable(R.drawable.visitor_click_selector));
			rotateButton.setBackground(getResources().getDrawable(R.drawable.visitor_click_selector));
			if (thirdAppMode == 0) {
				setControlsEnabled(false);
			}
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * Centers the cursor under the first of two tabs that each span half the screen. The offset is
	 * (width/2 - cursorWidth)/2. Example: a 1080 px screen and a 120 px cursor give (540 - 120)/2
	 * = 210 px.
	 */
	@SuppressWarnings("deprecation")
	private void initCursor()
	{
		cursorImage = (ImageView) popupLayoutView.findViewById(R.id.cursor);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.a);
		cursorWidth = bmp.getWidth();
		// Reads CamObj.m_nScreenWidth, so that value must already be set when initPopupWindows
		// runs.
		cursorOffset = ((CamObj.m_nScreenWidth / 2) - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursorImage.setImageMatrix(matrix);
	}

	/**
	 * Tapping a tab label only changes the pager page. The cursor slide, label colors and
	 * currentPage are updated in PageChangeListener.
	 */
	private void initTabs()
	{
		tab1Text = (TextView) popupLayoutView.findViewById(R.id.text1);
		tab2Text = (TextView) popupLayoutView.findViewById(R.id.text2);

		tab1Text.setOnClickListener(new TabClickListener(0));
		tab2Text.setOnClickListener(new TabClickListener(1));
	}

	/**
	 * Both pages are inflated from the same popup layout, so each has buttons pre1 to pre16. The L
	 * series shows table rows 3 and 4 on both pages, and every other series hides them.
	 */
	private void initViewPager()
	{
		viewPager = (ViewPager) popupLayoutView.findViewById(R.id.vPager);
		pageViews = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// Because the ids repeat across pages, onClick cannot tell the pages apart by id and
		// relies on currentPage instead.
		View tab1 = inflater.inflate(R.layout.popup, null);
		View tab2 = inflater.inflate(R.layout.popup, null);
		TableRow tr01 = (TableRow) tab1.findViewById(R.id.tableRow3);
		TableRow tr02 = (TableRow) tab1.findViewById(R.id.tableRow4);
		TableRow tr03 = (TableRow) tab2.findViewById(R.id.tableRow3);
		TableRow tr04 = (TableRow) tab2.findViewById(R.id.tableRow4);
		// 如果是L系列 就显示16个
		if (productSeriesStr.equals("L")) {
			tr01.setVisibility(View.VISIBLE);
			tr03.setVisibility(View.VISIBLE);
			tr02.setVisibility(View.VISIBLE);
			tr04.setVisibility(View.VISIBLE);
		} else {
			tr01.setVisibility(View.GONE);
			tr03.setVisibility(View.GONE);
			tr02.setVisibility(View.GONE);
			tr04.setVisibility(View.GONE);
		}
		presetButton1 = (Button) tab1.findViewById(R.id.pre1);
		presetButton1Page2 = (Button) tab2.findViewById(R.id.pre1);
		presetButton2 = (Button) tab1.findViewById(R.id.pre2);
		presetButton2Page2 = (Button) tab2.findViewById(R.id.pre2);
		presetButton3 = (Button) tab1.findViewById(R.id.pre3);
		presetButton3Page2 = (Button) tab2.findViewById(R.id.pre3);
		presetButton4 = (Button) tab1.findViewById(R.id.pre4);
		presetButton4Page2 = (Button) tab2.findViewById(R.id.pre4);
		presetButton5 = (Button) tab1.findViewById(R.id.pre5);
		presetButton5Page2 = (Button) tab2.findViewById(R.id.pre5);
		presetButton6 = (Button) tab1.findViewById(R.id.pre6);
		presetButton6Page2 = (Button) tab2.findViewById(R.id.pre6);
		presetButton7 = (Button) tab1.findViewById(R.id.pre7);
		presetButton7Page2 = (Button) tab2.findViewById(R.id.pre7);
		presetButton8 = (Button) tab1.findViewById(R.id.pre8);
		presetButton8Page2 = (Button) tab2.findViewById(R.id.pre8);
		presetButton9 = (Button) tab1.findViewById(R.id.pre9);
		presetButton9Page2 = (Button) tab2.findViewById(R.id.pre9);
		presetButton10 = (Button) tab1.findViewById(R.id.pre10);
		presetButton10Page2 = (Button) tab2.findViewById(R.id.pre10);
		presetButton11 = (Button) tab1.findViewById(R.id.pre11);
		presetButton11Page2 = (Button) tab2.findViewById(R.id.pre11);
		presetButton12 = (Button) tab1.findViewById(R.id.pre12);
		presetButton12Page2 = (Button) tab2.findViewById(R.id.pre12);
		presetButton13 = (Button) tab1.findViewById(R.id.pre13);
		presetButton13Page2 = (Button) tab2.findViewById(R.id.pre13);
		presetButton14 = (Button) tab1.findViewById(R.id.pre14);
		presetButton14Page2 = (Button) tab2.findViewById(R.id.pre14);
		presetButton15 = (Button) tab1.findViewById(R.id.pre15);
		presetButton15Page2 = (Button) tab2.findViewById(R.id.pre15);
		presetButton16 = (Button) tab1.findViewById(R.id.pre16);
		presetButton16Page2 = (Button) tab2.findViewById(R.id.pre16);

		pageViews.add(tab1);
		pageViews.add(tab2);

		// The adapter shows the two fixed pages, and the pager starts on page 0 to match
		// currentPage's initial value.
		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		viewPager.setCurrentItem(0);
		// Created after initCursor, because PageChangeListener computes its slide offsets in field
		// initializers from cursorOffset and cursorWidth.
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	// ****预置点pop*****
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	public void initPopupWindows()
	{
		// 窗口
		popupLayoutView = LayoutInflater.from(this).inflate(R.layout.ip_video_activity, null);
		// 滑块
		initCursor();
		// 标签
		initTabs();
		// 预置点页面
		initViewPager();
		// Focusable and outside-touchable, so a touch outside the popup reaches the interceptor
		// below, which closes it.
		presetPopup = new PopupWindow(popupLayoutView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		presetPopup.setAnimationStyle(R.style.AnimationPreview);
		presetPopup.setFocusable(true);
		presetPopup.setOutsideTouchable(true);
		presetPopup.setBackgroundDrawable(new ColorDrawable(0));
		presetPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss()
			{
				presetPopup.dismiss();

			}

		});
		// Returns false so the touch is not consumed and the popup still handles it normally.
		presetPopup.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					presetPopup.dismiss();

				}
				return false;
			}
		});
	}

	/**
	 * listButton and both mirror buttons are disabled whatever enable is. The tour, audio, talk,
	 * picture, video, image, resolution, play-mode and default buttons follow enable.
	 */
	public void setControlsEnabled(boolean enable)
	{
		listButton.setEnabled(false);
		horiMirrorButton.setEnabled(false);
		vertMirrorButton.setEnabled(false);
		horiTourButton.setEnabled(enable);
		vertTourButton.setEnabled(enable);
		audioButton.setEnabled(enable);
		talkButton.setEnabled(enable);
		takePicButton.setEnabled(enable);
		takeVideoButton.setEnabled(enable);
		brightnessButton.setEnabled(enable);
		contrastButton.setEnabled(enable);
		resolutionButton.setEnabled(enable);
		playModeButton.setEnabled(enable);
		defaultSetButton.setEnabled(enable);
	}

	public void findViews()
	{
		// Must run after setContentView. It also sets the title from cameraName, which
		// readIntentExtras has to fill first.
		bottomBar = (LinearLayout) findViewById(R.id.linearlayout_view_bar_bottom);
		topBar = (RelativeLayout) findViewById(R.id.relalayout_view_bar_top);
		listButton = (ImageButton) findViewById(R.id.liebiao);
		mjpegView = (TouchedView)findViewById(R.id.VideoView_mjpg);
		glView = (TouchedViewGL)findViewById(R.id.VideoView_GL);
		sdcardSizeText=(TextView)findViewById(R.id.sdcard_size);
		timeStampText = (TextView) this.findViewById(R.id.textTimeStamp);
		bottomContent = (LinearLayout) findViewById(R.id.bar_bottom_content);
		osdLayout = (RelativeLayout) findViewById(R.id.osdlayout);
		timeVideoingText = (TextView) findViewById(R.id.textTimevideoing);
		horiMirrorButton = (ImageButton) findViewById(R.id.ptz_hori_mirror);
		vertMirrorButton = (ImageButton) findViewById(R.id.ptz_vert_mirror);
		horiTourButton = (ImageButton) findViewById(R.id.ptz_hori_tour);
		vertTourButton = (ImageButton) findViewById(R.id.ptz_vert_tour);
		videoLuLinear= (LinearLayout) findViewById(R.id.video_lu_linear);
		audioButton = (ImageButton) findViewById(R.id.ptz_ctrlaudio);
		talkButton = (ImageButton) findViewById(R.id.ptz_ctrltalk);
		takePicButton = (ImageButton) findViewById(R.id.ptz_takepic);
		takeVideoButton = (ImageButton) findViewById(R.id.ptz_takevideo);
		brightnessButton = (ImageButton) findViewById(R.id.ptz_brightness);
		contrastButton = (ImageButton) findViewById(R.id.ptz_contrast);
		resolutionButton = (ImageButton) findViewById(R.id.ptz_resolution);
		playModeButton = (ImageButton) findViewById(R.id.ptz_playmode);
		defaultSetButton = (ImageButton) findViewById(R.id.ptz_default_set);
		
		rotateButton = (ImageButton) findViewById(R.id.btn_rotating1);
		backButton = (ImageButton) findViewById(R.id.login_top_back);
		cameraNameText = (TextView) findViewById(R.id.cameraName);
		cameraNameText.setText(cameraName);

		topDismissAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_dismiss);
		topShowAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_show);

		otherSetShowAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
		otherSetDismissAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);

		dbHelper = CameraDatabase.getInstance(this);
		
		progressBar = (ProgressBar) findViewById(R.id.oneprogress);

		reconnectButton = (ImageButton) findViewById(R.id.reconnect_video);
		reconnectButton.setBackgroundColor(Color.TRANSPARENT);
		
		//动画按钮
		firstTalkButton = (CustomImageButton) findViewById(R.id.firstTalk);
		// The hold-to-talk button starts with the press-to-talk text. Its enclosing line stays
		// hidden until startTalk shows it.
		firstTalkButton.setText(getResources().getText(R.string.press_talk).toString());
		firstTalkButton.setColor(Color.WHITE);
		firstTalkButton.setTextSize(35);	
		firstTalkButton.setBackgroundColor(Color.TRANSPARENT);
		firstTalkLine=(LinearLayout) findViewById(R.id.firstTalkLine);
	}

	/**检测sd卡可以可写状态*/
	public void checkSdCard(){
		// Only the state "mounted" fills the totals. If StatFs rejects the path with
		// IllegalArgumentException, the state is overwritten with "removed" and the size texts are
		// left as they were.
		dbHelper = CameraDatabase.getInstance(this);
		externalStorageState = Environment.getExternalStorageState();
		if (externalStorageState.equals("mounted")) {
			try {
				sdcardDir = Environment.getExternalStorageDirectory();
				storageStat = new StatFs(sdcardDir.getPath());
				blockSize = storageStat.getBlockSize();
				blockCount = storageStat.getBlockCount();
				availableBlocks = storageStat.getAvailableBlocks();
				// Block size and counts are longs, so large cards do not overflow. Example:
				// 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes before
				// formatting.
				totalSizeText = formatSize(blockCount * blockSize);
				freeSizeText = formatSize(availableBlocks * blockSize);
			} catch (IllegalArgumentException e) {
				externalStorageState = "removed";
			}
		}
	}

	/**把字节数转换为可读的大小*/
	public String formatSize(long size)
	{
		// The unit and decimals follow Formatter.formatFileSize for the current locale.
		return Formatter.formatFileSize(this, size);
	}

	private void showPopupList(View v)
	{
		// Built lazily and reused, but dismissPopups nulls it, so each time it is shown after a
		// dismiss a new window and new LED buttons are inflated.
		if (ledPopup == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupListLayout = mLayoutInflater.inflate(R.layout.show_popup_list, null);
			ledOpenButton = (ImageButton) popupListLayout.findViewById(R.id.led_open);
			ledCloseButton = (ImageButton) popupListLayout.findViewById(R.id.led_close);
			// Sized at a third of the screen width by a quarter of its height and dropped below
			// the anchor, shifted right by width/40. Example: 1920x1080 gives a 640x270 window
			// offset by 48 px.
			ledPopup = new PopupWindow(popupListLayout, CamObj.m_nScreenWidth / 3, CamObj.m_nScreenHeigh / 4);
		}
		ledPopup.showAsDropDown(v, CamObj.m_nScreenWidth / 40, 0);
	}
	
	private boolean isSdCardMounted()
	{
		// Checked on every picture and video click rather than relying on the state cached by
		// checkSdCard.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}
	
	private void readIntentExtras() {
		Intent intent = getIntent();
		launchType = intent.getStringExtra("turn_nfoucs_type");
		channelIndex = intent.getIntExtra("nfocus",0);
		thirdAppMode = intent.getIntExtra("p2papp_third_app", 0);
		cameraIndex = intent.getIntExtra("camobj_index", -1);
		// Nothing is copied when the index is negative or the list is empty, which leaves camObj
		// and the name fields null.
		if (cameraIndex >= 0 && IpcamClientActivity.camList.size() > 0) {
			CamObj temp = IpcamClientActivity.camList.get(cameraIndex);
			videoCodecId = temp.getm_nCurVideoCodecID();
			audioCodecId = temp.getm_nCurAudioCodecID();
			videoCharmeter = temp.getAVcharmeter();
			cameraDid = temp.getDid();
			cameraName = temp.getName();
			cameraUser = temp.getUser();
			cameraPassword = temp.getPwd();
			adminName = temp.getDevAdminName();
			productSeriesInt = temp.getProductSeriesInt();
			productSeriesStr = temp.getProductSeriesStr();
			deviceType = temp.m_nDeviceType;
			// For an NVR the channel object at channelIndex (extra nfocus, default 0) becomes
			// camObj, while name, credentials, codecs and series still come from the parent
			// device.
			if(deviceType == 1){
				camObj = temp.m_nvrChannelObj[channelIndex];
			}else{
				camObj = temp;
			}
		}
	}
	
	/**
	 * Hiding also closes the brightness, resolution and LED popups so that none is left floating
	 * without its bar.
	 */
	private void toggleTopBar()
	{
		if (topBarVisible) {
			topBarVisible = false;
			topBar.setVisibility(View.GONE);
			topBar.startAnimation(topDismissAnim);
			dismissPopups();
		} else {
			topBarVisible = true;
			topBar.setVisibility(View.VISIBLE);
			topBar.startAnimation(topShowAnim);
		}
	}

	/**
	 * Follows the same flag pattern as toggleTopBar but uses bottomBarVisible and the bottom bar
	 * animations.
	 */
	private void toggleBottomBar()
	{
		if (bottomBarVisible) {
			bottomBarVisible = false;
			bottomBar.startAnimation(otherSetDismissAnim);
			bottomBar.setVisibility(View.GONE);
			dismissPopups();
		} else {
			bottomBarVisible = true;
			bottomBar.startAnimation(otherSetShowAnim);
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

    /**
     * NVR version of toggleTopBar: showing the bar also hides the mirror, tour and list buttons.
     * Hiding does not restore them, so they stay hidden on every later show.
     */
    private void toggleNvrTopBar()
    {
    	if(topBarVisible)
    	{
    		topBarVisible = false;
    		topBar.setVisibility(View.GONE);
    		topBar.startAnimation(topDismissAnim);
    		dismissPopups();
    	}
    	else
    	{
    		topBarVisible = true;
    		topBar.setVisibility(View.VISIBLE);
    		horiMirrorButton.setVisibility(View.GONE);
    		vertMirrorButton.setVisibility(View.GONE);
    		horiTourButton.setVisibility(View.GONE);
    		vertTourButton.setVisibility(View.GONE);
    		listButton.setVisibility(View.GONE);
    		topBar.startAnimation(topShowAnim);
    	}
    }
    
    /**
     * NVR version of toggleBottomBar: showing the bar also hides the talk, contrast, brightness,
     * default and resolution buttons, which the NVR path never shows again.
     */
    private void toggleNvrBottomBar()
    {
    	if(bottomBarVisible)
    	{
    		bottomBarVisible = false;
    		bottomBar.startAnimation(otherSetDismissAnim);
    		bottomBar.setVisibility(View.GONE);
    		dismissPopups();
    	}
    	else
    	{
    		bottomBarVisible = true;
    		bottomBar.startAnimation(otherSetShowAnim);
    		bottomBar.setVisibility(View.VISIBLE);
    		talkButton.setVisibility(View.GONE);
    		contrastButton.setVisibility(View.GONE);
    		brightnessButton.setVisibility(View.GONE);
    		defaultSetButton.setVisibility(View.GONE);
    		resolutionButton.setVisibility(View.GONE);
    	}
    }
    

	public void showExitDialog(Context context)
	{
		AlertDialog.Builder builder;
		// The two-argument builder with a theme is used only from Honeycomb on. Older platforms
		// get the plain builder.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(this);
		else
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);

		builder.setMessage(R.string.exit_play_show);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only OK stops playback and leaves, with a slide-out transition. Cancel leaves
				// the stream running.
				stopPlayback();
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);

			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	protected void stopPlayback()
	{
		// Detaches the listener and the render view first, so no more frames or messages reach
		// this activity while the streams are being stopped.
		camObj.unregAVListener(this);
		if(camObj.isMJpegVideo()){
			mjpegView.detachCamera();
		}else{
			glView.unbindCamera();
		}
		isPlaying = false;
		talkOn = false;
		audioOn = false;
		if (camObj != null) {
			// The resolution is saved both in the database and on camObj, so the next session
			// starts at the last chosen code. Recording, talk, video and audio are stopped after
			// that.
			dbHelper.saveResolution(cameraDid, videoResolution);

			camObj.setnVideoReso(videoResolution);

			camObj.stopRecord();
			camObj.endTalkData();
			camObj.reqStopTalk();
			camObj.stopVideo(channelIndex);
			camObj.audioPlayStop();
			camObj.reqStopAudio(channelIndex);
			camObj.endAudioThread();
			
		}
		
		// The camera_more_window launches are left in landscape and every other launch is returned
		// to portrait.
		if(launchType.equals("camera_more_window"))
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Stops both watchers so that their callbacks cannot call finish or reach camObj after
		// destruction. The listener and view are then released again in case stopPlayback did not
		// run.
		if(monitor != null){
			monitor.stopWatch();
			monitor = null;
		}
		if(permissionHelper != null){
			permissionHelper.stopObserver();
			permissionHelper = null;
		}
		if(camObj != null){
			camObj.unregAVListener(this);
			if(camObj.isMJpegVideo()){
				mjpegView.detachCamera();
			}else{
				glView.unbindCamera();
			}
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While recording, back only shows a toast and playback continues. Otherwise the last
		// frame is saved as the thumbnail, then normal mode asks for confirmation and third-party
		// mode stops at once, broadcasts camera_option 255 and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isExiting = true;// 点击了退出
            MoreWindowActivity.openedDetail = false;
			if (isActive) {
				
				if(camObj.m_isRecording){
					showToast(R.string.ptz_takevideo_show);
				}else{
					saveSnapshotAsync();
					if(thirdAppMode == 0){
						showExitDialog(this);
					}
				}

				if (thirdAppMode == 1 && !camObj.m_isRecording) {
					stopPlayback();
					Intent intent = new Intent();
					intent.setAction("object.ipcam.client.camerainforeceiver");
					intent.putExtra("camera_option", 255);
					sendBroadcast(intent);
					finish();
				}
				return true;
			}
			// Reached only when isActive is false: talk and audio flags are cleared and playback
			// stopped before the default back handling.
			talkOn = false;
			audioOn = false;
			stopPlayback();
		} else if (keyCode == KeyEvent.KEYCODE_MENU && camObj.isOperatePTZ()) {
			if (isActive) {

				if (deviceType == 1) // 1 NVR and 0 camera
				{
					toggleNvrTopBar();
					toggleNvrBottomBar();
				} else {
					toggleTopBar();
					toggleBottomBar();
				}

			}
			// hide when click menu
			if (topBarVisible && bottomBarVisible) {
				hideTask = new HideControlsTask();
				hideTask.execute();
			}
			if (!topBarVisible && !bottomBarVisible && hideTask != null) {
				// cancel(true) interrupts the five-second sleep, and a cancelled AsyncTask does
				// not run onPostExecute, so the bars stay as they are.
				hideTask.cancel(true);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void startTalk(){
		// Shows the hold-to-talk area and requests talk. talkReady is cleared so that holding
		// before the camera's reply (message 277 with data[0] == 0) does not start sending.
		firstTalkLine.setVisibility(View.VISIBLE);
		firstTalkButton.setBackgroundResource(R.drawable.water1);			
		talkButton.setImageResource(R.drawable.ptz_microphone_on);
		talkButton.setBackgroundResource(R.drawable.ptz_takepic_selector);
		talkReady = false;
		camObj.reqStartTalk();
		// The release listener returns false, so the button still receives the events it needs to
		// detect the long press below.
		firstTalkButton.setOnTouchListener(new View.OnTouchListener() {
			
		@Override
		public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				if(action == MotionEvent.ACTION_UP){
					endTalkPress();				
				}
				return false;
			}
		});
		
		
		firstTalkButton.setOnLongClickListener(new View.OnLongClickListener() {
			// 按住不放时按钮播放动画
			
			@Override
			public boolean onLongClick(View v) {
				// The timer is stopped first and restarted only when talk was accepted. Audio
				// playback is paused while talking, and endTalkPress resumes it.
				talkTimer.stop();
				if(talkReady)
				{
					talkTimer.start(500);
					camObj.beginTalkData();
				}
				if(audioOn)
				{
					camObj.audioPlayStop();
				}
				return true;
			}
		});
	}
	
	/**
	 * Hides the talk area and ends both the data flow and the talk request. Unlike endTalkPress it
	 * does not resume audio playback.
	 */
	public void stopTalk(){
		firstTalkLine.setVisibility(View.GONE);
		talkButton.setImageResource(R.drawable.ptz_microphone_off);
		talkButton.setBackgroundResource(R.drawable.ptz_takepic_selector);
		camObj.endTalkData();
		camObj.reqStopTalk();
	}
	
	public void endTalkPress(){
		// Runs on every release, including short taps that never started talk data. It resets the
		// first animation frame and resumes monitoring if audio is on.
		firstTalkButton.setBackgroundResource(R.drawable.water1);
		talkTimer.stop();
		camObj.endTalkData();
		if(audioOn)
		{
			camObj.audioPlayStart();
		}
	}
	
	public void onClick(View v)
	{
		// Dispatches by view id. Several ids belong to popups (LED, preset pages, resolution list)
		// rather than the main layout, and all of them land here.
		switch (v.getId()) {
		// LED open and close differ only in the eighth setCameraParam argument, 2 versus 0, with
		// last argument 256. The chosen button turns blue and the other clears.
		case R.id.led_open:
			ledOpenButton.setBackgroundColor(getResources().getColor(R.color.color_blue));
			ledCloseButton.setBackgroundColor(getResources().getColor(R.color.transparent));
			if (camObj != null) {
				camObj.setCameraParam(0, 0, 0, 0, 0, 0, 0, 2, 1, 1, 256);
			}
			break;
		case R.id.led_close:
			ledCloseButton.setBackgroundColor(getResources().getColor(R.color.color_blue));
			ledOpenButton.setBackgroundColor(getResources().getColor(R.color.transparent));
			if (camObj != null) {
				camObj.setCameraParam(0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 256);
			}
			break;
		// The preset popup is centered over the screen, anchored on the title text.
		case R.id.preset:
			presetPopup.showAtLocation(cameraNameText, Gravity.CENTER, 0, 0);
			break;
		// Every preset button follows this pattern. It sends command 65 from page 0 and 64 from
		// page 1 with index id - 1 (pre1 gives 0, pre16 gives 15), then closes the popup unless
		// the activity is finishing.
		case R.id.pre1:
			if (currentPage == 0) {

				if (camObj != null)
					camObj.PTZCtrol(65, 0, channelIndex);
			} else {
				if (camObj != null)
					camObj.PTZCtrol(64, 0, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}

			break;
		case R.id.pre2:
			if (currentPage == 0) {

				if (camObj != null)
					camObj.PTZCtrol(65, 1, channelIndex);
			} else {
				if (camObj != null)
					camObj.PTZCtrol(64, 1, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}

			break;
		case R.id.pre3:
			if (currentPage == 0) {
				if (camObj != null)
					camObj.PTZCtrol(65, 2, channelIndex);
			} else {
				if (camObj != null)
					camObj.PTZCtrol(64, 2, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}

			break;
		case R.id.pre4:
			if (currentPage == 0) {

				if (camObj != null)
					camObj.PTZCtrol(65, 3, channelIndex);
			} else {

				if (camObj != null)
					camObj.PTZCtrol(64, 3, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}

			break;
		case R.id.pre5:
			if (currentPage == 0) {
				if (camObj != null)
					camObj.PTZCtrol(65, 4, channelIndex);
			} else {
				if (camObj != null)
					camObj.PTZCtrol(64, 4, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}

			break;
		case R.id.pre6:
			if (currentPage == 0) {

				if (camObj != null)
					camObj.PTZCtrol(65, 5, channelIndex);
			} else {

				if (camObj != null)
					camObj.PTZCtrol(64, 5, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}

			break;
		case R.id.pre7:
			if (currentPage == 0) {
				if (camObj != null)
					camObj.PTZCtrol(65, 6, channelIndex);
			} else {
				if (camObj != null)
					camObj.PTZCtrol(64, 6, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}

			break;
		case R.id.pre8:
			if (currentPage == 0) {
				if (camObj != null)
					camObj.PTZCtrol(65, 7, channelIndex);
			} else {

				if (camObj != null)
					camObj.PTZCtrol(64, 7, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}

			break;
		case R.id.pre9:
			if (currentPage == 0) {
				if (camObj != null)
					camObj.PTZCtrol(65, 8, channelIndex);
			} else {
				if (camObj != null)
					camObj.PTZCtrol(64, 8, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}

			break;
		case R.id.pre10:
			if (currentPage == 0) {

				if (camObj != null)
					camObj.PTZCtrol(65, 9, channelIndex);
			} else {
				if (camObj != null)
					camObj.PTZCtrol(64, 9, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}

			break;
		case R.id.pre11:
			if (currentPage == 0) {

				if (camObj != null)
					camObj.PTZCtrol(65, 10, channelIndex);
			} else {

				if (camObj != null)
					camObj.PTZCtrol(64, 10, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}

			break;
		case R.id.pre12:
			if (currentPage == 0) {

				if (camObj != null)
					camObj.PTZCtrol(65, 11, channelIndex);
			} else {

				if (camObj != null)
					camObj.PTZCtrol(64, 11, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}

			break;
		case R.id.pre13:
			if (currentPage == 0) {

				if (camObj != null)
					camObj.PTZCtrol(65, 12, channelIndex);
			} else {
				if (camObj != null)
					camObj.PTZCtrol(64, 12, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}

			break;
		case R.id.pre14:
			if (currentPage == 0) {

				if (camObj != null)
					camObj.PTZCtrol(65, 13, channelIndex);
			} else {
				if (camObj != null)
					camObj.PTZCtrol(64, 13, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}
			break;
		case R.id.pre15:
			if (currentPage == 0) {

				if (camObj != null)
					camObj.PTZCtrol(65, 14, channelIndex);
			} else {
				if (camObj != null)
					camObj.PTZCtrol(64, 14, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}
			break;
		case R.id.pre16:
			if (currentPage == 0) {

				if (camObj != null)
					camObj.PTZCtrol(65, 15, channelIndex);
			} else {
				if (camObj != null)
					camObj.PTZCtrol(64, 15, channelIndex);
			}

			if (this != null && !this.isFinishing()) {
				presetPopup.dismiss();
			}

			break;
		// Routed through controlHandler case 3, which calls connectDev and swaps the reconnect
		// button for the progress bar.
		case R.id.reconnect_video:
			Message msg = controlHandler.obtainMessage();
			msg.what = 3;
			controlHandler.sendMessage(msg);
			break;
		// Same rules as the back key but without a confirmation dialog. While recording it only
		// shows a toast, and otherwise it saves the thumbnail, stops playback, broadcasts in
		// third-party mode and finishes.
		case R.id.login_top_back:
			MoreWindowActivity.openedDetail = false;
			dismissPopups();
			isExiting = true;
			if (isActive) {
				if (camObj.m_isRecording) {
					showToast(R.string.ptz_takevideo_show);
				} else {
					saveSnapshotAsync();
					stopPlayback();
					if (thirdAppMode == 1) {
						Intent intent = new Intent();
						intent.setAction("object.ipcam.client.camerainforeceiver");
						intent.putExtra("camera_option", 255);
						sendBroadcast(intent);
					}
					finish();
					overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				}
			}
			break;
		// Requests the opposite of the current orientation and swaps the icon. A square or
		// undefined orientation leaves both unchanged.
		case R.id.btn_rotating1:
			dismissPopups();
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				rotateButton.setImageResource(R.drawable.rotating2);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				rotateButton.setImageResource(R.drawable.rotating1);
			}
			break;
		case R.id.liebiao:
			dismissPopups();
			showPopupList(v);
			break;
		// Without RECORD_AUDIO it requests the permission (code 103) and returns without toggling,
		// so the user has to tap again after granting.
		case R.id.ptz_ctrlaudio:
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
				PermissionRequester.requestPermissions(this, 
						103, 
						new String[]{Manifest.permission.RECORD_AUDIO});
				return;
			}
			if (audioOn) {
				audioOn = false;

				if (camObj != null)
					camObj.audioPlayStop();

				audioButton.setImageResource(R.drawable.ptz_audio_off);
				audioButton.setBackgroundResource(R.drawable.ptz_takepic_selector);
			} else {
				// A third-party launch reopens the audio stream with codec 259 when monitoring
				// starts, replacing the one opened in onCreate.
				if (thirdAppMode == 1) {
					camObj.reqStopAudio(channelIndex);
					camObj.endAudioThread();
					camObj.reqStartAudio(259, channelIndex);
					camObj.beginAudioThread();
				}

				audioOn = true;

				if (camObj != null)
					camObj.audioPlayStart();

				audioButton.setImageResource(R.drawable.ptz_audio_on);
				audioButton.setBackgroundResource(R.drawable.ptz_takepic_selector);
			}
			break;
		// Talk needs RECORD_AUDIO too. The toggle flips talkOn and calls startTalk or stopTalk.
		case R.id.ptz_ctrltalk:
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
				PermissionRequester.requestPermissions(this, 
						103, 
						new String[]{Manifest.permission.RECORD_AUDIO});
				return;
			}
			if (talkOn) {
				talkOn = false;
				stopTalk();
			} else {
				talkOn = true;
				startTalk();
			}
			break;
		// Any open slider is closed and a new one built. Type 1 edits brightness and type 2 edits
		// contrast.
		case R.id.ptz_brightness:
			if (this != null && !this.isFinishing()) {
				if (brightnessPopup != null && brightnessPopup.isShowing()) {
					brightnessPopup.dismiss();
					brightnessPopup = null;
				}
			}
			showBrightnessPopup(1);
			break;
		case R.id.ptz_contrast:
			if (this != null && !this.isFinishing()) {
				if (brightnessPopup != null && brightnessPopup.isShowing()) {
					brightnessPopup.dismiss();
					brightnessPopup = null;
				}
			}
			showBrightnessPopup(2);
			break;
		// The new flip value is horizontal (2) plus vertical (1) after the toggle. Example:
		// turning horizontal on while vertical is on sends 3, and turning it off then sends 1. The
		// flag flips only after sending.
		case R.id.ptz_hori_mirror:
			int nFlip = 0;
			if (mirrorHorizontal) {
				// 0xFFFFFF has zero alpha, so the off state is fully transparent, while 0xFF0044AA
				// is opaque blue.
				horiMirrorButton.setBackgroundColor(0xFFFFFF);
				nFlip = mirrorVertical ? 1 : 0;
			} else {
				horiMirrorButton.setBackgroundColor(0xFF0044AA);
				nFlip = mirrorVertical ? 3 : 2;
			}

			if (camObj != null)
				camObj.setCameraParam(0, 0, 0, 0, 0, 0, nFlip, 0, 1, 1, 128);
			mirrorHorizontal = !mirrorHorizontal;
			break;
		// Mirror image of the horizontal case. Turning vertical on sends 1 or 3, and turning it
		// off sends 0 or 2, depending on mirrorHorizontal.
		case R.id.ptz_vert_mirror:
			int n_Flip = 0;
			if (mirrorVertical) {
				vertMirrorButton.setBackgroundColor(0xFFFFFF);
				n_Flip = mirrorHorizontal ? 2 : 0;
			} else {
				vertMirrorButton.setBackgroundColor(0xFF0044AA);
				n_Flip = mirrorHorizontal ? 3 : 1;
			}

			if (camObj != null)
				camObj.setCameraParam(0, 0, 0, 0, 0, 0, n_Flip, 0, 1, 1, 128);
			mirrorVertical = !mirrorVertical;
			break;
		// Start sends command 48 for horizontal or 49 for vertical tour, and stop sends 0. Open
		// popups are closed first.
		case R.id.ptz_hori_tour:
			dismissPopups();
			if (horiTourOn) {
				// 0x44AA has zero alpha, so the off background is transparent, unlike the opaque
				// 0xFF0044AA used for on.
				horiTourButton.setBackgroundColor(0x44AA);
				horiTourOn = false;
				if (camObj != null)
					camObj.PTZCtrol(0, 0, channelIndex);// 停止
			} else {
				horiTourButton.setBackgroundColor(0xFF0044AA);
				horiTourOn = true;
				if (camObj != null)
					camObj.PTZCtrol(48, 0, channelIndex);
			}
			break;
		case R.id.ptz_vert_tour:
			dismissPopups();
			if (vertTourOn) {
				vertTourButton.setBackgroundColor(0x44AA);
				vertTourOn = false;
				if (camObj != null)
					camObj.PTZCtrol(0, 0, channelIndex);// 停止
			} else {
				vertTourButton.setBackgroundColor(0xFF0044AA);
				vertTourOn = true;
				if (camObj != null)
					camObj.PTZCtrol(49, 0, channelIndex);

			}
			break;

		// Needs WRITE_EXTERNAL_STORAGE (request code 102) and mounted storage. A getSnapshot
		// result of 0 or more counts as success.
		case R.id.ptz_takepic:
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				PermissionRequester.requestPermissions(this,
						102,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
				return;
			}
			dismissPopups();
			if (isSdCardMounted()) {
				int snapshotRet = camObj.getSnapshot(0, false);
				if(snapshotRet >= 0){
					showToast(R.string.ptz_takepic_ok);
					return;
				}else{
					showToast(R.string.ptz_takepic_fail);
				}
			} else {
				showToast(R.string.check_sd_card);
			}
			break;
		// One button both starts and stops recording through startStopRecord. While
		// camObj.m_isRecording is true, leaving and changing resolution are refused.
		case R.id.ptz_takevideo:
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				PermissionRequester.requestPermissions(this,
						102,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
				return;
			}
			dismissPopups();
			if (isSdCardMounted()) {
				camObj.startStopRecord();
			} else {
				showToast(R.string.check_sd_card);
			}
			break;
		// Refused while recording. Otherwise a resolution list matching the product series is
		// shown.
		case R.id.ptz_resolution:
			if(camObj != null && camObj.m_isRecording){
				showToast(R.string.ptz_takevideoing_cut);
				break;
			}
			dismissPopups();
			showResolutionPopup();
			break;
		// The codes come from the resolution lists: H.264 QVGA 1, VGA 2, 720p 4, 1080p 6 and 1296p
		// 7. The JPEG choices reuse 1 and 2.
		case R.id.ptz_resolution_h264_qvga:
			dismissPopups();
			videoResolution = 1;
			applyCameraParam(videoResolution);
			resolutionButton.setImageResource(R.drawable.ptz_resolution_qvga);
			break;
		case R.id.ptz_resolution_h264_vga:
			dismissPopups();
			videoResolution = 2;
			applyCameraParam(videoResolution);
			resolutionButton.setImageResource(R.drawable.ptz_resolution_vga);
			break;
		case R.id.ptz_resolution_h264_720p:
			dismissPopups();
			videoResolution = 4;
			applyCameraParam(videoResolution);
			resolutionButton.setImageResource(R.drawable.ptz_resolution_720p);
			break;
		case R.id.ptz_resolution_h264_1080p:
			dismissPopups();
			videoResolution = 6;
			applyCameraParam(videoResolution);
			resolutionButton.setImageResource(R.drawable.ptz_resolution_1080p);
			break;
		case R.id.ptz_resolution_h264_1296p:
			dismissPopups();
			videoResolution = 7;
			applyCameraParam(videoResolution);
			resolutionButton.setImageResource(R.drawable.ptz_resolution_1296p);
			break;

		case R.id.ptz_resolution_jpeg_qvga:
			dismissPopups();
			videoResolution = 1;
			applyCameraParam(videoResolution);
			resolutionButton.setImageResource(R.drawable.ptz_resolution_qvga);
			break;
		case R.id.ptz_resolution_jpeg_vga:
			dismissPopups();
			videoResolution = 2;
			applyCameraParam(videoResolution);
			resolutionButton.setImageResource(R.drawable.ptz_resolution_vga);
			break;
		// Resets the local mirror state and requests parameters again, so the reply (message 289)
		// refreshes brightness, contrast, resolution and the mirror buttons.
		case R.id.ptz_default_set:
			dismissPopups();
			if (camObj != null)
				camObj.setDefaultValue();

			vertMirrorButton.setBackgroundColor(0xFFFFFF);
			horiMirrorButton.setBackgroundColor(0xFFFFFF);
			mirrorHorizontal = false;
			mirrorVertical = false;

			camObj.getCameraParam();
			showToast(R.string.ptz_default_vedio_params);

			break;
		// Play mode has no action here.
		case R.id.ptz_playmode:
		default:
			break;
		}
	}

	protected void applyCameraParam(int resolution) {
		// Sends the resolution as the first setCameraParam argument with last argument 1, then
		// reads parameters back so updateMsg reflects what the camera applied.
		if (camObj != null) {
			camObj.setCameraParam(resolution, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1);
		}
		camObj.getCameraParam();
	}

	// 拍照片的方法实现
	private void saveSnapshotAsync() {
		// Writes on a new thread so compression and file output stay off the UI thread.
		// snapshotBitmap is read when the thread runs, so a newer frame delivered meanwhile may be
		// the one saved.
		new Thread() {
			@Override
			public void run(){
				if(snapshotBitmap != null){
					saveSnapshot(cameraDid, snapshotBitmap);
				}
			}
		}.start();
	}
	/**snap shot*/
	private void saveSnapshot(String did, Bitmap snapShot){
		// Writes <storage>/ipcamera/picid/<did>.jpg at JPEG quality 80, replacing any earlier
		// snapshot of the same camera. The path is stored only when findByDid finds no row, and
		// exceptions are printed and swallowed.
		File picPath = new File(Environment.getExternalStorageDirectory(), "ipcamera" + File.separator + "picid");
		if (!picPath.exists()) {
			picPath.mkdirs();
		}
		FileOutputStream fos;
		try {
			File imageFile = new File(picPath, did + ".jpg");
			fos = new FileOutputStream(imageFile);
			if(snapShot.compress(Bitmap.CompressFormat.JPEG, 80, fos)){
				fos.flush();
				Cursor c = dbHelper.findByDid(did);
				if(c.getCount()<=0){
					String path = imageFile.getAbsolutePath();
					dbHelper.saveThumbnailPath(did, path);
				}
				if(c != null){
					c.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 分辨率pop
	 */
	private void showResolutionPopup()
	{
		// Skipped while a resolution popup is showing. L gets the JPEG list and series containing
		// M1 or M2 get the H.264 list. X1 and X2 are decided by videoCharmeter bytes in a fixed
		// order, so for X1 byte 2 = 0x06 wins over byte 1 = 0x06. Any other series, or an X2 whose
		// byte 1 is neither 0x06 nor 0x04, gets no popup.
		if (resolutionPopup == null || !resolutionPopup.isShowing()) {

			for (int i = 0; i < 7; i++)
				System.out.println("TouchedViewActivity videocharmeter=" + videoCharmeter[i] + "m_strProductSeries:"
						+ productSeriesStr);
			if (productSeriesStr.equals("L")) {
				LayoutInflater inflaterJpeg = LayoutInflater.from(this);
				LinearLayout layoutJpeg = (LinearLayout) inflaterJpeg.inflate(R.layout.ptz_resolution_jpeg, null);
				// Each list is 180 px wide and centered over the play layout. Clicks on its items
				// arrive in onClick.
				resolutionPopup = new PopupWindow(layoutJpeg, 180, LayoutParams.WRAP_CONTENT);
				resolutionPopup.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
			} else if (productSeriesStr.contains("M1")) {

				LayoutInflater inflaterJpeg = LayoutInflater.from(this);
				LinearLayout layoutJpeg = (LinearLayout) inflaterJpeg.inflate(R.layout.ptz_resolution_h264, null);

				resolutionPopup = new PopupWindow(layoutJpeg, 180, LayoutParams.WRAP_CONTENT);
				resolutionPopup.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
			} else if (productSeriesStr.contains("M2")) {
				LayoutInflater inflaterJpeg = LayoutInflater.from(this);
				LinearLayout layoutJpeg = (LinearLayout) inflaterJpeg.inflate(R.layout.ptz_resolution_h264, null);

				resolutionPopup = new PopupWindow(layoutJpeg, 180, LayoutParams.WRAP_CONTENT);
				resolutionPopup.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
			} else if (productSeriesStr.equals("X1")) {
				if (videoCharmeter != null) {
					if (videoCharmeter[2] == 0x04) {
						LayoutInflater inflaterJpeg = LayoutInflater.from(this);
						LinearLayout layoutJpeg = (LinearLayout) inflaterJpeg.inflate(R.layout.ptz_resolution_h264,
								null);

						resolutionPopup = new PopupWindow(layoutJpeg, 180, LayoutParams.WRAP_CONTENT);
						resolutionPopup.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
					} else if (videoCharmeter[2] == 0x06) {
						LayoutInflater inflaterJpeg = LayoutInflater.from(this);
						LinearLayout layoutJpeg = (LinearLayout) inflaterJpeg.inflate(R.layout.ptz_resolution_xh264,
								null);

						resolutionPopup = new PopupWindow(layoutJpeg, 180, LayoutParams.WRAP_CONTENT);
						resolutionPopup.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
					} else if (videoCharmeter[1] == 0x06) {
						LayoutInflater inflaterJpeg = LayoutInflater.from(this);
						LinearLayout layoutJpeg = (LinearLayout) inflaterJpeg.inflate(R.layout.ptz_resolution_1080p,
								null);

						resolutionPopup = new PopupWindow(layoutJpeg, 180, LayoutParams.WRAP_CONTENT);
						resolutionPopup.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
					} else if (videoCharmeter[2] == 0x07) {
						LayoutInflater inflaterJpeg = LayoutInflater.from(this);
						LinearLayout layoutJpeg = (LinearLayout) inflaterJpeg.inflate(R.layout.ptz_resolution_xxh264,
								null);

						resolutionPopup = new PopupWindow(layoutJpeg, 180, LayoutParams.WRAP_CONTENT);
						resolutionPopup.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
					} else if (videoCharmeter[0] == 0x02 && videoCharmeter[1] == 0x04) {
						LayoutInflater inflaterJpeg = LayoutInflater.from(this);
						LinearLayout layoutJpeg = (LinearLayout) inflaterJpeg.inflate(R.layout.ptz_resolution_720p,
								null);

						resolutionPopup = new PopupWindow(layoutJpeg, 180, LayoutParams.WRAP_CONTENT);
						resolutionPopup.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
					}

				}

			} else if (productSeriesStr.equals("X2")) {

				if (videoCharmeter[1] == 0x06) {
					LayoutInflater inflaterJpeg = LayoutInflater.from(this);
					LinearLayout layoutJpeg = (LinearLayout) inflaterJpeg.inflate(R.layout.ptz_resolution_1080p, null);

					resolutionPopup = new PopupWindow(layoutJpeg, 180, LayoutParams.WRAP_CONTENT);
					resolutionPopup.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
				}
				if (videoCharmeter[1] == 0x04) {
					LayoutInflater inflaterJpeg = LayoutInflater.from(this);
					LinearLayout layoutJpeg = (LinearLayout) inflaterJpeg.inflate(R.layout.ptz_resolution_720p, null);

					resolutionPopup = new PopupWindow(layoutJpeg, 180, LayoutParams.WRAP_CONTENT);
					resolutionPopup.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
				}
			}
		}

	}

	private void showBrightnessPopup(final int type)
	{
		// Display width and height size the popup: half the width by a tenth of the height.
		int x = getWindowManager().getDefaultDisplay().getWidth();
		int y = getWindowManager().getDefaultDisplay().getHeight();

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.brightprogress, null);
		SeekBar slider = (SeekBar) layout.findViewById(R.id.brightseekBar1);
		// Range 0..255, starting at the last known value. The value is sent only when the finger
		// lifts: brightness as the second setCameraParam argument with last argument 2, contrast
		// as the third with last argument 4.
		slider.setMax(255);
		switch (type) {
			case 1:
				slider.setProgress(brightnessValue);
				break;
			case 2:
				slider.setProgress(contrastValue);
				break;
			default:
				break;
		}
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				int data = seekBar.getProgress();
				switch (type) {
					case 1:
						brightnessValue = data;
						if (camObj != null)
							camObj.setCameraParam(0, brightnessValue, 0, 0, 0, 0, 0, 0, 1, 1, 2);
						break;
					case 2:
						contrastValue = data;
						if (camObj != null)
							camObj.setCameraParam(0, 0, contrastValue, 0, 0, 0, 0, 0, 1, 1, 4);
						break;
					default:
						break;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
			}
		});

		// Shown a tenth of the height from the top. Example: on 1920x1080 the popup is 960x108 at
		// y = 108.
		brightnessPopup = new PopupWindow(layout, x / 2, y / 10);
		brightnessPopup.showAtLocation((View) findViewById(R.id.play), Gravity.TOP, 0, y / 10);
	}

	private void dismissPopups()
	{
		// Skipped while finishing. Each popup is dismissed and nulled so it is rebuilt on next
		// use, and the preset popup is not touched.
		if (this != null && !this.isFinishing()) {
			if (brightnessPopup != null && brightnessPopup.isShowing()) {
				brightnessPopup.dismiss();
				brightnessPopup = null;
			}
			if (resolutionPopup != null && resolutionPopup.isShowing()) {
				resolutionPopup.dismiss();
				resolutionPopup = null;
			}
			if (ledPopup != null && ledPopup.isShowing()) {
				ledPopup.dismiss();
				ledPopup = null;
			}

		}
	}

	/**
	 * Holds the page index to show when its tab label is tapped.
	 */
	public class TabClickListener implements View.OnClickListener
	{
		private int tab = 0;

		public TabClickListener(int tabID)
		{
			this.tab = tabID;
		}

		@Override
		public void onClick(View v)
		{
			viewPager.setCurrentItem(this.tab);
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		/**
		 * offset1 is one tab's span: the cursor margin on both sides plus the cursor width.
		 * Example: margin 210 and width 120 give offset1 540 and offset2 1080. These initializers
		 * run at construction, so this listener must be created after initCursor.
		 */
		int offset1 = 2 * cursorOffset + cursorWidth;
		int offset2 = 2 * offset1;

		@Override
		public void onPageSelected(int arg0)
		{
			Animation animation = null;
			switch (arg0) {

				case 0:

					// The slide starts from the previous page's position and ends at the new one.
					// Page 0 sits at 0 here but at cursorOffset in the moves away from it.
					if (currentPage == 1) {
						animation = new TranslateAnimation(offset1, 0, 0, 0);
					} else if (currentPage == 2) {
						animation = new TranslateAnimation(offset2, 0, 0, 0);
					}
					break;
				case 1:
					if (currentPage == 0) {
						animation = new TranslateAnimation(cursorOffset, offset1, 0, 0);
					} else if (currentPage == 2) {
						animation = new TranslateAnimation(offset2, offset1, 0, 0);
					}
					break;
				case 2:
					if (currentPage == 0) {
						animation = new TranslateAnimation(cursorOffset, offset2, 0, 0);
					} else if (currentPage == 1) {
						animation = new TranslateAnimation(offset1, offset2, 0, 0);
					}
					break;
			}

			// Updated before the animation starts. Preset clicks read it to choose the command for
			// the page on show.
			currentPage = arg0;
			if (currentPage == 0) {
				tab1Text.setTextColor(getResources().getColor(R.color.color_blue));
				tab2Text.setTextColor(Color.WHITE);
			} else {
				tab2Text.setTextColor(getResources().getColor(R.color.color_blue));
				tab1Text.setTextColor(Color.WHITE);
			}
			// setFillAfter keeps the cursor at its end position after the 300 ms slide.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursorImage.startAnimation(animation);

		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}
	}

	/**
	 * Serves the fixed page list. instantiateItem adds the view itself and returns it as the key,
	 * which is why isViewFromObject compares by identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter
	{
		// 界面列表
		public List<View> views;

		public ViewPagerAdapter(List<View> views)
		{
			this.views = views;
		}

		// 销毁arg1位置的界面
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2)
		{
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		// 获得当前界面数
		@Override
		public int getCount()
		{
			return views.size();
		}

		// 初始化arg1位置的界面
		@Override
		public Object instantiateItem(View arg0, int arg1)
		{
			((ViewPager) arg0).addView(views.get(arg1), 0);
			return views.get(arg1);
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return (arg0 == arg1);
		}

		@Override
		public void finishUpdate(View arg0)
		{
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// No adapter state is saved, so restoreState has nothing to apply.
			return null;
		}

		@Override
		public void startUpdate(View arg0)
		{
		}
	}

	@Override
	public void updateFrameInfo(Object invoker, int framerate, int bitrate)
	{
		// Posts what = 4 to frameHandler, which hides the progress bar and reconnect button once
		// frame statistics arrive.
		Message msg = new Message();
		msg.what = 4;
		msg.arg1 = framerate;
		msg.arg2 = bitrate;
		frameHandler.sendMessage(msg);
	}

	@Override
	public void updateMsg(Object invoker, int messageid, byte[] data, int datasize, int what)
	{
		// Handles stream messages by id. 289 is parsed as MSG_GET_CAMERA_PARAM_RESP, 256 as
		// MSG_CONNECT_STATUS, and 277 carries the talk result in data[0]. View changes go through
		// Handlers or runOnUiThread.
		if (messageid == 289) {
			MSG_GET_CAMERA_PARAM_RESP resp = new MSG_GET_CAMERA_PARAM_RESP(data);
			brightnessValue = resp.getnBright();
			contrastValue = resp.getnContrast();
			videoResolution = resp.getnResolution();

			System.out.println("TouchedViewActivity.java, updateMsg] nResolution=" + resp.getnFlip());

			// what carries the resolution code, and frameHandler redraws the icon from
			// videoResolution. Because a code of 4 equals what == 4, that code also hides the
			// progress bar and reconnect button.
			Message msgResolution = new Message();
			msgResolution.what = videoResolution;
			frameHandler.sendMessage(msgResolution);

			Message msg = new Message();
			msg.what = 3;

			// The flip value sets both mirror flags with the same encoding the mirror buttons
			// send, and the button colors are updated on the UI thread.
			switch (resp.getnFlip()) {
				case 0:// 无处理

					mirrorVertical = false;
					mirrorHorizontal = false;

					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							vertMirrorButton.setBackgroundColor(0xFFFFFF);
							horiMirrorButton.setBackgroundColor(0xFFFFFF);
						}
					});

					break;
				case 1:// 倒置
					mirrorVertical = true;
					mirrorHorizontal = false;

					runOnUiThread(new Runnable() {

						@Override
						public void run()
						{
							horiMirrorButton.setBackgroundColor(0xFFFFFF);
							vertMirrorButton.setBackgroundColor(
									getResources().getColor(R.color.home_guard_order_pressed));
						}
					});
					break;
				case 2:// 水平翻转
					mirrorVertical = false;
					mirrorHorizontal = true;

					runOnUiThread(new Runnable() {

						@Override
						public void run()
						{
							vertMirrorButton.setBackgroundColor(0xFFFFFF);
							horiMirrorButton.setBackgroundColor(0xFF0044AA);
						}
					});
					break;
				case 3:// 翻转+倒置
					mirrorVertical = true;
					mirrorHorizontal = true;

					runOnUiThread(new Runnable() {

						@Override
						public void run()
						{
							horiMirrorButton.setBackgroundColor(0xFF0044AA);
							vertMirrorButton.setBackgroundColor(0xFF0044AA);
						}
					});
					break;
				default:
					break;
			}
		} else if (messageid == 256) {

			MSG_CONNECT_STATUS status = new MSG_CONNECT_STATUS(data);
			// Status 11 restarts the streams (case 2), status 4 shows progress and stops talk and
			// recording (case 0), and status 7 shows the reconnect button (case 1). In third-party
			// mode every status is also shown as a toast (case 4).
			if (status.getConnectStatus() == 11)
			{
				if (camObj != null) {
					Message msg = controlHandler.obtainMessage();
					msg.what = 2;
					controlHandler.sendMessage(msg);
				}
			} else if (status.getConnectStatus() == 4) {
				Message msg = controlHandler.obtainMessage();
				msg.what = 0;
				controlHandler.sendMessage(msg);
			} else if (status.getConnectStatus() == 7) {
				Message msg = controlHandler.obtainMessage();
				msg.what = 1;
				controlHandler.sendMessage(msg);
			}

			if (thirdAppMode == 1) // 1:通过第三方程序打开
			{

				Message msg = controlHandler.obtainMessage();
				msg.what = 4;
				msg.arg1 = status.getConnectStatus(); // 把连接状态放入到消息中
				controlHandler.sendMessage(msg);

			}
			
		} else if (messageid == 277) {
			// data[0] == 0 marks talk as ready before the success toast, and 1 only shows the
			// in-use toast. Null data only prints a log line.
			if(data != null){
				if(data[0] == 0){
					talkReady = true;
					Message msg = talkHandler.obtainMessage();
					msg.what = 0;
					talkHandler.sendMessage(msg);
				}else if(data[0] == 1){
					Message msg = talkHandler.obtainMessage();
					msg.what = 1;
					talkHandler.sendMessage(msg);
				}
			}else{
				System.out.println("TouchedViewActivity::onMsg] Talk failed");
			}
			
		}
	}

	@Override
	public void updateBmpFrame(Object invoker, byte[] data, Bitmap bitmap)
	{
		// Only keeps the latest bitmap reference, which saveSnapshotAsync later writes out as the
		// thumbnail.
		this.snapshotBitmap = bitmap;
	}
	
	private void showConnectStatus(int connectStatus) {
		// Statuses without a message leave StringID at -1, and the check below then shows nothing.
		int StringID = -1;
		switch (connectStatus) {
		case 3:
			StringID = R.string.pppp_status_connect_failed;
			break;
		case 4:
			StringID = R.string.pppp_status_disconnect;
			break;
		case 5:
			StringID = R.string.pppp_status_invalid_id;
			break;
		case 6:
			StringID = R.string.device_not_on_line;
			break;
		case 7:
			StringID = R.string.pppp_status_connect_timeout;
			break;
		case 8:
			StringID = R.string.pppp_status_connect_log_errer;
			break;
		case 10:
			StringID = R.string.pppp_status_exceedmaxuser;
			break;
		default:
			break;
		}

		if (StringID > 0)
			showToast(StringID);
	}

	/**
	 * Created with the activity, so it handles messages on the main thread. That lets updateMsg
	 * and the reconnect click hand UI work to it.
	 */
	private Handler controlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what) {
				// Shows progress, stops any talk session and its button state, and stops
				// recording.
				case 0:
					progressBar.setVisibility(View.VISIBLE);
					reconnectButton.setVisibility(View.GONE);
					if(talkOn){
						talkOn = false;
						stopTalk();
						talkButton.setImageResource(R.drawable.ptz_microphone_off);
						talkButton.setBackgroundResource(R.drawable.ptz_takepic_selector);
					}
					camObj.stopRecord();
					break;
				// Hides progress and shows the reconnect button on a transparent background.
				case 1:
					progressBar.setVisibility(View.GONE);
					reconnectButton.setVisibility(View.VISIBLE);
					reconnectButton.setBackgroundColor(Color.TRANSPARENT);
					break;
				// If the user is leaving, it only stops video. Otherwise it restarts video at
				// videoResolution, reopens audio with the camera's codec and reads parameters
				// again.
				case 2:
					progressBar.setVisibility(View.GONE);
					reconnectButton.setVisibility(View.GONE);
					if (isExiting) {
						camObj.stopVideo(channelIndex);
					} else {
						camObj.startVideo(videoCodecId, videoResolution, channelIndex); // 重新设置界面分辨率
						camObj.reqStopAudio(channelIndex);
						camObj.endAudioThread();
						camObj.reqStartAudio(audioCodecId, channelIndex);
						camObj.beginAudioThread();
						camObj.getCameraParam();
					}
					break;

				// Reached from the reconnect button. It starts a new connection and shows progress
				// until a later status arrives.
				case 3 : {
					camObj.connectDev();
					progressBar.setVisibility(View.VISIBLE);
					reconnectButton.setVisibility(View.GONE);
				}
							break;
				case 4: {
					showConnectStatus(msg.arg1);
				}
				default:
					break;
			}
		}
	};
	private Handler talkHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			// Only turns the talk result from updateMsg into a toast. talkReady was already set
			// there.
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showToast(R.string.talk_success);
				break;
			case 1:
				showToast(R.string.talk_used);
				break;
			default:
				break;
			}
		}
	};
	/**decode一帧数据成功后，更新分辨率*/
	private Handler frameHandler = new Handler() {

		@Override
		public void handleMessage(Message msg)
		{
			 // Runs for every message whatever its what value, redrawing the resolution icon.
			 // Codes other than 1, 2, 4, 6 and 7 leave the icon unchanged.
			 if (videoResolution == 1) {
			 resolutionButton.setImageResource(R.drawable.ptz_resolution_qvga);
			 }

			 if (videoResolution == 2) {
			 resolutionButton.setImageResource(R.drawable.ptz_resolution_vga);
			 }
			 if (videoResolution == 6) {
			 resolutionButton.setImageResource(R.drawable.ptz_resolution_1080p);
			 }
			 if (videoResolution == 7) {
			 resolutionButton.setImageResource(R.drawable.ptz_resolution_1296p);
			 }
			 if (videoResolution == 4) {
			 resolutionButton.setImageResource(R.drawable.ptz_resolution_720p);
			 }

			// what == 4 comes from updateFrameInfo, or from a parameter reply whose resolution
			// code is 4.
			if (msg.what == 4) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				if (reconnectButton != null) {

					reconnectButton.setVisibility(View.GONE);
				}
			}
		}
	};
	
	class HideControlsTask extends AsyncTask<Object, Object, Object>
	{
		/**
		 * Sleeps five seconds off the UI thread. An interrupt from cancel(true) ends the sleep
		 * early.
		 */
		@Override
		protected Object doInBackground(Object... params)
		{
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// Hides the bars only if both are still showing. If either was hidden in the meantime,
			// nothing changes, so a bar hidden alone is not toggled back on.
			if (isActive) {
				if (topBarVisible && bottomBarVisible) {
					toggleTopBar();
					toggleBottomBar();
				}
				super.onPostExecute(result);
			}
		}
	}

	// 对讲按钮动画
	@Override
	public void onTick()
	{
		// Called by talkTimer every 500 ms while talking. animFrame mod 5 picks water2 to water6,
		// so frames 0, 5 and 10 all show water2.
		if(animFrame%5 == 0){
			firstTalkButton.setBackgroundResource(R.drawable.water2);	
		}
		if(animFrame%5 == 1){
			firstTalkButton.setBackgroundResource(R.drawable.water3);	
		}
		if(animFrame%5 == 2){
			firstTalkButton.setBackgroundResource(R.drawable.water4);	
		}
		if(animFrame%5 == 3){
			firstTalkButton.setBackgroundResource(R.drawable.water5);	
		}
		if(animFrame%5 == 4){
			firstTalkButton.setBackgroundResource(R.drawable.water6);	
		}
		animFrame++;

	}
	
	/**
	 * Request codes 102 (storage) and 103 (microphone) match the ones used in onClick. The
	 * settings dialog appears only when the permission is still denied and no rationale may be
	 * shown. A grant still needs a fresh tap on the original button.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == 102){
		    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
		    		   != PackageManager.PERMISSION_GRANTED
		    		   && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		    		    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    		    builder.setMessage(getResources().getString(R.string.must_open_permission));
		    		    builder.setPositiveButton(getResources().getText(R.string.str_ok),
		    		        new DialogInterface.OnClickListener() {
		    		            @Override
		    		            public void onClick(DialogInterface dialog, int which) {
		    		                // Opens this app's settings page and requests the permission
		    		                // again at once.
		    		                Uri packageURI = Uri.parse("package:" + getPackageName());
		    		                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
		    		                            packageURI);
		    		                startActivity(intent);
		    		                
		    		                PermissionRequester.requestPermissions(TouchedViewActivity.this, 
		    		                		102,
		    		                		new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
		    		            }
		    		        });
		    		    builder.setNegativeButton(getResources().getText(R.string.str_cancel), 
		    		    		new DialogInterface.OnClickListener() {
							
		    		            @Override
		    		            public void onClick(DialogInterface dialog, int which) {
		    		            }
		    		        });
		    		    builder.show();
		    	}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}else if(requestCode == 103){
			 if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
	    		   != PackageManager.PERMISSION_GRANTED
	    		   && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
	    		    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		    builder.setMessage(getResources().getString(R.string.must_open_permission));
	    		    builder.setPositiveButton(getResources().getText(R.string.str_ok),
	    		        new DialogInterface.OnClickListener() {
	    		            @Override
	    		            public void onClick(DialogInterface dialog, int which) {
	    		                Uri packageURI = Uri.parse("package:" + getPackageName());
	    		                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
	    		                            packageURI);
	    		                startActivity(intent);
	    		                
	    		                PermissionRequester.requestPermissions(TouchedViewActivity.this, 
	    		                		103,
	    		                		new String[]{Manifest.permission.RECORD_AUDIO});
	    		            }
	    		        });
	    		    builder.setNegativeButton(getResources().getText(R.string.str_cancel), 
	    		    		new DialogInterface.OnClickListener() {
						
	    		            @Override
	    		            public void onClick(DialogInterface dialog, int which) {
	    		            }
	    		        });
	    		    builder.show();
	    	}
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onDoubleClick(TouchedView view) {
	}

	@Override
	public void onDoubleClick(TouchedViewGL view) {
	}

	/**当前的时间戳*/
	@Override
	public void updateFrameTimestamp(Object invoker, long timestramp, long timerun, int framerate) {
	}
}
