/*
 * Lets the user pick how to add a camera: the add-camera screen, wireless setup through QR
 * scanning, or wired setup. The wireless path opens the scanner only when Wi-Fi is connected and
 * camera permission is granted. Without Wi-Fi, a dialog points to the Wi-Fi settings. Without the
 * permission, the request result is handled in onRequestPermissionsResult under request code 101.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;

import app.runtime.permission.helper.PermissionRequester;

import mymcl1.p2pwificam.client.R;

public class CategorizeAddCamera extends BaseActivity {
	public Button backButton = null;
	public LinearLayout addCameraLayout = null;
	public RelativeLayout guideLineLayout = null;
	public LinearLayout extraLinearLayout=null;
	public RelativeLayout wiredGuideLineLayout=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categorize_add_camera);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addCameraLayout = (LinearLayout) findViewById(R.id.linearLayout_add_camera);
		addCameraLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						CategorizeAddCamera.this,
						AddCameraActivity.class);
				startActivity(intent);
			}
		});
		guideLineLayout = (RelativeLayout) findViewById(R.id.guide_line);
		guideLineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wi-Fi is checked before permission, so without Wi-Fi the user is never asked for
				// camera access.
				if (isWifiConnected(CategorizeAddCamera.this)) {
					if (ContextCompat.checkSelfPermission(CategorizeAddCamera.this,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED ) {
						// Request code 101 is the only case onRequestPermissionsResult handles;
						// the scanner opens from there once access is granted.
						PermissionRequester.requestPermissions(CategorizeAddCamera.this, 101, new String[]{Manifest.permission.CAMERA});
						
					}else{
						Intent intent = new Intent( CategorizeAddCamera.this,CaptureActivity.class);
						// The extra tells the scanner that this is the wireless camera setup flow.
						intent.putExtra("add_camera_type","turn_wireless_camera_activity");
						startActivity(intent);
					}
					
					
				} else {
					new NoWifiDialog(CategorizeAddCamera.this).show();
				}
			}
		});
		
		wiredGuideLineLayout = (RelativeLayout) findViewById(R.id.wired_guide_line);
		wiredGuideLineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				Intent intent=new Intent(CategorizeAddCamera.this,Wired_Prepare_Camera_Activity.class);
				// Marks the wired setup flow for the prepare screen.
				intent.putExtra("add_camera_type","turn_wired_prepared_camera_activity");
				startActivity(intent);
		
			}
		});

	}

	/**
	 * Looks only at the Wi-Fi network type, so a device online through mobile data alone counts as
	 * not connected.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWiFiNetworkInfo.isConnected()) {
			return true;
		}
		return false;
	}
	
	
	@Override 
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode){
		case 101:
			// Reads the current permission state instead of grantResults, which gives the same
			// answer whatever the result arrays hold.
			if (ContextCompat.checkSelfPermission(CategorizeAddCamera.this,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED ){
				// While the permission is still denied, the settings dialog appears only when the
				// system says no rationale should be shown, for example after the user chose not
				// to be asked again. Otherwise nothing happens.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)){
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);  
					dialog.setMessage(getResources().getString(R.string.must_open_permission));  
					dialog.setPositiveButton(getResources().getText(R.string.str_ok) , new DialogInterface.OnClickListener(){
					@Override  
					public void onClick(DialogInterface dialog, int which) {
						Uri packageURI=Uri.parse("package:"+getPackageName());   // 将用户引导到系统设置页面
						Intent intent=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
						startActivity(intent);	
						// The permission is requested again right after the settings page is
						// opened.
						PermissionRequester.requestPermissions(CategorizeAddCamera.this, 101, new String[]{Manifest.permission.CAMERA});
					}  
			 });  
			 dialog.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener(){  
				 @Override  
				 public void onClick(DialogInterface dialog, int which) {  
				 }
			 });
			  dialog.show();
				}															
			} else{
				// Permission granted: opens the scanner for the wireless flow, the same way as the
				// direct click.
				Intent intent = new Intent( CategorizeAddCamera.this,CaptureActivity.class);
				intent.putExtra("add_camera_type","turn_wireless_camera_activity");
				startActivity(intent);
			}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	
		}
	}
	
	class NoWifiDialog extends Dialog {
		/**
		 * Reuses the Wi-Fi dialog layout with its title hidden to show a no-Wi-Fi message.
		 */
		public NoWifiDialog(Context context) {
			super(context);
		}
		

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.setting_wifi_success_dialog);
			Button btn = (Button) findViewById(R.id.ok_btn);
			TextView textView = (TextView) findViewById(R.id.message);
			// title
			TextView title = (TextView) findViewById(R.id.title);
			title.setVisibility(View.GONE);
			textView.setText(getResources().getString(R.string.wifiguide_checknetwork_nowifi_tip));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// The dialog is dismissed first, then the system Wi-Fi settings open so the
					// user can connect and come back.
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}
			});
		}
	}
}
