/*
 * Older camera preparation screen with two buttons: one closes it, the other opens the QR code
 * CaptureActivity with camera_option 9, the same value the newer guide passes on.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;

import mymcl1.p2pwificam.client.R;

public class GuideConnectCameraOldActivity extends BaseActivity {
	public Button guideConnectImg = null;
	public Button scanButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_connect_camera_old_page);
		initViews();
	}
	
	public void initViews(){
		guideConnectImg = (Button) findViewById(R.id.guide_connect_img);
		guideConnectImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scanButton = (Button) findViewById(R.id.scan_code_btn);
		scanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuideConnectCameraOldActivity.this,CaptureActivity.class);
				intent.putExtra("camera_option", 9);
				startActivity(intent);
			}
		});
	}
	
}
