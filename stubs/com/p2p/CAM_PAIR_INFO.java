// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// One battery camera paired to a base station, layout (80 bytes): IP[16] @0, MAC[20] @16, int online @36,
// int paired @40, int camIndex @44, int power (0..5) @48, alias[28] @52.
package com.p2p;

public class CAM_PAIR_INFO {
    public static final int SIZE = 80;
    private final byte[] b;

    CAM_PAIR_INFO(byte[] data, int off) {
        b = new byte[SIZE];
        if (data != null && off < data.length) System.arraycopy(data, off, b, 0, Math.min(SIZE, data.length - off));
    }

    public String getchCamIP() {
        return LE.s(b, 0, 16);
    }

    public String getchaCamMACAddr() {
        return LE.s(b, 16, 20);
    }

    public int getCamOnline() {
        return LE.i(b, 36);
    }

    public int getCamPaired() {
        return LE.i(b, 40);
    }

    public int getnCamIndex() {
        return LE.i(b, 44);
    }

    public int getByt_CamnPower() {
        return LE.i(b, 48);
    }

    public String getByt_chAlias() {
        return LE.s(b, 52, 28);
    }

    static void write(byte[] d, int off, String ip, String mac, int online, int paired, int index, int power, String alias) {
        LE.ps(d, off, 16, ip);
        LE.ps(d, off + 16, 20, mac);
        LE.pi(d, off + 36, online);
        LE.pi(d, off + 40, paired);
        LE.pi(d, off + 44, index);
        LE.pi(d, off + 48, power);
        LE.ps(d, off + 52, 28, alias);
    }
}
