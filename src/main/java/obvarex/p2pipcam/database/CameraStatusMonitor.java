package obvarex.p2pipcam.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches what takes a live screen away from its cameras: the Home key (system dialogs closed
 * with reason "homekey", or "recentapps" for a long press) and the phone's network connection
 * going down and coming back. Each screen overrides the callbacks it cares about.
 */
public class CameraStatusMonitor {

	public interface CameraStatusListener {
		default void onHomePressed() {
		}

		default void onHomeLongPressed() {
		}

		/** The phone lost its network connection, so every camera link is gone. */
		default void onAllDisconnected() {
		}

		/** The network connection is back. */
		default void onAllConnected() {
		}
	}

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private final Context context;
	private CameraStatusListener listener = null;
	private BroadcastReceiver receiver = null;
	/**
	 * Re-read in startWatch; only a change from the stored state is reported.
	 */
	private boolean connected = true;

	public CameraStatusMonitor(Context context) {
		this.context = context;
	}

	public void setListener(CameraStatusListener listener) {
		this.listener = listener;
	}

	public void startWatch() {
		// A second start is ignored; the listener can still be swapped.
		if (receiver != null)
			return;
		// Read now so the first broadcast reports only a real change from the current state.
		connected = isNetworkConnected();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
					String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
					// A Home press with no listener set is dropped, not replayed later.
					if (listener == null || reason == null)
						return;
					if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
						listener.onHomePressed();
					} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
						listener.onHomeLongPressed();
					}
				} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					boolean now = isNetworkConnected();
					// Repeated broadcasts with an unchanged connected state give no callback.
					if (now == connected)
						return;
					// Updated even without a listener, so one set later hears only later changes.
					connected = now;
					if (listener == null)
						return;
					if (now) {
						listener.onAllConnected();
					} else {
						listener.onAllDisconnected();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, filter);
	}

	public void stopWatch() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network counts as disconnected.
		return info != null && info.isConnected();
	}
}
