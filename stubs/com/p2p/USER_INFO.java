// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// One device user, layout (72 bytes): int nUserID @0, int nUserRoleID @4, UserName[32] @8, UserPwd[32] @40.
package com.p2p;

public class USER_INFO {
    public static final int SIZE = 72;
    private final byte[] b;

    USER_INFO(byte[] data, int off) {
        b = new byte[SIZE];
        if (data != null && off < data.length) System.arraycopy(data, off, b, 0, Math.min(SIZE, data.length - off));
    }

    public int getnUserID() { return LE.i(b, 0); }
    public int getnUserRoleID() { return LE.i(b, 4); }
    public String getUserName() { return LE.s(b, 8, 32); }
    public String getUserPwd() { return LE.s(b, 40, 32); }

    static void write(byte[] d, int off, int uid, int role, String name, String pwd) {
        LE.pi(d, off, uid);
        LE.pi(d, off + 4, role);
        LE.ps(d, off + 8, 32, name);
        LE.ps(d, off + 40, 32, pwd);
    }
}
