/*
 * Shows an animated guide after pairing. Back closes this screen; next opens
 * SyncBatteryCameraActivity and leaves this screen on the stack.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.gifview.GifView;

import mymcl1.p2pwificam.client.R;

public class AddBSAfterPairActivity extends Activity{
	
	private Button backButton = null;
	private Button nextButton = null;
	private GifView gifView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_bs_after_pair);
        
        backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				finish();
			}        	
        });
        
        gifView = (GifView)findViewById(R.id.begin_pair_gif);
        // Plays the raw begin_pair_gif animation until onDestroy pauses it.
        gifView.setMovieResource(R.raw.begin_pair_gif);
        
        nextButton =(Button)findViewById(R.id.next_btn);
        nextButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Does not call finish, so pressing back in the sync screen returns here.
				Intent intent = new Intent(AddBSAfterPairActivity.this, SyncBatteryCameraActivity.class);
				startActivity(intent);
			}        	
        });
	}
	
	@Override
	protected void onDestroy() {
		// Pauses the animation before the activity is destroyed; the null check covers a destroy
		// before onCreate reached this view.
		if(gifView != null){
			gifView.setPaused(true);
		}
		super.onDestroy();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back button: it simply finishes.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {			
			backButton.performClick();
			return true;
		}else{			
			return super.onKeyDown(keyCode, event);
		}		
	}

}
