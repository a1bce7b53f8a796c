package obvarex.p2pwificam.client;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class HttpTextFetcher {
	
	/**
	 * This is shared by all calls and written from the HTTP callback.
	 */
	static String lastBody = "";

	// Starts an asynchronous GET; the returned value is whatever body was stored so far
	public static String fetch(final String url) {
	    OkHttpClient client = new OkHttpClient();
	    Request request = new Request.Builder().url(url).build();
	    client.newCall(request).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if(response.isSuccessful()) {
					lastBody = response.body().string();
				}
				
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
			}
		});
	    // The request finishes later, so this returns the body stored by an earlier call. It is an
	    // empty string until one has succeeded.
	    return lastBody;
	}
	
}
