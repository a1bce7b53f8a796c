/*
 * Wraps ScreenObserver and folds both its screen-on and screen-off callbacks into
 * onScreenStateChanged. The onScreenOn and onScreenOff methods of ScreenStateListener are not
 * called from here.
 */
package p2pipcam.utils;

import android.content.Context;
import android.os.PowerManager;

import obvarex.p2pipcam.database.ScreenObserver;

/**
 * Tells its listener each time the screen turns on or off; the listener asks isScreenOn for the
 * new state.
 */
public class ScreenObserverNew {

	public interface ScreenStateListener {
		void onScreenStateChanged();

		void onScreenOn();

		void onScreenOff();
	}

	private final ScreenObserver observer;

	public ScreenObserverNew(Context context) {
		observer = new ScreenObserver(context);
	}

	public void setScreenStateListener(final ScreenStateListener stateListener) {
		// Starts observing at once; stopScreenStateUpdate ends it.
		observer.startObserver(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				stateListener.onScreenStateChanged();
			}

			@Override
			public void onScreenOff() {
				stateListener.onScreenStateChanged();
			}
		});
	}

	public void stopScreenStateUpdate() {
		observer.stopObserver();
	}

	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Gives false when no PowerManager is available.
		return pm != null && pm.isInteractive();
	}
}
