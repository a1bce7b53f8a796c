// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// One entry of reply 309 (Wi-Fi scan: int count @0, then count x 204-byte entries), entry layout (204 bytes):
// SSID[64] @0, MAC[64] @64, int authType @128, dbm0 (signal %)[32] @132, dbm1 (channel)[32] @164, int mode @196,
// reserved int @200.
package com.p2p;

public class SEP2P_RESULT_WIFI_INFO {
    public static final int SIZE = 204;
    private final byte[] b;

    public SEP2P_RESULT_WIFI_INFO(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public String getSSID() { return LE.s(b, 0, 64); }
    public String getMac() { return LE.s(b, 64, 64); }
    public int getAuthType() { return LE.i(b, 128); }
    public String getdbmo() { return LE.s(b, 132, 32); }
    public String getdbm1() { return LE.s(b, 164, 32); }
    public int getMode() { return LE.i(b, 196); }

    static void write(byte[] d, int off, String ssid, String mac, int authType, String signal, String channel, int mode) {
        LE.ps(d, off, 64, ssid);
        LE.ps(d, off + 64, 64, mac);
        LE.pi(d, off + 128, authType);
        LE.ps(d, off + 132, 32, signal);
        LE.ps(d, off + 164, 32, channel);
        LE.pi(d, off + 196, mode);
    }
}
