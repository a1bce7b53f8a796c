/*
 * Shows an animated hint for placing the phone near the camera, then forwards the Wi-Fi and camera
 * extras it received to Guide_Prepare_Begin_Config_Activity. On creation it lowers the music
 * stream volume by one step and shows the system volume UI. While the screen is open, the hardware
 * volume keys are routed to the music stream. readIntentExtras runs before setContentView, so the
 * fields are filled before any button can send them on.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.gifview.GifView;

import mymcl1.p2pwificam.client.R;

public class Guide_Prepare_WiFi_Activity extends BaseActivity {

	public Button backButton = null;
	public Button nextButton = null;
	
	public String wifiSsid;
	public String wifiPwd;
	public String cameraName;
	public String cameraId;
	public String cameraUser;
	public String cameraPwd;
	public int wifiMode;
	/**
	 * The "" default is replaced in readIntentExtras, which sets null when "camera_type" is
	 * absent.
	 */
	public String cameraType = "";
	
	public GifView voiceGifView = null;
	public AudioManager audioManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		this.readIntentExtras();
		
		setContentView(R.layout.guide_prepare_config_wifi);
		
		audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
		// ADJUST_LOWER moves the music stream down one step; FLAG_SHOW_UI shows the volume panel
		// and FLAG_PLAY_SOUND plays a feedback tone.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		
		backButton = (Button)findViewById(R.id.guide_prepare_wifi_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    finish();
			    return;
			}
		});
		
		voiceGifView = (GifView)findViewById(R.id.connect_up_camera_voice);
		// Loads the GIF from a raw resource into the custom GifView.
		voiceGifView.setMovieResource(R.raw.phone_near_camera);
		
		nextButton = (Button)findViewById(R.id.next_btn);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends on the same extras it read, with wifiMode defaulting to 0 if it was
				// missing.
				Intent mIntent = new Intent(Guide_Prepare_WiFi_Activity.this, Guide_Prepare_Begin_Config_Activity.class);				    			
				mIntent.putExtra("wifi_ssid", wifiSsid);
				mIntent.putExtra("wifi_pwd", wifiPwd);
				mIntent.putExtra("wifi_mode", wifiMode);
				mIntent.putExtra("camera_name", cameraName);
				mIntent.putExtra("cameraid", cameraId);							    
				mIntent.putExtra("camera_user", cameraUser);
				mIntent.putExtra("camera_pwd", cameraPwd);
				mIntent.putExtra("camera_type", cameraType);
				Guide_Prepare_WiFi_Activity.this.startActivity(mIntent);				
			}
		});
		
	}
	
	
	public  void readIntentExtras()
	{
		Intent starterIntent = getIntent();
		this.wifiSsid = starterIntent.getStringExtra("wifi_ssid");
		this.wifiPwd = starterIntent.getStringExtra("wifi_pwd");
		this.wifiMode = starterIntent.getIntExtra("wifi_mode", 0);
		this.cameraName = starterIntent.getStringExtra("camera_name");
		this.cameraId = starterIntent.getStringExtra("cameraid");
		this.cameraUser = starterIntent.getStringExtra("camera_user");
		this.cameraPwd = starterIntent.getStringExtra("camera_pwd");
		this.cameraType = starterIntent.getStringExtra("camera_type");
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys always adjust STREAM_MUSIC, whatever stream is currently active, and return
		// true so the default handling is skipped; other keys go to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
