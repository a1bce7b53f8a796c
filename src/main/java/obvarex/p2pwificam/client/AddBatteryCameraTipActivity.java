/*
 * Shows an animated setup tip and carries the "turn_activity" and "add_camera_type" extras on to
 * ResetBatteryCameraActivity when next is pressed; back just finishes.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.gifview.GifView;

import mymcl1.p2pwificam.client.R;

public class AddBatteryCameraTipActivity extends Activity{
	private Button backButton = null;
	private Button nextButton = null;
	private GifView gifView = null;
	/**
	 * Both are copied from the starting intent and may be null if it lacked them.
	 */
	private String turnActivity, addCameraType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Read in onCreate so the values are ready before next can be clicked.
		readIntentExtras();
        setContentView(R.layout.add_battery_camera_tip);
        
        gifView = (GifView)findViewById(R.id.config_bs_gifview);
        // Plays config_bs_gifview until onDestroy pauses it.
        gifView.setMovieResource(R.raw.config_bs_gifview);
        
        backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				finish();
			}        	
        });
        
        nextButton = (Button)findViewById(R.id.add_battery_camera_next_btn);
        nextButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddBatteryCameraTipActivity.this, ResetBatteryCameraActivity.class);
				// Passes both values on unchanged, so the reset screen sees what the categories
				// screen sent.
				intent.putExtra("turn_activity", turnActivity);
				intent.putExtra("add_camera_type", addCameraType);
				startActivity(intent);
			}        	
        });
	}
	
	public void readIntentExtras(){
		Intent intent = getIntent();
		turnActivity = intent.getStringExtra("turn_activity");
		addCameraType = intent.getStringExtra("add_camera_type");
	}
	
	@Override
	protected void onDestroy() {
		// Stops the animation when the screen goes away; the null check covers a destroy that
		// happened before the view was found.
		if(gifView != null){
			gifView.setPaused(true);
		}
		super.onDestroy();
	}		
	
}
