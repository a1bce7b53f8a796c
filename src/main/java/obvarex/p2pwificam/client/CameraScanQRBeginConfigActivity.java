/*
 * Runs the final wireless-setup step for a camera, counting down while it waits for the device
 * whose ID came in the launch intent to appear. A countdown task on the main handler drives the
 * screen, and partway through it starts a repeating LAN search. Two sources report devices: LAN
 * search replies and the SEAT SDK's config-success callback. Both post to a single result handler
 * that matches the ID, stops the search and countdown, adds the camera to the list and database,
 * and opens the main screen. If the countdown reaches zero, a retry-or-exit dialog appears
 * instead.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.gifview.GifView;
import com.p2p.SEARCH_RESP;
import com.smarteye.SEAT_API;

import obvarex.p2pipcam.database.CameraDatabase;

import mymcl1.p2pwificam.client.R;

import p2pipcam.utils.ScreenObserverNew;

public class CameraScanQRBeginConfigActivity extends BaseActivity implements CallbackService.LanSearchListener,IAVListener,SEAT_API.IConfigSuccess,ScreenObserverNew.ScreenStateListener{
	/**
	 * Length of one LAN search round; when it runs out the search is stopped and started again.
	 */
	public static int searchTimeoutMs = 5000;
	public Button backButton = null;
	public Handler handler = null;
	private SEAT_API seatApi = null;
	/**
	 * Single-element array passed to SEAT_Create; element 0 is then used as the session handle for
	 * the callback and is destroyed along with it.
	 */
	private int[] sessionHandle = new int[1];
	private int wifiMode = 0;
	public String wifiSsid = "";
	public String wifiPassword = "";
	public GifView gifView = null;
	/**
	 * 0xffff marks "not set"; addCameraAndGoMain replaces it with 1 before sending it.
	 */
	private int cameraOption = 0xffff;
	private int cameraType = 1;
	public CameraDatabase database = null;
	public String cameraKind = "";
	public CamObj camera = null;
	public TextView countdownText = null;
	public TextView msgText = null;
	public AnimationDrawable animation = null;
	public int timeoutMsgWhat = 6;
	/**
	 * Counts ticks rather than real seconds: each tick is 800 ms, so the 90 ticks take about 72 s.
	 */
	public int countdownSeconds = 90;
	public boolean finishOnBack = false;
	private int successCount = 0;
	private ConfigFailDialog configFailDialog = null;
	public String deviceVersionType = "";
	
	public String cameraId;  //camera did
	public String cameraUser;  //camera user name
	public String cameraPwd;    //camera user password
	public String cameraName;   //camera name
	
	public String audioHz;
	public String wifiConfig;
	public String deviceType;
	public int productType; 
	
	public ScreenObserverNew screenObserver = null;
	
	/**
	 * Self-rescheduling tick that drives the whole screen; it is stopped either by reaching zero
	 * here or by the result handler removing it on success.
	 */
	Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			countdownSeconds--;
			if (countdownSeconds == 0) {
				pauseGif();
				stopSearch();
				countdownText.setVisibility(View.GONE);
				if (animation != null) {
					animation.stop();
				}
				if (gifView != null) {
					gifView.setPaused(true);
				}
				// Resets to 90 so a later post of this task would run a full countdown again.
				countdownSeconds = 90;
				
				if (configFailDialog == null){
					configFailDialog = new ConfigFailDialog(CameraScanQRBeginConfigActivity.this);
				}
				
				// A dialog cannot be shown on a finishing activity, so the dialog and the
				// re-enabled back button are skipped then.
				if (!CameraScanQRBeginConfigActivity.this.isFinishing()){
					configFailDialog.setCanceledOnTouchOutside(false);
					configFailDialog.show();
					backButton.setEnabled(true);
				}
				msgText.setVisibility(View.VISIBLE);
				msgText.setText(getResources().getString(R.string.config_fail_tip));
				// Stops any tick or search-timeout still queued so nothing restarts the search
				// after the failure.
				handler.removeCallbacks(countdownTask);
				searchTimeoutHandler.removeCallbacks(searchTimeoutTask);
			} else {
				gifView.setVisibility(View.VISIBLE);
				gifView.setMovieResource(R.raw.wifi_config);
				countdownText.setVisibility(View.VISIBLE);
				// The search starts on the 15th tick (about 12 s in), not at once.
				if (countdownSeconds == 75){
					startSearch();
				}
				countdownText.setText(countdownSeconds + " S");
				handler.postDelayed(countdownTask, 800);
			}
		}
	};
	//在子线程中启动局域网搜索
	private class SearchLanTask implements Runnable{
		/**
		 * Runs the blocking LAN search start off the main thread; replies arrive through
		 * onLanSearch.
		 */
		@Override
		public void run() {
			CamObj.startSearchInLAN();
		}
	}
	
	//寻找超时
	Runnable searchTimeoutTask = new Runnable() {
		// Ends one search round and sends timeoutMsgWhat to the handler, which starts a new round.
		// The search therefore cycles every searchTimeoutMs until stopSearch removes the pending
		// task.
		@Override
		public void run() {
			CamObj.stopSearchInLAN();
			Message message = searchTimeoutHandler.obtainMessage();
			message.what = timeoutMsgWhat;
			searchTimeoutHandler.sendMessage(message);
		}
	};

	//寻找超时的handle，超时后重新开始搜索
	Handler searchTimeoutHandler = new Handler() {
		// Restarts the search only for messages whose what equals timeoutMsgWhat.
		public void handleMessage(Message msg) {
			if (msg.what == timeoutMsgWhat) {
				startSearch();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取之前的intent启动信息
		readIntentExtras();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_scan_code_begin_cofig);
		initViews();
		
		//注册屏幕状态观察器
		screenObserver = new ScreenObserverNew(this);
		screenObserver.setScreenStateListener(this);
		
		// The SEAT SDK is set up in this order: process-level init, instance init, session
		// creation, then callback registration on the new session. onDestroy destroys the session
		// and de-inits.
		seatApi = new SEAT_API();
		SEAT_API.SEAT_Init2(getPackageName(), Build.VERSION.SDK_INT);
		seatApi.SEAT_Init(2, 2);
		seatApi.SEAT_Create(sessionHandle, 2,1);
		SEAT_API.SEAT_GetSdkVer(null, 0);
		seatApi.SEAT_SetCallback(sessionHandle[0],100);
		seatApi.setiConfigSuccess(this);//设置必要的回调函数，监听SDK AP配置完成回调函数
		// seatApi was assigned a new object above, so this check always passes and config-OK
		// callbacks are always enabled.
		if(null != seatApi)
		{
			seatApi.SEAT_SetCallbackConfigOK(1);	
		}
	}
	
	/**
	 * Any missing string extra is left null; a null cameraId makes every DID comparison in
	 * isTargetDevice fail.
	 */
	public void readIntentExtras(){
		Intent intent = getIntent();
		wifiSsid = intent.getStringExtra("wifi_ssid");
		wifiPassword = intent.getStringExtra("wifi_pwd");
		cameraName = intent.getStringExtra("camera_name");
		cameraUser = intent.getStringExtra("camera_user");
		cameraPwd = intent.getStringExtra("camera_pwd");
		cameraKind = intent.getStringExtra("camera_type");
		wifiMode = intent.getIntExtra("wifi_mode", 0);
		audioHz = intent.getStringExtra("obtain_audiohz");
		wifiConfig = intent.getStringExtra("obtain_wificonfig");
		deviceType = intent.getStringExtra("obtain_devtype");
		deviceVersionType = intent.getStringExtra("device_version_type");
		cameraId = intent.getStringExtra("cameraid");		
	}
	
	public void initViews(){
		database = CameraDatabase.getInstance(this);
		CallbackService.setLANSearchInterface(this);
		backButton = (Button) findViewById(R.id.begin_config_back);
		// Disabled during setup; only the failure path turns it back on.
		backButton.setEnabled(false);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		gifView = (GifView)  findViewById(R.id.gifview);
		gifView.setMovieResource(R.raw.wifi_config);
		countdownText = (TextView) findViewById(R.id.left_second);
		msgText = (TextView) findViewById(R.id.begin_config_msg);
		handler = new Handler();
		// Runs the first countdown tick right away; later ticks reschedule themselves.
		handler.post(countdownTask);
	}

	public void stopSearch() {
		CamObj.stopSearchInLAN();
		searchTimeoutHandler.removeCallbacks(searchTimeoutTask);
	}
	//启动子线程
	private void startSearch() {
		// The timeout is posted at the same moment the search thread starts, so each round lasts
		// searchTimeoutMs no matter how long the start call blocks.
		new Thread(new SearchLanTask()).start();
		searchTimeoutHandler.postDelayed(searchTimeoutTask, searchTimeoutMs);
	}
	
	public void pauseGif(){
		if (gifView != null){
			gifView.setPaused(true);
		}
	}
	
	@Override
	public void updateBmpFrame(Object callbackContext, byte[] btIn, Bitmap bitmap) { }


	@Override
	public void updateFrameInfo(Object callbackContext, int avChannel, int nOnlineNum) { }

	@Override
	public void updateFrameTimestamp(Object thisContext, long systemPts, long deviceUtcPts, int nValue) { }

	@Override
	public void updateMsg(Object callbackContext, int msgId, byte[] msg, int size, int datalen) {
		// Registered on the added camera in addCameraAndGoMain. For message id 0x129 the payload
		// is decoded as an image and used as a thumbnail; both branches refresh the list through
		// cameraListHandler.
		CamObj tempCam = (CamObj) callbackContext;
		if (msgId == 0x129){
			Bitmap tempBmp = BitmapFactory.decodeByteArray(msg, 0, size);
			// Bytes that fail to decode are dropped without a refresh.
			if (tempBmp == null){
				return;
			}
			if (IpcamClientActivity.cameraAdapter.updateThumbnail(tempCam.getDid(), tempBmp)) {
				cameraListHandler.sendEmptyMessage(5);
			}
		} else if (msgId == 0x100){
			cameraListHandler.sendEmptyMessage(5);
		}
	}
	
	/**
	 * Moves the adapter refresh to this handler's thread, because updateMsg may be called from
	 * elsewhere.
	 */
	private Handler cameraListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5) {
				IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	//获得的lan_search的响应
	public void onLanSearch(byte[] responseBytes, int position) {
		// Posts what=1 with the DID and device type, the same form toastMsg uses, so both sources
		// share one matching path.
		SEARCH_RESP resp = new SEARCH_RESP(responseBytes);
		System.out.println("GuideBeginConfig searchDID:"+resp.getDID() +",productType="+resp.getnDeviceType());
		Message msg = new Message();
		msg.what = 1;
		msg.obj = resp.getDID();
		msg.arg1 = resp.getnDeviceType();
		resultHandler.sendMessage(msg);
	}

	/**
	 * An exact, case-sensitive match against the DID from the launch intent.
	 */
	public boolean isTargetDevice(String did) {
		if (did.equals(cameraId)){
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
		// Stops the search and clears the LAN search listener before tearing down the SEAT
		// session, so no late reply reaches this activity.
		pauseGif();
		stopSearch();
		CallbackService.setLANSearchInterface(null);
		if (seatApi != null) {
			seatApi.SEAT_Destroy(sessionHandle);
			seatApi.SEAT_DeInit();
		}
		if (screenObserver != null){
			screenObserver.stopScreenStateUpdate();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is sent to the back button and always consumed; every other key is consumed
		// too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backButton.performClick();
			return true;
		}
		if (finishOnBack){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return true;
		}
		return true;
	}
	//扫码连接wifi后可以得到响应
	@Override
	public void toastMsg(String did, int productType) {
		// SEAT config-success callback, reported with the DID and product type.
		System.out.println("GuideBeginConfig toastMsg did=" + did + ",type="+ productType);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = did;
		msg.arg1 = productType;
		resultHandler.sendMessage(msg);
	}
	
	//处理搜索到的设备，匹配到目标设备后添加摄像头
	Handler resultHandler = new Handler() {
		// Runs on the main thread for both LAN replies and SEAT callbacks. productType is stored
		// before the ID check, so it holds the type from the most recent reply even when that
		// reply came from another device.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String did = (String) msg.obj;
				productType=msg.arg1;
				if (did == null || !isTargetDevice(did)) {
					return;
				}
				// Both sources can report the same device, and a search round can repeat it. Only
				// the first match adds the camera; for example, a LAN reply followed by the SEAT
				// callback gives counts 1 and 2, and the second returns here.
				successCount++;
				if (successCount > 1) {
					return;
				}
				// Stops the search, the countdown and the pending timeout so no failure dialog or
				// new search round follows a success.
				stopSearch();
				handler.removeCallbacks(countdownTask);
				searchTimeoutHandler.removeCallbacks(searchTimeoutTask);
				countdownText.setVisibility(View.GONE);
				if (gifView != null) {
					gifView.setPaused(true);
				}
				if (animation != null) {
					animation.stop();
				}
				showToast(did + " " +getResources().getString(R.string.config_success));
				msgText.setText(getResources().getString(R.string.config_success_tip));
				addCameraAndGoMain();
			}
		}
	};
	
	//添加摄像头，跳转到主页面的方法；并且把配置成功后的数据存放到数据库
	private void addCameraAndGoMain(){
		// The main screen is opened even when adding the camera fails.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction("object.ipcam.client.camerainforeceiver");
		if(cameraOption==0xffff)
			cameraOption = 1;
		intent.putExtra("camera_option", cameraOption);
		intent.putExtra("camera_name", cameraName);
		intent.putExtra("cameraid", cameraId);
		intent.putExtra("camera_user", cameraUser);
		intent.putExtra("camera_pwd", cameraPwd);
		intent.putExtra("camera_type", cameraType);
		// Adds the camera to the shared list first with id -1L; the database id is set after the
		// insert below. A null return shows the double_did_show message and skips saving.
		camera = IpcamClientActivity.cameraAdapter.addCamera(-1L, cameraName, cameraId,
				cameraUser, cameraPwd, productType, 1, "0", 0);
		if (camera != null) {
			showToast(R.string.add_success);
			camera.regAVListener(this);
			long result = saveCameraToDb(cameraName, cameraId,
					cameraUser, cameraPwd, productType, 1,
					"0", 1);
			// Attaches the id returned by insertCamera, which saveCameraToDb passes back
			// unchanged.
			camera.setDBId(result);
			camera.connectDev();
			IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
			if (AlarmActivity.alarmAdapter != null){
				AlarmActivity.alarmAdapter.notifyDataSetChanged();
			}
		} else {
			showToast(R.string.double_did_show);
		}
		startActivity(intent);
	}
	
	public long saveCameraToDb(String cameraName, String cameraId, String cameraUser, String cameraPwd, int productType,
			int cameraType, String cameraGroup, int location) {
		long result = database.insertCamera(cameraName, cameraId, cameraUser, 
				cameraPwd, productType, cameraType, cameraGroup, location);
		return result;
	}

	@Override
	public void onScreenStateChanged() {
		boolean screenOn = ScreenObserverNew.isScreenOn(this);
		if (screenOn){
			onScreenOn();
		}else{
			// When the screen turns off, a visible failure dialog is dismissed and shown again.
			if (configFailDialog != null && configFailDialog.isShowing()){
				configFailDialog.dismiss();
				configFailDialog.show();
			}
			onScreenOff();
			onScreenOn();
		}
	}

	@Override
	public void onScreenOn() {
	}

	@Override
	public void onScreenOff() {
	}
	class ConfigFailDialog extends Dialog {

		/**
		 * Inner class, so its buttons can reach the activity's intent and permission state.
		 */
		public ConfigFailDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.camera_scan_code_config_fail_dialog);
			Button config_again_btn = (Button) findViewById(R.id.wireless_config_again_btn);
			Button exit_btn = (Button) findViewById(R.id.exit_btn);
			config_again_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retrying requires fine location permission; without it, the app's system
					// settings page opens instead and the dialog stays up.
					if (ContextCompat.checkSelfPermission(CameraScanQRBeginConfigActivity.this,Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED ) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.must_open_permission), Toast.LENGTH_LONG).show();
						Uri packageURI = Uri.parse("package:"+ getPackageName()); 
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getContext(),GuideWiFiInformationActivity.class);
						// Sends this activity's launch extras, such as the Wi-Fi name, password
						// and camera details, to the Wi-Fi information screen.
						intent.putExtras(getIntent());
						startActivity(intent);
						dismiss();
					}
					
					
				}
			});
			exit_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// Exit closes the dialog and goes to the main screen without finishing this
					// activity itself.
					Intent intent = new Intent(getContext(), MainActivity.class);
					startActivity(intent);
				}
			});

		}
	}
}
