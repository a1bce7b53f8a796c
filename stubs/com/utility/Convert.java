// Stand-in for the vendor's byte helper library (com.utility.Convert).
package com.utility;

public class Convert {
    /** Little-endian value of the first (up to 4) bytes, e.g. {0x11, 0x27, 0, 0} gives 10001. */
    public static int byteArrayToInt_Little(byte[] b) {
        int v = 0;
        for (int k = Math.min(4, b.length) - 1; k >= 0; k--) v = (v << 8) | (b[k] & 0xff);
        return v;
    }
}
