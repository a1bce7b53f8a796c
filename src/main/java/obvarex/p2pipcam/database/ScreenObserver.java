/*
 * Wraps a broadcast receiver for the screen-on and screen-off system broadcasts and forwards them
 * to one listener. startObserver registers it once, and stopObserver unregisters it and drops the
 * listener.
 */
package obvarex.p2pipcam.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the screen turning on and off while started.
 */
public class ScreenObserver {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private final Context context;
	private ScreenStateListener listener = null;
	private BroadcastReceiver receiver = null;

	public ScreenObserver(Context context) {
		this.context = context;
	}

	public void startObserver(ScreenStateListener stateListener) {
		// The listener is replaced even if the receiver is already registered; a second call never
		// registers twice.
		listener = stateListener;
		if (receiver != null)
			return;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// Broadcasts already queued when stopObserver runs find no listener and are
				// dropped.
				if (listener == null)
					return;
				if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
					listener.onScreenOn();
				} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					listener.onScreenOff();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(receiver, filter);
	}

	public void stopObserver() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		// Cleared on stop, so the next start must pass a listener again.
		listener = null;
	}
}
