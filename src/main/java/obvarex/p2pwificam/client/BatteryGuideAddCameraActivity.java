/*
 * Collects a camera's name, DID, user and password, and forwards them with the audio, Wi-Fi and
 * device-type extras it was started with to BatteryGuideWiFiInformationActivity. It can also
 * connect the camera itself: connectCamera reuses or creates a CamObj and registers this activity
 * as its AV listener. updateMsg hands status events to messageHandler, which saves the camera on
 * success or shows ConnectingDialog with a failure reason. The camObj field is shared by
 * connectCamera, the handler and the dialog, and cancelConnection clears it.
 */
package obvarex.p2pwificam.client;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;

import obvarex.p2pipcam.database.CameraDatabase;
import mymcl1.p2pwificam.client.R;

public class BatteryGuideAddCameraActivity extends BaseActivity implements
		IAVListener {
	public Button backButton = null;

	public String cameraId = null;

	public EditText userInput;
	public EditText pwdInput;
	public EditText nameInput;
	public EditText didInput;
	/**
	 * Holds whether the password is shown in plain text; only the eye-icon touch handler flips it,
	 * and it starts false to match a masked field.
	 */
	public boolean pwdVisible = false;
	public Button nextButton = null;
	/**
	 * Never changed here, so the next step always receives camera_type 1.
	 */
	private int cameraType = 1;
	public String turnActivity = null;
	/**
	 * The camera being connected; connectCamera sets it, the handler reads its status, and
	 * cancelConnection sets it back to null.
	 */
	public CamObj camObj = null;
	public CameraDatabase camHelper = null;
	public ProgressDialog progressDialog = null;
	public String cameraPwd = "";
	public String cameraName;
	public String cameraUser;
	/**
	 * The next four fields are fixed values passed to saveCamera and addCamera; channelIndex 1
	 * reaches saveCamera as the string "1".
	 */
	public int cameraGroup = 0;
	public int channelCount = 1;
	String ownerId = "0";
	public int channelIndex = 1;
	public ConnectingDialog connectingDialog = null;
	public View dialogView = null;
	public String didText;
	public String nameText;
	public String userText;
	public String pwdText = null;
	public String audioHz;
	public String wifiConfig;
	public String devType;
	public String deviceVersionType = "";
	public String addCameraType = "";

	// 点击输入框外部，自动隐藏键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only a press starts the check, so drags and releases never hide the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// isTouchOutside returns false for a null or non-EditText focus, so v is never null
			// when its window token is read.
			if (isTouchOutside(v, event)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		// The event is always passed on, so the tapped view still gets the touch after the
		// keyboard is hidden.
		return super.dispatchTouchEvent(event);
	}

	private boolean isTouchOutside(View view, MotionEvent event) {
		return isTouchOutside(view, event.getX(), event.getY());
	}

	/**
	 * Example: an EditText at window position (40, 200) that is 300 by 60 covers x 40 to 340 and y
	 * 200 to 260, so a touch at (100, 230) is inside and one at (100, 300) is outside.
	 */
	private boolean isTouchOutside(View mView, float x, float y) {
		if (mView != null && mView instanceof EditText) {
			int[] leftTop = { 0, 0 };
			mView.getLocationInWindow(leftTop);
			int top = leftTop[1];
			int bottom = top + mView.getHeight();
			int left = leftTop[0];
			int right = left + mView.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside.
			return !(x > left && x < right && y > top && y < bottom);
		}
		return false;
	}

	/* 隐藏键盘 */
	private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before initViews, which copies cameraId into the DID field.
		readIntent();
		setContentView(R.layout.battery_guide_add_camera);
		initViews();
	}

	public static boolean containsText(String string, String text) {
		return string != null && string.contains(text);
	}

	public void initViews() {
		backButton = (Button) findViewById(R.id.guide_add_camera_back);
		didInput = (EditText) findViewById(R.id.guide_add_did);
		userInput = (EditText) findViewById(R.id.guide_add_user);
		pwdInput = (EditText) findViewById(R.id.guide_add_pwd);
		nameInput = (EditText) findViewById(R.id.guide_add_name);

		nextButton = (Button) findViewById(R.id.next_btn);
		didInput.setText(cameraId);
		camHelper = CameraDatabase.getInstance(BatteryGuideAddCameraActivity.this);

		// The dialog is built once, and its buttons and lines are looked up in its inflated view
		// now. Its onCreate runs on the first show and attaches listeners to these buttons, so
		// they must be assigned before then.
		connectingDialog = new ConnectingDialog(
				BatteryGuideAddCameraActivity.this);
		dialogView = connectingDialog.getContentView();
		connectingDialog.successOkButton = (Button) dialogView
				.findViewById(R.id.success_ok_btn);
		connectingDialog.successCancelButton = (Button) dialogView
				.findViewById(R.id.success_cancel_btn);
		connectingDialog.failTryAgainButton = (Button) dialogView
				.findViewById(R.id.fail_try_again_btn);
		connectingDialog.failCancelButton = (Button) dialogView
				.findViewById(R.id.fail_cancel_btn);
		connectingDialog.failReason = (TextView) dialogView
				.findViewById(R.id.fail_reason);
		connectingDialog.successLine = (LinearLayout) dialogView
				.findViewById(R.id.success_line);
		connectingDialog.failLine = (LinearLayout) dialogView
				.findViewById(R.id.fail_line);
		connectingDialog.reasonDescribe = (TextView) dialogView
				.findViewById(R.id.reason_discribe);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BatteryGuideAddCameraActivity.this.finish();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameText = nameInput.getText().toString();
				didText = didInput.getText().toString();
				userText = userInput.getText().toString();
				pwdText = pwdInput.getText().toString();
				// An empty name stops with a toast; a non-empty one is then checked for the
				// characters the app rejects.
				if (nameText.equals("") || nameText == null) {
					showToast(R.string.device_name_not_null);
				} else {
					// A name containing & or ' is refused with a toast that lists both characters,
					// and nothing is started.
					if (containsText(nameText, "&")
							|| containsText(nameText, "'")) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.input_limit)
										+ ": '   & ", Toast.LENGTH_LONG)
								.show();
						return;
					} else {
						// The DID, user and password are forwarded even if empty; only the name is
						// checked on this path.
						Intent intent = new Intent(
								BatteryGuideAddCameraActivity.this,
								BatteryGuideWiFiInformationActivity.class);
						intent.putExtra("camera_name", nameText);
						intent.putExtra("cameraid", didText);
						intent.putExtra("camera_user", userText);
						intent.putExtra("camera_pwd", pwdText);
						intent.putExtra("camera_type", cameraType);
						// 音量标准
						intent.putExtra("obtain_audiohz", audioHz);
						// 配置wifi概率
						intent.putExtra("obtain_wificonfig", wifiConfig);
						// 设备类别
						intent.putExtra("obtain_devtype", devType);
						startActivity(intent);
					}
				}
			}
		});

		pwdInput.setOnTouchListener(new View.OnTouchListener() { // 重写监听器，
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Compound drawables come as left, top, right, bottom, so index 2 is the eye icon
				// on the right.
				Drawable drawable = pwdInput.getCompoundDrawables()[2];
				pwdInput.getCompoundDrawables();
				// 右侧没有图标则不处理
				if (drawable == null) {
					return false;
				}
				// 如果不是抬起事件 放弃，
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}

				// 点击的是右侧眼睛图标区域
				if (event.getX() > pwdInput.getWidth()
						- pwdInput.getPaddingRight() - drawable.getIntrinsicWidth()) {
					// The placeholder goes in the left slot each time the icon is replaced.
					drawable = getResources().getDrawable(
							R.drawable.null_placeholder);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					Drawable drawableYan = null;
					// 输入框上的眼睛是否开启
					if (pwdVisible) {
						drawableYan = getResources().getDrawable(
								R.drawable.passwd_off);
						// The icon's bounds are 20 pixels wider than its minimum width.
						drawableYan.setBounds(0, 0,
								drawableYan.getMinimumWidth() + 20,
								drawableYan.getMinimumHeight());
						pwdInput.setCompoundDrawables(drawable, null,
								drawableYan, null);
						pwdInput.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
						pwdVisible = false;
					} else {
						drawableYan = getResources().getDrawable(
								R.drawable.passwd_on);
						drawableYan.setBounds(0, 0,
								drawableYan.getMinimumWidth() + 20,
								drawableYan.getMinimumHeight());
						pwdInput.setCompoundDrawables(drawable, null,
								drawableYan, null);
						pwdInput.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
						pwdVisible = true;
					}
				}
				// Returning false leaves the touch to the EditText, so focus and cursor placement
				// still work.
				return false;
			}
		});
	}

	public void readIntent() {
		Intent intent = getIntent();
		// An extra missing from the intent leaves its field null.
		deviceVersionType = intent.getStringExtra("device_version_type");
		turnActivity = intent.getStringExtra("turn_activity");
		addCameraType = intent.getStringExtra("add_camera_type");
		cameraId = intent.getStringExtra("cameraid");

		audioHz = intent.getStringExtra("obtain_audiohz");// 音量标准
		wifiConfig = intent.getStringExtra("obtain_wificonfig");// 配置wifi概率
		devType = intent.getStringExtra("obtain_devtype");// 设备类别
	}

	/**
	 * Built with no looper argument, the handler runs on the thread that created the activity, so
	 * the UI work here is posted from updateMsg and not done in the listener callback.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5: // 刷新缩略图
				// Sent when updateThumbnail asks for a full list refresh.
				IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
				break;
			case 256: // 连接状态变化
				// The status is read from the camObj field, not from msg.obj, so a message
				// arriving after cancelConnection has nulled it does nothing.
				if (camObj != null) {
					int status = camObj.getStatus();
					// Status 11 is the success path: the camera is saved, the new row id is
					// attached to the CamObj, and the dialog shows its success line.
					if (status == 11) { // 在线
						progressDialog.dismiss();
						long rowId = saveCamera(cameraName, cameraId,
								cameraUser, cameraPwd, cameraGroup,
								channelCount, ownerId, 1,
								255, 0,
								channelIndex + "");
						camObj.setDBId(rowId);
						IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
						connectingDialog.failLine.setVisibility(View.GONE);
						connectingDialog.successLine.setVisibility(View.VISIBLE);
						connectingDialog.failReason.setVisibility(View.GONE);
						connectingDialog.reasonDescribe
								.setText(getResources()
										.getString(
												R.string.wired_camera_connect_success_ask));
						connectingDialog.show();
						// The listener is dropped after success, so later status changes of this
						// camera do not reopen the dialog.
						if (camObj != null)
							camObj.unregAVListener(BatteryGuideAddCameraActivity.this);
						break;
					} else if (status == 7) {
						showConnectFailure();
						connectingDialog.failReason.setText(getResources()
								.getString(R.string.pppp_status_connect_timeout));
						break;
					} else if (status == 3) {
						showConnectFailure();
						connectingDialog.failReason.setText(getResources()
								.getString(R.string.pppp_status_connect_failed));
						break;
					} else if (status == 4) {
						showConnectFailure();
						connectingDialog.failReason.setText(getResources()
								.getString(R.string.pppp_status_disconnect));
						break;
					} else if (status == 10) {
						showConnectFailure();
						connectingDialog.failReason.setText(getResources()
								.getString(R.string.pppp_status_exceedmaxuser));
						break;
					} else if (status == 8) {
						showConnectFailure();
						connectingDialog.failReason.setText(getResources()
								.getString(R.string.pppp_status_connect_log_errer));
						break;
					} else if (status == 6) {
						showConnectFailure();
						connectingDialog.failReason.setText(getResources()
								.getString(R.string.device_not_on_line));
						break;
					} else if (status == 5) {
						showConnectFailure();
						connectingDialog.failReason.setText(getResources()
								.getString(R.string.pppp_status_invalid_id));
						break;
					}
				}
				break;
			}
		}
	};

	/**
	 * Fields are checked in order: name, forbidden characters, DID, then user; the first failure
	 * shows a toast and no connection starts. The password may be empty.
	 */
	public void connectCamera() {
		cameraName = nameInput.getText().toString();
		cameraUser = userInput.getText().toString();
		cameraPwd = pwdInput.getText().toString();
		cameraId = didInput.getText().toString();
		if (cameraName.length() == 0) {
			showToast(R.string.input_camera_name);
			return;
		} else if (containsText(cameraName, "&") || containsText(cameraName, "'")) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.input_limit)
							+ ": '   & ", Toast.LENGTH_LONG).show();
			return;
		} else if (cameraId.length() == 0) {
			showToast(R.string.input_camera_id);
			return;
		} else if (cameraUser.length() == 0) {
			showToast(R.string.input_camera_user);
			return;
		}

		// The progress dialog stays up until the handler reports a status or addCamera fails.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				R.string.wired_connecting_camera));
		progressDialog.show();
		// The loop does not break, so every entry with this DID is disconnected, given the new
		// credentials and reconnected, and camObj keeps the last one.
		if (IpcamClientActivity.camList != null) {
			for (int i = 0; i < IpcamClientActivity.camList.size(); i++) {
				if (cameraId.equals(IpcamClientActivity.camList.get(i).getDid())) {
					camObj = IpcamClientActivity.camList.get(i);
					if (camObj != null) {
						// Disconnecting first makes connectDev start again with the new user and
						// password.
						camObj.disconnectDev();
						camObj.regAVListener(BatteryGuideAddCameraActivity.this);
						camObj.setDid(cameraId);
						camObj.setPwd(cameraPwd);
						camObj.setUser(cameraUser);
						camObj.connectDev();
					}
				}
			}
		}
		// When camObj is still null, a new camera is added through the adapter with id -1 and flag
		// 255.
		if (camObj == null && IpcamClientActivity.cameraAdapter != null) {
			camObj = IpcamClientActivity.cameraAdapter.addCamera((long) -1, cameraName, cameraId,
					cameraUser, cameraPwd, cameraGroup, channelCount, ownerId,
					255);
			if (camObj != null) {
				camObj.regAVListener(this);
				camObj.connectDev();
			} else {
				// A null result from addCamera is reported with the duplicate-DID message, and the
				// progress dialog is closed.
				showToast(R.string.double_did_show);
				progressDialog.dismiss();
			}
		}
	}

	public long saveCamera(String name, String did, String username,
			String password, int type, int flag, String userName, int permission,
			int lock, int entryFlag, String entryPassword) {
		// Returns the row id from insertCamera; the handler stores it on the CamObj with setDBId.
		long rowId = camHelper.insertCamera(name, did, username, password, type, flag,
				userName, lock);
		return rowId;
	}

	@Override
	public void updateMsg(Object objTag, int event, final byte[] bytes,
			int len, int value) {
		// This local camObj is the sender of the event and hides the activity field.
		CamObj camObj = (CamObj) objTag;
		if (event == 297) {// 更新视频图标
			// Bytes that do not decode to a bitmap are ignored.
			Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, len);
			if (bmp == null)
				return;
			// A true result from updateThumbnail means the whole list must be redrawn, which is
			// done through message 5 on the handler's thread.
			boolean freshall = IpcamClientActivity.cameraAdapter.updateThumbnail(camObj.getDid(), bmp);
			if (freshall) {
				messageHandler
						.sendEmptyMessage(5);
			}
		} else if (event == 256) {
			// Status events carry no payload here; the handler reads the status from the CamObj
			// itself.
			Message msg = messageHandler.obtainMessage();
			msg.what = event;
			msg.obj = camObj;
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Frame callbacks are not used by this screen.
	 */
	@Override
	public void updateBmpFrame(Object objTag, byte[] bytes, Bitmap bmp) {

	}

	@Override
	public void updateFrameInfo(Object objTag, int type, int value) {

	}

	@Override
	public void updateFrameTimestamp(Object objTag, long timestamp,
			long timestampId, int timestampCount) {

	}

	/**
	 * One instance is reused for both outcomes: the success and fail lines are switched by
	 * visibility before each show.
	 */
	class ConnectingDialog extends Dialog {
		Context context;
		private View contentView;
		public Button successOkButton;
		public Button successCancelButton;
		public Button failTryAgainButton;
		public Button failCancelButton = null;
		public TextView reasonDescribe = null;
		public TextView failReason;
		public LinearLayout successLine;
		public LinearLayout failLine = null;

		public ConnectingDialog(Context context) {
			super(context);

			this.context = context;
			// Inflated in the constructor so the activity can look up its widgets before the
			// dialog is first shown.
			contentView = LayoutInflater.from(context).inflate(
					R.layout.wired_connecting_camera_dialog, null);
		}

		/**
		 * Kept public so the activity can call it on the dialog directly.
		 */
		public View findViewById(int id) {
			return super.findViewById(id);
		}

		public View getContentView() {
			return contentView;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(contentView);

			successOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// Passes the camera's position in IpcamClientActivity's list so the next
					// screen can find the same CamObj.
					Intent intent = new Intent(
							BatteryGuideAddCameraActivity.this,
							Wired_Setting_WiFi_Info_Activity.class);
					intent.putExtra("camobj_index", IpcamClientActivity.indexOf(camObj));
					startActivity(intent);
				}
			});

			successCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					Intent intent = new Intent(
							BatteryGuideAddCameraActivity.this,
							MainActivity.class);
					startActivity(intent);
				}
			});

			failTryAgainButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing camObj first makes connectCamera search the list again or add a new
					// entry, using whatever is in the fields now.
					cancelConnection();
					connectCamera();
				}
			});

			failCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelConnection();
				}
			});
		}

		/**
		 * Stops listening before disconnecting and removes the camera from the shared list, then
		 * clears the field so the handler ignores later messages.
		 */
		public void cancelConnection() {
			dismiss();
			if (camObj != null) {
				camObj.unregAVListener(BatteryGuideAddCameraActivity.this);
				camObj.disconnectDev();
				IpcamClientActivity.camList.remove(camObj);
				camObj = null;
			}
		}
	}

	public void showConnectFailure() {
		// Assumes connectCamera has created progressDialog before any status arrives.
		progressDialog.dismiss();
		connectingDialog.failLine.setVisibility(View.VISIBLE);
		connectingDialog.successLine.setVisibility(View.GONE);
		connectingDialog.failReason.setVisibility(View.VISIBLE);
		connectingDialog.reasonDescribe.setText(getResources().getString(
				R.string.wired_camera_connect_fail_ask));
		connectingDialog.show();
		if (camObj != null)
			camObj.unregAVListener(BatteryGuideAddCameraActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// 按下返回键时，触发返回按钮
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			// Back goes through the back button, which finishes the activity; true is returned for
			// every key, so all keys count as handled here.
			backButton.performClick();
		}
		return true;
	}
}
