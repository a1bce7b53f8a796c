// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Reply 325, layout: int nUserNum @0, int nCurRoleID @4, int nCurUserID @8, then nUserNum x USER_INFO (72 bytes) @12.
// Set request 326 (80 bytes): int channel @0, int operation (1 add, 2 delete, 3 edit) @4, int role @8, int uid @12,
// name[32] @16, pwd[32] @48. Reply 327 (20 bytes): byte result @0 (0 ok), byte role @1, byte operation @2,
// int uid @16.
package com.p2p;

public class MSG_GET_USER_INFO2_RESP {
    private final byte[] b;

    public MSG_GET_USER_INFO2_RESP(byte[] data) {
        b = data == null ? new byte[12] : data;
    }

    public int getnUserNum() { return LE.i(b, 0); }
    public int getnCurRoleID() { return LE.i(b, 4); }
    public int getnCurUserID() { return LE.i(b, 8); }

    public USER_INFO[] getArrUserInfo() {
        USER_INFO[] r = new USER_INFO[getnUserNum()];
        for (int k = 0; k < r.length; k++) r[k] = new USER_INFO(b, 12 + k * USER_INFO.SIZE);
        return r;
    }

    public static byte[] buildSet(int channel, int operation, String name, String pwd, int role, int uid) {
        byte[] d = new byte[80];
        LE.pi(d, 0, channel);
        LE.pi(d, 4, operation);
        LE.pi(d, 8, role);
        LE.pi(d, 12, uid);
        LE.ps(d, 16, 32, name);
        LE.ps(d, 48, 32, pwd);
        return d;
    }
}
