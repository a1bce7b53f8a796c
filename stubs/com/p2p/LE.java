// Stand-in helper for the vendor's native P2P SDK structs: little-endian ints and fixed-size zero-padded UTF-8 strings.
package com.p2p;

import java.nio.charset.StandardCharsets;

final class LE {
    private LE() {
    }

    static int i(byte[] b, int off) {
        if (b == null || off + 4 > b.length) return 0;
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    static void pi(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    static String s(byte[] b, int off, int len) {
        if (b == null || off >= b.length) return "";
        int end = off;
        int max = Math.min(b.length, off + len);
        while (end < max && b[end] != 0) end++;
        return new String(b, off, end - off, StandardCharsets.UTF_8);
    }

    /** Writes s truncated to len-1 bytes, zero padded. */
    static void ps(byte[] b, int off, int len, String s) {
        byte[] v = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        int n = Math.min(v.length, len - 1);
        System.arraycopy(v, 0, b, off, n);
        for (int k = off + n; k < off + len; k++) b[k] = 0;
    }

    static byte[] copy(byte[] src, int size) {
        byte[] d = new byte[size];
        if (src != null) System.arraycopy(src, 0, d, 0, Math.min(size, src.length));
        return d;
    }
}
