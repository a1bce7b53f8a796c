/*
 * Shows a multi-camera screen: a pull-to-refresh list of cameras next to a grid of four video
 * slots. Tapping a connected camera in the list plays it in the first free slot, and tapping it
 * again stops it and frees the slot; a camera that is not connected only gets a connect request.
 * Camera status and frame callbacks are turned into Messages for messageHandler, which updates
 * every slot whose camera has the same database id. camSlots is the shared state, and every
 * per-slot view array is indexed 0–3 in step with it. Double-tapping a playing slot stops all
 * video and opens the single-camera screen; leaving the screen, screen-off or losing every
 * connection also stop playback.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.p2p.MSG_CONNECT_STATUS;

import obvarex.p2pipcam.adapter.MoreWindowAdapter;
import obvarex.p2pipcam.database.CameraStatusMonitor;
import obvarex.p2pipcam.database.ScreenObserver;
import obvarex.p2pwificam.listview.XListViewMore;

import mymcl1.p2pwificam.client.R;

/**
 * Implements the camera AV listener for status and frame callbacks, the tap and double-click
 * listeners of both the plain and GL video views, and the list's refresh/load-more listener.
 */
public class MoreWindowActivity extends BaseActivity implements IAVListener, TouchedView.SingleTapListener,
		TouchedView.DoubleClickListener, TouchedViewGL.TouchListener, TouchedViewGL.DoubleClickListener,
		XListViewMore.XListViewListener {
	private ImageButton backButton = null;
	private XListViewMore cameraList = null;
	private MoreWindowAdapter cameraAdapter = null;
	/**
	 * Stays -1 until onCreate copies CamObj.m_nScreenWidth; onClick uses it to size the toolbar
	 * slide animations.
	 */
	public int screenWidth = -1;
	private ImageView comeBackButton = null;
	private boolean toolbarVisible = true;
	private LinearLayout toolbar;
	private long lastTime = 0;
	
	public int audioCodecId;
	/**
	 * Set to true once a double tap has opened the single-camera screen; because it is static, the
	 * value outlives this activity instance.
	 */
	public static  boolean openedDetail = false;
	
	/**
	 * Camera held by each slot, or null when the slot is free. stopAllVideos leaves entries in
	 * place, so only the list toggle empties a slot.
	 */
	public CamObj[] camSlots = new CamObj[4];
	public TouchedView[] touchViews = new TouchedView[4];
	/**
	 * Each slot has both a plain and a GL view, and showCamera makes exactly one of them visible
	 * based on the camera's video format.
	 */
	public TouchedViewGL[] glTouchViews = new TouchedViewGL[4];
	private TextView[] nameViews = new TextView[4];
	public ProgressBar[] progressBars = new ProgressBar[4];
	/**
	 * Per-slot background layout, shown while a slot is idle or connecting and hidden once frames
	 * arrive.
	 */
	public LinearLayout[] slotLayouts = new LinearLayout[4];
	
	private ScreenObserver screenMonitor = null;	
	private CameraStatusMonitor networkMonitor = null;
	
	
	public int videoCodecId = 1;
	public int streamType = 0;
	/**
	 * Passed to startVideo. A list tap sets it to 2 or 1, and it is replaced by
	 * TouchedViewActivity.resolutionForPlay whenever a slot reports connected.
	 */
	public int playMode = 2;
	

	
	public ImageButton[] reconnectButtons = new ImageButton[4];

	
	/**
	 * Stops each held stream and resets its slot views but keeps the camera in camSlots, which
	 * lets onStart restart the same cameras later.
	 */
	private void stopAllVideos()
	{
		for (int i = 0; i < 4; i++) {
			if (camSlots[i] != null) {
				camSlots[i].stopVideo(streamType);
				hideCamera(i);
				
			}
		}
	}
	
	/**
	 * The caller must make sure the slot holds a camera, because that camera's format decides
	 * whether the plain or the GL view is detached.
	 */
	public void hideCamera(int windowIndex)
	{
		progressBars[windowIndex].setVisibility(View.GONE);
		
		if (camSlots[windowIndex].isMJpegVideo())
			touchViews[windowIndex].detachCamera();
		else
			glTouchViews[windowIndex].unbindCamera();
		
		if (cameraAdapter != null) {
			cameraAdapter.notifyDataSetChanged();
		}
		slotLayouts[windowIndex].setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Runs on pull-to-refresh: it disconnects every camera in the list, then reconnects them one
	 * at a time off the UI thread.
	 */
	public class ConnectTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			disconnectAll();
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e){
			}
			
			// Reconnects cameras in adapter order with a 500 ms pause before each connectDev. With
			// three cameras this adds about 1.5 s on top of the initial one-second wait.
			int count = cameraAdapter.getCount();
			for (int i = 0; i < count; i++) {
				final CamObj cam = cameraAdapter.getCameraAt(i);
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
				cam.connectDev();
				// A status still 0 right after connectDev makes the adapter mark that camera with
				// 7, the same value updateMsg routes to the disconnected branch. The adapter is
				// changed on the UI thread.
				if (cam.getStatus() == 0) {
					MoreWindowActivity.this.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							if (cameraAdapter.updateStatus(cam.getDid(), 7))
								cameraAdapter.notifyDataSetChanged();
						}
						
					});
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the loop, so it can end the list's refresh and load-more
			// indicators.
			finishListLoading();
			cameraAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	
	private void finishListLoading() {
		cameraList.stopRefresh();
		cameraList.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		new ConnectTask().execute();
	}
	
	/**
	 * Nothing is loaded here; the load-more indicator is only cleared by finishListLoading when a
	 * refresh completes.
	 */
	@Override
	public void onLoadMore() {
	}

	@Override
	public void onStop() {
	
		super.onStop();
	}
	
	protected void onDestroy() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//退出多窗口 竖屏
		// The monitors are stopped first so their callbacks no longer reach the slots that are
		// then torn down.
		if (networkMonitor != null) {
			networkMonitor.stopWatch();
			networkMonitor = null;
		}
		
		if (screenMonitor != null) {
			screenMonitor.stopObserver();
			screenMonitor = null;
		}
		
		
		
		for (int i = 0; i < 4; i++) {
			if (camSlots[i] != null) {
				camSlots[i].stopVideo(streamType);
				hideCamera(i);
			}
		}
		
		// Mirrors the registration in initViews; without it the cameras would keep sending
		// callbacks to this destroyed activity.
		for (CamObj camObj : IpcamClientActivity.nonBatteryCamList) {
			camObj.unregAVListener(this);
		}
		
		System.gc();
		
		super.onDestroy();
	}
	
	/**
	 * Created with no Looper argument, so handleMessage runs on the thread that built the
	 * activity. msg.what selects the state and msg.obj carries the CamObj, and slots are matched
	 * by getDBId rather than by reference.
	 */
	public Handler messageHandler = new Handler(){
		

		@Override
		public void handleMessage(Message msg) {
			CamObj camObj =  (CamObj) msg.obj;
			if (camObj == null)
				return ;
			
			int i = 0;
			
			switch (msg.what) {				
				// connecting
				case 0:
					 // Connecting: shows the spinner and background for the matching slot and
					 // hides its retry button.
					 for (i = 0; i < 4; i++) {			
						 CamObj am = camSlots[i];
						if ( am != null ) {
						if (camObj.getDBId() == am.getDBId()) {

							progressBars[i].setVisibility(View.VISIBLE);
							slotLayouts[i].setVisibility(View.VISIBLE);
							reconnectButtons[i].setVisibility(View.GONE);
						} 
						  }
					 }
					 cameraAdapter.notifyDataSetChanged();
					 break;
					
				// disconnected
				case 1:
					 // Disconnected: hides the spinner and background and shows the retry button
					 // in their place.
					 for (i = 0; i < 4; i++) {
						if (camSlots[i] != null) {
						if (camObj.getDBId() == camSlots[i].getDBId()) {
							progressBars[i].setVisibility(View.GONE);
							
							slotLayouts[i].setVisibility(View.GONE);
							
							reconnectButtons[i].setVisibility(View.VISIBLE);
							reconnectButtons[i].setBackgroundColor(Color.TRANSPARENT);
						} 
						}
					 }
					 cameraAdapter.notifyDataSetChanged();
					 break;
					
				// connected
				case 2:			
					 // Connected: restarts video and rebinds the view. This is how a slot
					 // reconnected with its retry button starts playing again.
					 for (i = 0; i < 4; i++) {
						if (camSlots[i] != null) {
						if (camObj.getDBId() == camSlots[i].getDBId()) {
						
							progressBars[i].setVisibility(View.GONE);
							slotLayouts[i].setVisibility(View.GONE);
							reconnectButtons[i].setVisibility(View.GONE);
							
							// Stored in the field, so later restarts in onStart use the same
							// value.
							playMode = TouchedViewActivity.resolutionForPlay;
							camSlots[i].startVideo(camSlots[i].getm_nCurVideoCodecID(), playMode, streamType);
							showCamera(i);
						} 
						}
					 }
					 cameraAdapter.notifyDataSetChanged();
					break;
					
				// frame received
				case 4:
					 // Frame received: removes the spinner and background so the video shows
					 // through. This repeats for every frame but only sets the same visibilities
					 // again.
					 for (i = 0; i < 4; i++) {
						if (camSlots[i] != null) {
						if (camObj.getDBId() == camSlots[i].getDBId()) {
							
							progressBars[i].setVisibility(View.GONE);
							slotLayouts[i].setVisibility(View.GONE);
						} 
						}
					 }
					break;
					
				case 256:
					cameraAdapter.notifyDataSetChanged();
					break;
				default:
					break;
		}

	}
		
	};
	
	
	@Override
	public void updateFrameInfo(Object camobj, int pendingFrames, int type) {
		// Called for every decoded frame; it only posts a message, so the views change on the
		// handler's thread.
		Message msg = messageHandler.obtainMessage();
		msg.what = 4;
		msg.obj = (CamObj) camobj;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void updateMsg(Object camObj, int msgType, byte[] data, int len,
			int headerLen) {
		// Only connect-status messages (type 256) are used: status 11 posts what 2, 4 posts what
		// 0, and 7 posts what 1. For example, status 7 from the camera in slot 2 shows slot 2's
		// retry button. Other statuses are ignored.
		if (msgType == 256) {
			MSG_CONNECT_STATUS msgStatus = new MSG_CONNECT_STATUS(data);
			if (msgStatus.getConnectStatus() == 11) {
				Message msg = messageHandler.obtainMessage();
				msg.what = 2;
				msg.obj = (CamObj) camObj;
				messageHandler.sendMessage(msg);			
				
			}else if(msgStatus.getConnectStatus() == 4) {
				
				Message msg = messageHandler.obtainMessage();
				msg.what = 0;
				msg.obj = (CamObj) camObj;
				messageHandler.sendMessage(msg);			
				
			}else if(msgStatus.getConnectStatus() == 7) {
				
				Message msg = messageHandler.obtainMessage();
				msg.what = 1;
				msg.obj = (CamObj) camObj;
				messageHandler.sendMessage(msg);			
	
			}
		
			
		}
	}

	@Override
	public void updateFrameTimestamp(Object camobj, long tm, long delay,int pendingFrames) {
	}


	@Override
	public void updateBmpFrame(Object camObj, byte[] bmp, Bitmap bmpRawFrame) {
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: stops every slot, waits 200 ms on the calling thread, then finishes. The key
		// is consumed, so the default back handling does not run.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			try {
				stopAllVideos();
				
				Thread.sleep(200);
				this.finish();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Works through the adapter's list, not nonBatteryCamList, so only cameras shown in the list
	 * are disconnected.
	 */
	protected void disconnectAll() {
		int count = cameraAdapter.getCount();
		for (int i = 0; i < count; i++) {
			CamObj camObj = cameraAdapter.getCameraAt(i);
			camObj.disconnectDev();
		}
	}
	
	protected void connectAllDevices() {
		for (CamObj camObj : IpcamClientActivity.nonBatteryCamList) {
			// short pseudo-random delay between connections
			long mTime = System.currentTimeMillis() % 100 + 10;
			try {
				Thread.sleep(mTime);
			} catch (Exception e) {
			}
			camObj.connectDev();
		}
	}

	/**
	 * Must run before anything reads the per-slot view arrays. The four resource-id arrays list
	 * each slot's views in slot order 0–3, and every slot starts out empty.
	 */
	public void initViews() {
				
		int[] imageResId = { R.id.imageView1, R.id.imageView2,
				R.id.imageView3, R.id.imageView4 };
		
		int[] glImageResId = { R.id.imageView1_gl, R.id.imageView2_gl,
				R.id.imageView3_gl, R.id.imageView4_gl };
		
		int[] progressResId = { R.id.more_progressbar1, R.id.more_progressbar2,
				R.id.more_progressbar3, R.id.more_progressbar4 };
		

		
		int[] zoneImageResId = { R.id.ll_device_bg1, R.id.ll_device_bg2,
				R.id.ll_device_bg3, R.id.ll_device_bg4};
		int[] zoneImageTextResId = { R.id.device_img_name1, R.id.device_img_name2,
				R.id.device_img_name3, R.id.device_img_name4};

		
		int[] tryAgainResId = { R.id.reconnect_video1, R.id.reconnect_video2,
				R.id.reconnect_video3, R.id.reconnect_video4};

		for (int i = 0; i < 4; i++) {
			touchViews[i] = (TouchedView) findViewById(imageResId[i]);
			touchViews[i].setiTouchViewDoubleClick(this);
			glTouchViews[i] = (TouchedViewGL) findViewById(glImageResId[i]);
			glTouchViews[i].setiTouchViewGLDoubleClick(this);
			camSlots[i] = null;
			progressBars[i] = (ProgressBar) findViewById(progressResId[i]);
			
			
			slotLayouts[i] = (LinearLayout) findViewById(zoneImageResId[i]);
			nameViews[i] = (TextView) findViewById(zoneImageTextResId[i]);
			
			reconnectButtons[i] = (ImageButton) findViewById(tryAgainResId[i]);
			touchViews[i].setiTouchView(this);
			glTouchViews[i].setiTouchView(this);
		}
		
		// Registers this activity for status and frame callbacks on every non-battery camera;
		// onDestroy removes the registration.
		for (CamObj camObj : IpcamClientActivity.nonBatteryCamList) {
			camObj.regAVListener(this);
		}
		
		// The retry button acts on the camera still held in slot 0, which stopAllVideos leaves in
		// place. It shows the spinner again and calls connectDev, and the resulting status
		// messages drive the rest through messageHandler.
		reconnectButtons[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CamObj camObj = camSlots[0]   ;
				progressBars[0].setVisibility(View.VISIBLE);
				slotLayouts[0].setVisibility(View.VISIBLE);
				reconnectButtons[0].setVisibility(View.GONE);
				
				camObj.connectDev();
				cameraAdapter.notifyDataSetChanged();
			}
		});
		
		// Slots 1 to 3 repeat the slot-0 handler with their own index.
		reconnectButtons[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CamObj camObj = camSlots[1]   ;
				progressBars[1].setVisibility(View.VISIBLE);
				
				slotLayouts[1].setVisibility(View.VISIBLE);
				reconnectButtons[1].setVisibility(View.GONE);
				
				camObj.connectDev();
				cameraAdapter.notifyDataSetChanged();
			}
		});
		
		
		reconnectButtons[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CamObj camObj = camSlots[2]   ;
				progressBars[2].setVisibility(View.VISIBLE);
				slotLayouts[2].setVisibility(View.VISIBLE);
				reconnectButtons[2].setVisibility(View.GONE);
				
				camObj.connectDev();
				cameraAdapter.notifyDataSetChanged();
			}
		});
		
		
		reconnectButtons[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CamObj camObj = camSlots[3]   ;
				progressBars[3].setVisibility(View.VISIBLE);
				slotLayouts[3].setVisibility(View.VISIBLE);
				reconnectButtons[3].setVisibility(View.GONE);
				
				camObj.connectDev();
				cameraAdapter.notifyDataSetChanged();
			}
		});
		
		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.more_window);
		
		comeBackButton = (ImageView)findViewById(R.id.btn_come_back);
		toolbar = (LinearLayout)findViewById(R.id.more_window_line1);
		
		backButton = (ImageButton) findViewById(R.id.more_window_back);
		backButton.setBackgroundColor(Color.TRANSPARENT);
		// Back button: switches to portrait, stops all slots, waits 200 ms, then finishes.
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//按退出键 竖屏
					stopAllVideos();
					Thread.sleep(200);
			        finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
			
		});
		
		cameraList = (XListViewMore) findViewById(R.id.listviewCamera1);
		
		cameraAdapter = new MoreWindowAdapter(this, this);
		
		cameraList.setAdapter(cameraAdapter);
		cameraList.setXListViewListener(this);
		cameraAdapter.notifyDataSetChanged();
		
		// initViews registers the AV listener, so it runs before connectAllDevices to catch the
		// first status callbacks.
		initViews();
		
		connectAllDevices();
		
		cameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {			
				// the list has a header row
				CamObj cam = cameraAdapter.getCameraAt(position - 1);
				videoCodecId = cam.getm_nCurVideoCodecID();
				audioCodecId = cam.getm_nCurAudioCodecID();
				
				// Only status 11 counts as ready. Any other status just triggers connectDev, and
				// the user taps again once the camera is connected.
				if (cam.getStatus() == 11) 
					playMode = 2;
				else
					playMode = 1;
				
				streamType = 0;
				
				if (cam.getStatus() != 11) {	
						
					cam.connectDev();					
				} else {					
					// If the camera is already in a slot, it is stopped and the slot freed, so a
					// second tap works as a toggle.
					for(int i = 0; i < 4; i++)
					{
						if (camSlots[i] != null && (camSlots[i].getDBId() == cam.getDBId()))
						
						{
							camSlots[i].stopVideo(streamType);
							hideCamera(i);
							camSlots[i] = null;
							return;
						}
							
					}
					int i = 0;
					// Finds the lowest free slot. For example, with slots [A, null, C, null], a
					// tap on B fills slot 1. If i reaches 4, all slots are busy and a toast is
					// shown instead.
					for(i = 0; i < 4; i++)
					{
						if (camSlots[i] == null)
							break;
					}
					if (i < 4)
					{
						camSlots[i] = cam;
						camSlots[i].startVideo(videoCodecId, playMode, streamType);
						showCamera(i);
		              }else {						
		            	  showToast(R.string.no_places_player);						
						
					} 
				}
			}
		});
		
		screenWidth = CamObj.m_nScreenWidth;
		
		networkMonitor = new CameraStatusMonitor(this);
		// Losing every connection stops playback but keeps the slots filled; regaining connections
		// does nothing here.
		networkMonitor.setListener(new CameraStatusMonitor.CameraStatusListener(){
			@Override
			public void onAllDisconnected() {
				for (int i = 0; i < 4; i++) {
					if (camSlots[i] != null) {
						camSlots[i].stopVideo(streamType);
						hideCamera(i);
					}
				}
				
			}

			@Override
			public void onAllConnected() {
			}
		});
		networkMonitor.startWatch();
		screenMonitor = new ScreenObserver(this);
		// Screen-off stops all video; screen-on does nothing in this callback.
		screenMonitor.startObserver(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				
			}
			
			@Override
			public void onScreenOff() {
				stopAllVideos();

			}
			
		});
	}

	/**
	 * The spinner and background are shown even for an empty slot. For a held camera, MJPEG goes
	 * to the plain view and other formats to the GL view, and the other view is hidden. The
	 * spinner stays until a frame message clears it.
	 */
	public void showCamera(int windowIndex) {
		
		progressBars[windowIndex].setVisibility(View.VISIBLE);
		slotLayouts[windowIndex].setVisibility(View.VISIBLE);
		if (camSlots[windowIndex] == null)
			return;
		if (camSlots[windowIndex].isMJpegVideo()) {
			touchViews[windowIndex].setVisibility(View.VISIBLE);
			glTouchViews[windowIndex].setVisibility(View.GONE);
			touchViews[windowIndex].attachCamera(camSlots[windowIndex]);
		} else {
			touchViews[windowIndex].setVisibility(View.GONE);
			glTouchViews[windowIndex].setVisibility(View.VISIBLE);
			glTouchViews[windowIndex].bindCamera(camSlots[windowIndex]);
		}
		
		nameViews[windowIndex].setText( camSlots[windowIndex].getName());
				
		if (cameraAdapter != null) {
			cameraAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onStart() {
		// Restarts every slot that still holds a camera, such as after returning from the
		// single-camera screen, since stopAllVideos kept the slots.
		for (int windowIndex = 0; windowIndex < 4; windowIndex++) {
			if (camSlots[windowIndex] != null)
			{
				camSlots[windowIndex].startVideo(
						camSlots[windowIndex]
								.getm_nCurVideoCodecID(), playMode,
						streamType);
				showCamera(windowIndex);
				
			}
		}
		super.onStart();
	}

	/**
	 * Toggles the toolbar with a slide, using integer thirds of the width. With screenWidth 1080,
	 * hiding slides from 0 to 360 px over 100 ms, and showing slides from 1080 to 720 px over 50
	 * ms.
	 */
	public void onClick(View v) {
		 if (v.getId() == R.id.btn_come_back) {
			if (toolbarVisible == true) {
				comeBackButton.setBackgroundColor(Color.TRANSPARENT);
				comeBackButton.setBackgroundResource(R.drawable.back);
				
				TranslateAnimation animation = new TranslateAnimation(0, screenWidth / 3 *1 , 0, 0);
				animation.setDuration(100);
				animation.setRepeatCount(0);
				
				toolbar.startAnimation(animation);
				toolbar.setVisibility(View.GONE);				
				
				
				toolbarVisible = false;
			} else {
				comeBackButton.setBackgroundColor(Color.TRANSPARENT);
				comeBackButton.setBackgroundResource(R.drawable.come);
				
		
				TranslateAnimation animation = new TranslateAnimation(screenWidth, screenWidth / 3 * 2, 0, 0);
				animation.setDuration(50);
				animation.setRepeatCount(0);

				toolbar.startAnimation(animation);
				toolbar.setVisibility(View.VISIBLE);
				
				toolbarVisible = true;
			}
		}
	}

	@Override
	public void onSingleTap() {
	}

	@Override
	public void onSingleTap2() {
	}

	@Override
	public void onDoubleClick(TouchedView glTouchedView) {
		onDoubleTouchedViewClick(glTouchedView);
	}

	
	/**
	 * Returns the slot index only if it is in range 0–3, holds a camera and that camera's status
	 * is 11; otherwise it returns -1.
	 */
	private int findPlayingIndex(int windowIndex)
	{
		if (windowIndex <0 || windowIndex >= 4)
			return -1;
		
		if (camSlots[windowIndex] == null)
			return -1;
		
		if (camSlots[windowIndex].getStatus() != 11)
			return -1;
		
		return windowIndex;
	}

	
	/**
	 * Maps the tapped plain view to its slot, falling back to slot 0 for an unknown id. It then
	 * checks that the slot is playing and opens the single-camera screen with the camera's list
	 * index.
	 */
	public void onDoubleTouchedViewClick(View glTouchedView) {
		int windowIndex = 0;
		int resID = glTouchedView.getId();
		switch (resID) {
		
		case R.id.imageView1: windowIndex = 0; break;
		case R.id.imageView2: windowIndex = 1; break;
		case R.id.imageView3: windowIndex = 2; break;
		case R.id.imageView4: windowIndex = 3; break;
		}
		
		windowIndex = findPlayingIndex(windowIndex);
		if (windowIndex == -1)
		{
			showToast(R.string.must_play);
			return;
		}
		
		
		int index = IpcamClientActivity.indexOf(camSlots[windowIndex]);//点击镜头获取镜头ID
		
		// Video stops before the handover, but the slot keeps its camera, so onStart resumes it on
		// return.
		stopAllVideos();
		
		
		Intent myIntent = new Intent(MoreWindowActivity.this,TouchedViewActivity.class);
		myIntent.putExtra("camobj_index", index);
		myIntent.putExtra("turn_nfoucs_type", "camera_more_window");
		
		startActivity(myIntent);

		openedDetail = true;
		
	}
	


	@Override
	public void onDoubleClick(TouchedViewGL glTouchedView) {
		onDoubleTouchedViewGLClick(glTouchedView);
	}
	/**
	 * Same flow as onDoubleTouchedViewClick, keyed by the GL view ids.
	 */
	public void onDoubleTouchedViewGLClick(View glTouchedView) {
		int windowIndex = 0;
		int resID = glTouchedView.getId();
		switch (resID) {
		case R.id.imageView1_gl: windowIndex = 0; break;
		case R.id.imageView2_gl: windowIndex = 1; break;
		case R.id.imageView3_gl: windowIndex = 2; break;
		case R.id.imageView4_gl: windowIndex = 3; break;
		}
		
		windowIndex = findPlayingIndex(windowIndex);
		if (windowIndex == -1)
		{
			showToast(R.string.must_play);
			return;
		}
		
		int index = IpcamClientActivity.indexOf(camSlots[windowIndex]);
		
		stopAllVideos();
		
		Intent myIntent = new Intent(MoreWindowActivity.this,TouchedViewActivity.class);
		myIntent.putExtra("camobj_index", index);
		myIntent.putExtra("turn_nfoucs_type", "camera_more_window");

		startActivity(myIntent);
		
		openedDetail = true;
		
	}
	
	
	
}
