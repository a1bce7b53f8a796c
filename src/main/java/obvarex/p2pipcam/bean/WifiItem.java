/*
 * Plain holder for one network from a camera's Wi-Fi scan, filled through setters. Of its seven
 * fields, only ssid, authType, signal and channel can be read back.
 */
package obvarex.p2pipcam.bean;

/**
 * One network of a camera's Wi-Fi scan: SSID, security, signal (dbm0) and channel (dbm1).
 */
public class WifiItem {

	private String did;
	private String ssid;
	private int authType;
	private int signal;
	private int channel;
	private String mac;
	private int mode;

	public void setDid(String did) {
		this.did = did;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
