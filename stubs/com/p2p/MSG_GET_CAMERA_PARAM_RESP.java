// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Reply 289, layout (88 bytes): ints nResolution @0, nBright @4, nContrast @8, nHue @12, nSaturation @16,
// nMode (0 50Hz, 1 60Hz) @20, nFlip (0..3) @24, nIRLed @28, bOSDName @32, bOSDTime @36, bOSDTempHumi @40,
// HasMIC_SPKVolume @44, nMICVolume @48, nSPKVolume @52; chOSDName[32] @56.
// Set request 290 = the same 88 bytes + int mask @88 (92 bytes). Mask bits: 1 resolution, 2 bright, 4 contrast,
// 8 hue, 16 saturation, 32 OSD (name/time/temp-humi flags and name), 64 mode, 128 flip, 256 IR LED,
// 1024 MIC volume, 2048 speaker volume.
package com.p2p;

public class MSG_GET_CAMERA_PARAM_RESP {
    public static final int SIZE = 88;
    private final byte[] b;

    public MSG_GET_CAMERA_PARAM_RESP(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public int getnResolution() { return LE.i(b, 0); }
    public int getnBright() { return LE.i(b, 4); }
    public int getnContrast() { return LE.i(b, 8); }
    public int getnMode() { return LE.i(b, 20); }
    public int getnFlip() { return LE.i(b, 24); }
    public int getbOSDName() { return LE.i(b, 32); }
    public int getbOSDTime() { return LE.i(b, 36); }
    public int getbOSDTempHumi() { return LE.i(b, 40); }
    public int getByt_HasMIC_SPKVolume() { return LE.i(b, 44); }
    public int getByt_nMICVolume() { return LE.i(b, 48); }
    public int getByt_nSPKVolume() { return LE.i(b, 52); }
    public String getChOSDName() { return LE.s(b, 56, 32); }

    /** Set request: v = resolution, bright, contrast, hue, saturation, mode, flip, irLed, bOSDName, bOSDTime,
     *  bOSDTempHumi, hasMicSpk, micVolume, spkVolume (14 ints), then the OSD name and the mask. */
    public static byte[] build(int[] v, String osdName, int mask) {
        byte[] d = new byte[SIZE + 4];
        for (int k = 0; k < 14 && k < v.length; k++) LE.pi(d, k * 4, v[k]);
        LE.ps(d, 56, 32, osdName);
        LE.pi(d, SIZE, mask);
        return d;
    }

    /** Device side: applies the fields the request's mask selects to the stored parameters. */
    static byte[] merge(byte[] stored, byte[] req) {
        byte[] r = LE.copy(stored, SIZE);
        int mask = LE.i(req, SIZE);
        int[][] bits = {{1, 0}, {2, 4}, {4, 8}, {8, 12}, {16, 16}, {64, 20}, {128, 24}, {256, 28}, {1024, 48}, {2048, 52}};
        for (int[] bit : bits) if ((mask & bit[0]) != 0) LE.pi(r, bit[1], LE.i(req, bit[1]));
        if ((mask & 32) != 0) System.arraycopy(req, 32, r, 32, 12);
        if ((mask & 32) != 0) System.arraycopy(req, 56, r, 56, 32);
        return r;
    }
}
