// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Reply 427, layout (8 bytes): int nResult @0 (0 ok, 12 no such file: cannot open), int durationSec @4.
// Request 426: int channel @0, int startSec @4, fileName[64] @8 (72 bytes). Stop request 428: fileName[64].
package com.p2p;

public class MSG_START_PLAY_REC_FILE_RESP {
    private final byte[] b;

    public MSG_START_PLAY_REC_FILE_RESP(byte[] data) {
        b = LE.copy(data, 8);
    }

    public int getnResult() { return LE.i(b, 0); }
}
