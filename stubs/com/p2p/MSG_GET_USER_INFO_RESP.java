// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Reply 321, layout (256 bytes): chVisitor[64] @0, chVisitorPwd[64] @64, chAdmin[64] @128, chAdminPwd[64] @192.
// Set request 322 has the same layout.
package com.p2p;

public class MSG_GET_USER_INFO_RESP {
    public static final int SIZE = 256;
    private final byte[] b;

    public MSG_GET_USER_INFO_RESP(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public String getchVisitor() { return LE.s(b, 0, 64); }
    public String getchVisitorPwd() { return LE.s(b, 64, 64); }
    public String getchAdmin() { return LE.s(b, 128, 64); }
    public String getchAdminPwd() { return LE.s(b, 192, 64); }

    public static byte[] build(String visitor, String visitorPwd, String admin, String adminPwd) {
        byte[] d = new byte[SIZE];
        LE.ps(d, 0, 64, visitor);
        LE.ps(d, 64, 64, visitorPwd);
        LE.ps(d, 128, 64, admin);
        LE.ps(d, 192, 64, adminPwd);
        return d;
    }
}
