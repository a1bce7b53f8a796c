package obvarex.p2pwificam.client;

import c.aa;
import c.v;
import c.y;

import java.io.IOException;

public class HttpTextFetcher {
	
	/**
	 * This is shared by all calls and written from the HTTP callback.
	 */
	static String lastBody = "";

	// Starts an asynchronous GET; the returned value is whatever body was stored so far
	public static String fetch(final String url) {
	    v client = new v();
	    y request = new y.a_2().a(url).a();
	    client.a(request).a(new c.f() {
			@Override
			public void a(c.e call, aa response) throws IOException {
				if(response.c()) {
					lastBody = response.g().toString();
				}
				
			}
			
			@Override
			public void a(c.e call, IOException e) {
			}
		});
	    // The request finishes later, so this returns the body stored by an earlier call. It is an
	    // empty string until one has succeeded.
	    return lastBody;
	}
	
}
