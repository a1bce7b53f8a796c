/*
 * Full-screen dialog that shows and saves a camera's admin and guest accounts. The names and
 * passwords are static fields of SettingUserActivity, read both by onCreate for display and by
 * save. The confirm button runs save and then dismisses even if save stopped on a check, while
 * cancel only dismisses. save validates the values, stores the admin name in shared preferences
 * and passes all four values to the camera.
 */
package obvarex.p2pwificam.client;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;

import mymcl1.p2pwificam.client.R;

/** 
 * 描述：摄像头用户列表对话框
 */
public class UserInfoDialog extends Dialog {
	public Context context = null;
	private CamObj m_camera = null;

	/**
	 * context must be a BaseActivity, since save casts it in order to show toasts.
	 */
	public UserInfoDialog(Context context,CamObj camera) {
		super(context);
		this.context = context;
		m_camera = camera;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.done_user_alert);
		Button donecancel = (Button) findViewById(R.id.donecancel);
		Button doneyes = (Button) findViewById(R.id.doneyes);
		donecancel.setBackgroundColor(Color.BLUE);
		doneyes.setBackgroundColor(Color.BLUE);

		TextView tv_manageuser = (TextView) findViewById(R.id.manageuser);
		TextView tv_managepwd = (TextView) findViewById(R.id.managepwd);
		TextView tv_guestuser = (TextView) findViewById(R.id.guestuser);
		TextView tv_guestpwd = (TextView) findViewById(R.id.guestpwd);

		tv_manageuser.setText(context.getResources().getString(R.string.camera_user) + ":" + SettingUserActivity.adminName);
		tv_managepwd.setText(context.getResources().getString(R.string.camera_pwd) + ":" + SettingUserActivity.adminPwd);
		tv_guestuser.setText(context.getResources().getString(R.string.camera_user) + ":" + SettingUserActivity.visitorName);
		tv_guestpwd.setText(context.getResources().getString(R.string.camera_pwd) + ":" + SettingUserActivity.visitorPwd);

		doneyes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				UserInfoDialog.this.save();
				UserInfoDialog.this.dismiss();
			}
		});
		donecancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				UserInfoDialog.this.dismiss();
			}
		});
	}

	public void save() {
		// Nothing is saved until the user info has been loaded; otherwise only a failure toast
		// appears.
		if (SettingUserActivity.userInfoLoaded) {
			// The admin name is checked before the visitor name and both failures show the same
			// toast. Empty passwords pass these checks.
			if (TextUtils.isEmpty(SettingUserActivity.adminName)) {
				((BaseActivity)context).showToast(R.string.user_name_no_empty);
				return;
			}

			if (TextUtils.isEmpty(SettingUserActivity.visitorName)) {
				((BaseActivity)context).showToast(R.string.user_name_no_empty);
				return;
			}
			// A password for either account that contains & or ' is rejected, and the toast lists
			// those two characters after the limit message.
			if (ConfigureWifiActivity.containsText(SettingUserActivity.adminPwd, "&")
					|| ConfigureWifiActivity.containsText(SettingUserActivity.adminPwd,"'") 
					|| ConfigureWifiActivity.containsText(SettingUserActivity.visitorPwd, "&")
					|| ConfigureWifiActivity.containsText(SettingUserActivity.visitorPwd,"'")) {
				Toast.makeText(context, context.getResources().getString(R.string.input_limit) + ": '   & ", Toast.LENGTH_LONG).show();
				return;
			}

			// The key is the camera's did with "adminName" appended, so a did of "X1" gives
			// "X1adminName".
			SharedPreferences sharedpre=context.getSharedPreferences("share_admin", Context.MODE_APPEND);	//保存admin用户名信息
			SharedPreferences.Editor editor=sharedpre.edit();
			editor.putString(m_camera.getDid()+"adminName",SettingUserActivity.adminName);
			// commit writes synchronously, so the name is stored before the camera call below
			// runs.
			editor.commit();
			
			
			// The argument order is visitor name, visitor password, admin name, admin password.
			m_camera.setUserInfo(SettingUserActivity.visitorName, SettingUserActivity.visitorPwd, SettingUserActivity.adminName, SettingUserActivity.adminPwd);

		} else {
			((BaseActivity)context).showToast(R.string.user_set_failed);
		}
	}
}
