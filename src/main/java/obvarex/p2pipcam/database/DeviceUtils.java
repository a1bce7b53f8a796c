package obvarex.p2pipcam.database;

import android.content.Context;

/**
 * Screen-size checks used to shrink texts that would not fit.
 */
public class DeviceUtils {

	/** True on screens narrower than 360 dp in their shortest direction. */
	public static boolean isSmallScreen(Context context) {
		// A 320 dp phone counts as small; exactly 360 dp does not.
		return context.getResources().getConfiguration().smallestScreenWidthDp < 360;
	}
}
