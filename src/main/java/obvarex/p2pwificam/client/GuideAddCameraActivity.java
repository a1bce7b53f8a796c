/*
 * Collects a camera's name, ID, user and password, then either passes them on to a Wi-Fi setup
 * screen or connects to the camera directly, depending on the add_camera_type extra. On the direct
 * path, connectCamera reuses a matching CamObj from IpcamClientActivity.camList or creates one
 * through the shared cameraAdapter, registers this activity as its IAVListener and starts the
 * connection. updateMsg receives status and thumbnail notices and posts them to the mhd Handler,
 * which does the UI work. On the success status the camera row is inserted or updated in
 * CameraDatabase and ConnectDialog shows its success layout; each listed failure status shows the
 * failure layout with a reason. The dialog's buttons then open Wi-Fi settings, open the main
 * screen, retry, or disconnect.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import app.runtime.permission.helper.PermissionRequester;
import mymcl1.p2pwificam.client.R;

/**
 * Only updateMsg does work as an IAVListener; the frame callbacks are left empty.
 */
public class GuideAddCameraActivity extends BaseActivity implements IAVListener {
	
	public Button backButton = null;
	
	/*************连接相关参数**************/
	public String cameraName, nameText;
	/**
	 * Filled from the "cameraid" extra and later overwritten by connectCamera with the ID field's
	 * text; a non-empty value at start locks the ID field.
	 */
	public String cameraIdExtra = null;
	public EditText nameEdit = null;
	public EditText didEdit = null;
	public String cameraDid;
	public EditText userEdit = null;
	public String cameraUser;
	public String userText;
	public EditText pwdEdit = null;
	public String passwordText = null;
	/**
	 * Tracks whether pwdEdit shows plain text; only the touch listener on its right-hand drawable
	 * flips it.
	 */
	public boolean passwordVisible = false;
	public Button nextButton = null;
	/**
	 * Stays 1 here and is only forwarded as the "camera_type" extra on the wireless path.
	 */
	private int cameraType = 1;
	public String turnActivity = null;
	
    /**
     * The camera currently being connected, or null; the handler ignores status messages while it
     * is null, and closeAndDisconnect resets it.
     */
    public CamObj camObj = null;
    public CameraDatabase cameraDbManager = null;
    public ProgressDialog progressDialog = null;
    public String connectPassword = "";
    /**
     * channel, streamType and pushKey go to both addCamera and saveCameraRecord, so the in-memory
     * camera and its stored row get the same values.
     */
    public int channel = 0;
    public int streamType = 1;
    String pushKey = "0";
    public int deviceType = 1;
    
    public ConnectDialog resultDialog = null;
    public View dialogView = null;
    /**
     * "turn_wireless_camera_activity" selects the wireless path in both button handlers; any other
     * value, null included, selects the wired direct connect.
     */
    public String addCameraType = "";
    public String devType = "";
    public String audioHz , wifiConfig;
    
