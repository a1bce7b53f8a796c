/*
 * Shows the add-battery-camera screen without a title bar; its back button just closes the screen.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import mymcl1.p2pwificam.client.R;

public class APAddBatteryCameraActivity extends Activity {
	private ImageButton backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题
		setContentView(R.layout.ap_add_batterycamera);
		backButton = (ImageButton)findViewById(R.id.back);
		// A colour of 0 is fully transparent in ARGB, so only the button's image stays visible.
		backButton.setBackgroundColor(0);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
