// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Reply 425 (one page of a day's SD-card records), layout: int count @0, then count x 72-byte entries @4:
// fileName[64] @0, int durationSec @64, int sizeKB @68. The last page of a query is sent with length -1 and
// count 0. Request 424 (12 bytes): int yyyymmdd (-1 = next page of the current query) @0, int recordType @4,
// int first (1 = new query) @8.
package com.p2p;

public class MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP {
    public static final int ENTRY = 72;
    private final byte[] b;

    public MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP(byte[] data) {
        b = data == null ? new byte[4] : data;
    }

    public int getnCount() { return LE.i(b, 0); }
    public String getFileName(int k) { return LE.s(b, 4 + k * ENTRY, 64); }
    public int getnDuration(int k) { return LE.i(b, 4 + k * ENTRY + 64); }
}