	public TextView tip1View, tip2View = null;
	
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only a press starts the check, and the event is still passed to super below, so the tap
		// also reaches its target view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutside(v, event))
				hideKeyboard(v.getWindowToken());
		}
		return super.dispatchTouchEvent(event);
	}

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds. Example: a field at (40,300) sized 200x60 counts x in (40,240) and y in (300,360) as
     * inside, so a touch at (100,400) returns true. Points exactly on an edge count as outside.
     */
    private boolean isTouchOutside(View v, MotionEvent event) {
    	if (null != v && (v instanceof EditText)) {
		    int[] xy = {0, 0};
		    v.getLocationInWindow(xy);
		    int x = xy[0];
		    int y = xy[1];
		    int bottom = y + v.getHeight();
		    int right = x + v.getWidth();
		    if (event.getX() > x && event.getX() < right && event.getY() > y && event.getY() < bottom) {
		    	return false;
		    }
		    return true;
    	}
		return false;
	}

	private void hideKeyboard(IBinder imeBinder) {
		// A null token, from a view without a window, skips hiding.
		if (null != imeBinder) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(imeBinder, 2);
		}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before initViews, because initViews reads cameraIdExtra, audioHz and addCameraType.
        readIntentExtras();
        setContentView(R.layout.guide_add_camera);
        initViews();
    }
    /**
     * Null text gives false instead of throwing.
     */
    public static boolean containsText(String text, String searchString){
        return text != null && text.contains( searchString );
    }

    public void initViews(){
		backButton = (Button)findViewById(R.id.guide_add_camera_back);
		didEdit = (EditText)findViewById(R.id.guide_add_did);
		userEdit = (EditText)findViewById(R.id.guide_add_user);
		pwdEdit = (EditText)findViewById(R.id.guide_add_pwd);
		nameEdit = (EditText)findViewById(R.id.guide_add_name);
		nextButton = (Button)findViewById(R.id.next_btn);
		didEdit.setText(cameraIdExtra);
		
		// 后期有关联的设备信息时，填入信息不可编辑
		if ("".equals(cameraIdExtra) || null == cameraIdExtra) {
			// A null or empty ID lets the user type one; an ID passed in by the caller is shown
			// read-only.
			didEdit.setEnabled(true);
		} else {
			didEdit.setEnabled(false);
		}
			
		// The dialog's child views are looked up here, before the dialog is first shown, because
		// ConnectDialog.onCreate attaches listeners to these fields.
		cameraDbManager = CameraDatabase.getInstance(this);
		resultDialog = new ConnectDialog(this);
		dialogView = resultDialog.getContentView();
		resultDialog.successOkButton = (Button) dialogView.findViewById(R.id.success_ok_btn);
		resultDialog.successCancelButton = (Button) dialogView.findViewById(R.id.success_cancel_btn);
		resultDialog.failTryAgainButton = (Button) dialogView.findViewById(R.id.fail_try_again_btn);
		resultDialog.failCancelButton = (Button) dialogView.findViewById(R.id.fail_cancel_btn);
		resultDialog.failReasonText = (TextView) dialogView.findViewById(R.id.fail_reason);
		resultDialog.successLayout =  (LinearLayout) dialogView.findViewById(R.id.success_line);
		resultDialog.failLayout =  (LinearLayout) dialogView.findViewById(R.id.fail_line);
		resultDialog.reasonDescribe =  (TextView) dialogView.findViewById(R.id.reason_discribe);
		tip1View = (TextView)findViewById(R.id.guide_add_camera_tip1);
		tip2View = (TextView)findViewById(R.id.guide_add_camera_tip2);
		// Only audioHz "2" swaps in the alternate tip texts; null or any other value keeps the
		// layout's texts.
		if (audioHz != null && audioHz.equals("2")) {
			tip1View.setText(getResources().getString(R.string.bs_information_tip1));
			tip2View.setText(getResources().getString(R.string.bs_information_tip2));
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 根据来源判断看有线援引的配置流程
				if (addCameraType != null && addCameraType.equals("turn_wireless_camera_activity")) {
					Intent intent = new Intent(GuideAddCameraActivity.this, GuideConnectCameraActivity.class);
					intent.putExtras(getIntent());
					GuideAddCameraActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent(GuideAddCameraActivity.this, Wired_Prepare_Camera_Activity.class);
					intent.putExtras(getIntent());
					GuideAddCameraActivity.this.startActivity(intent);
				}
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 根据来源判断看有线援引的配置流程
				if (addCameraType != null && addCameraType.equals("turn_wireless_camera_activity")) {
					cameraName = nameEdit.getText().toString();
					cameraDid = didEdit.getText().toString();
					cameraUser = userEdit.getText().toString();
					passwordText = pwdEdit.getText().toString();
					// An empty name stops here with a toast; names containing & or ' are rejected
					// with the input_limit message.
					if (cameraName.equals("") || cameraName == null) {
						showToast(R.string.device_name_not_null);
						return ;
					} else if (containsText(cameraName, "&") || containsText(cameraName, "'")) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_limit)  + ": '   & ", Toast.LENGTH_LONG).show();
						return ;
					} else {
						// 获取位置权限
						if (ContextCompat.checkSelfPermission(GuideAddCameraActivity.this,
								Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
							PermissionRequester.requestPermissions(GuideAddCameraActivity.this,
									104,
									new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
						} else {
							// Passes the typed values plus the audioHz, wifiConfig and devType
							// extras on to the Wi-Fi information screen.
							Intent intent = new Intent(GuideAddCameraActivity.this, GuideWiFiInformationActivity.class);
							intent.putExtra("camera_name", cameraName);
							intent.putExtra("cameraid", cameraDid);
							intent.putExtra("camera_user", cameraUser);
							intent.putExtra("camera_pwd", passwordText);
							intent.putExtra("camera_type", cameraType);
							intent.putExtra("obtain_audiohz", audioHz);
							intent.putExtra("obtain_wificonfig", wifiConfig);
							intent.putExtra("obtain_devtype", devType);
							GuideAddCameraActivity.this.startActivity(intent);
						}
					}
				} else {
					// Every non-wireless source connects directly from this screen.
					connectCamera();
				}
			}
		});
		
		// 控制密码输入框里,点击“show”,显示或隐藏密码
		pwdEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 of getCompoundDrawables is the right-hand drawable (order is left, top,
				// right, bottom).
				Drawable drawable = pwdEdit.getCompoundDrawables()[2];  
				drawable = pwdEdit.getCompoundDrawables()[2]; 
				//如果右边没有图片，不再处理  
				if (drawable == null)  
					return false;  
				//如果不是抬起事件，不再处理  
				if (event.getAction() != MotionEvent.ACTION_UP)  
					return false;  
				// Only a lift inside the right drawable's area toggles visibility. Example: width
				// 600, right padding 20, drawable width 48 gives a threshold of 532, so x = 550
				// toggles and x = 500 does not.
				if (event.getX() > pwdEdit.getWidth()  
						- pwdEdit.getPaddingRight()  
						- drawable.getIntrinsicWidth()){
					// The placeholder is set again as the left drawable on every toggle, together
					// with the new right icon.
					Drawable placeHolder = getResources().getDrawable(R.drawable.null_placeholder);
					placeHolder.setBounds(0, 0, placeHolder.getMinimumWidth(),placeHolder.getMinimumHeight());
					if (passwordVisible) {
						drawable = getResources().getDrawable(R.drawable.passwd_off);
						// The icon's bounds are 20 px wider than its minimum width, which also
						// widens the area the threshold check above measures.
						drawable.setBounds(0, 0, drawable.getMinimumWidth()+20,drawable.getMinimumHeight());
						pwdEdit.setCompoundDrawables(placeHolder, null, drawable, null);
						pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
						passwordVisible = false;
					} else {
						drawable = getResources().getDrawable(R.drawable.passwd_on);
						drawable.setBounds(0, 0, drawable.getMinimumWidth()+20,drawable.getMinimumHeight());
						pwdEdit.setCompoundDrawables(placeHolder, null, drawable, null);
						pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						passwordVisible = true;
					}
				}
				// Always returns false, so the EditText still handles the touch itself (focus,
				// cursor, keyboard).
				return false;
			}
		});
	}
    
    /**
     * Extras that are absent come back as null; the later checks on addCameraType, audioHz and
     * cameraIdExtra accept null.
     */
    public void readIntentExtras() {
		Intent intent = getIntent();
		turnActivity = intent.getStringExtra("turn_activity");
		addCameraType = intent.getStringExtra("add_camera_type");
		cameraIdExtra = intent.getStringExtra("cameraid");
		audioHz = intent.getStringExtra("obtain_audiohz");
		wifiConfig  = intent.getStringExtra("obtain_wificonfig");
		devType = intent.getStringExtra("obtain_devtype");
		cameraIdExtra = intent.getStringExtra("cameraid");
	}
    
    /**
     * A single dialog serves both outcomes: the handler and showConnectFailed switch between
     * successLayout and failLayout before showing it.
     */
    class ConnectDialog extends Dialog {
		private View contentView;
		Context context;
		public Button successOkButton, successCancelButton, failTryAgainButton; 
		public Button failCancelButton = null;
		public TextView reasonDescribe = null;
		public LinearLayout failLayout = null;
		public LinearLayout successLayout;
		public TextView failReasonText;

		public ConnectDialog(Context context) {
			super(context);
			this.context = context;
			// The content view is inflated in the constructor, not in onCreate, so the activity
			// can find the child views through getContentView before the dialog is first shown.
			contentView = LayoutInflater.from(context).inflate(R.layout.wired_connecting_camera_dialog, null);
		}

		@Override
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
				public void onClick(View view) {
					dismiss();
					// Passes the camera's position in IpcamClientActivity's list so the Wi-Fi
					// setting screen can locate the same CamObj.
					Intent intent = new Intent(GuideAddCameraActivity.this, Wired_Setting_WiFi_Info_Activity.class);
					intent.putExtra("camobj_index", IpcamClientActivity.indexOf(camObj));
					GuideAddCameraActivity.this.startActivity(intent);
				}
			});
			
			successCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Leaves the camera connected, registered and in camList, and opens the main
					// screen.
					dismiss();
					Intent intent = new Intent(GuideAddCameraActivity.this, MainActivity.class);
					GuideAddCameraActivity.this.startActivity(intent);
				}
			});
			
			failTryAgainButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// closeAndDisconnect removes the old CamObj from camList first, so
					// connectCamera's lookup cannot find it and goes through
					// cameraAdapter.addCamera again.
					closeAndDisconnect();
					connectCamera();
				}
			});
			
			failCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeAndDisconnect();
				}
			});
		}
		
		/**
		 * Dismisses the dialog; if a camera is held, it unregisters this listener, disconnects,
		 * removes it from camList and nulls camObj, so later status messages in mhd return early.
		 */
		public void closeAndDisconnect() {
			dismiss();
			if (camObj != null) {
				camObj.unregAVListener(GuideAddCameraActivity.this);
				camObj.disconnectDev();
				IpcamClientActivity.camList.remove(camObj);
				camObj = null;
			}
		}
	}
    
    /**
     * Checks run in order: name, forbidden characters, ID, user. The first failure shows its toast
     * and returns, so an empty name and an empty ID report only the name. An empty password is
     * accepted.
     */
    public void connectCamera() {
		nameText = nameEdit.getText().toString();
		userText = userEdit.getText().toString();
		connectPassword = pwdEdit.getText().toString();
		cameraIdExtra = didEdit.getText().toString();
		if (nameText.length() == 0) {
			showToast(R.string.input_camera_name);
			return;
		} else if (containsText(nameText, "&") || containsText(nameText, "'")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_limit)  + ": '   & ", Toast.LENGTH_LONG).show();
			return ;
		} else if (cameraIdExtra.length() == 0) {
			showToast(R.string.input_camera_id);
			return;
		} else if (userText.length() == 0) {
			showToast(R.string.input_camera_user);
			return;
		} else {
			// 进行设备连接
	        progressDialog = new ProgressDialog(GuideAddCameraActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.wired_connecting_camera));
	        progressDialog.show();
	        camObj = null;
        	if (IpcamClientActivity.camList != null) {
                // Every entry whose did matches is disconnected and reconnected with the new
                // credentials; camObj ends as the last match.
                for (int i = 0; i < IpcamClientActivity.camList.size(); i++) {
                	if (cameraIdExtra.equals(IpcamClientActivity.camList.get(i).getDid())) {
                		camObj = IpcamClientActivity.camList.get(i);
                		if (camObj != null) {
                			camObj.disconnectDev();
                			camObj.regAVListener(GuideAddCameraActivity.this);
                			camObj.setDid(cameraIdExtra);
                			camObj.setPwd(connectPassword);
                			camObj.setUser(userText);
                			camObj.connectDev();
                		}
                	}
                }
            }
            // camObj is null here unless the loop above found a match. In that case no new
            // camera is added.
            if (camObj == null) {
        	// A new camera is added with -1L as its first argument and 255 as its last; after a
        	// successful connect, the handler inserts a row when getDBId() is negative.
        	if (IpcamClientActivity.cameraAdapter != null) {
	        	camObj = IpcamClientActivity.cameraAdapter.addCamera(-1L, nameText, 
	        			cameraIdExtra, userText, connectPassword, channel, streamType, pushKey, 255);
	    		if (camObj != null) {
	    			camObj.regAVListener(GuideAddCameraActivity.this);
	    			camObj.connectDev();
	            }
	        }
            }
	        // Refreshes the camera list so a reconnected or newly added camera is shown.
	        if (IpcamClientActivity.cameraAdapter != null) {
	        	IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
	        }
		}
    }
    
    /**
     * Returns the id from insertCamera; the handler stores it with setDBId so later successes
     * update that row instead of inserting a new one.
     */
    public long saveCameraRecord(String name, String cam_id, String user, String password, int channel, int streamType, String pushkey, int deviceType) {
		return cameraDbManager.insertCamera(name, cam_id, user, password, channel, streamType, pushkey, deviceType);
	}
    
    @Override
	public void updateFrameInfo(Object arg0, int arg1, int arg2) {
		
	}
    
    @Override
	public void updateBmpFrame(Object arg0, byte[] arg1,Bitmap bmp) {
		
	}
    
    @Override
	public void updateFrameTimestamp(Object obj, long timestamp, long recvBytes, int onlineNum) {
			
	}
    
    @Override
	public void updateMsg(Object obj, int msg, byte[] arg1, int len, int option) {
		// obj is cast unchecked; notices other than 297 and 256 are ignored.
		CamObj c = (CamObj)obj;
		if (msg == 297) {
			// Message 297 carries image bytes; only the first len bytes of arg1 are decoded.
			Bitmap bitmap = BitmapFactory.decodeByteArray(arg1, 0, len);
			// Undecodable bytes are ignored. The adapter is only refreshed when updateThumbnail
			// reports a matching did.
			if (bitmap == null) return ;
			// updateThumbnail returns whether a listed camera had this did; only then is a refresh
			// (what 5) posted.
			boolean samedid = IpcamClientActivity.cameraAdapter.updateThumbnail(c.getDid(), bitmap);
			if (samedid) mhd.sendEmptyMessage(5);
		} else if (msg == 256) {
			// 当通知为：通道连接状态
			Message msg_connected = mhd.obtainMessage();
			msg_connected.what = msg;
			msg_connected.obj = c;
			mhd.sendMessage(msg_connected);
		}
	}
    
    
    private Handler mhd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Case 256 reads the status of the current camObj field, not msg.obj, so a late
			// message from an earlier camera is checked against the current one.
			switch (msg.what) {
	        case 5:
	        	IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
	        	break;
	        case 256:
	        	if (camObj == null) return ;
	        	// Statuses not handled below do nothing: the progress dialog stays up until a
	        	// later 256 message brings a listed status.
	        	int status = camObj.getStatus();
	            if (status == 11) {
	            	progressDialog.dismiss();
	            	// The record is written with deviceType 255, the same value passed to
	            	// addCamera, not with the deviceType field. A camera that already has a row
	            	// (one from the list, or a repeated status 11) only gets its new credentials.
	            	if (camObj.getDBId() < 0) {
	            		long id = saveCameraRecord(nameText, cameraIdExtra, userText, 
	            				connectPassword, channel, streamType, pushKey, 255);
	            		camObj.setDBId(id);
	            	} else cameraDbManager.updateCameraUser(cameraIdExtra, userText, connectPassword);
	            	// The alarm list is refreshed as well, as it may show cameras from the same
	            	// storage.
	            	if (AlarmActivity.alarmAdapter != null) {
		            	AlarmActivity.alarmAdapter.notifyDataSetChanged();
	            	}
	                resultDialog.failLayout.setVisibility(View.GONE);
	                resultDialog.successLayout.setVisibility(View.VISIBLE);
	                resultDialog.failReasonText.setVisibility(View.GONE);
	                resultDialog.reasonDescribe.setText(getResources().getString(R.string.wired_camera_connect_success_ask));
	                // The dialog is only shown if the activity is not finishing, because showing a
	                // dialog on a finishing activity throws. showConnectFailed does the same.
	                if (!isFinishing()) resultDialog.show();
	            } else if (status == 7) {
	            	showConnectFailed();
	            	// The reason text is set after showConnectFailed has shown the dialog, so it
	            	// updates the visible dialog in place.
	            	resultDialog.failReasonText.setText(getResources().getString(R.string.pppp_status_connect_timeout));
	            } else if (status == 3) {
	            	showConnectFailed();
	            	resultDialog.failReasonText.setText(getResources().getString(R.string.pppp_status_connect_failed));
	            }  else if (status == 4) {
	            	showConnectFailed();
	            	resultDialog.failReasonText.setText(getResources().getString(R.string.pppp_status_disconnect));
	            } else if (status == 10) {
	            	showConnectFailed();
	            	resultDialog.failReasonText.setText(getResources().getString(R.string.pppp_status_exceedmaxuser));
	            } else if (status == 8) {
	            	showConnectFailed();
	            	resultDialog.failReasonText.setText(getResources().getString(R.string.pppp_status_connect_log_errer));
	            } else if (status == 6) {
	            	showConnectFailed();
	            	resultDialog.failReasonText.setText(getResources().getString(R.string.device_not_on_line));
	            } else if (status == 5) {
	            	showConnectFailed();
	            	resultDialog.failReasonText.setText(getResources().getString(R.string.pppp_status_invalid_id));
	            }
	        break;
	        }
		}
	};
	
	/**
	 * Shared by every failure status: dismisses the progress dialog, shows the failure layout,
	 * then unregisters the listener so no further status changes arrive. The camera stays in
	 * camList until retry or cancel calls closeAndDisconnect.
	 */
	public void showConnectFailed() {
		progressDialog.dismiss();
        resultDialog.failLayout.setVisibility(View.VISIBLE);
        resultDialog.successLayout.setVisibility(View.GONE);
        resultDialog.failReasonText.setVisibility(View.VISIBLE);
        resultDialog.reasonDescribe.setText(getResources().getString(R.string.wired_camera_connect_fail_ask));
        if (!isFinishing()) resultDialog.show();
        if (camObj != null) camObj.unregAVListener(GuideAddCameraActivity.this);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only request code 104, the code the next button uses, is handled; a grant does nothing
		// here, and the user taps next again.
		if (requestCode == 104) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// 判断下一次是否给出说明
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_FINE_LOCATION)) {
					// 不给出说明，且不再动态申请
					AlertDialog.Builder builder = new AlertDialog.Builder(GuideAddCameraActivity.this);
					builder.setMessage(getResources().getString(R.string.must_open_location_permission));
					builder.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The "package:" URI points the settings intent at this app's details
							// page.
							Uri uri = Uri.parse("package:" + getPackageName());
							Intent makeSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
							startActivity(makeSettingsIntent);
							// 动态申请权限
							PermissionRequester.requestPermissions(GuideAddCameraActivity.this,
									104,
									new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
						}
					});
					
					// Cancel only closes the dialog; the permission stays denied.
					builder.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog,int which) {
					
						}  
					});
					builder.show();
				}
				
			}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
