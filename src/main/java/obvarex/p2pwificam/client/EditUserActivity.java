/*
 * Edits one user account of a camera. readIntent loads the name, password, role and ids from the
 * launching intent, and initViews fills the form and limits what may be changed. Saving or
 * deleting does not apply anything here; each sends an in-app broadcast and finishes. Three
 * checkboxes pick the role; roleListener keeps them mutually exclusive and updates the role field.
 * Role editing and deletion are locked for uid 10001, for the user whose uid equals cur_user_uid,
 * and when user_add_del is 0.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import mymcl1.p2pwificam.client.R;

public class EditUserActivity extends BaseActivity {
	public String userName;
	public Button backButton = null;
	public Button doneButton = null;
	public EditText nameEdit = null;
	public EditText pwdEdit = null;
	public boolean pwdVisible = false;
	public CheckBox adminCheckBox;
	public CheckBox operatorCheckBox;
	public CheckBox viewerCheckBox = null;
	public String userPwd = "";
	public int role = 0;
	public int position;
	public Button deleteButton = null;
	/**
	 * Kept apart from userName, so the edit broadcast carries both the original and the new name.
	 */
	public String oldUserName = "";
	public String userUid = "";
	public int cameraIndex = 0;
	public String curUserUid = "";
	public TextView adminText = null;
	public TextView operatorText = null;
	public TextView viewerText = null;
	/**
	 * 0, which is also the default when the extra is missing, locks role editing and hides delete.
	 */
	public int addDel = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// readIntent runs before the layout is set; it only fills fields and touches no views.
		readIntent();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_user);
		initViews();
	}
	
	public void readIntent() {
		Intent intent = getIntent();
		userName = intent.getStringExtra("user_name");
		oldUserName = intent.getStringExtra("user_name");
		userPwd = intent.getStringExtra("user_pwd");
		role = intent.getIntExtra("user_role",0);
		position = intent.getIntExtra("user_position", 0);
		userUid = intent.getStringExtra("user_uid");
		cameraIndex = intent.getIntExtra("camobj_index", 0);
		curUserUid = intent.getStringExtra("cur_user_uid");
		addDel = intent.getIntExtra("user_add_del", 0);
	}
	
	public void initViews() {
		backButton = (Button)findViewById(R.id.edit_user_back);
		doneButton = (Button)findViewById(R.id.edit_user_done);
		adminCheckBox = (CheckBox)findViewById(R.id.edit_admin_role);
		operatorCheckBox = (CheckBox)findViewById(R.id.edit_operator_role);
		viewerCheckBox = (CheckBox)findViewById(R.id.edit_viewer_role);
		adminText = (TextView)findViewById(R.id.text_admin_role);
		operatorText = (TextView)findViewById(R.id.text_operator_role);
		viewerText = (TextView)findViewById(R.id.text_viewer_role);
		adminCheckBox.setOnClickListener(roleListener);
		operatorCheckBox.setOnClickListener(roleListener);
		viewerCheckBox.setOnClickListener(roleListener);
		deleteButton = (Button) findViewById(R.id.deluser);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
		
		// user_uid must be a numeric string, because Integer.parseInt throws on null or
		// non-digits; the same holds for cur_user_uid when it is present.
		if (Integer.parseInt(userUid) == 10001) {
			disableEditing();
		}
		if (curUserUid != null) {
			// Users cannot change their own role or delete themselves.
			if(Integer.parseInt(userUid) == Integer.parseInt(curUserUid)) {
				disableEditing();
				deleteButton.setVisibility(View.GONE);
			}
		}
		
		if (addDel == 0) {
			disableEditing();
		}
		// disableEditing may already have run above because it never touches these two fields;
		// name and password stay editable in every case.
		nameEdit = (EditText)findViewById(R.id.edit_user_name);
		pwdEdit = (EditText)findViewById(R.id.edituserpwd);
		nameEdit.setText(userName);
		pwdEdit.setText(userPwd);
	
		// Admin maps to the first box, guest to the operator box and user to the viewer box; a
		// role matching none leaves the boxes as the layout set them.
		if (role == CamObj.X_ROLE_ID_ADMIN) {
			adminCheckBox.setChecked(true);
			operatorCheckBox.setChecked(false);
			viewerCheckBox.setChecked(false);
		}
		
		if (role == CamObj.X_ROLE_ID_GUEST) {
			adminCheckBox.setChecked(false);
			operatorCheckBox.setChecked(true);
			viewerCheckBox.setChecked(false);
		}
		
		if (role == CamObj.X_ROLE_ID_USER) {
			adminCheckBox.setChecked(false);
			operatorCheckBox.setChecked(false);
			viewerCheckBox.setChecked(true);
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shared editing flag in UserListActivity before closing.
				UserListActivity.editingUser = false;
				finish();
			}
		});
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveUser();
			}
		});
		
		pwdEdit.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right-hand eye icon; a release with x past width minus right
				// padding minus icon width toggles the password's visibility.
				Drawable drawable = pwdEdit.getCompoundDrawables()[2];
				if (drawable == null) {
					return false;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				if (event.getX() > pwdEdit.getWidth()
						- pwdEdit.getPaddingRight()
						- drawable.getIntrinsicWidth()) {
					//显示/隐藏密码
					Drawable left = getResources().getDrawable(R.drawable.null_placeholder);
					left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
					if (pwdVisible) {
						Drawable eye = getResources().getDrawable(R.drawable.passwd_off);
						// Bounds must be set by hand because setCompoundDrawables uses them as
						// given.
						eye.setBounds(0, 0, eye.getMinimumWidth(), eye.getMinimumHeight());
						pwdEdit.setCompoundDrawables(left, null, eye, null);
						pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
						pwdVisible = false;
					} else {
						Drawable eye = getResources().getDrawable(R.drawable.passwd_on);
						eye.setBounds(0, 0, eye.getMinimumWidth(), eye.getMinimumHeight());
						pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						pwdEdit.setCompoundDrawables(left, null, eye, null);
						pwdVisible = true;
					}
				}
				// Returning false keeps normal EditText touch handling.
				return false;
			}
		});
	}
	
	/**
	 * Rejects an empty name and any & or ' in the name or password; an empty password passes.
	 */
	public void saveUser() {
		userName = nameEdit.getText().toString();
		userPwd = pwdEdit.getText().toString();
		if (userName.equals("")) {
			showToast(getResources().getString(R.string.user_name_no_empty));
			return;
		}
		if (ConfigureWifiActivity.containsText(userName,"&") 
				|| ConfigureWifiActivity.containsText(userName,"'")
				|| ConfigureWifiActivity.containsText(userPwd,"&")
				|| ConfigureWifiActivity.containsText(userPwd,"'")) {
			showToast(R.string.input_limit);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("old_user_name", oldUserName);
		intent.putExtra("user_name", userName);
		intent.putExtra("user_pwd", userPwd);
		// role is the last box clicked, or the intent value if none was clicked.
		intent.putExtra("user_role", role);
		intent.putExtra("user_position", position);
		intent.putExtra("user_uid", userUid);
		intent.putExtra("camobj_index", cameraIndex);
		intent.putExtra("cur_user_uid", curUserUid);
		// The edit_user broadcast, limited to this package, carries the change; this screen does
		// not apply it.
		intent.setAction("edit_user");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		finish();
	}
	
	View.OnClickListener roleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox) v;
			int id = v.getId();
			switch (id) {
			case R.id.edit_admin_role:
				if (cb.isChecked()) {
					operatorCheckBox.setChecked(false);
					viewerCheckBox.setChecked(false);
				} else {
					adminCheckBox.setChecked(true);
				}
				role = CamObj.X_ROLE_ID_ADMIN;
				break;
			case R.id.edit_operator_role:
				if (cb.isChecked()) {
					adminCheckBox.setChecked(false);
					viewerCheckBox.setChecked(false);
				}else {
					operatorCheckBox.setChecked(true);
				}
				role = CamObj.X_ROLE_ID_GUEST;
				break;
			case R.id.edit_viewer_role:
				if (cb.isChecked()) {
					adminCheckBox.setChecked(false);
					operatorCheckBox.setChecked(false);
				}else {
					viewerCheckBox.setChecked(true);
				}
				role = CamObj.X_ROLE_ID_USER;
				break;
			default:
				break;
			}
		}
	};
	
	public void showDeleteDialog() {
		AlertDialog.Builder builder;
		// The themed Builder constructor exists only from API 11, so older versions use the plain
		// one.
		if (Build.VERSION.SDK_INT < 11) {
			builder = new AlertDialog.Builder(this);
		} else {
			builder = new AlertDialog.Builder(this,AlertDialog.THEME_TRADITIONAL);
		}
		
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// Sends userName as currently held, which is the edited text only if saveUser has
				// already read it.
				intent.putExtra("user_name", userName);
				intent.putExtra("user_pwd", userPwd);
				intent.putExtra("user_role", role);
				intent.putExtra("user_uid", userUid);
				intent.setAction("del_user");
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				finish();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);		
		builder.show();
	}
	
	/**
	 * setClickable(false) stops taps from toggling the role boxes, and grey text shows they are
	 * locked.
	 */
	public void disableEditing() {
		deleteButton.setVisibility(View.GONE);
		adminCheckBox.setClickable(false);
		operatorCheckBox.setClickable(false);
		viewerCheckBox.setClickable(false);		
		adminCheckBox.setTextColor(getResources().getColor(R.color.dark_gray));
		operatorCheckBox.setTextColor(getResources().getColor(R.color.dark_gray));
		viewerCheckBox.setTextColor(getResources().getColor(R.color.dark_gray));
	}
}
