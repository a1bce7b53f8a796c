/*
 * Collects a camera's name, ID, user and password in a form, filling it from intent extras, from
 * LAN search results or from a scanned code, and then registers the camera. A search runs
 * CamObj.startSearchInLAN on a worker thread while onLanSearch feeds parsed responses into
 * searchAdapter. After 3000 ms a timeout task stops the search and posts message 1 to
 * searchHandler, which shows the collected results. Submitting validates the fields, adds the
 * camera to the static cameraAdapter of IpcamClientActivity, stores it in CameraDatabase, connects
 * it and starts MainActivity with the data as extras. The activity also listens for AV messages of
 * the camera it adds, so that thumbnails and status changes refresh the shared list.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.SEARCH_RESP;

import app.runtime.permission.helper.PermissionRequester;
import obvarex.p2pipcam.adapter.SearchDeviceAdapter;
import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mymcl1.p2pwificam.client.R;

/**
 * Serves as click handler for its own buttons, as the LAN search listener registered with
 * CallbackService in onCreate, and as IAVListener of each camera it adds.
 */
public class AddCameraActivity extends BaseActivity implements
		View.OnClickListener, CallbackService.LanSearchListener, IAVListener {
	private EditText devNameEdit = null;
	private EditText userEdit = null;
	private EditText pwdEdit = null;
	private EditText didEdit = null;
	private Button backButton = null;
	private Button doneButton = null;

	private String initialName = "";
	private String initialUser = "";
	private String initialPwd = "";
	private String initialId = "";
	/**
	 * Holds 65535 when the intent carries no "camera_option" extra; in that case the form starts
	 * empty and submitCamera replaces the value with 1. The value 2 selects the edit title.
	 */
	private int cameraOption = 65535;
	private TextView titleText = null;
	/**
	 * Not reassigned in this class; it is sent unchanged as the "camera_type" extra.
	 */
	private int cameraType = 1;

	private TextView searchButton = null;
	private SearchDeviceAdapter searchAdapter = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Stays false until the first search. While it is true, the search button reopens the last
	 * results instead of searching again; it is reset only when a search finds nothing.
	 */
	private boolean searchStarted = false;

	public String lanSearchName = "";
	/**
	 * Position in IpcamClientActivity.camList taken from the "camobj_index" extra; -1 means no
	 * camera is given, and editCamObj then stays null.
	 */
	private int cameraIndex = -1;
	private CamObj editCamObj = null;

	public RelativeLayout guideLine = null;
	public String deviceModel = "";
	/**
	 * Tracks whether the password field currently shows plain text; the touch listener on the
	 * field's right-hand icon flips it.
	 */
	public boolean passwordVisible = false;
	public CamObj camObj = null;

	public CameraDatabase database = null;
	/**
	 * Type of the most recent LAN search response; each onLanSearch call overwrites it.
	 */
	public int deviceType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_camera);
		database = CameraDatabase.getInstance(AddCameraActivity.this);
		Intent intent = getIntent();
		// Uses the same 65535 default as the field, so a missing extra keeps the form in its blank
		// add state and the initial strings stay empty.
		cameraOption = intent.getIntExtra("camera_option",
				65535);
		if (cameraOption != 65535) {
			initialName = intent.getStringExtra("camera_name");
			initialId = intent.getStringExtra("cameraid");
			initialUser = intent.getStringExtra("camera_user");
			initialPwd = intent.getStringExtra("camera_pwd");
		}
		cameraIndex = intent.getIntExtra("camobj_index", -1);

		if (cameraIndex >= 0) {
			// The index must be valid for camList, because the value is used directly as a list
			// position.
			editCamObj = IpcamClientActivity.camList.get(cameraIndex);
		}

		// Built once here and reused by every search, so the lifecycle methods below can dismiss
		// it without a null check in practice.
		progressDialog = new ProgressDialog(this,
				AlertDialog.THEME_TRADITIONAL);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.searching_tip));
		searchAdapter = new SearchDeviceAdapter(this);

		findViews();
		initViews();

		// Without this registration, LAN search responses would not reach onLanSearch and every
		// search would end with the no-result toast.
		CallbackService.setLANSearchInterface(this);
	}

	@Override
	protected void onPause() {

		// Dismisses the spinner whenever the activity leaves the foreground; a pending timeout
		// task can still fire later and post message 1.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}

	private void initViews() {
		// 2 gives the edit title; every other value, including 65535, gives the add title.
		if (cameraOption == 2) {
			titleText.setText(R.string.edit_camera);
		} else {
			titleText.setText(R.string.add_camera);
		}

		if (cameraOption != 65535) {
			devNameEdit.setText(initialName);
			userEdit.setText(initialUser);
			pwdEdit.setText(initialPwd);
			didEdit.setText(initialId);
		}

		backButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// progressDialog is set in onCreate, so this branch runs on every stop and also halts
			// any LAN search that is still running.
			CamObj.stopSearchInLAN();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			CamObj.stopSearchInLAN();
		}
		super.onDestroy();
	}

	private void startSearch() {
		// Clears the earlier results so that a refreshed search does not mix them with new
		// responses.
		searchAdapter.clear();
		progressDialog.setMessage(getString(R.string.searching_tip));
		progressDialog.show();
		// The search call runs on its own thread, and responses arrive through onLanSearch while
		// the handler's timer runs.
		Thread searchTask = new Thread(new LanSearchTask());
		searchTask.start();
		// Whatever responses have arrived within 3000 ms decide whether the result list or the
		// no-result toast appears.
		searchHandler.postDelayed(searchTimeoutTask, 3000);
	}

	/**
	 * Runs on the handler's thread. It stops the search, then hands off to handleMessage with
	 * message 1 rather than building the dialog itself.
	 */
	Runnable searchTimeoutTask = new Runnable() {
		@Override
		public void run() {
			CamObj.stopSearchInLAN();
			progressDialog.dismiss();
			Message msg = searchHandler.obtainMessage();
			msg.what = 1;
			searchHandler.sendMessage(msg);
		}
	};

	/**
	 * Message 1 refreshes the adapter and then shows either the result list or a no-result toast;
	 * any other code is ignored.
	 */
	Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				searchAdapter.notifyDataSetChanged();
				if (searchAdapter.getCount() > 0) {
					AlertDialog.Builder listDialogBuilder = null;
					// The constructor that takes a theme only exists from API 11, so older
					// platforms fall back to the default dialog theme.
					if (Build.VERSION.SDK_INT < 11) {
						listDialogBuilder = new AlertDialog.Builder(
								AddCameraActivity.this);
					} else {
						listDialogBuilder = new AlertDialog.Builder(
								AddCameraActivity.this,
								AlertDialog.THEME_TRADITIONAL);
					}

					listDialogBuilder
							.setTitle(getResources().getString(
									R.string.add_search_result));
					listDialogBuilder
							.setPositiveButton(getResources().getString(
									R.string.refresh),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// Refresh runs startSearch again, which clears the
											// list and restarts the 3000 ms cycle.
											startSearch();
										}
									});
					listDialogBuilder.setNegativeButton(
							getResources().getString(R.string.str_cancel),
							null);
					listDialogBuilder.setAdapter(searchAdapter,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Picking a row copies its name and ID into the form, sets the
									// user to "admin" and clears the password; a null entry leaves
									// the form unchanged.
									Map<String, Object> map = searchAdapter
											.getDevice(which);
									if (map == null) {
										return;
									}
									String name = (String) map
											.get("camera_name");
									String id = (String) map
											.get("cameraid");

									devNameEdit.setText(name);
									userEdit.setText("admin");
									pwdEdit.setText("");
									didEdit.setText(id);
								}
							});
					// The timeout can fire after the user has left, so the dialog is not shown on
					// a finishing activity.
					if (!isFinishing()) {
						listDialogBuilder.show();
					}
				} else {
					showToast(R.string.add_search_no);
					// Resetting the flag makes the next tap start a new search instead of
					// reopening an empty list.
					searchStarted = false;
				}
			}
		}
	};

	private class LanSearchTask implements Runnable {
		@Override
		public void run() {
			CamObj.startSearchInLAN();
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets any Context, not only an Activity, open the system location
	 * settings.
	 */
	public static void openLocationSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Returns true when either the GPS or the network provider is enabled; a null context or a
	 * missing location service gives false.
	 */
	public static boolean isLocationEnabled(Context context) {
		if (context != null) {
			boolean gpsEnabled = false;
			boolean networkEnabled = false;
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				gpsEnabled = locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
				networkEnabled = locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}

			if (gpsEnabled || networkEnabled) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @category view findViews
	 */

	private void findViews() {
		backButton = (Button) findViewById(R.id.back);
		doneButton = (Button) findViewById(R.id.done);

		devNameEdit = (EditText) findViewById(R.id.editDevName);
		userEdit = (EditText) findViewById(R.id.editUser);
		pwdEdit = (EditText) findViewById(R.id.editPwd);
		didEdit = (EditText) findViewById(R.id.editDID);
		searchButton = (TextView) findViewById(R.id.btn_searchCamera);
		titleText = (TextView) findViewById(R.id.textview_add_camera);
		deviceModel = android.os.Build.MODEL;
		// The listener always returns false, so the EditText still handles the touch itself
		// (focus, cursor) after any icon toggle.
		pwdEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Drawable pwdEditDrawables[];
				pwdEditDrawables = pwdEdit.getCompoundDrawables();
				// Compound drawables come in the order left, top, right, bottom, so index 2 is the
				// right-hand icon; without one there is nothing to toggle.
				Drawable drawable = pwdEdit.getCompoundDrawables()[2];
				if (drawable == null) {
					return false;
				}
				// Only the finger-up event counts. For example, with a width of 600, right padding
				// of 20 and an icon 48 wide, taps at x greater than 532 toggle.
				if (event.getAction() != android.view.MotionEvent.ACTION_UP) {
					return false;
				}
				// Toggle password visibility when the right-hand icon is tapped
				if (event.getX() > pwdEdit.getWidth()
						- pwdEdit.getPaddingRight()
						- drawable.getIntrinsicWidth()) {
					// setCompoundDrawables uses each drawable's own bounds, so the bounds must be
					// set first; the placeholder keeps the left slot filled.
					Drawable d0 = AddCameraActivity.this.getResources()
							.getDrawable(R.drawable.null_placeholder);
					d0.setBounds(0, 0, d0.getMinimumWidth(),
							d0.getMinimumHeight());
					if (passwordVisible) {
						Drawable d1 = AddCameraActivity.this.getResources()
								.getDrawable(R.drawable.passwd_off);
						// Widens the icon's bounds by 20 pixels beyond its minimum width, which
						// also enlarges the tap area tested above.
						d1.setBounds(0, 0, d1.getMinimumWidth() + 20,
								d1.getMinimumHeight());
						pwdEdit.setCompoundDrawables(d0, null, d1, null);
						pwdEdit.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
						passwordVisible = false;
					} else {
						Drawable d2 = AddCameraActivity.this.getResources()
								.getDrawable(R.drawable.passwd_on);
						d2.setBounds(0, 0, d2.getMinimumWidth() + 20,
								d2.getMinimumHeight());
						pwdEdit.setCompoundDrawables(d0, null, d2, null);
						pwdEdit.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
						passwordVisible = true;
					}
				}
				return false;
			}
		});

		// For two specific model strings, a tap only checks location services and offers the
		// settings dialog when they are off, doing nothing when they are on; every other model
		// opens GuideConnectCameraActivity whatever the location state.
		guideLine = (RelativeLayout) findViewById(R.id.guide_line);
		guideLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean locationService = isLocationEnabled(AddCameraActivity.this);
				if (deviceModel.equals("MI 4LTE-CU")
						|| deviceModel.equals("HM NOTE 1LTE")) {
					if (!locationService) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								AddCameraActivity.this);
						builder.setTitle(AddCameraActivity.this.getResources()
								.getString(R.string.open_location_service));
						builder.setMessage(AddCameraActivity.this
								.getResources().getString(
										R.string.confirm_location_service));
						builder.setPositiveButton(
								AddCameraActivity.this.getResources()
										.getString(R.string.str_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										openLocationSettings(AddCameraActivity.this);
									}
								});
						builder.setNegativeButton(
								AddCameraActivity.this.getResources()
										.getString(R.string.str_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.show();
					}
				} else {
					Intent intent = new Intent(AddCameraActivity.this, GuideConnectCameraActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
		});
	}
	
	/**
	 * @category Click Events
	 */
	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.back:
			// Hides the keyboard for each field's window before finishing, so it does not stay on
			// screen over the previous activity.
			InputMethodManager imm0 = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm0.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
			imm0.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0);
			imm0.hideSoftInputFromWindow(didEdit.getWindowToken(), 0);
			imm0.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.btn_searchCamera:
			// The first tap searches; later taps reopen the existing results, as described for
			// searchStarted.
			showSearchResults();
			break;
		case R.id.done:
			submitCamera();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.scan_code_img:
			// Request code 101 must match the check in onRequestPermissionsResult, which opens the
			// scanner once permission is granted.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				PermissionRequester.requestPermissions(this, 101, new String[]{Manifest.permission.CAMERA});
			} else {
		        // Request code 0 returns through onActivityResult, which reads the "cameraid"
		        // extra.
		        intent = new Intent(AddCameraActivity.this, CaptureActivity.class);
		        intent.putExtra("camera_option", 7);
		        intent.putExtra("add_camera_type", "turn_wired_prepared_camera_activity");
		        startActivityForResult(intent, 0);
		        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
	        break;
		default:
			break;
		}
	}

	private void showSearchResults() {
		// Later taps reuse the adapter's current contents without a new search; the dialog's
		// Refresh button is the way to search again.
		if (!searchStarted) {
			searchStarted = true;
			startSearch();
		} else {
			AlertDialog.Builder listDialogBuilder = null;
			if (Build.VERSION.SDK_INT < 11) {
				listDialogBuilder = new AlertDialog.Builder(this);
			} else {
				listDialogBuilder = new AlertDialog.Builder(this,
						AlertDialog.THEME_TRADITIONAL);
			}

			listDialogBuilder.setTitle(getResources().getString(
					R.string.add_search_result));
			listDialogBuilder.setPositiveButton(
					getResources().getString(R.string.refresh),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startSearch();
						}
					});
			listDialogBuilder.setNegativeButton(
					getResources().getString(R.string.str_cancel), null);
			listDialogBuilder.setAdapter(searchAdapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, Object> map = searchAdapter
									.getDevice(which);
							if (map == null) {
								return;
							}
							String name = (String) map
									.get("camera_name");
							String id = (String) map
									.get("cameraid");

							devNameEdit.setText(name);
							userEdit.setText("admin");
							pwdEdit.setText("");
							didEdit.setText(id);
						}
					});
			listDialogBuilder.show();
		}
	}

	private void submitCamera() {
		Intent intent = new Intent(AddCameraActivity.this, MainActivity.class);

		// Checks run in the order name (non-empty and without & or '), then ID, then user; the
		// first failure shows a toast and returns. The password may be empty.
		String devName = devNameEdit.getText().toString();
		String user = userEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();
		String id = didEdit.getText().toString();

		if (devName.length() == 0) {
			showToast(R.string.input_camera_name);
			return;
		} else {
			// For example, the name "Door&Cam" is rejected with the input-limit toast.
			if (containsText(devName, "&")
					|| containsText(devName, "'")) {
				android.widget.Toast
						.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.input_limit)
										+ ": '   & ",
								android.widget.Toast.LENGTH_LONG).show();
				return;
			}
		}

		if (id.length() == 0) {
			showToast(R.string.input_camera_id);
			return;
		}

		if (user.length() == 0) {
			showToast(R.string.input_camera_user);
			return;
		}

		intent.setAction("object.ipcam.client.camerainforeceiver");
		// After this line the value is never 65535, so camera_old_id is always added, holding
		// initialId, which is empty when the form started blank.
		if (cameraOption == 65535) {
			cameraOption = 1;
		}
		intent.putExtra("camera_option", cameraOption);
		if (cameraOption != 65535) {
			intent.putExtra("camera_old_id", initialId);
		}
		intent.putExtra("camera_name", devName);
		intent.putExtra("cameraid", id);
		intent.putExtra("camera_user", user);
		intent.putExtra("camera_pwd", pwd);
		intent.putExtra("camera_type", cameraType);
		InputMethodManager imm0 = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm0.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
		imm0.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0);
		imm0.hideSoftInputFromWindow(didEdit.getWindowToken(), 0);
		imm0.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);

		// A null result is reported as a duplicate ID. The same fixed mode, push, duty and flag
		// values go to insertCameraToDb, so the list entry and the database row match.
		camObj = IpcamClientActivity.cameraAdapter.addCamera(-1L, devName, id,
				user, pwd, 0, 1, "0", 255);
		if (camObj != null) {
			showToast(R.string.add_success);
			// The listener is registered before connectDev, so messages produced by the connection
			// reach updateMsg.
			camObj.regAVListener(AddCameraActivity.this);
			long result = insertCameraToDb(devName, id, user, pwd, 0, 1, "0", 255);
			// Links the in-memory camera to the row ID returned by the database insert.
			camObj.setDBId(result);
			camObj.connectDev();
			IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
			// The alarm screen's adapter is static and may not exist yet, hence the null check.
			if(AlarmActivity.alarmAdapter != null){
				AlarmActivity.alarmAdapter.notifyDataSetChanged();
			}
		} else {
			showToast(R.string.double_did_show);
		}

		// MainActivity is started after both success and duplicate. The user is saved under the ID
		// plus "adminName", e.g. ID "ABC123" gives key "ABC123adminName".
		startActivity(intent);
		SharedPreferences.Editor shareAdmin = getSharedPreferences("share_admin", Context.MODE_APPEND).edit();
		shareAdmin.putString(id+"adminName", user);
		shareAdmin.commit();
	}

	/**
	 * Returns false for a null title; otherwise it is a plain substring test.
	 */
	public static boolean containsText(String title, String keyword) {
        if (title == null){
			return false;
		}
        if (title.contains(keyword)){
			return true;
		}
        return false;
    }

	/**
	 * Synchronized on the activity, so concurrent inserts from this instance run one at a time.
	 */
	private synchronized long insertCameraToDb(String devName, String id, String user, String pwd, int mode, int pushOn, String onduty, int flag) {
		return database.insertCamera(devName, id, user, pwd, mode, pushOn, onduty, flag);
	}

	@Override
	public void updateFrameInfo(Object camobj, int msgid, int framecount) {
	}

	@Override
	public void updateMsg(Object camobj, int msgid, byte[] msg, int size,
			int arg4) {
				// List refreshes go through resultHandler as message 8, so notifyDataSetChanged
				// runs on the handler's thread instead of the caller's.
				CamObj obj = (CamObj)camobj;
				if (msgid == 297) {
					// For message 297, the first size bytes are decoded as a bitmap; undecodable
					// data gives null and the message is dropped. The list is refreshed only when
					// updateThumbnail reports a change for this DID.
					Bitmap bmp = BitmapFactory.decodeByteArray(msg, 0, size);
					if (bmp == null) {
						return;
					}
					boolean result = IpcamClientActivity.cameraAdapter
							.updateThumbnail(obj.getDid(), bmp);
					if (result) {
						resultHandler.sendEmptyMessage(8);
					}
				} else if (msgid == 256) {
					// Message 256 refreshes the list without any payload check.
					resultHandler.sendEmptyMessage(8);
				}
	}

	@Override
	public void updateFrameTimestamp(Object camobj, long arg1, long arg2, int arg3) {
	}

	@Override
	public void updateBmpFrame(Object camobj, byte[] arg1, Bitmap bmpFrame) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and data is then read for "cameraid". For example, an ID of
		// "ABCD-012345-XYZ" yields the name "Cam_012345".
		if (resultCode == Activity.RESULT_OK) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			String id = data.getStringExtra("cameraid");
			didEdit.setText(id);
			userEdit.setText("admin");
			devNameEdit.setText("Cam_"+extractDigits(id));
		}
	}

	/**
	 * Returns the first run of digits or an empty string when there is none; for example,
	 * "A12B345" gives "12". The pattern is compiled on each call.
	 */
	public static String extractDigits(String src){
		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(src);
		if (m.find())
			return m.group(0);
		return "";
	}

	@Override
	public void onLanSearch(byte[] msg, int size) {
		// SEARCH_RESP parses the raw response bytes; the adapter receives the MAC address, a
		// "Cam_" name built from the DID's digits, the DID and the type.
		SEARCH_RESP searchResps = new SEARCH_RESP(msg);
		deviceType = searchResps.getnDeviceType();
		// Device type 3 is skipped; for other types, addDevice is called with the mac
		// address, a default name, the id and the type, and its result is not used.
		if(deviceType == 3){
		}else if(searchAdapter.addDevice(searchResps.getMacAddr(), "Cam_"+extractDigits(searchResps.getDID()), searchResps.getDID(), deviceType)){

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// If permission is still denied and the platform advises no rationale, a dialog offers the
		// app settings and OK also requests again. A denial with a rationale available does
		// nothing; a grant opens the scanner just as onClick does.
		if (requestCode == 101) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AddCameraActivity.this);
                	builder.setMessage(getResources().getString(R.string.must_open_permission));
                	builder.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						Uri uri = Uri.parse("package:" + getPackageName());
    						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
    						startActivity(intent);
    						PermissionRequester.requestPermissions(AddCameraActivity.this, 101, new String[]{Manifest.permission.CAMERA});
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
				Intent intent = new Intent(this, CaptureActivity.class);
		        intent.putExtra("camera_option", 7);
		        intent.putExtra("add_camera_type", "turn_wired_prepared_camera_activity");
		        startActivityForResult(intent, 0);
		        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
	}

	/**
	 * Message 8, sent from updateMsg, refreshes the shared camera list; other codes are ignored.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
}
