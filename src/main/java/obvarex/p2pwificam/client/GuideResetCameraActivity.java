/*
 * Static camera reset instructions, opened from the no-flash hint in GuideConnectCameraActivity.
 */
package obvarex.p2pwificam.client;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import mymcl1.p2pwificam.client.R;

public class GuideResetCameraActivity extends BaseActivity {
	public Button backButton = null;
	public Button nextButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_reset_camera);
		backButton = (Button) findViewById(R.id.reset_camera_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both buttons only finish this screen and return to the page that opened it.
				finish();
			}
		});
		nextButton = (Button) findViewById(R.id.next_btn);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Next opens no further page.
				finish();
			}
		});
	}
	
}
