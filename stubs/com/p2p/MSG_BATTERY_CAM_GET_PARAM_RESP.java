// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Reply 483, layout (44 bytes, 11 ints): channel @0, mirror @4, flip @8, pirSensitivity @12, other params @16..@40.
// The set request (484) is the same 11 ints followed by mask @44, two reserved ints @48/@52 and save flag @56
// (60 bytes): see build(). Mask bit (1 << k) sets int k+1 (1 mirror, 2 flip, 4 PIR sensitivity ...).
package com.p2p;

public class MSG_BATTERY_CAM_GET_PARAM_RESP {
    public static final int SIZE = 44;
    public static final int REQ_SIZE = 60;
    private final byte[] b;

    public MSG_BATTERY_CAM_GET_PARAM_RESP(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public int getByt_nChannelCam() {
        return LE.i(b, 0);
    }

    public int getByt_Cam_Pir_nPirSensitivity() {
        return LE.i(b, 12);
    }

    public int getByt_Cam_Video_nFlip() {
        return LE.i(b, 8);
    }

    /** Set request from the 15 values of CamObj.setBatteryParam, in call order. */
    public static byte[] build(int... v) {
        byte[] d = new byte[REQ_SIZE];
        for (int k = 0; k < v.length && k < 15; k++) LE.pi(d, k * 4, v[k]);
        return d;
    }
}
