// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Layout (4 bytes): int connectStatus @0. Codes: 2 connecting, 3 failed, 4 disconnected, 5 invalid id, 6 offline,
// 7 timeout, 8 wrong user/password, 10 too many users, 11 online.
package com.p2p;

public class MSG_CONNECT_STATUS {
    public static final int SIZE = 4;
    private final int connectStatus;

    public MSG_CONNECT_STATUS(byte[] data) {
        connectStatus = LE.i(data, 0);
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public static byte[] build(int status) {
        byte[] b = new byte[SIZE];
        LE.pi(b, 0, status);
        return b;
    }
}
