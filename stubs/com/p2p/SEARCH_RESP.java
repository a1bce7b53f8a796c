// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// LAN search answer, layout (100 bytes): DID[64] @0, MAC[32] @64, int deviceType @96.
package com.p2p;

public class SEARCH_RESP {
    public static final int SIZE = 100;
    private final byte[] b;

    public SEARCH_RESP(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public String getDID() {
        return LE.s(b, 0, 64);
    }

    public String getMacAddr() {
        return LE.s(b, 64, 32);
    }

    public int getnDeviceType() {
        return LE.i(b, 96);
    }

    static byte[] build(String did, String mac, int type) {
        byte[] d = new byte[SIZE];
        LE.ps(d, 0, 64, did);
        LE.ps(d, 64, 32, mac);
        LE.pi(d, 96, type);
        return d;
    }
}
