// Stand-in for the vendor's IMN push-notification server client (com.imn.IMN_API): keeps the
// subscriptions in memory and answers through the registered IMNmsg callback from its own thread,
// as the server replies would arrive. Reply types: 5 token-query ack (MSG_QUERYTOKEN_ACK layout),
// 51 subscribe ack, 53 unsubscribe ack (payload: 4-byte little-endian result, 0 = ok).
package com.imn;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMN_API {
	/** did -> "<device token>|<published token>|<bundle id>|<language>|<service type>|<os type>". */
	private final Map<String, String> subscriptions = new ConcurrentHashMap<String, String>();
	private final ExecutorService replies = Executors.newSingleThreadExecutor();
	private volatile IMNmsg callback;

	public void regAPI_IMNMsg(IMNmsg msg) {
		callback = msg;
	}

	/** Asks the server for the published token of a device; answered with type 5. */
	public void IMN_QueryToken(String did) {
		String token = UUID.nameUUIDFromBytes(("imn:" + did).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		reply(5, MSG_QUERYTOKEN_ACK.pack(did == null || did.isEmpty() ? -1 : 0, did == null ? "" : did, token));
	}

	public void IMN_Subscribe(String did, String devToken, String publishToken, String bundleId, String language,
			int userData, int serviceType, int osType) {
		boolean ok = did != null && devToken != null && publishToken != null;
		if (ok) {
			subscriptions.put(did, devToken + "|" + publishToken + "|" + bundleId + "|" + language + "|" + serviceType + "|" + osType);
		}
		reply(51, result(ok ? 0 : -1), userData);
	}

	public void IMN_UnSubscribe(String did, String devToken, String publishToken, int userData) {
		boolean ok = did != null && subscriptions.remove(did) != null;
		reply(53, result(ok ? 0 : -1), userData);
	}

	/** Subscriptions currently held, did -> registration record. */
	public Map<String, String> getSubscriptions() {
		return subscriptions;
	}

	private static byte[] result(int r) {
		return new byte[] { (byte) r, (byte) (r >> 8), (byte) (r >> 16), (byte) (r >> 24) };
	}

	private void reply(int type, byte[] buf) {
		reply(type, buf, 0);
	}

	private void reply(final int type, final byte[] buf, final int userData) {
		replies.execute(new Runnable() {
			public void run() {
				IMNmsg cb = callback;
				if (cb != null) cb.onIMNMsgCallback(type, buf, buf.length, userData);
			}
		});
	}
}
