// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Reply 487, layout (8 bytes): int result @0 (0 ok), int channel @4.
package com.p2p;

public class MSG_BATTERY_CAM_DEL_CHANNEL_RESP {
    private final byte[] b;

    public MSG_BATTERY_CAM_DEL_CHANNEL_RESP(byte[] data) {
        b = LE.copy(data, 8);
    }

    public int getByt_nChannelCam() {
        return LE.i(b, 4);
    }

    public int getByt_nResult() {
        return LE.i(b, 0);
    }
}
