package p2pipcam.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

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

	private final Context context;
	private ScreenStateListener listener = null;
	private BroadcastReceiver receiver = null;

	public ScreenObserverNew(Context context) {
		this.context = context;
	}

	public void setScreenStateListener(ScreenStateListener stateListener) {
		listener = stateListener;
		if (receiver != null)
			return;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				if (listener != null)
					listener.onScreenStateChanged();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(receiver, filter);
	}

	public void stopScreenStateUpdate() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		listener = null;
	}

	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm != null && pm.isInteractive();
	}
}
