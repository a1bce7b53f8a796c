/*
 * Shows this app's store page in a WebView with zoom controls, a wide viewport and JavaScript on,
 * starting at 25% scale.
 */
package obvarex.p2pwificam.client;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mymcl1.p2pwificam.client.R;

public class WebViewActivity extends BaseActivity
{
	private WebView webView = null;
	private String url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_test);
		
		webView = (WebView)findViewById(R.id.webviewtest);
		// Built from the package name, so the page matches whichever build is installed.
		url = "https://play.google.com/store/apps/details?id=" + getPackageName();
		System.out.println("WebViewActivity.java, loadUrl=" + url);
		webView.loadUrl(url);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setInitialScale(25);
		webView.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Opens followed links in this same WebView rather than another app and keeps the
				// latest one in url; returning true marks the load as handled here.
				view.loadUrl(url);
				WebViewActivity.this.url = url;
				return true;
			}
		});
	}
}
