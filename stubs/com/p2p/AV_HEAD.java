// Stand-in for the frame header the vendor's native P2P SDK puts before each stream buffer
// (CallbackService.onStreamCallback(did, buf, len, type); type 0 video, 1 audio).
// Layout (20 bytes): int codecID @0, int channel @4, int timestampMs @8, int flags @12 (0 live, 1 playback frame,
// 2 end of playback), int payloadLen @16; the payload (a JPEG picture or 16-bit mono PCM) follows at @20.
package com.p2p;

public class AV_HEAD {
    public static final int SIZE = 20;
    private final byte[] b;

    public AV_HEAD(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public int getChannel() { return LE.i(b, 4); }
    public int getTimestampMs() { return LE.i(b, 8); }
    public int getFlags() { return LE.i(b, 12); }
    public int getPayloadLen() { return LE.i(b, 16); }

    static byte[] build(int codec, int channel, int timestampMs, int flags, byte[] payload) {
        int n = payload == null ? 0 : payload.length;
        byte[] d = new byte[SIZE + n];
        LE.pi(d, 0, codec);
        LE.pi(d, 4, channel);
        LE.pi(d, 8, timestampMs);
        LE.pi(d, 12, flags);
        LE.pi(d, 16, n);
        if (n > 0) System.arraycopy(payload, 0, d, SIZE, n);
        return d;
    }
}
