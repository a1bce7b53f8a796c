/*
 * Collects a base station's name, DID, user and password, filled in by hand, from a LAN search or
 * from a scanned code, and saves it as a camera. startSearch shows a spinner, runs the LAN search
 * on a worker thread and posts stopSearchTask after searchTimeoutMs. Meanwhile onLanSearch adds
 * each device-type-3 reply to deviceAdapter, and searchHandler then offers the results in a picker
 * dialog. saveCamera checks the fields, registers a CamObj with IpcamClientActivity.cameraAdapter,
 * stores it through CameraDatabase and connects it. It then opens MainActivity with the entered
 * values. Messages from that camera arrive in updateMsg and redraw the shared camera list through
 * refreshHandler.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.SEARCH_RESP;

import obvarex.p2pipcam.adapter.SearchDeviceAdapter;
import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mymcl1.p2pwificam.client.R;
import app.runtime.permission.helper.PermissionRequester;

public class AddBSActivity extends BaseActivity implements OnClickListener, CallbackService.LanSearchListener, IAVListener {
	private EditText devNameEdit = null;
	private EditText userEdit = null;
	private EditText pwdEdit = null;
	private EditText didEdit = null;
	private String cameraName = "";
	private String cameraUser = "";
	private String cameraPwd = "";
	/**
	 * DID of the camera being edited, taken from the "cameraid" extra and sent back as
	 * "camera_old_id".
	 */
	private String cameraOldId = "";
	private Button backButton = null;
	private Button doneButton = null;
	private TextView searchCameraButton = null;
	private SearchDeviceAdapter deviceAdapter = null;
	private ProgressDialog progressDialog = null;
	/**
	 * False until the first search. While true, the search button reopens the last results instead
	 * of searching again; a search that finds nothing sets it back to false.
	 */
	private boolean searchStarted = false;
	/**
	 * 0xffff means the intent carried no "camera_option", so the form starts empty; any other
	 * value fills the form from the intent extras.
	 */
	private int cameraOption = 0xffff;
	/**
	 * Sent as "camera_type", and passed in the position addCameraToDb names nChId.
	 */
	private int cameraType = 1;
	/**
	 * Delay before stopSearchTask ends a search, so each search lasts about 3 seconds.
	 */
	public static int searchTimeoutMs = 3000;
	public static int msgSearchDone = 1;
	public RelativeLayout relativeLayout = null;
	public LinearLayout linearLayout = null;
	public TextView addCameraText = null;
	public CamObj camObj = null;
	public CameraDatabase cameraManager = null;
	public ImageView scanCodeImage = null;
	public static String defaultStringF = "";
	public static String defaultStringG = "";
	public RelativeLayout headerLayout = null;
	//先检查一下，什么类型的设备
	public int deviceType = 3;
	public int counter = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_bs);
		cameraManager = CameraDatabase.getInstance(this);
		Intent intent = getIntent();
		// The default matches the "not set" value checked in setupFields and saveCamera.
		cameraOption = intent.getIntExtra("camera_option", 0xffff);
		if (cameraOption != 0xffff) {
			cameraName = intent.getStringExtra("camera_name");
			cameraOldId = intent.getStringExtra("cameraid");
			cameraUser = intent.getStringExtra("camera_user");
			cameraPwd = intent.getStringExtra("camera_pwd");
		}

		// One spinner serves every search; stopSearchTask, onStop, the back button and a scan
		// result dismiss it.
		progressDialog = new ProgressDialog(AddBSActivity.this, ProgressDialog.THEME_TRADITIONAL);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.searching_tip));
		deviceAdapter = new SearchDeviceAdapter(this);
		findViews();
		// Must run after findViews, because it writes into the edit views and sets their click
		// listeners.
		setupFields();
		// Registers this activity so LAN search replies reach onLanSearch.
		CallbackService.setLANSearchInterface(this);
	}

    private void setupFields(){
        if (cameraOption != 0xffff) {
            devNameEdit.setText(cameraName);
            userEdit.setText(cameraUser);
            pwdEdit.setText(cameraPwd);
            didEdit.setText(cameraOldId);
        }

        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        searchCameraButton.setOnClickListener(this);
    }

	@Override
	protected void onStop() {
		// Leaving the screen ends any running search and hides the spinner.
		progressDialog.dismiss();
		CamObj.stopSearchInLAN();
		super.onStop();
	}

	/**
	 * True only when oldString is non-null and contains newString: ("a&b", "&") gives true, (null,
	 * "&") gives false; a null newString makes String.contains throw.
	 */
	public static boolean containsText(String oldString, String newString) {
		boolean containFlag = false;
		if (oldString != null) {
			if (oldString.contains(newString)) {
				containFlag = true;
			}
		}
		return containFlag;
	}

	/**
	 * Runs on the main thread via postDelayed. The search is stopped before searchHandler is
	 * messaged, so the result dialog always sees the finished list.
	 */
	Runnable stopSearchTask = new Runnable() {
		@Override
		public void run() {
			CamObj.stopSearchInLAN();
			progressDialog.dismiss();
			Message message = searchHandler.obtainMessage();
			message.what = msgSearchDone;
			searchHandler.sendMessage(message);
		}
	};

	/**
	 * Created with the activity on the main thread, so its messages and posted runnables run there
	 * and may touch views.
	 */
	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == msgSearchDone) {
				deviceAdapter.notifyDataSetChanged();
				if (deviceAdapter.getCount() > 0) {
					AlertDialog.Builder builder;
					// The constructor that takes a theme exists only from Honeycomb on.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						builder = new AlertDialog.Builder(AddBSActivity.this);
					}
					else {
						builder = new AlertDialog.Builder(AddBSActivity.this,
								AlertDialog.THEME_TRADITIONAL);
					}
					builder.setTitle(getResources().getString(R.string.add_search_result));
					//当点击“刷新”按钮时所触发的方法
					builder.setPositiveButton(getResources().getString(R.string.refresh),
							new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startSearch();
							}
					});

					//当点击“取消”按钮时所触发的方法
					builder.setNegativeButton(getResources().getString(R.string.str_cancel), null);

					//当选定列表的条目时所触发的方法
					builder.setAdapter(deviceAdapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, Object> map = deviceAdapter
							.getDevice(which);
							if (map == null) {
								return;
							}
							String cameraName = (String)map.get("camera_name");
							String did = (String)map.get("cameraid");
							// Unlike the picker in onSearchClicked, this one also records the
							// device type of the chosen result.
							deviceType = (Integer) map.get("device_type");
							System.out.println("AddBSActivity nDeviceType=" + deviceType);
							devNameEdit.setText(cameraName);
							// A picked device gets user "admin" and an empty password; the user
							// can edit both before saving.
							userEdit.setText("admin");
							pwdEdit.setText("");
							didEdit.setText(did);
						}
					});

					// Avoids showing a dialog over an activity that is already closing.
					if (!AddBSActivity.this.isFinishing()) {
						builder.show();
					}
				}
				else {
					showToast(R.string.add_search_no);
					// The next click on the search button then starts a fresh search instead of
					// reopening an empty list.
					searchStarted = false;
				}
			}
		}
	};

	/**
	 * Starts the LAN search off the main thread; the results come back through onLanSearch.
	 */
	private class StartSearchTask implements Runnable {
		@Override
		public void run() {
			CamObj.startSearchInLAN();
		}
	}

	/**
	 * Each call empties the list, shows the spinner and posts its own stopSearchTask, and the
	 * dialogs' refresh button calls it again the same way.
	 */
	private void startSearch() {
		deviceAdapter.clear();
		progressDialog.setMessage(getString(R.string.searching_tip));
		progressDialog.show();
		new Thread(new StartSearchTask()).start();
		searchHandler.postDelayed(stopSearchTask, searchTimeoutMs);
	}

	@Override
	public void updateBmpFrame(Object camObj, byte[] imgBuf, Bitmap bmp) {

	}

	@Override
	public void updateMsg(Object sender, int msgType, byte[] msgContent, int userData1, int userData2) {
		// Receives messages from the camera that saveCamera registered with regAVListener.
		CamObj curCam = ((CamObj)sender);

		if (msgType == 297) {
			// For type 297 the first userData1 bytes of msgContent are decoded as an image; if
			// decoding fails, the message is dropped.
			Bitmap bmp = BitmapFactory.decodeByteArray(msgContent, 0, userData1);
			if(bmp == null){
				return;
			}
			String did = curCam.getDid();
			// The list is redrawn only when updateThumbnail reports a change for this DID.
			boolean snapShotUpdated = IpcamClientActivity.cameraAdapter.updateThumbnail(did, bmp);

			if(snapShotUpdated){
				// Message what=5 is the only one refreshHandler acts on; it redraws the camera
				// list on the main thread.
				refreshHandler.sendEmptyMessage(5);
			}
		}
		else if (msgType == 0x0100) {
			refreshHandler.sendEmptyMessage(5);
		}
	}

	@Override
	public void updateFrameInfo(Object camObj, int timestamp, int frmNo) {

	}

	@Override
	public void updateFrameTimestamp(Object camObj, long frame, long lastFrmTimestamp, int timestamp) {

	}

	private void findViews() {
		backButton = (Button)findViewById(R.id.back);
		doneButton = (Button)findViewById(R.id.done);
		devNameEdit = (EditText)findViewById(R.id.editDevName);
		userEdit = (EditText)findViewById(R.id.editUser);
		pwdEdit = (EditText)findViewById(R.id.editPwd);
		didEdit = (EditText)findViewById(R.id.editDID);
		searchCameraButton = (TextView) findViewById(R.id.btn_searchCamera);
		linearLayout = (LinearLayout)findViewById(R.id.linearLayout1);
		addCameraText = (TextView)findViewById(R.id.textview_add_camera);
		scanCodeImage = (ImageView)findViewById(R.id.scan_code_img);

		//scan code
		scanCodeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// the camera permission is requested before scanning
				if (ContextCompat.checkSelfPermission(AddBSActivity.this, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					PermissionRequester.requestPermissions(AddBSActivity.this, 101, new String[]{Manifest.permission.CAMERA});
				} else {
					Intent intent = new Intent(AddBSActivity.this, CaptureActivity.class);
					intent.putExtra("camera_option", 7);
					intent.putExtra("add_camera_type", "turn_wired_prepared_camera_activity");
					// Request code 0; the scanned DID comes back in onActivityResult as the
					// "cameraid" extra.
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int nId = v.getId();
		if (nId == R.id.back) {
			// Hide keyboard if user click back

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(didEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);

			// Removes a pending stopSearchTask so it does not run after the activity has finished.
			if (searchHandler != null) {
				searchHandler.removeCallbacks(stopSearchTask);
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		}
		else if (nId == R.id.btn_searchCamera) {
			onSearchClicked();
		}
		else if (nId == R.id.done) {
			saveCamera();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		}
		else if (nId == R.id.scanID) {
			// This branch opens the scanner without a permission check and sends only
			// "camera_option" 7.
			Intent intent = new Intent(AddBSActivity.this, CaptureActivity.class);
			intent.putExtra("camera_option", 7);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Returns the first run of digits in value, or "" if there is none; for example "ab12cd34"
	 * gives "12". A null value makes matcher throw.
	 */
	public static String extractDigits(String value) {
		String retV = "";
		Pattern patt = Pattern.compile("\\d+");
		Matcher m = patt.matcher(value);
		if(m.find()){
			retV = m.group(0);
		}
		return retV;
	}

	/**
	 * The first click searches. Later clicks show the current list again with a refresh button
	 * that runs a new search; picking from this list does not change deviceType.
	 */
	private void onSearchClicked() {
		if (!searchStarted) {
			searchStarted = true;
			startSearch();
		}
		else {
			AlertDialog.Builder builder;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				builder = new AlertDialog.Builder(AddBSActivity.this);
			}
			else {
				builder = new AlertDialog.Builder(AddBSActivity.this, AlertDialog.THEME_TRADITIONAL);
			}
			builder.setTitle(getResources().getString(R.string.add_search_result));
			builder.setPositiveButton(getResources().getString(R.string.refresh),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startSearch();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.str_cancel), null);
			builder.setAdapter(deviceAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Map<String, Object> map = deviceAdapter
					.getDevice(which);
					if (map == null) {
						return;
					}
					String cameraName = (String)map.get("camera_name");
					String did = (String)map.get("cameraid");

					devNameEdit.setText(cameraName);
					userEdit.setText("admin");
					pwdEdit.setText("");
					didEdit.setText(did);
				}
			});
			builder.show();
		}
	}

	/**
	 * Passes name, DID, credentials, device type, channel, account type and cameraOption to
	 * insertCamera and returns the row id it gives back.
	 */
	public long addCameraToDb(String cameraName, String did, String user, String pwd, int nDevType, int nChId,
	String accType, int activeStatus, int cameraOption, int order, String sortValue) {
		long dbId = 0;
		dbId = cameraManager.insertCamera(cameraName, did, user, pwd, nDevType, nChId, accType, cameraOption);
		return dbId;
	}

	/**
	 * Checks run in order: name empty, name with & or ', DID empty, user empty. The first failure
	 * shows a toast and returns before anything is saved; an empty password is allowed.
	 */
	private void saveCamera() {
		Intent saveCameraIntent = new Intent(AddBSActivity.this, MainActivity.class);
		String cameraName = devNameEdit.getText().toString();
		String user = userEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();
		String id = didEdit.getText().toString();

		if (cameraName.length() == 0) {
			showToast(R.string.input_camera_name);
			return;
		}else if(containsText(cameraName, "&") || containsText(cameraName, "\'")){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_limit) + ": \'   & ", Toast.LENGTH_LONG).show();
			return;
		}
		if (id.length() == 0) {
			showToast(R.string.input_camera_id);
			return;
		}
		if (user.length() == 0) {
			showToast(R.string.input_camera_user);
			return;
		}

		saveCameraIntent.setAction("object.ipcam.client.camerainforeceiver");
		// A new camera is sent as option 1. After this line cameraOption is never 0xffff, so
		// "camera_old_id" below is always added.
		if (cameraOption == 0xffff) {
			cameraOption = 1;
		}
		saveCameraIntent.putExtra("camera_option", cameraOption);

		if (cameraOption != 0xffff) {
			saveCameraIntent.putExtra("camera_old_id", cameraOldId);
		}

		saveCameraIntent.putExtra("camera_name", cameraName);
		saveCameraIntent.putExtra("cameraid", id);
		saveCameraIntent.putExtra("camera_user", user);
		saveCameraIntent.putExtra("camera_pwd", pwd);
		saveCameraIntent.putExtra("camera_type", cameraType);

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(didEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
		boolean isSuccess = false;
		long rowId = -1;

		// addCamera returns null when it rejects the camera, which leads to the double_did_show
		// toast. rowId is still -1 here; the real row id is set after the insert.
		camObj = IpcamClientActivity.cameraAdapter.addCamera(rowId, cameraName, id, user, pwd, deviceType,
		cameraType, "0", 255);
		if (camObj != null) {
			isSuccess = true;
		}

		if(isSuccess){
			showToast(R.string.add_success);
			// Registering first lets updateMsg receive this camera's messages once connectDev
			// starts.
			camObj.regAVListener(this);
			// By position this passes deviceType as nDevType, cameraType as nChId, "0" as accType,
			// 1 as activeStatus and 255 as cameraOption, so insertCamera gets 255 rather than the
			// field.
			rowId = addCameraToDb(cameraName, id, user, pwd, deviceType, cameraType, "0", 1, 255, 0, "" + 1);
			camObj.setDBId(rowId);
			camObj.connectDev();
			IpcamClientActivity.cameraAdapter.notifyDataSetChanged();

		}else {
			showToast(R.string.double_did_show);
		}

		// MainActivity is opened whether or not the camera was added.
		this.startActivity(saveCameraIntent);

		SharedPreferences shareAdmin = getSharedPreferences("share_admin", MODE_APPEND);
		SharedPreferences.Editor editor = shareAdmin.edit();
		// The key is the DID followed by "adminName", so DID "X1" stores its user under
		// "X1adminName".
		editor.putString(id + "adminName", user);
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted when the result is OK. The name is built the same way as in
		// onLanSearch: a result of "ab12cd34" gives "BS_12".
		if (resultCode == RESULT_OK) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			String result = data.getStringExtra("cameraid");
			didEdit.setText(result);
			userEdit.setText("admin");
			devNameEdit.setText("BS_" + extractDigits(result));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// The back key goes through the back button, so it also hides the keyboard, removes
			// the pending stop and plays the exit animation.
			backButton.performClick();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLanSearch(byte[] data, int cmd) {
		SEARCH_RESP searchResp = new SEARCH_RESP(data);
		// Replies from other device types are ignored.
		if (searchResp.getnDeviceType() != 3) {
			return;
		}
		boolean addSuccessFlag = deviceAdapter.addDevice(searchResp.getMacAddr(),
			"BS_" + extractDigits(searchResp.getDID()), searchResp.getDID(), searchResp.getnDeviceType());
		if(!addSuccessFlag){
			return;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		//执行回调
		switch (requestCode) {
			case 101:
				// Checks the permission again rather than reading grantResults.
				if (ContextCompat.checkSelfPermission(AddBSActivity.this, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {

					// If the request was denied and the system will not show its rationale, for
					// example after "don't ask again", the user is offered the app settings page.
					// If the rationale would be shown, nothing happens.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(AddBSActivity.this, Manifest.permission.CAMERA)) {
						//提醒用户开启权限
						AlertDialog.Builder builder = new AlertDialog.Builder(AddBSActivity.this);
						builder.setMessage(getResources().getString(R.string.must_open_permission));
						builder.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opens this app's details page in Settings, then asks for the
								// permission again right away.
								Uri packageURI = Uri.parse("package:" + getPackageName());
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
								startActivity(intent);
								//再次申请权限
								PermissionRequester.requestPermissions(AddBSActivity.this, 101, new String[]{Manifest.permission.CAMERA});
							}
						});
						builder.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}
				} else {
					// Permission granted: opens the scanner with the same extras as the scan image
					// click.
					Intent intent = new Intent(AddBSActivity.this, CaptureActivity.class);
					intent.putExtra("camera_option", 7);
					intent.putExtra("add_camera_type", "turn_wired_prepared_camera_activity");
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				break;

		}
	}

	/**
	 * Also created on the main thread, so updateMsg can use it to redraw the list there whatever
	 * thread the camera calls from.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5) {
				IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
			}
		}
	};
}
