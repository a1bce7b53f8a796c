package obvarex.p2pwificam.client;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class HttpTextFetcher {
	
	/**
	 * This is shared by all calls; a failed call leaves the body of the last successful one.
	 */
	static String lastBody = "";

	// Runs a GET on the calling thread (not the UI thread) and returns the page's text
	public static String fetch(final String url) {
	    OkHttpClient client = new OkHttpClient();
	    Request request = new Request.Builder().url(url).build();
	    String body = "";
	    try {
			Response response = client.newCall(request).execute();
			if(response.isSuccessful()) {
				body = response.body().string();
				lastBody = body;
			}
		} catch (IOException e) {
		}
	    return body;
	}
	
}
