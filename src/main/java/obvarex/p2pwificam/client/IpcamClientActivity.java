/*
 * Main camera list screen. It loads saved cameras from the database into shared static lists
 * through the list adapter, connects each one, and passes device callbacks (snapshots, status
 * changes, pair counts) from updateMsg to uiHandler on the main thread. Other screens add, edit or
 * close through broadcasts that CameraActionReceiver turns into adapter, database and connection
 * updates. Push-token acknowledgements go from onIMNMsgCallback to imnHandler, which subscribes or
 * unsubscribes each camera according to a stored per-camera preference. When a status monitor
 * reports that every device dropped, needReconnect is set, and onRestart then reconnects through
 * CamRefreshTask.
 */
package obvarex.p2pwificam.client;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.imn.IMN_API;
import com.imn.IMNmsg;
import com.imn.MSG_QUERYTOKEN_ACK;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;

import obvarex.p2pipcam.adapter.CameraEditAdapter;
import obvarex.p2pipcam.adapter.CameraListAdapter2;
import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pipcam.database.CameraStatusMonitor;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;
import obvarex.p2pwificam.listview.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import mymcl1.p2pwificam.client.R;

public class IpcamClientActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, IAVListener, IMNmsg,
		XListView.XListViewListener {
	/**
	 * Set in onCreate to the newest instance; the receiver and the external-launch path register
	 * it as the AV listener of cameras they add.
	 */
	public static IpcamClientActivity instance;
	public static CameraListAdapter2 cameraAdapter;
	public static CameraEditAdapter selectAdapter;

	/**
	 * Created and registered once in onStart, then reused on later starts; unregistered in
	 * onDestroy.
	 */
	private CameraActionReceiver cameraActionReceiver = null;
	/**
	 * Message code for uiHandler that only re-notifies the list adapter, so worker threads can
	 * request a redraw without touching views.
	 */
	private final int MSG_REFRESH_LIST = 200;
	public static int mode;
	private CameraDatabase cameraDatabase = null;
	/**
	 * Static and created only when null, so it outlives one activity instance; camobj_index values
	 * sent to other screens and used by the receiver are positions in this list.
	 */
	public static ArrayList<CamObj> camList;// camera list.
	/**
	 * Rebuilt by refreshNonBatteryList just before MoreWindowActivity is opened.
	 */
	public static ArrayList<CamObj> nonBatteryCamList;
	/**
	 * Rebuilt by refreshPushList each time a push-token acknowledgement is handled.
	 */
	public static ArrayList<CamObj> pushCamList;
	private boolean selectMode = false;
	private XListView cameraListView = null;
	private View footerView;
	public LinearLayout deleteBarLayout = null;
	public boolean alarmReceiveEnabled;
	private Button selectAllButton = null;
	private Button selectReverseButton = null;
	private Button deleteButton = null;
	/**
	 * Double-back-to-exit state: the press count plus the epoch second of the first and second
	 * press.
	 */
	private int backPressCount = 0;
	private int firstBackSecond = 0;
	private int secondBackSecond = 0;
	public ImageButton cameraButton = null;

	public static int defaultSeries = 76;
	public static String currentDid = "";
	public ProgressBar progressBar = null;
	public ImageButton moreCameraButton = null;
	/**
	 * Set in onDestroy so uiHandler stops reconnecting cameras that report status 7 or 3 after the
	 * screen is gone.
	 */
	private boolean destroyed = false;
	public String language = "";
	public static boolean push_bsubscribe;
	public SharedPreferences alarmPrefs = null;
	public static String PUSH_INFO_PREF = "share_push_info";
	public static String ALARM_PREF = "share_baojing";
	public String pushToken = "";

	public static IMN_API imnApi;
	public CameraStatusMonitor monitor = null;
	/**
	 * Pair count taken from the most recent message 481 of any camera.
	 */
	public int pairNum = 0;
	/**
	 * Set by the status monitor when all cameras are disconnected; read and cleared in onRestart.
	 */
	public boolean needReconnect = false;
	int counter = 0;
	public final int STATE_OFF = 0;
	public final int STATE_ON = 1;

	public static void setMode(int currentMode) {
		mode = currentMode;
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ipcamclient);
		initViews();
		bindListeners();
		// Screen size is stored in CamObj statics; the ratio is set only when the screen is taller
		// than wide, e.g. 1080x2340 gives 2340/1080 ≈ 2.17.
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		CamObj.m_nScreenWidth = dm.widthPixels;
		CamObj.m_nScreenHeigh = dm.heightPixels;
		if (CamObj.m_nScreenWidth < CamObj.m_nScreenHeigh)
			CamObj.m_fScreenWHScale = (float) CamObj.m_nScreenHeigh / (float) CamObj.m_nScreenWidth;
		// The lists are static, so a new instance keeps whatever an earlier instance left in them.
		if (null == camList)
			camList = new ArrayList<CamObj>();
		if (null == nonBatteryCamList)
			nonBatteryCamList = new ArrayList<CamObj>();
		if (null == pushCamList)
			pushCamList = new ArrayList<CamObj>();
		// instance and both adapters must exist before loadCamerasFromDb, which adds every stored
		// row through cameraAdapter.
		instance = this;
		cameraAdapter = new CameraListAdapter2(this, this);
		selectAdapter = new CameraEditAdapter(this);
		cameraListView.setAdapter(cameraAdapter);
		cameraAdapter.notifyDataSetChanged();
		cameraDatabase = CameraDatabase.getInstance(this);
		cameraListView.setXListViewListener(this);
		loadCamerasFromDb();
		// Registers this activity for IMN messages (onIMNMsgCallback) through CamObj.imn_api after
		// the API init call.
		CamObj.initAPI(this.getPackageName());
		CamObj.imn_api.regAPI_IMNMsg(this);
		String android_version = android.os.Build.VERSION.RELEASE;
		language = getResources().getConfiguration().locale.getLanguage();
		// The alarm switch defaults to true when the key has never been stored.
		alarmPrefs = getSharedPreferences("share_receive_alarm", Context.MODE_APPEND);
		alarmReceiveEnabled = alarmPrefs.getBoolean("isreceive_baojing_check", true);
		// An external app can launch this screen with did, user and pwd extras; both did and user
		// must be non-empty for the block below to run.
		Intent i = getIntent();
		String did = i.getStringExtra("p2papp_iSmartViewPro_did");
		String user = i.getStringExtra("p2papp_iSmartViewPro_user");
		String pwd = i.getStringExtra("p2papp_iSmartViewPro_pwd");
		int index = -1;
		boolean Bexit = false;
		if (did != null && user != null && !did.isEmpty() && !user.isEmpty()) {
			// index is incremented before the compare, so a match at the first position leaves
			// index 0 and the loop breaks on that camera.
			for (CamObj camobj : camList) {
				index++;
				if (camobj.getDid().compareTo(did) == 0) {
					camobj.setUser(user);
					camobj.setPwd(pwd);
					Bexit = true;
					break;
				}
			}

			// Known camera: only its credentials change, in memory and in the database. Unknown
			// camera: it is added, stored, given its row id, and connected.
			if (Bexit) {
				if (cameraDatabase != null)
					cameraDatabase.updateCameraUser(did, user, pwd);
			} else {
				// The new camera is named from a fixed prefix plus the digits taken from its did.
				String name = "3rdAPP_" + AddCameraActivity.extractDigits(did);
				CamObj cam = cameraAdapter.addCamera(-1, name, did, user, pwd, 0, 1, "0", 0xff);
				if (cam != null) {
					cam.regAVListener(IpcamClientActivity.instance);
					cameraAdapter.notifyDataSetChanged();
					cam.setDBId(insertCameraToDb(name, did, user, pwd, 0, 1, "0", 0xff));
					cam.connectDev();
				}
				// The viewer is opened on the last position of camList; with an empty list index
				// stays -1 and no viewer starts.
				if (camList.size() == 0)
					index = -1;
				else
					index = camList.size() - 1;
			}

			if (index >= 0) {
				System.out.println("playvideo test p2papp_third_app");
				Intent intent = new Intent(IpcamClientActivity.this, TouchedViewActivity.class);
				intent.putExtra("turn_nfoucs_type", "camera_list_window");
				intent.putExtra("p2papp_third_app", 1);
				intent.putExtra("camobj_index", index);
				// onActivityResult handles only request code 2, so nothing is done with the result
				// of this request 3.
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}

		// Connect all devices.
		connectAllCameras();
		// Only onAllDisconnected acts: it sets needReconnect so the next onRestart reconnects. The
		// watch is stopped in onDestroy.
		monitor = new CameraStatusMonitor(this);
		monitor.setListener(new CameraStatusMonitor.CameraStatusListener() {
			@Override
			public void onAllDisconnected() {
				needReconnect = true;
			}

			@Override
			public void onAllConnected() {
			}
		});
		monitor.startWatch();
	}

	private void initViews() {
		moreCameraButton = (ImageButton) findViewById(R.id.main_more_camera);
		moreCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshNonBatteryList();
				Intent intent = new Intent(IpcamClientActivity.this, MoreWindowActivity.class);
				startActivity(intent);
			}
		});
		// The add-camera row is a list footer, not an adapter item. Its battery-camera entry is
		// hidden but still has a click handler.
		cameraListView = (XListView) findViewById(R.id.listviewCamera);
		footerView = LayoutInflater.from(this).inflate(R.layout.addvidicon_listitem, null);
		cameraListView.addFooterView(footerView);
		LinearLayout ipclinearlayout = (LinearLayout) footerView.findViewById(R.id.ipclinearlayout);
		LinearLayout batterycameralinearlayout = (LinearLayout) footerView.findViewById(R.id.batterycameralinearlayout);
		ipclinearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(IpcamClientActivity.this, CategorizeAddCamera.class);
				intent.putExtra("camobj_index", -1);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		batterycameralinearlayout.setVisibility(View.GONE);
		batterycameralinearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(IpcamClientActivity.this, AddBatteryCameraCategories.class);
				intent.putExtra("camobj_index", -1);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		selectAllButton = (Button) findViewById(R.id.main_selectall);
		selectReverseButton = (Button) findViewById(R.id.main_selectreverse);
		deleteButton = (Button) findViewById(R.id.main_delete_camera);
		deleteBarLayout = (LinearLayout) findViewById(R.id.del_bottom_layout);
	}

	private void bindListeners() {
		cameraListView.setOnItemClickListener(this);
		selectAllButton.setOnClickListener(this);
		selectReverseButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	/**
	 * Select-all and invert act on selectAdapter, then cameraAdapter is notified to redraw. Delete
	 * shows a toast when the list is empty or nothing is selected; otherwise it asks for
	 * confirmation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_selectall:
			selectAdapter.selectAll(true);
			cameraAdapter.notifyDataSetChanged();
			break;
		case R.id.main_selectreverse:
			selectAdapter.toggleSelection(false);
			cameraAdapter.notifyDataSetChanged();
			break;
		case R.id.main_delete_camera:
			if (cameraAdapter.getCount() <= 0)
				showToast(R.string.main_plea_addcam);
			else if (cameraAdapter.getSelectedCount() > 0) {
				deleteSelectedCameras();
			} else
				showToast(R.string.select_del_device);
			break;
		}
	}

	/**
	 * Only a viewer closed with request 2 and result 2 triggers a reload, from disk, of the
	 * snapshot for the returned did.
	 */
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		switch (request) {
		case 2:
			switch (result) {
			case 2:
				String did = data.getStringExtra("did");
				loadCameraSnapshot(did);
				break;
			}
			break;
		}
	}

	/**
	 * Reads <external storage>/ipcam/pic/<did>.jpg off the main thread. decodeFile yields null
	 * when the file is missing, and updateThumbnail decides whether anything changed. The redraw
	 * goes through uiHandler because the adapter must be notified on the main thread.
	 */
	private void loadCameraSnapshot(final String a) {
		new Thread() {
			@Override
			public void run() {
				File myDir = new File(Environment.getExternalStorageDirectory(), "ipcam/pic");
				File pic_file = new File(myDir, a + ".jpg");
				Bitmap bmp = BitmapFactory.decodeFile(pic_file.getAbsolutePath());
				if (cameraAdapter.updateThumbnail(a, bmp))
					uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
			}

		}.start();
	}

	/**
	 * Menu opens the exit dialog. Back is always consumed, so the activity is never finished by
	 * the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showExitDialog(this);
			AllVideoCheckActivity.isExit = true;
		} else if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Times are whole epoch seconds. With a first press at 100 s, a second at 103 s
			// (difference 3) broadcasts "back", while one at 105 s becomes the new first press and
			// shows the hint again.
			Date date = new Date();
			if (backPressCount == 0) {
				firstBackSecond = (int) (date.getTime() / 1000);
				backPressCount = 1;
				showToast(R.string.main_show_back);
			} else if (backPressCount == 1) {
				secondBackSecond = (int) (date.getTime() / 1000);
				if ((secondBackSecond - firstBackSecond) <= 3) {
					// This activity's own receiver also matches "back" but returns early, because
					// this intent carries no camera_option extra.
					Intent intent = new Intent("back");
					sendBroadcast(intent);
					backPressCount = 0;
				} else {
					backPressCount = 1;
					firstBackSecond = secondBackSecond;
					showToast(R.string.main_show_back);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Matches by database row id, not by reference, and returns the position in camList, or -1 for
	 * null or no match.
	 */
	public static int indexOf(CamObj camera) {
		if (camera == null)
			return -1;
		int index = 0;
		for (CamObj cam : camList) {
			if (cam.getDBId() == camera.getDBId())
				return index;
			index++;
		}
		return -1;
	}

	/**
	 * Versions below API 11 use the plain builder constructor; later versions pass a dialog theme.
	 */
	public void deleteSelectedCameras() {
		AlertDialog.Builder builder = null;
		if (android.os.Build.VERSION.SDK_INT < 11) {
			builder = new AlertDialog.Builder(this);
		} else {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
		}
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// removeSelected returns the dids to delete. Each is removed from the database
				// first, and only on success from the adapter's camera, more and push lists.
				ArrayList<String> camIds = selectAdapter.removeSelected();
				// One intent is reused for every camera; its cameraid extra is overwritten before
				// each broadcast with type 4.
				Intent intent = new Intent("del_add_modify_camera");
				for (int i = 0; i < camIds.size(); i++) {
					String camid = camIds.get(i);
					boolean ret = deleteCameraFromDb(camid);
					if (ret) {
						cameraAdapter.removeCamera(camid);
						cameraAdapter.removeMoreCamera(camid);
						cameraAdapter.removePushCamera(camid);
						cameraAdapter.notifyDataSetChanged();
						if (MoreInformationActivity.deviceAdapter != null) {
							MoreInformationActivity.deviceAdapter.notifyDataSetChanged();
						}
						intent.putExtra("cameraid", camid);
						intent.putExtra("type", 4);
						sendBroadcast(intent);
					}
				}
				selectAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	/**
	 * The database wrappers are synchronized on this activity, so calls from the receiver and the
	 * UI never overlap.
	 */
	private synchronized boolean deleteCameraFromDb(String did) {
		return cameraDatabase.deleteCamera(did);
	}

	public synchronized boolean updateCameraInDb(String old_id, String name, String did, String user, String pwd) {
		return cameraDatabase.updateCamera(old_id, name, did, user, pwd);
	}

	private synchronized long insertCameraToDb(String name, String did, String user, String pwd, int podevice, int mode,
			String snapshot, int sub) {
		return cameraDatabase.insertCamera(name, did, user, pwd, podevice, mode, snapshot, sub);
	}

	private void loadCamerasFromDb() {
		// Column order is row id, name, did, user, pwd, podevice, mode, snapshot, sub. An empty or
		// null snapshot is stored as "0".
		Cursor c = cameraDatabase.queryAllCameras();
		if (c != null) {
			while (c.moveToNext()) {
				long rowId = c.getLong(0);
				String name = c.getString(1);
				String did = c.getString(2);
				String user = c.getString(3);
				String pwd = c.getString(4);
				int podevice = c.getInt(5);
				int mode = c.getInt(6);
				String snapshot = c.getString(7);
				int sub = c.getInt(8);
				if (snapshot == null || snapshot.equals(""))
					snapshot = "0";
				// addCamera may return null, and then no listener is registered for that row.
				CamObj camera = cameraAdapter.addCamera(rowId, name, did, user, pwd, podevice, mode, snapshot, sub);
				if (camera != null)
					camera.regAVListener(this);
			}
			cameraAdapter.notifyDataSetChanged();
			c.close();
		}
	}

	/**
	 * The listener is registered before each connect so that early status callbacks reach
	 * updateMsg. The 100 ms sleep spaces the connects, e.g. ten cameras take about one second.
	 */
	protected void connectAllCameras() {
		for (CamObj cam : camList) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cam.regAVListener(this);
			cam.connectDev();
		}
	}

	/**
	 * Rebuilds the list of cameras whose device type is neither 1 nor 3.
	 */
	public void refreshNonBatteryList() {
		// Cleared first so that repeated calls don't duplicate entries; device types 1 and 3 are
		// left out.
		nonBatteryCamList.clear();
		for (CamObj cam : camList) {
			if (cam.getM_nDeviceType() != 1 && cam.getM_nDeviceType() != 3)
				nonBatteryCamList.add(cam);
		}
	}

	/**
	 * Rebuilds the list of cameras that support push.
	 */
	public static void refreshPushList() {
		// Only cameras whose push flag equals 1 are kept.
		if (pushCamList != null) {
			pushCamList.clear();
			for (CamObj cam : camList) {
				if (cam.getImnPushFuction() == 1)
					pushCamList.add(cam);
			}
		}
	}

	/**
	 * Walks the adapter's cameras by position, disconnecting each one and dropping this activity
	 * as its listener.
	 */
	protected void disconnectAll() {
		int count = cameraAdapter.getCount();
		for (int i = 0; i < count; i++) {
			CamObj cam = cameraAdapter.getCameraAt(i);
			cam.disconnectDev();
			cam.unregAVListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is not exported: from API 33 by flag, and below that by requiring a
		// permission scoped to the package name.
		if (cameraActionReceiver == null) {
			cameraActionReceiver = new CameraActionReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("object.ipcam.client.camerainforeceiver");
			intentFilter.addAction("back");
			intentFilter.addAction("other");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(cameraActionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(cameraActionReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}
		}
	}

	@Override
	protected void onRestart() {
		// The task is started from a new thread and the flag is cleared at once, so one
		// all-disconnected event leads to one reconnect pass.
		if (this.needReconnect) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					System.out.println("test onRestart");
					new CamRefreshTask().execute();
				}
			});
			thread.start();
			this.needReconnect = false;
		}
		super.onRestart();
	}

	/**
	 * Teardown order: stop the monitor, unregister the receiver, detach listeners, disconnect,
	 * deinit the API, then stop CallbackService.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (cameraDatabase != null) {
			cameraDatabase = null;
		}
		if (monitor != null) {
			monitor.stopWatch();
			monitor = null;
		}
		unregisterReceiver(cameraActionReceiver);
		for (CamObj cam : camList) {
			cam.unregAVListener(this);
		}
		disconnectAll();
		CamObj.deinitAPI();
		Intent intent = new Intent();
		intent.setClass(this, CallbackService.class);
		stopService(intent);
		AllVideoCheckActivity.isExit = true;
	}

	/**
	 * Handles the actions registered in onStart. "other" only refreshes status icons. Every other
	 * action needs a camera_option extra: 1 adds, 2 edits with a database write, 3 updates in
	 * memory only, and 0xff closes the screen.
	 */
	class CameraActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int camera_option = 0;
			String action_name = intent.getAction();
			if ("other".equals(action_name)) {
				cameraAdapter.notifyCameraStatus();
			} else {
				camera_option = intent.getIntExtra("camera_option", 0xffff);
				if (camera_option == 0xffff)
					return;
				String camera_old_id = intent.getStringExtra("camera_old_id");
				String camera_name = intent.getStringExtra("camera_name");
				String camera_did = intent.getStringExtra("cameraid");
				String camera_user = intent.getStringExtra("camera_user");
				String camera_pwd = intent.getStringExtra("camera_pwd");
				int camobj_index = -1;
				if (camera_option == 1) {
					String name = intent.getStringExtra("camera_name");
					String did = intent.getStringExtra("cameraid");
					String user = intent.getStringExtra("camera_user");
					String pwd = intent.getStringExtra("camera_pwd");
					// A null return means the camera could not be added, and the duplicate-did
					// toast is shown. The camera connects before its database row exists, so its
					// row id is set afterwards.
					CamObj cam = cameraAdapter.addCamera(-1, name, did, user, pwd, 0, 1, "0", 0xff);
					if (cam != null) {
						cam.regAVListener(instance);
						cameraAdapter.notifyDataSetChanged();
						cam.connectDev();
						cam.setDBId(insertCameraToDb(name, did, user, pwd, 0, 1, "0", 0xff));
						if (MoreInformationActivity.deviceAdapter != null) {
							CameraListAdapter2.needPushUpdate = false;
							MoreInformationActivity.deviceAdapter.notifyDataSetChanged();
						}
					} else
						showToast(R.string.double_did_show);
				} else if (camera_option == 2) {
					camobj_index = intent.getIntExtra("camobj_index", -1);
					if (camobj_index < 0)
						return;
					// The adapter is updated from the extras first. The camera at camobj_index is
					// then read back, so the database, the reconnect and the broadcast all use the
					// object's values, not the extras.
					cameraAdapter.updateCamera(camera_old_id, camera_name, camera_did, camera_user, camera_pwd);
					CamObj cam = camList.get(camobj_index);
					camera_name = cam.getName();
					intent.getStringExtra("camera_name");
					camera_did = cam.getDid();
					intent.getStringExtra("cameraid");
					camera_user = cam.getUser();
					intent.getStringExtra("camera_user");
					camera_pwd = cam.getPwd();
					intent.getStringExtra("camera_pwd");
					boolean ret = updateCameraInDb(camera_old_id, camera_name, camera_did, camera_user, camera_pwd);
					if (ret) {
						ret = cameraAdapter.updateCamera(camera_did, camera_name, camera_did, camera_user,
								camera_pwd);
						if (ret) {
							cam.disconnectDev();
							cam.connectDev();
							cameraAdapter.notifyDataSetChanged();
						}
						ret = selectAdapter.updateCamera(camera_old_id, camera_did, camera_name, camera_user,
								camera_pwd);
						// Tells other screens the camera changed (type 2), with the old and the
						// new did.
						Intent intentbrodcast = new Intent("del_add_modify_camera");
						intentbrodcast.putExtra("type", 2);
						intentbrodcast.putExtra("cameraid", camera_did);
						intentbrodcast.putExtra("olddid", camera_old_id);
						intentbrodcast.putExtra("name", camera_name);
						sendBroadcast(intentbrodcast);
					}
				} else if (camera_option == 3) {
					// Unlike option 2, nothing is written to the database here.
					camera_old_id = intent.getStringExtra("camera_old_id");
					camobj_index = intent.getIntExtra("camobj_index", -1);
					if (camobj_index < 0)
						return;
					CamObj cam = camList.get(camobj_index);
					camera_name = cam.getName();
					intent.getStringExtra("camera_name");
					camera_did = cam.getDid();
					intent.getStringExtra("cameraid");
					camera_user = cam.getUser();
					intent.getStringExtra("camera_user");
					camera_pwd = cam.getPwd();
					intent.getStringExtra("camera_pwd");
					boolean ret = cameraAdapter.updateCamera(camera_old_id, camera_name, camera_did, camera_user,
							camera_pwd);
					if (ret) {
						// Series 76 cameras are marked and told to reboot. uiHandler's status-256
						// path later reconnects them once and clears the mark. Other cameras are
						// reconnected at once.
						if (cam.getProductSeriesInt() == 76) {
							cam.isChangeLUser = true;
							cam.setRebootDevice();
						} else {
							cam.disconnectDev();
							cam.connectDev();
						}
						cameraAdapter.notifyDataSetChanged();
						ret = selectAdapter.updateCamera(camera_old_id, camera_did, camera_name, camera_user,
								camera_pwd);
						if (ret)
							selectAdapter.notifyDataSetChanged();
					}
				} else if (camera_option == 0xff) {
					AllVideoCheckActivity.isExit = true;
					finish();
				}
			}
		}
	}

	/**
	 * Converts an adapter position into a camList position with indexOf before passing it to the
	 * edit screen.
	 */
	public void openEditCamera(int index) {
		CamObj cam = cameraAdapter.getCamera(index);
		Intent intent = new Intent(IpcamClientActivity.this, EditCameraActivity.class);
		intent.putExtra("camera_option", 2);
		intent.putExtra("camobj_index", indexOf(cam));
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is skipped, and every other position is shifted down by one, e.g. row 3 opens
		// camera index 2.
		if (position == 0)
			return;
		// In select mode a click opens AddCameraActivity in edit mode (option 2) with the camera's
		// current fields.
		if (selectMode) {
			if (selectAdapter != null) {
				CamObj cam = selectAdapter.getCamera(position - 1);
				String strName = cam.getName();
				String strDID = cam.getDid();
				String strUser = cam.getUser();
				String strPwd = cam.getPwd();
				Intent openCameraIntent = new Intent(IpcamClientActivity.this, AddCameraActivity.class);
				openCameraIntent.putExtra("camera_option", 2);
				openCameraIntent.putExtra("camera_name", strName);
				openCameraIntent.putExtra("cameraid", strDID);
				openCameraIntent.putExtra("camera_user", strUser);
				openCameraIntent.putExtra("camera_pwd", strPwd);
				startActivity(openCameraIntent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		} else {
			int index = position - 1;
			CamObj camera = cameraAdapter.getCameraAt(index);
			if (camera == null)
				return;
			// Status 5 is ignored, and any status other than 11 only triggers a connect attempt.
			// Only status 11 opens a viewer chosen by device type.
			int status = camera.getStatus();
			if (status == 5) {
				// do nothing.
				return;
			}
			if (status != 11) {
				String did = camera.getDid();
				String user = camera.getUser();
				String pwd = camera.getPwd();
				camera.connectDev();
				return;
			}
			// Type 1 opens the multi-channel view, type 3 opens the battery view only when at
			// least one camera is paired, and any other type opens TouchedViewActivity. Requests 2
			// return to onActivityResult for a snapshot reload.
			if (camera.getM_nDeviceType() == 1) {
				Intent intent1 = new Intent(IpcamClientActivity.this, MoreChannelViewActivity.class);
				intent1.putExtra("camobj_index", index);
				this.startActivityForResult(intent1, 2);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else if (camera.getM_nDeviceType() == 3) {
				if (camera.getnBatteryCameraPairNum() <= 0)
					return;
				Intent intent2 = new Intent(IpcamClientActivity.this, BatteryCameraPlayActivity.class);
				intent2.putExtra("camobj_index", index);
				startActivity(intent2);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				System.out.println("playvideo test turn_nfoucs_type");
				Intent intent3 = new Intent(IpcamClientActivity.this, TouchedViewActivity.class);
				intent3.putExtra("turn_nfoucs_type", "camera_list_window");
				intent3.putExtra("camobj_index", index);
				this.startActivityForResult(intent3, 2);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
	}

	/**
	 * Refresh the listview
	 */
	private void refreshListView() {
		// Ends the pull-to-refresh and load-more animations; called when CamRefreshTask finishes.
		cameraListView.stopRefresh();
		cameraListView.stopLoadMore();
	}

	/**
	 * Refresh.
	 */
	@Override
	public void onRefresh() {
		// A pull on the list reconnects cameras in the background.
		new CamRefreshTask().execute();
	}

	@Override
	public void updateFrameInfo(Object camObj, int imgWidth, int imgHeight) {
	}

	@Override
	public void updateFrameTimestamp(Object camObj, long timeStamp, long localTimeMs, int avIndex) {
	}

	/**
	 * Device callback. Work that touches the UI is passed to uiHandler; nothing else here touches
	 * views.
	 */
	@Override
	public void updateMsg(Object camObj, int msgtype, byte[] buf, int status, int checkCode) {
		CamObj cam = (CamObj) camObj;
		switch (msgtype) {
		case 297:
			// Message 297 carries a JPEG whose byte length arrives in the status argument. An
			// image that fails to decode is dropped.
			Bitmap bmp = BitmapFactory.decodeByteArray(buf, 0, status);
			if (bmp == null)
				return;
			if (cameraAdapter.updateThumbnail(cam.getDid(), bmp))
				uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
			break;
		case 256:
			Message msg = uiHandler.obtainMessage();
			msg.what = 256;
			msg.obj = cam;
			uiHandler.sendMessage(msg);
			break;
		case 481:
			// Message 481 is parsed for the pair count, which is stored in pairNum and posted as
			// message 481.
			byte[] pairInfo = (byte[]) buf;
			MSG_BATTERY_CAM_PAIR_INFO_REPORT MsgPairInfo = new MSG_BATTERY_CAM_PAIR_INFO_REPORT(pairInfo);
			pairNum = MsgPairInfo.getnPairNum();
			Message msg2 = uiHandler.obtainMessage();
			msg2.what = 481;
			msg2.obj = pairNum;
			uiHandler.sendMessage(msg2);
			break;
		default:
			break;
		}
	}

	@Override
	public void updateBmpFrame(Object cameraObj, byte[] buffer, Bitmap bmpfrane) {
	}

	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Announces the change with the camera's camList position. Status 5 or 8 disconnects,
			// and reconnects once if a series 76 reboot was requested. Status 7 or 3 reconnects
			// unless the activity is destroyed.
			case 256:
				CamObj cam = (CamObj) msg.obj;
				int status = cam.getStatus();
				String did = cam.getDid();
				Intent intent = new Intent("camera_status_change");
				intent.putExtra("camobj_index", indexOf(cam));
				sendBroadcast(intent);
				if ((status == 5) || (status == 8)) {
					cam.disconnectDev();
					if (cam.getProductSeriesInt() == 76 && cam.isChangeLUser) {
						cam.connectDev();
						cam.isChangeLUser = false;
					}
				} else if ((status == 7) || (status == 3)) {
					if (!destroyed)
						cam.connectDev();
				}
				cameraAdapter.notifyDataSetChanged();
				break;
			case MSG_REFRESH_LIST:
				cameraAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private class CamRefreshTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Reconnects every camera whose status is not 5, 2 or 0. Runs off the main thread, and the
		 * list redraw waits for onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			for (CamObj cam : camList) {
				if ((cam.getStatus() != 5) && (cam.getStatus() != 2)
						&& (cam.getStatus() != 0)) {
					cam.disconnectDev();
					cam.connectDev();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			cameraAdapter.notifyDataSetChanged();
			refreshListView();
			super.onPostExecute(result);
		}
	}

	/**
	 * Handles IMN push-token query results.
	 */
	Handler imnHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 14 carries the did and published token. Every push-capable camera with that
			// did gets the token and a push-info request.
			case 14:
				Bundle bundle = msg.getData();
				String pDid = bundle.getString("imndid");
				String pToken = bundle.getString("imntoken");
				refreshPushList();
				if(pushCamList != null) {
					for (int i = 0; i < pushCamList.size(); i++) {
						if (pDid.equals(pushCamList.get(i).getDid())) {
							System.out.println("GCM pDid=" + pDid + ",CamObj.GCMTOKEN," + CamObj.GCMTOKEN + ",pToken =" + pToken);
							pushCamList.get(i).setpTokenPublished(pToken);
							pushCamList.get(i).get_push_info();
						}
					}
				}
				// With a token and a device token both present, the per-camera "<did>ischecked"
				// preference (default true) decides between subscribing and unsubscribing, both at
				// the Firebase topic and the IMN service. An empty token shows a toast instead.
				if (pToken != null && !pToken.equals("")) {
					if (CamObj.GCMTOKEN != null && !"".equals(CamObj.GCMTOKEN)) {
						IMN_API imn_api = CamObj.imn_api;
						boolean is_check = getSharedPreferences(ALARM_PREF, Context.MODE_APPEND).getBoolean(pDid
								+ "ischecked", true);
						if (is_check) {
							if(pToken != null && pDid != null && CamObj.GCMTOKEN != null){
								if (!"".equals(CamObj.GCMTOKEN)) {
									FirebaseMessaging.getInstance().subscribeToTopic("iSmartViewPro");
									imn_api.IMN_Subscribe(pDid, CamObj.GCMTOKEN, pToken, CamObj.PBUNDELID, "en", 65535,
											CamObj.ENSERVICETYPE, CamObj.ESUBOSTYPE);
								}
							}
						} else {
							if(pToken != null && pDid != null && CamObj.GCMTOKEN != null){
								if (!"".equals(CamObj.GCMTOKEN)) {
									FirebaseMessaging.getInstance().unsubscribeFromTopic("iSmartViewPro");
									imn_api.IMN_UnSubscribe(pDid, CamObj.GCMTOKEN, pToken, 65535);
								}
							}
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.push_token_isnull), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Type 5 is a token-query acknowledgement, and only result 0 is forwarded to imnHandler as
	 * message 14. Types 53 and 51 post messages 16 and 15, which fall to the handler's default
	 * case. The return value is always 0.
	 */
	@Override
	public int onIMNMsgCallback(int nType, byte[] pBuf, int nLen, int pUserData) {
		if (nType == 5) {
			MSG_QUERYTOKEN_ACK msgack = new MSG_QUERYTOKEN_ACK(pBuf);
			int nResult = msgack.get_nResult();
			System.out.println("GCM imn nResult=" + nResult);
			if (nResult == 0) {
				String pDid = msgack.get_chDID();
				String pToken = msgack.get_chPublishToken();
				Message msg = new Message();
				msg.what = 14;
				Bundle bundle = new Bundle();
				bundle.putString("imndid", pDid);
				bundle.putString("imntoken", pToken);
				msg.setData(bundle);
				imnHandler.sendMessage(msg);
			}
		} else if (nType == 53) {
			Message msg = new Message();
			msg.what = 16;
			imnHandler.sendEmptyMessage(msg.what);
		} else if (nType == 51) {
			Message msg = new Message();
			msg.what = 15;
			imnHandler.sendEmptyMessage(msg.what);
		} 
		return 0;
	}
}
