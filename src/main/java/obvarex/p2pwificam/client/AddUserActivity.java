/*
 * Collects a new camera user's name, password and role, then broadcasts them with the action
 * "add_user" and closes. The three role checkboxes share one listener that keeps exactly one of
 * them checked and records the matching role id. Tapping the icon at the right end of the password
 * field switches between hidden and plain text. Submitting rejects an empty name and any '&' or
 * ''' in the name or password. The back button clears UserListActivity.editingUser and closes
 * without broadcasting.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.samplesep2p_appsdk.CamObj;

import mymcl1.p2pwificam.client.R;

/**
 * Activity for add user
 */
public class AddUserActivity extends BaseActivity {

	private Button doneButton = null;
	private Button backButton = null;
	public EditText passwordInput = null;
	public EditText usernameInput = null;
	/**
	 * Starts false, meaning the password is masked. Each tap on the field's right icon flips it,
	 * and the transformation method is always changed along with it.
	 */
	public boolean passwordVisible = false;

	public CheckBox adminRole,operatorRole;
	public CheckBox viewerRole = null;
	/**
	 * Defaults to the viewer role id, so a user saved without touching any checkbox is sent as
	 * X_ROLE_ID_USER. It is sent as the "user_role" extra.
	 */
	public int role = CamObj.X_ROLE_ID_USER;

	public String userName = "";
	public String userPassword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_user);
		initViews();
	}
	
	public void initViews() {
		backButton = (Button) findViewById(R.id.add_user_back);
		doneButton = (Button) findViewById(R.id.add_user_done);
		adminRole = (CheckBox) findViewById(R.id.admin_role);
		operatorRole = (CheckBox) findViewById(R.id.operator_role);
		viewerRole = (CheckBox) findViewById(R.id.viewer_role);
		
		adminRole.setOnClickListener(roleListener);
		operatorRole.setOnClickListener(roleListener);
		viewerRole.setOnClickListener(roleListener);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing this way resets the static editing flag and sends no broadcast.
				UserListActivity.editingUser = false;
				finish();
			}
		});
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitUser();
			}
		});
		
		passwordInput = (EditText) findViewById(R.id.adduserpwd);
		usernameInput = (EditText) findViewById(R.id.add_username);
		passwordInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Drawable[] drawables = passwordInput.getCompoundDrawables();
				// getCompoundDrawables returns the left, top, right and bottom drawables in that
				// order, so index 2 is the right icon. Without it, touches are passed on
				// untouched.
				Drawable rightDrawable = drawables[2];
				if (rightDrawable == null) {
					return false;
				}
				// Acting only on ACTION_UP makes one tap toggle once, rather than once on the down
				// event and again on the up event.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// This hit-tests the right icon. For example, with a width of 600, right padding
				// of 20 and an icon 48 wide, only touches with x greater than 532 toggle
				// visibility.
				if (event.getX() > passwordInput.getWidth()
						- passwordInput.getPaddingRight()
						- rightDrawable.getIntrinsicWidth()) {

					// setCompoundDrawables replaces all four drawables, so the left placeholder is
					// rebuilt and set again on every toggle.
					Drawable mDrawable = getResources().getDrawable(
							R.drawable.null_placeholder);
					mDrawable.setBounds(0, 0,
							mDrawable.getMinimumWidth(),
							mDrawable.getMinimumHeight());
					if(passwordVisible){
						
						Drawable pwdOff = getResources().getDrawable(R.drawable.passwd_off);
						// The icon's bounds are 20 pixels wider than its minimum width.
						pwdOff.setBounds(0, 0,
								pwdOff.getMinimumWidth()+20,
								pwdOff.getMinimumHeight());
						passwordInput.setCompoundDrawables(mDrawable, null, pwdOff, null);
						passwordInput
						.setTransformationMethod(PasswordTransformationMethod.getInstance());
						passwordVisible = false;
						
					}else{// See password
						Drawable pwdOn = getResources().getDrawable(R.drawable.passwd_on);
						pwdOn.setBounds(0, 0,
								pwdOn.getMinimumWidth()+20,
								pwdOn.getMinimumHeight());
						passwordInput.setCompoundDrawables(mDrawable, null, pwdOn, null);
						passwordInput
								.setTransformationMethod(HideReturnsTransformationMethod
										.getInstance());		
						
						passwordVisible = true;
					}
					
				}
				// Returning false leaves the touch unconsumed, so the EditText still gets focus
				// and cursor handling.
				return false;
			}
		});
	}
	
	public void submitUser() {
		userName = usernameInput.getText().toString();
		userPassword = passwordInput.getText().toString();
		Intent intent = new Intent();
		// An empty password is accepted; only the name must be non-empty.
		if (userName.equals("")) {
			showToast(getResources().getString(R.string.user_name_no_empty));
			return;
		} else {
			if (ConfigureWifiActivity.containsText(userName, "&") || ConfigureWifiActivity.containsText(userName, "'") ||
					ConfigureWifiActivity.containsText(userPassword, "&") || ConfigureWifiActivity.containsText(userPassword, "'")) {
				showToast(getResources().getString(R.string.input_limit));
				return;
			} else {
				intent.putExtra("user_name", userName);
				intent.putExtra("user_pwd", userPassword);
				intent.putExtra("user_role", role);

				intent.setAction("add_user");
				sendBroadcast(intent);
				finish();
			}
		}
	}

	/**
	 * Checking a box unchecks the other two. Clicking an already-checked box, which unchecks it,
	 * sets it checked again so that one box always stays selected. In both cases the role is
	 * reassigned. For example, if admin is checked and tapped again, isChecked() is false, admin
	 * is re-checked and role stays X_ROLE_ID_ADMIN. The operator box maps to X_ROLE_ID_GUEST and
	 * the viewer box maps to X_ROLE_ID_USER.
	 */
	View.OnClickListener roleListener = new View.OnClickListener() {
		public void onClick(View v){
			CheckBox check = (CheckBox)v;
			int id = v.getId();
			switch(id){
				case R.id.admin_role:
					if(check.isChecked()){
						operatorRole.setChecked(false);
						viewerRole.setChecked(false);
					}else{
						adminRole.setChecked(true);
					}
					role = CamObj.X_ROLE_ID_ADMIN;
					break;
				case R.id.operator_role:
					if(check.isChecked()){
						adminRole.setChecked(false);
						viewerRole.setChecked(false);						
					}else{
						operatorRole.setChecked(true);
					}
					role = CamObj.X_ROLE_ID_GUEST;
					break;
				case R.id.viewer_role:
					if(check.isChecked()){
						adminRole.setChecked(false);
						operatorRole.setChecked(false);
					}else{
						viewerRole.setChecked(true);
					}
					role = CamObj.X_ROLE_ID_USER;
					break;
				default:
					break;
			};
		}
	};
}
