// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Reply 305, layout (424 bytes): int bEnable @0, chSSID[64] @4, int nMode @68, int nAuthtype @72, int nWEPEncrypt @76,
// int nWEPKeyFormat @80, int nWEPDefaultKey @84, chWEPKey1..4[64] @88/@152/@216/@280, int key1..4 bits @344..@356,
// chWPAPsk[64] @360. Set request 306 = the same 424 bytes + byte bReboot @424.
package com.p2p;

public class MSG_GET_CURRENT_WIFI_RESP {
    public static final int SIZE = 424;
    private final byte[] b;

    public MSG_GET_CURRENT_WIFI_RESP(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public String getChSSID() { return LE.s(b, 4, 64); }
    public int getnAuthtype() { return LE.i(b, 72); }
    public String getChWEPKey1() { return LE.s(b, 88, 64); }
    public String getChWPAPsk() { return LE.s(b, 360, 64); }

    public static byte[] build(int enable, String ssid, int mode, int authtype, int wepEncrypt, int wepKeyFormat,
                               int wepDefaultKey, String key1, String key2, String key3, String key4, int key1Bits,
                               int key2Bits, int key3Bits, int key4Bits, String wpaPsk, byte reboot) {
        byte[] d = new byte[SIZE + 1];
        LE.pi(d, 0, enable);
        LE.ps(d, 4, 64, ssid);
        LE.pi(d, 68, mode);
        LE.pi(d, 72, authtype);
        LE.pi(d, 76, wepEncrypt);
        LE.pi(d, 80, wepKeyFormat);
        LE.pi(d, 84, wepDefaultKey);
        LE.ps(d, 88, 64, key1);
        LE.ps(d, 152, 64, key2);
        LE.ps(d, 216, 64, key3);
        LE.ps(d, 280, 64, key4);
        LE.pi(d, 344, key1Bits);
        LE.pi(d, 348, key2Bits);
        LE.pi(d, 352, key3Bits);
        LE.pi(d, 356, key4Bits);
        LE.ps(d, 360, 64, wpaPsk);
        d[SIZE] = reboot;
        return d;
    }
}
