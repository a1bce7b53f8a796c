// Stand-in for the vendor's sound/smart-link Wi-Fi provisioning library (com.smarteye.SEAT_API).
// It cannot play sound; it records what would be sent (SSID, password, optional DID) and lets the
// device that receives it join the LAN through the P2P SDK stand-in. A send that names a DID
// (SEAT_WriteSSIDWiFi2 with DID bytes, or a smartlink payload "did=<id>;") reaches that device.
// A send without a DID reaches the devices put in config mode with deviceListening(did, type);
// each of them joins the LAN and, when SEAT_SetCallbackConfigOK(1) is set, announces itself
// through IConfigSuccess.toastMsg(did, deviceType) from a background thread.
package com.smarteye;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SEAT_API {

	public interface IConfigSuccess {
		void toastMsg(String did, int type);
	}

	private static final int SDK_VERSION = 0x01020300;
	private static int nextHandle = 1;
	/** Devices waiting in config mode near the phone: did -> device type. */
	private static final Map<String, Integer> listening = new LinkedHashMap<String, Integer>();
	/** Everything sent, in order: {ssid, password, did or null}. */
	public static final List<String[]> sent = new ArrayList<String[]>();

	private IConfigSuccess configSuccess;
	private boolean notifyConfigOK;
	private boolean smartlinkOn;
	private int handle;
	private final Set<String> provisioned = new HashSet<String>();

	/** Device-side happening: the camera with this DID is in config mode and listens for Wi-Fi. */
	public static void deviceListening(String did, int deviceType) {
		synchronized (listening) {
			listening.put(did, deviceType);
		}
	}

	public static void SEAT_Init2(String packageName, int sdkInt) {
	}

	public static int SEAT_GetSdkVer(byte[] buf, int len) {
		if (buf != null) {
			byte[] v = ((SDK_VERSION >> 24) + "." + ((SDK_VERSION >> 16) & 0xff) + "." + ((SDK_VERSION >> 8) & 0xff))
					.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(v, 0, buf, 0, Math.min(v.length, Math.min(len, buf.length)));
		}
		return SDK_VERSION;
	}

	public void SEAT_Init(int mode, int channels) {
	}

	public int SEAT_Create(int[] handleOut, int channels, int bits) {
		synchronized (SEAT_API.class) {
			handle = nextHandle++;
		}
		handleOut[0] = handle;
		return 0;
	}

	public void SEAT_SetCallback(int h, int userData) {
	}

	public void setiConfigSuccess(IConfigSuccess cb) {
		configSuccess = cb;
	}

	public void SEAT_SetCallbackConfigOK(int on) {
		notifyConfigOK = on == 1;
	}

	public void SEAT_Start(int h) {
	}

	public void SEAT_Stop(int h) {
	}

	public void SEAT_ForceStop(int h) {
	}

	public void SEAT_WriteSSIDWiFi(int h, int flag, byte[] ssid, int ssidLen, byte[] pwd, int pwdLen, int secMode,
			byte[] extra) {
		deliver(str(ssid, ssidLen), str(pwd, pwdLen), null);
	}

	public void SEAT_WriteSSIDWiFi2(int h, int flag, byte[] ssid, int ssidLen, byte[] pwd, int pwdLen, int secMode,
			byte[] extra, byte[] did, int didLen) {
		deliver(str(ssid, ssidLen), str(pwd, pwdLen), did == null || didLen <= 0 ? null : str(did, didLen));
	}

	public void SEAT_SmartlinkStart(int flag) {
		smartlinkOn = true;
	}

	public void SEAT_SmartlinkSend(byte[] ssid, int ssidLen, byte[] pwd, int pwdLen, byte[] extra, int extraLen) {
		if (!smartlinkOn) return;
		String did = null;
		if (extra != null && extraLen > 0) {
			String s = str(extra, extraLen);
			int i = s.indexOf("did=");
			if (i >= 0) {
				int end = s.indexOf(';', i);
				did = s.substring(i + 4, end < 0 ? s.length() : end);
			}
		}
		deliver(str(ssid, ssidLen), str(pwd, pwdLen), did);
	}

	public void SEAT_SmartlinkStop() {
		smartlinkOn = false;
	}

	public void SEAT_Destroy(int[] handleInOut) {
		handleInOut[0] = 0;
		handle = 0;
		configSuccess = null;
	}

	public void SEAT_DeInit() {
		notifyConfigOK = false;
		smartlinkOn = false;
	}

	private static String str(byte[] b, int len) {
		return new String(b, 0, Math.min(len, b.length), StandardCharsets.UTF_8);
	}

	private void deliver(String ssid, String pwd, String did) {
		synchronized (sent) {
			sent.add(new String[] { ssid, pwd, did });
		}
		final Map<String, Integer> reached = new LinkedHashMap<String, Integer>();
		synchronized (listening) {
			if (did != null) {
				listening.remove(did);
			} else {
				reached.putAll(listening);
				listening.clear();
			}
		}
		if (did != null) {
			if (provisioned.add(did)) joinLan(did, ssid, pwd);
			return;
		}
		for (Map.Entry<String, Integer> e : reached.entrySet()) {
			provisioned.add(e.getKey());
			joinLan(e.getKey(), ssid, pwd);
		}
		final IConfigSuccess cb = configSuccess;
		if (notifyConfigOK && cb != null && !reached.isEmpty()) {
			new Thread(new Runnable() {
				public void run() {
					for (Map.Entry<String, Integer> e : reached.entrySet()) cb.toastMsg(e.getKey(), e.getValue());
				}
			}, "SEAT-config-ok").start();
		}
	}

	/** The device got the Wi-Fi credentials, keeps them and joins the phone's LAN (answers LAN searches). */
	private static void joinLan(String did, String ssid, String pwd) {
		com.p2p.SEP2P_AppSDK.joinLan(did, ssid, pwd); // SEAT->SDK coordination: the device's Wi-Fi and LAN presence
	}
}
