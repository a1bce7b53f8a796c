/*
 * Shows the page that prepares a camera for adding: the guide button closes the page, and the next
 * button opens the QR-code scanner (CaptureActivity), first asking for camera permission if it is
 * not granted. The add_camera_type extra read at start is passed on to the scanner, together with
 * a fixed turn_activity value. If the permission request comes back granted,
 * onRequestPermissionsResult starts the scanner itself. If it is refused and the system will no
 * longer show a rationale, a dialog offers to open the app's settings page.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import app.runtime.permission.helper.PermissionRequester;

import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;

import mymcl1.p2pwificam.client.R;

/**
 * 准备添加摄像机指示页面界面
 *
 */
public class Wired_Prepare_Camera_Activity extends BaseActivity  {

	public Button nextButton = null;
	public Button guideButton = null;
	public String turnActivity = "";
	public String cameraId;
	/**
	 * Read from the launching intent in loadIntentExtras and passed on to the scanner as it is, so
	 * it is null when the extra is absent.
	 */
	public String addCameraType;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		loadIntentExtras();
		this.setContentView(R.layout.wired_prepare_camera);
		/* guide_connect*/
		guideButton = (Button) this.findViewById(R.id.guide_connect_img);
		guideButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nextButton = (Button)this.findViewById(R.id.next_btn);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ContextCompat.checkSelfPermission(Wired_Prepare_Camera_Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					// Request code 101 must match the check in onRequestPermissionsResult, which
					// starts the scanner once the grant arrives.
					PermissionRequester.requestPermissions(Wired_Prepare_Camera_Activity.this, 101, new String[]{Manifest.permission.CAMERA});
				} else{
					Intent intent = new Intent(Wired_Prepare_Camera_Activity.this,CaptureActivity.class);
					intent.putExtra("turn_activity", "turn_manual_camera_activity");
					intent.putExtra("add_camera_type", addCameraType);
					startActivity(intent);
				}
			}
		});
	}

	public void loadIntentExtras() {
		Intent intent = this.getIntent();
		this.turnActivity = intent.getStringExtra("turn_activity");
		this.cameraId = intent.getStringExtra("cameraid");
		this.addCameraType = intent.getStringExtra("add_camera_type");
	}

	//请求摄像头权限回调
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 101 ) {
			// The permission state is read again here instead of from grantResults, so the branch
			// follows what the system holds now.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// The dialog appears only when no rationale would be shown; after a refusal that
				// means further prompts are blocked, so the settings page is the way left to grant
				// it.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getResources().getString(R.string.must_open_permission));
					builder.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
							Uri packageURI = Uri.parse("package:" + getPackageName());
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
							startActivity(intent);
							PermissionRequester.requestPermissions(Wired_Prepare_Camera_Activity.this, 101, new String[]{Manifest.permission.CAMERA});
						}
					});
					builder.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					
					builder.show();
				}
				// On refusal the scanner is not started; the user must press next again once the
				// permission is granted.
				return;
			} else{
				Intent intent = new Intent(Wired_Prepare_Camera_Activity.this,CaptureActivity.class);
				intent.putExtra("turn_activity", "turn_manual_camera_activity");
				intent.putExtra("add_camera_type", addCameraType);
				startActivity(intent);
			}

		}
	}
}
