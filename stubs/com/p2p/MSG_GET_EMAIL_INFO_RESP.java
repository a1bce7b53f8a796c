// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Reply 369, layout (648 bytes): SMTPSvr[64] @0, SMTPUser[64] @64, Pwd[64] @128, Sender[64] @192,
// Receiver1..4[64] @256/@320/@384/@448, Subject[64] @512, int nSMTPPort @576, int SSLAuth @580, Text[64] @584.
// Set request 370 has the same layout.
package com.p2p;

public class MSG_GET_EMAIL_INFO_RESP {
    public static final int SIZE = 648;
    private final byte[] b;

    public MSG_GET_EMAIL_INFO_RESP(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public String getSMTPSvr() { return LE.s(b, 0, 64); }
    public String getSMTPUser() { return LE.s(b, 64, 64); }
    public String getPwd() { return LE.s(b, 128, 64); }
    public String getSender() { return LE.s(b, 192, 64); }
    public String getReceiver1() { return LE.s(b, 256, 64); }
    public String getReceiver2() { return LE.s(b, 320, 64); }
    public String getReceiver3() { return LE.s(b, 384, 64); }
    public String getReceiver4() { return LE.s(b, 448, 64); }
    public String getSubject() { return LE.s(b, 512, 64); }
    public int getnSMTPPort() { return LE.i(b, 576); }
    public int getSSlAuth() { return LE.i(b, 580); }

    public static byte[] build(String svr, String user, String pwd, String sender, String r1, String r2, String r3,
                               String r4, String subject, int port, int ssl, String text) {
        byte[] d = new byte[SIZE];
        String[] s = {svr, user, pwd, sender, r1, r2, r3, r4, subject};
        for (int k = 0; k < s.length; k++) LE.ps(d, k * 64, 64, s[k]);
        LE.pi(d, 576, port);
        LE.pi(d, 580, ssl);
        LE.ps(d, 584, 64, text);
        return d;
    }
}
