/*
 * Shows the camera preparation guide with an animated GIF and passes the add-camera extras it
 * received on to GuideAddCameraActivity when the scan button is pressed. When obtain_audiohz is 2,
 * the page swaps its text and button label and hides the no-flash hint. The underlined hint opens
 * GuideResetCameraActivity.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gifview.GifView;

import mymcl1.p2pwificam.client.R;

public class GuideConnectCameraActivity extends BaseActivity {
	public Button guideConnectImg = null;
	public Button scanButton = null;
	public TextView hintText = null;
	public GifView preparingGif = null;
	public String turnActivity = "";
	public String cameraId = "";
	public String deviceVersionType = "";
	public TextView contentText = null;
	public TextView flashHint;
	
	public String audioHz;
	public String wifiConfig;
	public String devType;
	public String addCameraType;
	
	/**
	 * Every value can be null if the extra is missing; audioHz must hold a number because
	 * initViews parses it.
	 */
	public void readIntent(){
		Intent intent = getIntent();
		turnActivity = intent.getStringExtra("turn_activity");
		cameraId = intent.getStringExtra("cameraid");
		deviceVersionType = intent.getStringExtra("device_version_type");
		addCameraType = intent.getStringExtra("add_camera_type");
		audioHz = intent.getStringExtra("obtain_audiohz");
		wifiConfig = intent.getStringExtra("obtain_wificonfig");
		devType = intent.getStringExtra("obtain_devtype");
		System.out.println("result="+audioHz +",did"+ cameraId +",wifiConfig="+ wifiConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntent();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_connect_camera_page);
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
				Intent intent = new Intent(GuideConnectCameraActivity.this,GuideAddCameraActivity.class);
				intent.putExtra("cameraid",cameraId);
				// Adds camera_option 9 to the extras passed through from this screen's intent.
				intent.putExtra("camera_option", 9);
				intent.putExtra("add_camera_type", addCameraType);
				intent.putExtra("device_version_type", deviceVersionType);
				intent.putExtra("obtain_audiohz", audioHz);
				intent.putExtra("obtain_wificonfig", wifiConfig);
				intent.putExtra("obtain_devtype", devType);
				startActivity(intent);
			}
		});
		flashHint = (TextView) findViewById(R.id.blue_light_no_flash);
		// setFlags replaces the paint's flags with only the underline flag, so the hint draws
		// underlined like a link.
		final TextPaint tp = flashHint.getPaint(); 
		tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		flashHint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuideConnectCameraActivity.this,GuideResetCameraActivity.class);
				startActivity(intent);
			}
		});
		preparingGif = (GifView) findViewById(R.id.wired_prepare_camera_gifview);
		preparingGif.setMovieResource(R.raw.wireless_pre_connect);
		contentText = (TextView) findViewById(R.id.guide_connect_camera_page_content);
		// Surrounding spaces are trimmed first, so " 2" also takes this branch; a null or
		// non-numeric audioHz throws here.
		if(Integer.parseInt(audioHz.trim()) == 2){
			contentText.setText(getResources().getString(R.string.powercamera_2_tip));
			flashHint.setVisibility(View.GONE);
			scanButton.setText(getResources().getString(R.string.light_is_flashing));
		}
	}
	
	public void stopGif(){
		if (preparingGif != null){
			preparingGif.setPaused(true);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pauses the GIF so its animation stops once the screen is gone.
		stopGif();
	}
	
}
