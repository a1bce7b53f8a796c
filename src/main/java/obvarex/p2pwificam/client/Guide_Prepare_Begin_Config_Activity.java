/*
 * Pass-through step of the setup guide: it receives the Wi-Fi and camera details as intent extras
 * and holds them in fields. Its begin button forwards the same extras to GuideBeginConfigActivity,
 * and its back button closes the screen. Nothing is validated or changed on the way through.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import mymcl1.p2pwificam.client.R;

public class Guide_Prepare_Begin_Config_Activity extends BaseActivity {

	public Button backButton = null;
	public ImageButton beginConfigButton = null;
	
	public String wifiSsid;
	public String wifiPwd;
	public String cameraName;
	public String cameraId;
	public String cameraUser;
	public String cameraPwd;
	public int wifiMode;
	/**
	 * The "" default is replaced in readIntentExtras; getStringExtra returns null when the extra
	 * is absent.
	 */
	public String cameraType = "";
	
	public AudioManager audioManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		this.readIntentExtras();
		
		setContentView(R.layout.guide_prepare_begin_config_wifi);
		
		backButton = (Button)findViewById(R.id.guide_prepare_wifi_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    finish();
			    return;
			}
		});
		
		beginConfigButton = (ImageButton)findViewById(R.id.wireless_begin_config_btn);
		beginConfigButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Forwards each value read in readIntentExtras unchanged; the audio flag is not
				// among them.
				Intent mIntent = new Intent(Guide_Prepare_Begin_Config_Activity.this, GuideBeginConfigActivity.class);				    			
				mIntent.putExtra("wifi_ssid", wifiSsid);
				mIntent.putExtra("wifi_pwd", wifiPwd);
				mIntent.putExtra("wifi_mode", wifiMode);
				mIntent.putExtra("camera_name", cameraName);
				mIntent.putExtra("cameraid", cameraId);							    
				mIntent.putExtra("camera_user", cameraUser);
				mIntent.putExtra("camera_pwd", cameraPwd);
				mIntent.putExtra("camera_type", cameraType);
				Guide_Prepare_Begin_Config_Activity.this.startActivity(mIntent);				
			}
		});
		
	}
	
	
	public  void readIntentExtras()
	{
		Intent starterIntent = getIntent();
		this.wifiSsid = starterIntent.getStringExtra("wifi_ssid");
		this.wifiPwd = starterIntent.getStringExtra("wifi_pwd");
		// A missing "wifi_mode" extra becomes 0.
		this.wifiMode = starterIntent.getIntExtra("wifi_mode", 0);
		this.cameraName = starterIntent.getStringExtra("camera_name");
		this.cameraId = starterIntent.getStringExtra("cameraid");
		this.cameraUser = starterIntent.getStringExtra("camera_user");
		this.cameraPwd = starterIntent.getStringExtra("camera_pwd");
		this.cameraType = starterIntent.getStringExtra("camera_type");
	}	

}
