/*
 * A static screen whose only behaviour is the back button; the page is loaded from the APK's
 * assets.
 */
package obvarex.p2pwificam.client;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import mymcl1.p2pwificam.client.R;

/**
 * Shows the bundled page assets/legal.html in a WebView, as SafeHomePolicyActivity does.
 */
public class LegalNoticesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_page);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.impressum);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition is set right after finish so the screen slides out to the right.
                finish();
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
            }
        });
        ((WebView) findViewById(R.id.legal_webview)).loadUrl("file:///android_asset/legal.html");
    }
}
