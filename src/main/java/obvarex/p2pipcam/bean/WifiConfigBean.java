/*
 * Holds the Wi-Fi fields sent to a camera: SSID, channel, mode, authentication type, the WEP
 * settings with four keys and their bit lengths, the WPA pre-shared key and a signal value. All of
 * them are plain values with no checks. Each WEP key pairs with the bits field of the same number.
 * Which fields matter depends on authType, but the bean does not enforce that. did has a setter
 * only.
 */
package obvarex.p2pipcam.bean;

/**
 * The Wi-Fi settings sent to a camera with CamObj.setCurrentWifi.
 */
public class WifiConfigBean {

	private String did;
	/**
	 * enable is an int flag rather than a boolean and is kept exactly as stored.
	 */
	private int enable;
	private String ssid;
	private int channel;
	private int mode;
	private int authType;
	private int wepEncrypt;
	private int wepKeyFormat;
	/**
	 * wepDefaultKey selects one of the four key slots; this class does not fix whether the
	 * numbering starts at 0 or 1.
	 */
	private int wepDefaultKey;
	private String wepKey1;
	private String wepKey2;
	private String wepKey3;
	private String wepKey4;
	/**
	 * The bit length of each WEP key, one per slot, matched to wepKey1 to wepKey4 by number.
	 */
	private int wepKey1Bits;
	private int wepKey2Bits;
	private int wepKey3Bits;
	private int wepKey4Bits;
	/**
	 * The WPA passphrase is kept as a String next to the WEP keys; authType decides which of them
	 * applies.
	 */
	private String wpaPsk;
	/**
	 * signal is stored as given, with no scaling or range applied.
	 */
	private int signal;

	public void setDid(String did) {
		this.did = did;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	public int getWepEncrypt() {
		return wepEncrypt;
	}

	public void setWepEncrypt(int wepEncrypt) {
		this.wepEncrypt = wepEncrypt;
	}

	public int getWepKeyFormat() {
		return wepKeyFormat;
	}

	public void setWepKeyFormat(int wepKeyFormat) {
		this.wepKeyFormat = wepKeyFormat;
	}

	public int getWepDefaultKey() {
		return wepDefaultKey;
	}

	public void setWepDefaultKey(int wepDefaultKey) {
		this.wepDefaultKey = wepDefaultKey;
	}

	public String getWepKey1() {
		return wepKey1;
	}

	public void setWepKey1(String wepKey1) {
		this.wepKey1 = wepKey1;
	}

	public String getWepKey2() {
		return wepKey2;
	}

	public void setWepKey2(String wepKey2) {
		this.wepKey2 = wepKey2;
	}

	public String getWepKey3() {
		return wepKey3;
	}

	public void setWepKey3(String wepKey3) {
		this.wepKey3 = wepKey3;
	}

	public String getWepKey4() {
		return wepKey4;
	}

	public void setWepKey4(String wepKey4) {
		this.wepKey4 = wepKey4;
	}

	public int getWepKey1Bits() {
		return wepKey1Bits;
	}

	public void setWepKey1Bits(int wepKey1Bits) {
		this.wepKey1Bits = wepKey1Bits;
	}

	public int getWepKey2Bits() {
		return wepKey2Bits;
	}

	public void setWepKey2Bits(int wepKey2Bits) {
		this.wepKey2Bits = wepKey2Bits;
	}

	public int getWepKey3Bits() {
		return wepKey3Bits;
	}

	public void setWepKey3Bits(int wepKey3Bits) {
		this.wepKey3Bits = wepKey3Bits;
	}

	public int getWepKey4Bits() {
		return wepKey4Bits;
	}

	public void setWepKey4Bits(int wepKey4Bits) {
		this.wepKey4Bits = wepKey4Bits;
	}

	public String getWpaPsk() {
		return wpaPsk;
	}

	public void setWpaPsk(String wpaPsk) {
		this.wpaPsk = wpaPsk;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}
}
