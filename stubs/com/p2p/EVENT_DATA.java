// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Device event, layout (12 bytes): int eDeviceType @0, int nchannel @4 (0-based), int nTypeNotify @8.
package com.p2p;

public class EVENT_DATA {
    public static final int SIZE = 12;
    private final byte[] b;

    public EVENT_DATA(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public int geteDeviceType() {
        return LE.i(b, 0);
    }

    public int getnchannel() {
        return LE.i(b, 4);
    }

    public int getnTypeNotify() {
        return LE.i(b, 8);
    }

    static byte[] build(int deviceType, int channel, int typeNotify) {
        byte[] d = new byte[SIZE];
        LE.pi(d, 0, deviceType);
        LE.pi(d, 4, channel);
        LE.pi(d, 8, typeNotify);
        return d;
    }
}
