// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Reply/report 481, layout (328 bytes): int nPairNum @0, byte[4] pair indexes (slot -> camera index) @4,
// 4 x CAM_PAIR_INFO (80 bytes each, indexed by camera index) @8.
package com.p2p;

public class MSG_BATTERY_CAM_PAIR_INFO_REPORT {
    public static final int MAX = 4;
    public static final int SIZE = 8 + MAX * CAM_PAIR_INFO.SIZE;
    private final byte[] b;

    public MSG_BATTERY_CAM_PAIR_INFO_REPORT(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public int getnPairNum() {
        return LE.i(b, 0);
    }

    public byte[] getByt_nPairIndex() {
        byte[] r = new byte[MAX];
        System.arraycopy(b, 4, r, 0, MAX);
        return r;
    }

    public CAM_PAIR_INFO[] getStCameraPairInfo() {
        CAM_PAIR_INFO[] r = new CAM_PAIR_INFO[MAX];
        for (int k = 0; k < MAX; k++) r[k] = new CAM_PAIR_INFO(b, 8 + k * CAM_PAIR_INFO.SIZE);
        return r;
    }
}
