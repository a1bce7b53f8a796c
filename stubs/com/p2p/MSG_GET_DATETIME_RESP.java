// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Reply 337, layout (80 bytes): int nSecToNow (device clock, seconds since 1970) @0, int nSecTimeZone @4,
// int bEnableNTP @8, ntpServer[64] @12, int indexTimeZoneTable @76. Set request 338 has the same layout;
// nSecToNow 0 there means "keep the device clock".
package com.p2p;

public class MSG_GET_DATETIME_RESP {
    public static final int SIZE = 80;
    private final byte[] b;

    public MSG_GET_DATETIME_RESP(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public int getnSecToNow() { return LE.i(b, 0); }
    public int getnSecTimeZone() { return LE.i(b, 4); }
    public int getbEnableNTP() { return LE.i(b, 8); }
    public String getntpServer() { return LE.s(b, 12, 64); }
    public int getIndexTimeZoneTable() { return LE.i(b, 76); }

    public static byte[] build(int secToNow, int secTimeZone, int enableNtp, String ntpServer, int tableIndex) {
        byte[] d = new byte[SIZE];
        LE.pi(d, 0, secToNow);
        LE.pi(d, 4, secTimeZone);
        LE.pi(d, 8, enableNtp);
        LE.ps(d, 12, 64, ntpServer);
        LE.pi(d, 76, tableIndex);
        return d;
    }
}
