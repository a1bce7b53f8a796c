/*
 * Shows a privacy policy page bundled in the app's assets, in a full-screen WebView with a back
 * button that closes the screen.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import mymcl1.p2pwificam.client.R;

public class SafeHomePolicyActivity extends Activity {

	public WebView policyWebView = null;
	public Button privacyBackButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.safehome_policy);

		privacyBackButton = (Button) findViewById(R.id.privacy_back);
		privacyBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		policyWebView = (WebView) findViewById(R.id.safehome_policy_webview);
		// JavaScript is enabled before loading, so scripts in the asset page can run.
		policyWebView.getSettings().setJavaScriptEnabled(true);
		policyWebView.loadUrl("file:///android_asset/YSSM.html");
	}
}
