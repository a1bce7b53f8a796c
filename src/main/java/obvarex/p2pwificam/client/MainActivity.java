/*
 * Hosts the app's main screen as an activity group: a bottom bar of tab layouts, where each tab
 * starts a child activity through the local activity manager and puts that child's window view
 * into one container. onCreate starts CallbackService, asks for permissions, finds the views,
 * attaches touch listeners and shows the camera list tab, passing along any device id, user and
 * password extras this activity was started with. currentTab records which tab is highlighted, so
 * a touch can reset the old tab's icon and text colour before lighting the new one. Back presses
 * use a two-press timer, the menu key offers to exit, and onDestroy disconnects each camera in the
 * shared list and shuts down the camera API and service.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pipcam.database.DeviceUtils;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import java.util.Date;

import mymcl1.p2pwificam.client.R;

import app.runtime.permission.helper.PermissionRequester;

public class MainActivity extends ActivityGroup implements View.OnTouchListener {

	public static int globalState;

	private LinearLayout vidiconLayout = null, alarmLayout = null,
			pictureLayout = null, aboutLayout = null,
			videoLayout = null,moreLayout=null;

	private ImageView vidiconImage, alarmImage, pictureImage, videoImage,aboutImage
			;
	private TextView vidiconText, alarmText, pictureText,
			videoText,aboutText;

	/**
	 * Tab number of the highlighted tab: 1 camera list, 2 alarm, 3 pictures, 4 videos, 5 about. It
	 * starts at 1 to match the camera list tab that onCreate shows and findViews highlights.
	 */
	private int currentTab = 1;
	private LinearLayout container = null;

	/**
	 * Registered in onCreate for the "back" action and unregistered in onDestroy, so the two calls
	 * must stay paired.
	 */
	private BackReceiver backReceiver = null;


	/**
	 * 0 means no pending back press. 1 means one press was seen and its time in seconds is
	 * stored in firstPressSeconds.
	 */
	private int backPressState = 0;
	/**
	 * Epoch seconds of the first back press; it only has meaning while backPressState is 1.
	 */
	private int firstPressSeconds = 0;
	/**
	 * Epoch seconds of the latest back press, compared against firstPressSeconds.
	 */
	private int secondPressSeconds = 0;

	private CameraDatabase configManager = null;
	
	public String manufacturer = "";
	
	public int flagNone = 0;
	public int flagOne = 1;
	public int flagTwo = 2;
	public int flagFour = 4;
	public int flagEight = 8;
	public int flagSixteen = 16;
	
	public int flagK4096 = 0x1000;
	public int flagK8192 = 0x2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		Intent ii = new Intent();
		ii.setClass(this, CallbackService.class);

		// The callback service starts before anything else and is stopped in onDestroy, after the
		// camera API is shut down.
		startService(ii);
		
		requestPermissions();
		
		manufacturer = android.os.Build.MANUFACTURER;
		
		// findViews must run before setTouchListeners and showTabWithExtras, because both use the
		// layouts and the container that it fills in; calling them earlier would dereference null
		// fields.
		findViews();
		
		configManager = CameraDatabase.getInstance(this);

		setTouchListeners();

		// The camera list tab is shown first, and it is the only tab opened with the forwarded
		// credential extras.
		showTabWithExtras(IpcamClientActivity.class);
		
			// The adapter is a static field of the camera list activity and may still be null, so
			// it is refreshed only when present.
			if (IpcamClientActivity.cameraAdapter != null) {
				IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
			}

		backReceiver = new BackReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("back");
		// Any broadcast with the action "back" moves the whole task to the background.
		registerReceiver(backReceiver, filter);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Each tab layout routes its touches to onTouch. The more layout gets the listener too, but
	 * onTouch has no case for its id, so touching it changes nothing.
	 */
	private void setTouchListeners() {
		vidiconLayout.setOnTouchListener(this);
		alarmLayout.setOnTouchListener(this);
		pictureLayout.setOnTouchListener(this);
		
		videoLayout.setOnTouchListener(this);
		moreLayout.setOnTouchListener(this);
		
		aboutLayout.setOnTouchListener(this);
	}

	private void findViews() {
		vidiconLayout = (LinearLayout) findViewById(R.id.main_layout_vidicon);
		alarmLayout = (LinearLayout) findViewById(R.id.main_layout_alarm);
		pictureLayout = (LinearLayout) findViewById(R.id.main_layout_pic);
		videoLayout = (LinearLayout) findViewById(R.id.main_layout_vid);
		moreLayout= (LinearLayout)findViewById(R.id.main_layout_more);
		aboutLayout = (LinearLayout) findViewById(R.id.main_layout_about);

		container = (LinearLayout) findViewById(R.id.container);

		aboutImage=(ImageView) findViewById(R.id.main_img_about);
		alarmImage = (ImageView) findViewById(R.id.main_img_alarm);
		pictureImage = (ImageView) findViewById(R.id.main_img_picture);
		videoImage = (ImageView) findViewById(R.id.main_img_vid);
		vidiconImage = (ImageView) findViewById(R.id.main_img_vidicon);

		aboutText=(TextView)findViewById(R.id.main_tv_about);
		alarmText = (TextView) findViewById(R.id.main_tv_alarm);
		pictureText = (TextView) findViewById(R.id.main_tv_picture);
		videoText = (TextView) findViewById(R.id.main_tv_vid);
		vidiconText = (TextView) findViewById(R.id.main_tv_vidicon);


		// The screen starts with the camera list tab highlighted, matching currentTab's initial
		// value of 1.
		vidiconImage.setImageResource(R.drawable.vidicon_bottom_no);
		vidiconText.setTextColor(0xff3cc09f);

		// On small screens the about label is set to size 10 in scaled pixels, which is the
		// default unit of setTextSize.
		if (DeviceUtils.isSmallScreen(this)) {
			aboutText.setTextSize(10.0f);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_DOWN switches tabs, so the change happens as soon as a finger touches the
		// bar, not on release.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Each case lights the touched tab, then reads the old currentTab to grey out the tab
			// that was selected before. Only after that does it overwrite currentTab and show the
			// new child activity; updating currentTab first would leave the old tab highlighted.
			// Touching the tab that is already current matches none of the inner cases, so nothing
			// is greyed out and that tab's activity is shown again.
			switch (v.getId()) {
			case R.id.main_layout_vidicon:
				// 0x111111 has a zero alpha byte, so the background is drawn fully transparent.
				// The label colours all carry an 0xff alpha, so they are opaque.
				vidiconLayout.setBackgroundColor(0x111111);
				vidiconText.setTextColor(0xff3cc09f);

				vidiconImage.setImageResource(R.drawable.vidicon_bottom_no);

				switch (currentTab) {
				case 2:
					alarmLayout.setBackgroundColor(0x111111);
					alarmImage.setImageResource(R.drawable.main_alarm);
					alarmText.setTextColor(0xffc0c0c0);
					break;
				case 3:
					pictureLayout.setBackgroundColor(0x111111);
					pictureImage.setImageResource(R.drawable.main_picture);
					pictureText.setTextColor(0xffc0c0c0);
					break;
					
				case 4:
					videoLayout.setBackgroundColor(0x111111);
					videoImage.setImageResource(R.drawable.main_video);
					videoText.setTextColor(0xffc0c0c0);
					break;

				case 5:
					aboutLayout.setBackgroundColor(0x111111);
					aboutImage.setImageResource(R.drawable.about);
					aboutText.setTextColor(0xffc0c0c0);
					break;
				}

				currentTab = 1;
				showTab(IpcamClientActivity.class);
				break;

			case R.id.main_layout_alarm:
				alarmText.setTextColor(0xff3cc09f);

				alarmLayout.setBackgroundColor(0x111111);
				alarmImage.setImageResource(R.drawable.main_alarm_no);

				switch (currentTab) {
				case 1:
					vidiconLayout.setBackgroundColor(0x111111);
					vidiconImage.setImageResource(R.drawable.vidicon_bottom);
					vidiconText.setTextColor(0xffc0c0c0);
					break;
				case 3:
					pictureLayout.setBackgroundColor(0x111111);
					pictureImage.setImageResource(R.drawable.main_picture);
					pictureText.setTextColor(0xffc0c0c0);
					break;
					
				case 4:
					videoLayout.setBackgroundColor(0x111111);
					videoImage.setImageResource(R.drawable.main_video);
					videoText.setTextColor(0xffc0c0c0);
					break;

				case 5:
					aboutLayout.setBackgroundColor(0x111111);
					aboutImage.setImageResource(R.drawable.about);
					aboutText.setTextColor(0xffc0c0c0);
					break;
				}
				currentTab = 2;

				showTab(AlarmActivity.class);
				break;
			case R.id.main_layout_pic:
				pictureLayout.setBackgroundColor(0x111111);
				pictureText.setTextColor(0xff3cc09f);

				pictureImage.setImageResource(R.drawable.pict_press);

				switch (currentTab) {
				case 1:
					vidiconLayout.setBackgroundColor(0x111111);
					vidiconImage.setImageResource(R.drawable.vidicon_bottom);
					vidiconText.setTextColor(0xffc0c0c0);
					break;
				case 2:
					alarmLayout.setBackgroundColor(0x111111);
					alarmImage.setImageResource(R.drawable.main_alarm);
					alarmText.setTextColor(0xffc0c0c0);
					break;
				case 4:
					videoLayout.setBackgroundColor(0x111111);
					videoImage.setImageResource(R.drawable.main_video);
					videoText.setTextColor(0xffc0c0c0);
					break;

				case 5:
					aboutLayout.setBackgroundColor(0x111111);
					aboutImage.setImageResource(R.drawable.about);
					aboutText.setTextColor(0xffc0c0c0);
					break;
				}
				currentTab = 3;
				showTab(PictureActivity.class);
				break;

			case R.id.main_layout_vid:
				videoLayout.setBackgroundColor(0x111111);
				videoText.setTextColor(0xff3cc09f);

				videoImage.setImageResource(R.drawable.video_press);

				switch (currentTab) {
				case 1:
					vidiconLayout.setBackgroundColor(0x111111);
					vidiconImage.setImageResource(R.drawable.vidicon_bottom);
					vidiconText.setTextColor(0xffc0c0c0);
					break;
				case 2:
					alarmLayout.setBackgroundColor(0x111111);
					alarmImage.setImageResource(R.drawable.main_alarm);
					alarmText.setTextColor(0xffc0c0c0);
					break;
					
				case 3:
					pictureLayout.setBackgroundColor(0x111111);
					pictureImage.setImageResource(R.drawable.main_picture);
					pictureText.setTextColor(0xffc0c0c0);
					break;

				case 5:
					aboutLayout.setBackgroundColor(0x111111);
					aboutImage.setImageResource(R.drawable.about);
					aboutText.setTextColor(0xffc0c0c0);
					break;
				}
				currentTab = 4;
				showTab(VideoActivity.class);
				break;

			case R.id.main_layout_about:
				aboutLayout.setBackgroundColor(0x111111);
				aboutText.setTextColor(0xff3cc09f);

				aboutImage.setImageResource(R.drawable.about_press);

				switch (currentTab) {
				case 1:
					vidiconLayout.setBackgroundColor(0x111111);
					vidiconImage.setImageResource(R.drawable.vidicon_bottom);
					vidiconText.setTextColor(0xffc0c0c0);
					break;
				case 2:
					alarmLayout.setBackgroundColor(0x111111);
					alarmImage.setImageResource(R.drawable.main_alarm);
					alarmText.setTextColor(0xffc0c0c0);
					break;
				case 3:
					pictureLayout.setBackgroundColor(0x111111);
					pictureImage.setImageResource(R.drawable.main_picture);
					pictureText.setTextColor(0xffc0c0c0);
					break;
					
				case 4:
					videoLayout.setBackgroundColor(0x111111);
					videoImage.setImageResource(R.drawable.main_video);
					videoText.setTextColor(0xffc0c0c0);
					break;
				}
				currentTab = 5;

				// Refreshes the push list held by the camera list activity before the about tab is
				// shown.
				IpcamClientActivity.refreshPushList();
				showTab(MoreInformationActivity.class);
				break;	
			}
		}
		// Returning false leaves the event unconsumed, so the layouts' own touch handling still
		// runs.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			
			// Sets the shared records flag before asking to exit; onDestroy sets the same flag.
			AllVideoCheckActivity.loadingRecords = true;

			showExitDialog();
			// Returning true consumes the menu key, so the default handling does not run.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// a second back press within a few seconds sends the app to the background

			Date d = new Date();

			// Seconds count from the epoch. For example, a first press at 10 and a second at 12
			// gives 2, which is 3 or less, so the task moves back.
			if (backPressState == 0) {
				firstPressSeconds = (int) (d.getTime() / 1000);
				backPressState = 1;
				Toast.makeText(MainActivity.this, R.string.main_show_back,
						Toast.LENGTH_SHORT).show();
			} else if (backPressState == 1) {
				secondPressSeconds = (int) (d.getTime() / 1000);
				if (secondPressSeconds - firstPressSeconds <= 3) {
					moveTaskToBack(true);
					backPressState = 0;
				} else {
					// The press came too late, so it becomes the new first press. For example,
					// presses at 10 and 15 differ by 5, so the window restarts at 15 and the hint
					// shows again.
					backPressState = 1;
					firstPressSeconds = secondPressSeconds;
					Toast.makeText(MainActivity.this,
							R.string.main_show_back, Toast.LENGTH_SHORT)
							.show();
				}
			}
			// Back is always consumed here, so the default back handling never finishes this
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog() {
		AlertDialog.Builder alertBuilder;
		// The builder constructor that takes a theme exists only from API level 11, so older
		// devices get the default-themed dialog.
		if (android.os.Build.VERSION.SDK_INT < 11) {
			alertBuilder = new AlertDialog.Builder(MainActivity.this);
		} else {
			alertBuilder = new AlertDialog.Builder(MainActivity.this,
					AlertDialog.THEME_TRADITIONAL);
		}
		alertBuilder.setIcon(R.drawable.app);

		String title = getResources().getString(R.string.app_name);
		// The exit string is appended straight to the app name, and no separator is added here.
		title += getResources().getString(R.string.exit);

		alertBuilder.setTitle(title);


		alertBuilder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming finishes the activity, which leads to the cleanup in
						// onDestroy; cancelling only closes the dialog.
						finish();
					}
				});

		alertBuilder.setNegativeButton(R.string.str_cancel, null);

		alertBuilder.show();
	}

	/**
	 * Works like showTab, but first copies the device id, user and password extras from the intent
	 * that started this activity onto the child intent.
	 */
	private void showTabWithExtras(Class c) {
		LocalActivityManager manager = getLocalActivityManager();
		Intent intent = new Intent(this, c);

		// forward the device credentials passed to this activity, if any
		String p2pApp_Did = "";
		String p2pApp_User = "";
		String p2pApp_Pwd = "";
		Intent intent2 = getIntent();
		p2pApp_Did = intent2.getStringExtra("p2papp_iSmartViewPro_did");
		p2pApp_User = intent2.getStringExtra("p2papp_iSmartViewPro_user");
		p2pApp_Pwd = intent2.getStringExtra("p2papp_iSmartViewPro_pwd");

		// The extras are forwarded only when both the id and the user are non-null and non-empty.
		// The password is copied as it is, even when it is null or empty.
		if (p2pApp_Did != null && p2pApp_User != null && !p2pApp_Did.isEmpty()
				&& !p2pApp_User.isEmpty()) {
			intent.putExtra("p2papp_iSmartViewPro_did", p2pApp_Did);
			intent.putExtra("p2papp_iSmartViewPro_user", p2pApp_User);
			intent.putExtra("p2papp_iSmartViewPro_pwd", p2pApp_Pwd);
		}

		// The child's simple class name serves as its id in the local activity manager, so each
		// tab class uses one id.
		Window window = manager.startActivity(c.getSimpleName(), intent);
		View view = window.getDecorView();

		// The previous tab's view is removed first, so the container holds one child window at a
		// time.
		container.removeAllViews();
		container.setVisibility(View.VISIBLE);
		container.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void showTab(Class c) {
		LocalActivityManager manager = getLocalActivityManager();
		Intent intent = new Intent(this, c);

		Window window = manager.startActivity(c.getSimpleName(), intent);
		View view = window.getDecorView();

		container.removeAllViews();
		container.setVisibility(View.VISIBLE);
		container.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		NotificationManager nManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification with id 0.
		nManager.cancel(0);

		// Each non-null camera in the shared list is disconnected before the list is cleared and
		// before CamObj.deinitAPI runs, so the disconnects happen while the API is still
		// initialised.
		for (CamObj camObj : IpcamClientActivity.camList) {
			if (camObj != null) {
				camObj.disconnectDev();
			}
		}

		IpcamClientActivity.camList.clear();


		unregisterReceiver(backReceiver);
		CamObj.deinitAPI();
		
		Intent ii = new Intent();
		ii.setClass(this, CallbackService.class);
		stopService(ii);
		
		// Resets the static SD status on CamObj and the shared records flag.
		CamObj.checkSDStatu = 0;

		AllVideoCheckActivity.loadingRecords = true;
	}

	private class BackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.moveTaskToBack(true);
		}
	}
	
	/**
	 * Asks for camera, storage, fine location and audio recording in one request. The request code
	 * 100 must match the case in onRequestPermissionsResult.
	 */
	private void requestPermissions() {
		String camera = Manifest.permission.CAMERA;
		String storage1 = Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS;
		String storage2 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		String finelocation = Manifest.permission.ACCESS_FINE_LOCATION;
		String recordaudio = Manifest.permission.RECORD_AUDIO;
		String[] permissions = {
				camera,
				storage1,
				storage2,
				finelocation,
				recordaudio};
		
		int requestCode = 100;
		
		PermissionRequester.requestPermissions(this, requestCode, permissions);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Only request code 100 is passed on to the helper; results for any other code are
		// ignored.
		switch (requestCode) {
		case 100:
			PermissionRequester.handleResult(MainActivity.this, requestCode, permissions, grantResults);
			break;
		default:
			break;
		}
	}
}
