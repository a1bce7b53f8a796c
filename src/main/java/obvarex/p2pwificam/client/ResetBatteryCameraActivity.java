/*
 * Shows an animated guide for resetting a battery camera and, when Next is tapped, opens the QR
 * scanning screen once the camera permission is held. The "turn_activity" and "add_camera_type"
 * extras read at creation are passed unchanged to that scanner, from both the Next button and the
 * permission callback. Without the permission, Next requests it with code 101, and the callback
 * then either starts the scanner or, if the system will no longer show its own prompt, offers to
 * open this app's settings page.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.gifview.GifView;

import app.runtime.permission.helper.PermissionRequester;

import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;

import mymcl1.p2pwificam.client.R;

public class ResetBatteryCameraActivity extends BaseActivity {

	public Button backButton = null;
	public Button nextButton = null;
	private String turnActivity;
	private String addCameraType = "";
	public GifView resetGifView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Extras are read before the layout is set, and the two fields are only used later by the
		// click and permission handlers; a missing extra leaves its field null, and null is then
		// forwarded to the scanner.
		readIntentExtras();
		setContentView(R.layout.reset_battery_camera);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		resetGifView = (GifView) findViewById(R.id.reset_battery_camera);
		// Loads the looping reset animation from a raw resource into the GIF view.
		resetGifView.setMovieResource(R.raw.reset_bs);
		nextButton = (Button) findViewById(R.id.next_btn);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the permission missing the scanner is not started here; the launch happens
				// in onRequestPermissionsResult when request 101 comes back granted.
				if (ContextCompat.checkSelfPermission(ResetBatteryCameraActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) { //没有摄像头的权限
					PermissionRequester.requestPermissions(ResetBatteryCameraActivity.this,101, new String[]{Manifest.permission.CAMERA});
					return;
				}
				Intent intent = new Intent(ResetBatteryCameraActivity.this,CaptureActivity.class);
				intent.putExtra("add_camera_type",addCameraType);
				intent.putExtra("turn_activity",turnActivity);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key is routed through the back button, so both close the screen
			// the same way.
			backButton.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void readIntentExtras() {
		Intent intent = getIntent();
		turnActivity = intent.getStringExtra("turn_activity");
		addCameraType = intent.getStringExtra("add_camera_type");
	}

	@Override
	protected void onDestroy() {
		if (resetGifView != null) {
			// Pauses the animation as the screen is torn down.
			resetGifView.setPaused(true);
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 101 is the request code used by both requestPermissions calls in this class.
		if (requestCode == 101) {
			if (ContextCompat.checkSelfPermission(ResetBatteryCameraActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) { //就是默认没权限
				// After a denial, a false rationale means the system prompt will not be shown
				// again, so a dialog offers the settings page instead. When the rationale is true,
				// nothing happens and the user can tap Next again.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(ResetBatteryCameraActivity.this, Manifest.permission.CAMERA)) { //不弹框了
					AlertDialog.Builder ab = new AlertDialog.Builder(ResetBatteryCameraActivity.this);
					ab.setMessage(getResources().getString(R.string.must_open_permission));
					ab.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri packageURI = Uri.parse("package:" + getPackageName());
							Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
							startActivity(intent);
							// After opening the app details page, the same request is issued
							// again, so this callback runs once more with code 101.
							PermissionRequester.requestPermissions(ResetBatteryCameraActivity.this,101, new String[]{Manifest.permission.CAMERA});
						}
					});
					ab.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					});
					ab.show();
				}
			} else {
				Intent intent = new Intent(ResetBatteryCameraActivity.this, CaptureActivity.class);
				intent.putExtra("add_camera_type", addCameraType);
				intent.putExtra("turn_activity", turnActivity);
				startActivity(intent);
			}
		}
	}
}
