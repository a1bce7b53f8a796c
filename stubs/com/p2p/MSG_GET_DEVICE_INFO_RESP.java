// Stand-in for a message struct of the vendor's native P2P SDK (little-endian ints, zero-padded UTF-8 strings).
// Device information, reply 497 (request 496; also sent by the device on login, before status 11).
// Layout (164 bytes): int deviceType (0 IPC, 1 NVR, 3 battery base station) @0, int userRoleID of the logged-in
// user @4, int userID @8, int isSupportSpecialChar @12, int nDelAdd (users can be added/deleted) @16,
// int nMaxChannel @20, int imnPushFunction @24, int videoCodecID @28, int audioCodecID @32, byte[8] AVcharmeter
// (resolution index per stream, lowest stream first, main stream last) @36, productSeries[8] @44,
// adminName[32] @52, p2pAPIVer[16] @84, p2pAppVer[16] @100, p2pAppBuildTime[32] @116, fwDdnsAppVer[16] @148.
package com.p2p;

public class MSG_GET_DEVICE_INFO_RESP {
    public static final int SIZE = 164;
    private final byte[] b;

    public MSG_GET_DEVICE_INFO_RESP(byte[] data) {
        b = LE.copy(data, SIZE);
    }

    public int getnDeviceType() { return LE.i(b, 0); }
    public int getnUserRoleID() { return LE.i(b, 4); }
    public int getnUserID() { return LE.i(b, 8); }
    public int getIsSupportSpecialChar() { return LE.i(b, 12); }
    public int getnDelAdd() { return LE.i(b, 16); }
    public int getnMaxChannel() { return LE.i(b, 20); }
    public int getImnPushFunction() { return LE.i(b, 24); }
    public int getnVideoCodecID() { return LE.i(b, 28); }
    public int getnAudioCodecID() { return LE.i(b, 32); }

    public byte[] getAVcharmeter() {
        byte[] r = new byte[8];
        System.arraycopy(b, 36, r, 0, 8);
        return r;
    }

    public String getProductSeries() { return LE.s(b, 44, 8); }
    public String getAdminName() { return LE.s(b, 52, 32); }
    public String getP2pAPIVer() { return LE.s(b, 84, 16); }
    public String getP2pAppVer() { return LE.s(b, 100, 16); }
    public String getP2pAppBuildTime() { return LE.s(b, 116, 32); }
    public String getFWDdnsAppVer() { return LE.s(b, 148, 16); }

    static byte[] build(int type, int role, int uid, int maxChannel, int push, int videoCodec, int audioCodec,
                        byte[] avCharmeter, String series, String adminName, String apiVer, String appVer,
                        String buildTime, String fwVer) {
        byte[] d = new byte[SIZE];
        LE.pi(d, 0, type);
        LE.pi(d, 4, role);
        LE.pi(d, 8, uid);
        LE.pi(d, 12, 1);
        LE.pi(d, 16, type == 3 ? 0 : 1);
        LE.pi(d, 20, maxChannel);
        LE.pi(d, 24, push);
        LE.pi(d, 28, videoCodec);
        LE.pi(d, 32, audioCodec);
        System.arraycopy(avCharmeter, 0, d, 36, Math.min(8, avCharmeter.length));
        LE.ps(d, 44, 8, series);
        LE.ps(d, 52, 32, adminName);
        LE.ps(d, 84, 16, apiVer);
        LE.ps(d, 100, 16, appVer);
        LE.ps(d, 116, 32, buildTime);
        LE.ps(d, 148, 16, fwVer);
        return d;
    }
}
