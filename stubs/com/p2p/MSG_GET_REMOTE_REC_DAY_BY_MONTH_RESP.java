// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Reply 423, layout (132 bytes): int yyyymm @0, chDay[128] @4 (days with records, comma separated, e.g. "3,17").
// Request 422 (8 bytes): int yyyymm @0, int recordType @4.
package com.p2p;

public class MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP {
    public static final int SIZE = 132;
    private final byte[] b;

    public MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public String getnChDay() { return LE.s(b, 4, 128); }
}
