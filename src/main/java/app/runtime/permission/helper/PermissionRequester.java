package app.runtime.permission.helper;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime-permission helper shared by every screen that asks for permissions. The request code
 * comes back to the activity's onRequestPermissionsResult.
 */
public class PermissionRequester {

	public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
		activity.requestPermissions(permissions, requestCode);
	}

	/** Returns the permissions of this request that the user refused. */
	public static List<String> handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		List<String> denied = new ArrayList<String>();
		// Entries past the shorter of the two arrays are ignored; empty arrays give an empty list.
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			// Any result other than PERMISSION_GRANTED counts as refused.
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permissions[i]);
			}
		}
		return denied;
	}
}
