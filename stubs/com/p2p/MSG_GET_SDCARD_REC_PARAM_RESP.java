// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Reply 401, layout (28 bytes): int nSDCardStatus (0 none, 1 inserted) @0, int nSDTotalSpace MB @4,
// int nSDFreeSpace MB @8, int bRecordCoverInSDCard @12, int bRecordTime @16, int nRecordTimeLen (minutes) @20,
// byte nTotalChnRecordWhenGetting @24, byte nCurChnRecording @25. Set request 402 has the same layout
// (status and space ignored).
package com.p2p;

public class MSG_GET_SDCARD_REC_PARAM_RESP {
    public static final int SIZE = 28;
    private final byte[] b;

    public MSG_GET_SDCARD_REC_PARAM_RESP(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public int getnSDCardStatus() { return LE.i(b, 0); }
    public int getnSDTotalSpace() { return LE.i(b, 4); }
    public int getnSDFreeSpace() { return LE.i(b, 8); }
    public int getbRecordCoverInSDCard() { return LE.i(b, 12); }
    public int getbRecordTime() { return LE.i(b, 16); }
    public int getnRecordTimeLen() { return LE.i(b, 20); }
    public byte getByt_nTotalChnRecordWhenGetting() { return b[24]; }
    public byte getByt_nCurChnRecording() { return b[25]; }

    public static byte[] build(int status, int total, int free, int cover, int recordTime, int timeLen, int totalChn,
                               int curChn) {
        byte[] d = new byte[SIZE];
        LE.pi(d, 0, status);
        LE.pi(d, 4, total);
        LE.pi(d, 8, free);
        LE.pi(d, 12, cover);
        LE.pi(d, 16, recordTime);
        LE.pi(d, 20, timeLen);
        d[24] = (byte) totalChn;
        d[25] = (byte) curChn;
        return d;
    }
}
