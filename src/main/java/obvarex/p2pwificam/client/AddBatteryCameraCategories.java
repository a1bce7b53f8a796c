/*
 * Offers three ways to add a battery camera. The Wi-Fi option opens AddBatteryCameraTipActivity
 * and passes on this screen's "turn_activity" extra together with add_camera_type
 * "turn_battery_camera_activity". The other two options open AddBSActivity for a base station
 * already on the network, or SyncBatteryCameraActivity to pair.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import mymcl1.p2pwificam.client.R;

public class AddBatteryCameraCategories extends Activity{	
	private Button backButton = null;
	private RelativeLayout addViaWifiLayout, bsConnectedLayout, pairLayout = null;
	/**
	 * Overwritten in onCreate by loadTurnActivity; it becomes null when the intent has no
	 * "turn_activity" extra.
	 */
	private String turnActivity = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Read before any click can forward it.
		loadTurnActivity();
		setContentView(R.layout.add_battery_camera_categories);		
		
		backButton = (Button)findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
		
		addViaWifiLayout = (RelativeLayout)findViewById(R.id.add_battery_camera_via_wifi_method_rela);
		bsConnectedLayout = (RelativeLayout)findViewById(R.id.bs_already_connected_network_rela);
		pairLayout = (RelativeLayout)findViewById(R.id.pair_battery_camera_rela);
		
		addViaWifiLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddBatteryCameraCategories.this, AddBatteryCameraTipActivity.class);
				// Forwards whatever "turn_activity" this screen received, null included.
				intent.putExtra("turn_activity", turnActivity);
				// Marks the flow as a battery-camera add for the following screens.
				intent.putExtra("add_camera_type", "turn_battery_camera_activity");
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		bsConnectedLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Starts AddBSActivity with no extras, so its form starts empty for a new camera.
				Intent intent = new Intent(AddBatteryCameraCategories.this, AddBSActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		pairLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {																
				Intent intent = new Intent(AddBatteryCameraCategories.this, SyncBatteryCameraActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}
	
	/**
	 * getStringExtra returns null when the extra is missing, and that null is passed on unchanged.
	 */
	public void loadTurnActivity(){
		turnActivity = getIntent().getStringExtra("turn_activity");
	}
	
}
