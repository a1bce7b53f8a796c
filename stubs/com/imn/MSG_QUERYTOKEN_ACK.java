// Stand-in for the vendor's IMN push-notification client library: the token-query ack struct.
// Byte layout (little-endian): [0..3] nResult (int), [4..67] chDID (64 bytes, NUL padded),
// [68..131] chPublishToken (64 bytes, NUL padded).
package com.imn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class MSG_QUERYTOKEN_ACK {
	static final int SIZE = 132;
	private final int nResult;
	private final String chDID;
	private final String chPublishToken;

	public MSG_QUERYTOKEN_ACK(byte[] buf) {
		ByteBuffer bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
		nResult = bb.getInt(0);
		chDID = str(buf, 4, 64);
		chPublishToken = str(buf, 68, 64);
	}

	static byte[] pack(int result, String did, String token) {
		byte[] buf = new byte[SIZE];
		ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).putInt(0, result);
		put(buf, 4, did);
		put(buf, 68, token);
		return buf;
	}

	private static void put(byte[] buf, int off, String s) {
		byte[] b = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(b, 0, buf, off, Math.min(b.length, 63));
	}

	private static String str(byte[] buf, int off, int len) {
		int n = 0;
		while (n < len && off + n < buf.length && buf[off + n] != 0) n++;
		return new String(buf, off, n, StandardCharsets.US_ASCII);
	}

	public int get_nResult() { return nResult; }

	public String get_chDID() { return chDID; }

	public String get_chPublishToken() { return chPublishToken; }
}
