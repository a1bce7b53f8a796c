// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Reply 353, layout (212 bytes): FTPSvr[64] @0, User[32] @64, Pwd[32] @96, Dir[64] @128, int nPort @192,
// int nMode @196, int nUploadInterval @200, int nHastestFunction @204, int nTestWhenSetting @208.
// Set request 354 = the same 212 bytes + int bTest @212 (1 = test the given settings, 0 = save them).
package com.p2p;

public class MSG_GET_FTP_INFO_RESP {
    public static final int SIZE = 212;
    private final byte[] b;

    public MSG_GET_FTP_INFO_RESP(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public String getFTPSvr() { return LE.s(b, 0, 64); }
    public String getUser() { return LE.s(b, 64, 32); }
    public String getPwd() { return LE.s(b, 96, 32); }
    public String getDir() { return LE.s(b, 128, 64); }
    public int getnPort() { return LE.i(b, 192); }
    public int getnMode() { return LE.i(b, 196); }
    public int getnUploadInterval() { return LE.i(b, 200); }
    public int getnHastestFunction() { return LE.i(b, 204); }
    public int getnTestWhenSetting() { return LE.i(b, 208); }

    public static byte[] build(String svr, String user, String pwd, String dir, int port, int mode, int uploadInterval,
                               int hasTest, int testWhenSetting, int bTest) {
        byte[] d = new byte[SIZE + 4];
        LE.ps(d, 0, 64, svr);
        LE.ps(d, 64, 32, user);
        LE.ps(d, 96, 32, pwd);
        LE.ps(d, 128, 64, dir);
        LE.pi(d, 192, port);
        LE.pi(d, 196, mode);
        LE.pi(d, 200, uploadInterval);
        LE.pi(d, 204, hasTest);
        LE.pi(d, 208, testWhenSetting);
        LE.pi(d, SIZE, bTest);
        return d;
    }
}
