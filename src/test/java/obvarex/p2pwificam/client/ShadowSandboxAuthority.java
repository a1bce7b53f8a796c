package obvarex.p2pwificam.client;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fills a gap of the host stand-in (Robolectric on SDK 35): LocalActivityManager needs this check to
 * answer for MainActivity's tabs to start. A phone answers false for the app's own activities.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {
	/**
	 * Answering false for every intent lets LocalActivityManager start the tabs as ordinary
	 * activities.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
		return false;
	}
}
