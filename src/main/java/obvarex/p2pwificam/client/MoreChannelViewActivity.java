/*
 * Shows up to four channels of one camera, chosen by its list index in the intent, and draws each
 * channel in a TouchedView for MJPEG or a TouchedViewGL for other codecs. onCreate loads the
 * camera, builds the views and wires the channel list so that tapping a row starts or stops that
 * channel. onStart restarts every non-null channel, and home press, screen off, back and onDestroy
 * stop them. showChannel and hideChannel keep the shared channelPlaying flags in step with what is
 * attached. Camera callbacks come in through IAVListener and are forwarded to uiHandler, which
 * refreshes the adapter on the main thread.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedView;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.example.samplesep2p_appsdk.TouchedViewGL;

import obvarex.p2pipcam.adapter.MoreChannelAdapter;
import obvarex.p2pipcam.database.CameraStatusMonitor;
import obvarex.p2pipcam.database.ScreenObserver;
import obvarex.p2pwificam.listview.XListViewMore;

import mymcl1.p2pwificam.client.R;

/**
 * Implements both the plain and the GL touch listener interfaces so all eight channel views
 * registered in initViews report double taps back here.
 */
@SuppressWarnings("unused")
public class MoreChannelViewActivity extends BaseActivity implements IAVListener,
		TouchedView.SingleTapListener, TouchedView.DoubleClickListener,
		TouchedViewGL.TouchListener, TouchedViewGL.DoubleClickListener {
	private ImageButton backButton = null;
	private XListViewMore channelListView = null;
	private MoreChannelAdapter channelAdapter = null;
	/**
	 * Stays -1 until onCreate copies CamObj.m_nScreenWidth; onClick uses it to size the top bar
	 * slide.
	 */
	public int screenWidth = -1;

	private ImageView comeBackImage = null;
	private LinearLayout topBarLayout ;
	/**
	 * Toggled by onClick so each tap on the come-back image alternately hides and shows the top
	 * bar.
	 */
	private boolean panelVisible = true;
	private long lastClickTime = 0;
	/**
	 * All the per-channel arrays share one index, 0 to 3, which is the channel number passed to
	 * startVideo and stopVideo.
	 */
	public TouchedViewGL glViews[] = new TouchedViewGL[4];
	public TouchedView touchViews[] = new TouchedView[4];
	private TextView channelNameViews[] = new TextView[4];
	public ProgressBar progressBars[] = new ProgressBar[4];
	public LinearLayout channelBgLayouts[] = new LinearLayout[4];
	public int cameraIndex;
	public boolean fullScreenStarted = false;	
	private ScreenObserver mScreenObserver = null;
	private CameraStatusMonitor homeWatcher = null;
	public CamObj currentCam = null;
	/**
	 * channelPlaying[i] is true while channel i is attached to a view; the row click handler reads
	 * it to choose between starting and stopping.
	 */
	public boolean[] channelPlaying = new boolean[4];
	public int videoCodecId;
	public int audioCodecId;
	public int meterValue;
	/**
	 * Holds the list position minus one, so position 1 maps to channel 0.
	 */
	public int selectedChannel;
	
	private void loadCamFromIntent()
	{
		Intent i = getIntent();
		// Falls back to -1 when the extra is absent, and currentCam is then left null.
		cameraIndex = i.getIntExtra("camobj_index", -1);
		if(cameraIndex >= 0 && IpcamClientActivity.camList.size() > 0)
			currentCam = IpcamClientActivity.camList.get(cameraIndex);
	}
	public void initViews() {
		// Registers this activity for camera callbacks; onDestroy removes the same registration.
		currentCam.regAVListener(this);
		int glIds[] = { R.id.imageView1_gl, R.id.imageView2_gl,
				R.id.imageView3_gl, R.id.imageView4_gl };
		int ivIds[] = { R.id.imageView1, R.id.imageView2, R.id.imageView3,
				R.id.imageView4 };
		int progIds[] = { R.id.more_progressbar1, R.id.more_progressbar2,
				R.id.more_progressbar3, R.id.more_progressbar4 };
		int channelBgIds[] = { R.id.ll_device_bg1, R.id.ll_device_bg2,
				R.id.ll_device_bg3, R.id.ll_device_bg4 };
		int channelNameIds[] = {R.id.device_img_name1,R.id.device_img_name2,
				R.id.device_img_name3,R.id.device_img_name4};
		// Slot i takes the i-th id from each id table, so the five tables must list their views in
		// the same order.
		for (int i = 0; i < 4; ++i) {
			glViews[i] = (TouchedViewGL) findViewById(glIds[i]);
			touchViews[i] = (TouchedView) findViewById(ivIds[i]);
			progressBars[i] = (ProgressBar) findViewById(progIds[i]);
			channelBgLayouts[i] = (LinearLayout) findViewById(channelBgIds[i]);
			channelNameViews[i] = (TextView) findViewById(channelNameIds[i]);
			// Gives the TouchedView the slot's progress bar and background layout, which it holds
			// as fields.
			touchViews[i].loadprogressbar = progressBars[i];
			touchViews[i].load_image=channelBgLayouts[i] ;
			channelPlaying[i] = false;
			touchViews[i].setiTouchView(this);
			glViews[i].setiTouchView(this);
			glViews[i].setiTouchViewGLDoubleClick(this);
			touchViews[i].setiTouchViewDoubleClick(this);
		}
		videoCodecId=currentCam.getm_nCurVideoCodecID();
		audioCodecId=currentCam.getm_nCurAudioCodecID();
		// The second element of getAVcharmeter() is stored once and passed to every startVideo
		// call in this class.
		meterValue=currentCam.getAVcharmeter()[1];
		selectedChannel=0;
	}
	@Override
	public void onDoubleClick(TouchedView t) {
		// A double tap is handled exactly like a click on the same view.
		onViewClick(t);
	}
	@Override
	public void onDoubleClick(TouchedViewGL t) {
		onGlViewClick(t);
	}
	public void onGlViewClick(TouchedViewGL v) {
		// Maps the view id to a slot, and an id not in the table falls through to slot 0.
		int id = v.getId();
		int focusIndex = 0;
		if (id == R.id.imageView1_gl) {
			focusIndex = 0;
		}else if (id == R.id.imageView2_gl) {
			focusIndex = 1;
		}else if (id == R.id.imageView3_gl) {
			focusIndex = 2;
		}else if (id == R.id.imageView4_gl) {
			focusIndex = 3;
		}
		// Only a ready channel opens full screen. All channels are stopped first, then
		// camobj_index, nfocus and the turn_nfoucs_type tag tell TouchedViewActivity which camera
		// and slot to show.
		if (checkChannelReady(focusIndex) != -1) {
			stopAllChannels();
			Intent it = new Intent(MoreChannelViewActivity.this, TouchedViewActivity.class);
			it.putExtra("camobj_index", cameraIndex);
			it.putExtra("nfocus", focusIndex);
			it.putExtra("turn_nfoucs_type", "camera_more_window");
			startActivity(it);
			fullScreenStarted = true;
		}
	}
	/**
	 * Same flow as onGlViewClick, but for the plain image views.
	 */
	public void onViewClick(TouchedView v) {
		int id = v.getId();

		int focusIndex = 0;
		if (id == R.id.imageView1) {
			focusIndex = 0;
		} else if (id == R.id.imageView2) {
			focusIndex = 1;
		} else if (id == R.id.imageView3) {
			focusIndex = 2;
		} else if (id == R.id.imageView4) {
			focusIndex = 3;
		}
		if (checkChannelReady(focusIndex) != -1) {
			stopAllChannels();
			Intent it = new Intent(MoreChannelViewActivity.this,
					TouchedViewActivity.class);
			it.putExtra("camobj_index", cameraIndex);
			it.putExtra("nfocus", focusIndex);
			it.putExtra("turn_nfoucs_type", "camera_more_window");
			startActivity(it);
			fullScreenStarted = true;
		}
	}
	/**
	 * Returns channelId when it is in 0..3, its video is started and the camera status is 11;
	 * otherwise returns -1.
	 */
	private int checkChannelReady(int channelId) {
		// The range check comes before any array access, so an index outside 0 to 3 returns -1
		// without touching m_nvrChannelObj.
		if (channelId < 0 || channelId >= 4)
			return -1;
		if (currentCam.m_nvrChannelObj[channelId] == null
				|| !currentCam.m_nvrChannelObj[channelId].isStartVideo()) {
			return -1;
		}
		System.out.println("isStartVideo"+currentCam.m_nvrChannelObj[channelId].isStartVideo()+"status"+currentCam.m_nvrChannelObj[channelId].getStatus());
		if (currentCam.getStatus() != 11)
		{
			return -1;
		}
		return channelId;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera is loaded first because initViews and every listener below dereference
		// currentCam.
		loadCamFromIntent();
		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests once content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_channel);
		comeBackImage = (ImageView) findViewById(R.id.btn_come_back);
		comeBackImage.setImageResource(R.drawable.come);
		topBarLayout = (LinearLayout) findViewById(R.id.more_window_line1);
		backButton = (ImageButton) findViewById(R.id.more_window_back);
		backButton.setBackgroundColor(0);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forces portrait, stops every channel, waits 200 ms on the UI thread, then
				// finishes.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				try {
					stopAllChannels();
					Thread.sleep(200);
					MoreChannelViewActivity.this.finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		channelListView = (XListViewMore) findViewById(R.id.listviewCamera1);
		channelAdapter = new MoreChannelAdapter(this,this);
		channelListView.setAdapter(channelAdapter);
		channelAdapter.notifyDataSetChanged();
		initViews(); 
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// For example, tapping position 3 toggles channel 2.
				selectedChannel = position - 1;
				// While the camera status is not 11, a tap only starts a connection and returns,
				// so the user must tap again once it connects.
				if(currentCam.getStatus() != 11){
					currentCam.connectDev(); 
					return;
				}
				// Starts the channel with the codec and meter values saved in initViews and
				// attaches its view, or stops the channel and detaches it.
				if(!channelPlaying[selectedChannel]){
					currentCam.m_nvrChannelObj[selectedChannel].startVideo(videoCodecId, meterValue,selectedChannel);
					showChannel(selectedChannel);
					channelPlaying[selectedChannel] = true;
				}else{
					currentCam.m_nvrChannelObj[selectedChannel].stopVideo(selectedChannel);
					hideChannel(selectedChannel);
					channelPlaying[selectedChannel] = false;
				}
			}			
		});
		screenWidth = CamObj.m_nScreenWidth;	
		
		homeWatcher = new CameraStatusMonitor(this);
		homeWatcher.setListener(new CameraStatusMonitor.CameraStatusListener() {
			@Override
			public void onHomePressed() {
				// Every non-null channel is stopped and unbound on home press.
				for(int i=0;i<4;i++){
					if(currentCam.m_nvrChannelObj[i] != null){
						currentCam.m_nvrChannelObj[i].stopVideo(i);
						hideChannel(i);
					}
				}
			}
			@Override
			public void onHomeLongPressed() {
			}
		});
		homeWatcher.startWatch();
		mScreenObserver = new ScreenObserver(this);
		// Screen off stops every channel, and screen on only logs, so nothing is restarted here.
		mScreenObserver.startObserver(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				System.out.println("screen is on");
			}
			
			@Override
			public void onScreenOff() {
				System.out.println("screen is off");
				stopAllChannels();
			}
		});
	}
	/**
	 * Null channel slots are skipped, and each stopped channel is also detached from its view.
	 */
	private void stopAllChannels(){
		for(int i = 0; i < 4; ++i){
			if(currentCam.m_nvrChannelObj[i] != null){
				currentCam.m_nvrChannelObj[i].stopVideo(i);
				hideChannel(i);
			}
		}
	}
	/**
	 * MJPEG channels are attached to the plain view and other codecs are bound to the GL view. The
	 * caption uses a 1-based number, so slot 0 shows the channel string followed by 1.
	 */
	public void showChannel(int i){
		if(currentCam.m_nvrChannelObj[i] != null){
			if(currentCam.m_nvrChannelObj[i].isMJpegVideo()){
				touchViews[i].attachCamera(currentCam.m_nvrChannelObj[i]);
			}else{
				glViews[i].bindCamera(currentCam.m_nvrChannelObj[i]);				
			}
			channelPlaying[i] = true;
			channelNameViews[i].setText(getResources().getString(R.string.channel)+(1+i));
			// The null check lets this run when no adapter has been set; the refresh makes the
			// list show the new channelPlaying state.
			if(channelAdapter!=null)
			channelAdapter.notifyDataSetChanged() ;
		}
	}
	public void hideChannel(int i){
		// Detaches whichever view type showChannel chose, by asking the channel for its codec type
		// again.
		if(currentCam.m_nvrChannelObj[i].isMJpegVideo()){
			touchViews[i].detachCamera();
		}else{
			glViews[i].unbindCamera();
		}
		channelPlaying[i] = false;
		if(channelAdapter!=null)
		channelAdapter.notifyDataSetChanged() ;
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onStart() {
		// Runs each time the activity becomes visible, including on return from full screen, and
		// restarts every non-null channel. A null channel array returns at once.
		for(int i=0; i<4; i++)
		{
			if(currentCam.m_nvrChannelObj==null) return;
			if(currentCam.m_nvrChannelObj[i] != null){
				currentCam.m_nvrChannelObj[i].startVideo(videoCodecId,meterValue,i);	
				showChannel(i);
			}
		}
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		// The watchers are released first, then every channel is stopped and detached, and finally
		// the AV listener is removed.
		if (homeWatcher != null) {
			homeWatcher.stopWatch();
			homeWatcher = null;
		}
        if(mScreenObserver!=null){
            mScreenObserver.stopObserver();
            mScreenObserver = null;
        }
		for(int i=0; i<4; i++)
		{
			if(currentCam.m_nvrChannelObj==null) return;
			if(currentCam.m_nvrChannelObj[i] != null){
				currentCam.m_nvrChannelObj[i].stopVideo(i);	
				hideChannel(i);
			}
		} 
		currentCam.unregAVListener(this);
		System.gc();
		super.onDestroy();
	}
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_come_back) {
			// The slide distance is a third of the screen width. For a width of 1080, hiding moves
			// the bar from 0 to 360 over 100 ms, and showing moves it from 1080 to 720 over 50 ms.
			int animationWidth = screenWidth/3;
			if (panelVisible == true) {
				comeBackImage.setBackgroundColor(0);
				comeBackImage.setImageResource(R.drawable.back);
				TranslateAnimation trAni = new TranslateAnimation(
						0, animationWidth * 1, 0, 0);
				trAni.setDuration(100);
				trAni.setRepeatCount(0);
				//animation view
				topBarLayout.startAnimation(trAni);
				topBarLayout.setVisibility(View.GONE);
				panelVisible = false;
			} 
			else {
				comeBackImage.setBackgroundColor(0);
				comeBackImage.setImageResource(R.drawable.come);
				TranslateAnimation trAni = new TranslateAnimation(
						screenWidth, animationWidth * 2, 0, 0);
				trAni.setDuration(50);
				trAni.setRepeatCount(0);
				//animation view
				topBarLayout.startAnimation(trAni);
				topBarLayout.setVisibility(View.VISIBLE);
				panelVisible = true;
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event )
	{
		// The back key stops every channel, waits 200 ms and finishes, and the event is still
		// passed to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			try {
				stopAllChannels();
				Thread.sleep(200);
				finish(); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}  return super.onKeyDown(keyCode, event);
	} 
	@Override
	public void onSingleTap() {
	}
	@Override
	public void onSingleTap2() {
	}
	@Override
	public void updateFrameInfo(Object camera, int nReserved1, int nReserved2) {
		// Frame notifications are posted as what 4, which uiHandler takes no action on.
		Message msg = uiHandler.obtainMessage();
		msg.what = 4;
		msg.obj = (CamObj) camera;
		uiHandler.sendMessage(msg);
	}
	@Override
	public void updateMsg(Object camera, int msgType, byte[] pMsg, int nLen,
			int value) {
		// Only msgType 256 is forwarded to the handler; every other message type is dropped here.
		if (msgType == 256) {
			Message msg = uiHandler.obtainMessage();
			msg.what = msgType;
			msg.obj = (CamObj) camera;
			uiHandler.sendMessage(msg);
		}
	}
	@Override
	public void updateBmpFrame(Object camera, byte[] rgb, Bitmap bmp) { 
	} 
	@Override
	public void updateFrameTimestamp(Object camera, long sec, long usec, int value) {
	}    public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler, the activity's main thread, so the
			// adapter refresh for message 256 is done there.
			switch (msg.what) {
			case 4:// NewFrame for video display
				break;
			case 256:// Msg
				channelAdapter.notifyDataSetChanged(); 
				break;
			default:
				break;
			}
		}
	};
}
