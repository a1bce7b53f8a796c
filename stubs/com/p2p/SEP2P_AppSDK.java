// Stand-in for the vendor's native P2P SDK (libSEP2P_AppSDK): instead of reaching cameras over the network it
// simulates each device in-process. Every device is a DID with its own users, settings, SD-card records,
// paired battery cameras and streams. Like the native library it answers through the callback context given to
// SetCallbackContext (CallbackService), calling its onRecvMsgCallback / onStreamCallback / onLANSearchCallback /
// onEventCallback methods by name, always from the one thread of its own (never from the caller's thread).
//
// Requests go through SendMsg(did, request, data); the reply number is request + 1 (see the REQ_* constants and
// the layout comment of each struct class). A get request is answered with what the last set stored (plain
// defaults at first); a set request stores and answers result 0 (int, so data[0] == 0).
// Connect: status 2 at once, then 5 (DID not letters-digits-letters, e.g. "ABCD-123456-EFGHI"), 8 (user or
// password unknown to the device) or the device information (497) followed by 11. Factory users: one
// administrator "admin" with an empty password (user id 10001). Roles: 1 administrator, 2 operator, 3 viewer.
// LAN search answers come from the settings file stubs/lan_devices.txt (one device per line: DID,type,MAC and
// optionally the product series, "L" when absent; path overridable with -Dsep2p.lan.devices=...) plus devices that joined through joinLan (Wi-Fi provisioning;
// the device keeps the SSID and password it got as its current Wi-Fi).
// The Wi-Fi networks a camera sees come from stubs/wifi_networks.txt (SSID,authType,signal%,channel,MAC per
// line; -Dsep2p.wifi.networks=...).
// Device-side happenings no app call causes: raiseEvent (an alarm), pairBatteryCamera (the SYNC button of a
// battery camera is pressed; it pairs while the base station's pairing window, opened by request 488, is open),
// occupyTalk (another client holds the talk channel), loseLink (the link to the device breaks: status 4
// disconnected or 7 timed out).
package com.p2p;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SEP2P_AppSDK {

    // Requests (reply = request + 1). Results without a struct carry an int result (0 = ok) at offset 0.
    public static final int REQ_START_TALK = 276, REQ_STOP_TALK = 278;
    public static final int REQ_GET_CAMERA_PARAM = 288, REQ_SET_CAMERA_PARAM = 290, REQ_SNAPSHOT = 296;
    public static final int REQ_GET_CURRENT_WIFI = 304, REQ_SET_WIFI = 306, REQ_GET_WIFI_LIST = 308;
    public static final int REQ_GET_USER_INFO = 320, REQ_SET_USER_INFO = 322, REQ_GET_USER_INFO2 = 324, REQ_SET_USER_INFO2 = 326;
    public static final int REQ_GET_DATETIME = 336, REQ_SET_DATETIME = 338;
    public static final int REQ_GET_FTP_INFO = 352, REQ_SET_FTP_INFO = 354, REQ_GET_FTP_TEST_RESULT = 356;
    public static final int REQ_GET_EMAIL_INFO = 368, REQ_SET_EMAIL_INFO = 370;
    public static final int REQ_GET_ALARM_INFO = 384, REQ_SET_ALARM_INFO = 386;
    public static final int REQ_GET_SDCARD_INFO = 400, REQ_SET_SDCARD_INFO = 402, REQ_FORMAT_SDCARD = 404;
    public static final int REQ_GET_REC_DAYS = 422, REQ_GET_REC_FILES = 424, REQ_START_PLAY_REC = 426, REQ_STOP_PLAY_REC = 428;
    public static final int REQ_GET_BATTERY_PARAM = 482, REQ_SET_BATTERY_PARAM = 484, REQ_DEL_BATTERY_CAM = 486;
    /** Base station: open the pairing window for int seconds @0 (reply 489, int result). */
    public static final int REQ_PAIR_BATTERY_CAM = 488;
    /** Device information (MSG_GET_DEVICE_INFO_RESP), reply 497. */
    public static final int REQ_GET_DEVICE_INFO = 496;
    /** Reboot (reply 499) and factory reset (reply 501): int result. */
    public static final int REQ_REBOOT = 498, REQ_RESTORE_FACTORY = 500;
    /** PTZ (no reply), 12 bytes: int command @0, int parameter @4, int channel @8. */
    public static final int REQ_PTZ = 502;
    public static final int CODEC_MJPEG = 2, CODEC_PCM = 259;

    private static final Pattern DID_FORMAT = Pattern.compile("[A-Za-z]{2,8}-?[0-9]{4,10}-?[A-Za-z]{2,8}");
    private static final String VERSION = "1.0.6.0";
    private static final int FRAME_MS = 100;

    static {
        // Frames are drawn with java.awt off screen; no display is needed.
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    private static volatile Object callbackContext;
    private static final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "SEP2P-devices");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
    private static final Set<String> joinedLan = new LinkedHashSet<String>();
    private static ScheduledFuture<?> lanSearch;

    public static void SetCallbackContext(Object context, int sdkVersion) {
        callbackContext = context;
    }

    public static String getAPIVersion() {
        return VERSION;
    }

    // ---------------------------------------------------------------- calls used by CamObj

    public static int Connect(final String did, final String user, final String pwd) {
        thread.execute(() -> {
            final Device d = device(did);
            final int session = ++d.session;
            d.sessionUser = user;
            d.sessionPwd = pwd;
            d.stopAll();
            d.online = false;
            post(did, 256, MSG_CONNECT_STATUS.build(2));
            thread.schedule(() -> {
                // A device dropped since (the simulator reset) neither answers nor comes online.
                if (d.session != session || devices.get(did) != d) return;
                if (!DID_FORMAT.matcher(did).matches()) {
                    post(did, 256, MSG_CONNECT_STATUS.build(5));
                    return;
                }
                User u = d.findUser(user, pwd);
                if (u == null) {
                    post(did, 256, MSG_CONNECT_STATUS.build(8));
                    return;
                }
                d.online = true;
                d.login = u;
                post(did, REQ_GET_DEVICE_INFO + 1, d.deviceInfo());
                post(did, 256, MSG_CONNECT_STATUS.build(11));
                if (d.type == 3) post(did, 481, d.pairReport());
            }, 150, TimeUnit.MILLISECONDS);
        });
        return 0;
    }

    public static void Disconnect(String did) {
        thread.execute(() -> {
            Device d = device(did);
            d.session++;
            d.online = false;
            d.stopAll();
        });
    }

    /** Sends a request to a connected device; 0 = sent, -1 = the device is not connected. */
    public static int SendMsg(String did, int request, byte[] data) {
        final Device d = devices.get(did);
        if (d == null || !d.online) return -1;
        final byte[] payload = data == null ? new byte[0] : data.clone();
        thread.execute(() -> {
            if (d.online) d.handle(request, payload);
        });
        return 0;
    }

    /** The device streams MJPEG frames of the channel every 100 ms until StopVideo. */
    public static int StartVideo(String did, int channel, int codec, int resolution) {
        final Device d = devices.get(did);
        if (d == null || !d.online) return -1;
        thread.execute(() -> {
            cancel(d.video.remove(channel));
            d.video.put(channel, thread.scheduleAtFixedRate(() -> {
                int ts = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
                byte[] buf = AV_HEAD.build(CODEC_MJPEG, channel, ts, 0, d.frame(channel));
                stream(did, buf, 0);
            }, 0, FRAME_MS, TimeUnit.MILLISECONDS));
        });
        return 0;
    }

    public static void StopVideo(String did, int channel) {
        thread.execute(() -> {
            Device d = devices.get(did);
            if (d != null) cancel(d.video.remove(channel));
        });
    }

    /** The device streams 100 ms of 8 kHz 16-bit mono PCM (a 440 Hz tone) every 100 ms until StopAudio. */
    public static int StartAudio(String did, int channel) {
        final Device d = devices.get(did);
        if (d == null || !d.online) return -1;
        thread.execute(() -> {
            cancel(d.audio.remove(channel));
            d.audio.put(channel, thread.scheduleAtFixedRate(() -> {
                byte[] pcm = new byte[1600];
                for (int k = 0; k < 800; k++) {
                    short v = (short) (4000 * Math.sin(2 * Math.PI * 440 * (d.audioSamples + k) / 8000.0));
                    pcm[2 * k] = (byte) v;
                    pcm[2 * k + 1] = (byte) (v >> 8);
                }
                d.audioSamples += 800;
                int ts = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
                stream(did, AV_HEAD.build(CODEC_PCM, channel, ts, 0, pcm), 1);
            }, 0, FRAME_MS, TimeUnit.MILLISECONDS));
        });
        return 0;
    }

    public static void StopAudio(String did, int channel) {
        thread.execute(() -> {
            Device d = devices.get(did);
            if (d != null) cancel(d.audio.remove(channel));
        });
    }

    /** Voice from the phone to the device's speaker: taken while the device is online. */
    public static int SendTalkData(String did, byte[] data, int len) {
        Device d = devices.get(did);
        return d == null || !d.online ? -1 : 0;
    }

    /** Answers once per second with every device on the LAN, until StopSearchInLAN. */
    public static void StartSearchInLAN() {
        thread.execute(() -> {
            cancel(lanSearch);
            lanSearch = thread.scheduleAtFixedRate(() -> {
                for (String[] line : lanDevices()) {
                    byte[] resp = SEARCH_RESP.build(line[0], line[2], Integer.parseInt(line[1]));
                    call("onLANSearchCallback", new Class<?>[]{byte[].class, int.class}, resp, resp.length);
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        });
    }

    public static void StopSearchInLAN() {
        thread.execute(() -> {
            cancel(lanSearch);
            lanSearch = null;
        });
    }

    // ---------------------------------------------------------------- device-side stand-in calls

    /** A device got Wi-Fi credentials (sound/smart-link/QR provisioning): it keeps them as its current Wi-Fi, with
     *  the auth type wifi_networks.txt gives that network, and now answers LAN searches. */
    public static void joinLan(String did, String ssid, String pwd) {
        thread.execute(() -> {
            int auth = 0;
            for (String[] n : readLines("sep2p.wifi.networks", "stubs/wifi_networks.txt", 5)) {
                if (n[0].equals(ssid)) auth = Integer.parseInt(n[1]);
            }
            device(did).store.put(REQ_GET_CURRENT_WIFI + 1, LE.copy(MSG_GET_CURRENT_WIFI_RESP.build(1, ssid, 0, auth,
                    0, 0, 0, "", "", "", "", 0, 0, 0, 0, pwd, (byte) 0), MSG_GET_CURRENT_WIFI_RESP.SIZE));
            joinedLan.add(did);
        });
    }

    /** The device raises an alarm event (eventType as EVENT_DATA.nTypeNotify; deviceType 0 IPC, 3 battery). */
    public static void raiseEvent(String did, int eventType, int deviceType, int channel) {
        thread.execute(() -> {
            Device d = device(did);
            MSG_GET_ALARM_INFO_RESP alarm = new MSG_GET_ALARM_INFO_RESP();
            alarm.setData(d.get(REQ_GET_ALARM_INFO + 1));
            if (alarm.is_record_to_sd() && d.sdCard) {
                d.records.add(new Rec(new SimpleDateFormat("yyyyMMddHHmmss").format(d.now()) + "_" + channel + ".mp4", 10));
            }
            byte[] ev = EVENT_DATA.build(deviceType, channel, eventType);
            call("onEventCallback", new Class<?>[]{String.class, int.class, byte[].class, int.class, int.class},
                    did, eventType, ev, ev.length, 1);
        });
    }

    /** A battery camera's SYNC button is pressed: while the base station's pairing window is open it pairs at the
     *  first free index (which closes the window) and connected apps get report 481; otherwise nothing happens. */
    public static void pairBatteryCamera(String did, String alias) {
        thread.execute(() -> {
            Device d = device(did);
            if (System.currentTimeMillis() > d.pairUntil) return;
            d.pairUntil = 0;
            for (int k = 0; k < d.pairs.length; k++) {
                if (d.pairs[k] == null) {
                    d.pairs[k] = new Pair(alias, String.format("00:1A:2B:3C:4D:%02X", k), 5);
                    break;
                }
            }
            if (d.online) post(did, 481, d.pairReport());
        });
    }

    /** The link to the device breaks: its streams stop and connected apps get status 4 (disconnected) or 7 (timeout). */
    public static void loseLink(String did, int status) {
        thread.execute(() -> {
            Device d = device(did);
            d.session++;
            d.online = false;
            d.stopAll();
            post(did, 256, MSG_CONNECT_STATUS.build(status));
        });
    }

    /** Another client takes (true) or frees (false) the device's talk channel. */
    public static void occupyTalk(String did, boolean busy) {
        thread.execute(() -> device(did).talkBusy = busy);
    }

    // ---------------------------------------------------------------- plumbing

    private static Device device(String did) {
        return devices.computeIfAbsent(did, k -> new Device(k, lanLine(k)));
    }

    private static void cancel(ScheduledFuture<?> f) {
        if (f != null) f.cancel(false);
    }

    static void post(String did, int msg, byte[] data) {
        post(did, msg, data, data.length);
    }

    static void post(String did, int msg, byte[] data, int len) {
        call("onRecvMsgCallback", new Class<?>[]{String.class, int.class, byte[].class, int.class, int.class},
                did, msg, data, len, 0);
    }

    static void stream(String did, byte[] buf, int type) {
        call("onStreamCallback", new Class<?>[]{String.class, byte[].class, int.class, int.class}, did, buf, buf.length, type);
    }

    private static void call(String name, Class<?>[] types, Object... args) {
        Object ctx = callbackContext;
        // A reply ready before the app has handed over its callback target (CallbackService starts
        // after the first screen connects) waits for it, as a reply over the network arrives later.
        for (int i = 0; ctx == null && i < 100; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            ctx = callbackContext;
        }
        if (ctx == null) return;
        try {
            Method m = findMethod(ctx.getClass(), name, types);
            m.setAccessible(true);
            m.invoke(ctx, args);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("callback context has no " + name, e);
        }
    }

    private static Method findMethod(Class<?> c, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                return k.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static List<String[]> readLines(String property, String defaultPath, int columns) {
        List<String[]> out = new ArrayList<String[]>();
        File f = new File(System.getProperty(property, defaultPath));
        if (!f.exists()) return out;
        try (BufferedReader r = new BufferedReader(new FileReader(f))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] p = line.split("\\s*,\\s*");
                if (p.length >= columns) out.add(p);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out;
    }

    /** DID, device type, MAC of every device on the LAN: the settings file plus provisioned devices. */
    private static List<String[]> lanDevices() {
        List<String[]> list = readLines("sep2p.lan.devices", "stubs/lan_devices.txt", 3);
        Set<String> listed = new TreeSet<String>();
        for (String[] p : list) listed.add(p[0]);
        for (String did : joinedLan) {
            if (listed.contains(did)) continue;
            Device d = device(did);
            list.add(new String[]{did, String.valueOf(d.type), d.mac});
        }
        return list;
    }

    /** The settings file's line of the device (DID, type, MAC[, series]), or null for a device not listed. */
    private static String[] lanLine(String did) {
        for (String[] p : readLines("sep2p.lan.devices", "stubs/lan_devices.txt", 3)) {
            if (p[0].equals(did)) return p;
        }
        return null;
    }

    // ---------------------------------------------------------------- the simulated device

    private static final class User {
        int uid, role;
        String name, pwd;

        User(int uid, int role, String name, String pwd) {
            this.uid = uid;
            this.role = role;
            this.name = name;
            this.pwd = pwd;
        }
    }

    private static final class Rec {
        final String name;
        final int seconds;

        Rec(String name, int seconds) {
            this.name = name;
            this.seconds = seconds;
        }

        int day() {
            return Integer.parseInt(name.substring(0, 8));
        }
    }

    private static final class Pair {
        final String alias, mac;
        final int power;
        final Map<Integer, Integer> params = new HashMap<Integer, Integer>();

        Pair(String alias, String mac, int power) {
            this.alias = alias;
            this.mac = mac;
            this.power = power;
        }
    }

    private static final class Device {
        final String did;
        final int type;
        final String mac, series;
        volatile boolean online;
        int session;
        String sessionUser, sessionPwd;
        User login;
        final List<User> users = new ArrayList<User>();
        int nextUid;
        final Map<Integer, byte[]> store = new HashMap<Integer, byte[]>();
        final Map<Integer, ScheduledFuture<?>> video = new HashMap<Integer, ScheduledFuture<?>>();
        final Map<Integer, ScheduledFuture<?>> audio = new HashMap<Integer, ScheduledFuture<?>>();
        ScheduledFuture<?> playback;
        long audioSamples;
        int frameNo;
        boolean talking, talkBusy;
        long clockOffsetSec;
        int ptzX, ptzY, cruise;
        final Map<Integer, int[]> presets = new HashMap<Integer, int[]>();
        int ftpTestResult = -1;
        boolean sdCard = true;
        final List<Rec> records = new ArrayList<Rec>();
        final List<Rec> query = new ArrayList<Rec>();
        int queryPos;
        final Pair[] pairs = new Pair[MSG_BATTERY_CAM_PAIR_INFO_REPORT.MAX];
        long pairUntil;

        Device(String did, String[] lan) {
            this.did = did;
            this.type = lan == null ? 0 : Integer.parseInt(lan[1]);
            this.series = lan != null && lan.length > 3 ? lan[3] : "L";
            int h = did.hashCode();
            this.mac = String.format("00:E0:4C:%02X:%02X:%02X", (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
            factoryReset();
        }

        void factoryReset() {
            users.clear();
            users.add(new User(10001, 1, "admin", ""));
            nextUid = 10002;
            store.clear();
            clockOffsetSec = 0;
        }

        void stopAll() {
            for (ScheduledFuture<?> f : video.values()) cancel(f);
            for (ScheduledFuture<?> f : audio.values()) cancel(f);
            video.clear();
            audio.clear();
            cancel(playback);
            playback = null;
            talking = false;
        }

        User findUser(String name, String pwd) {
            for (User u : users) {
                if (u.name.equals(name) && u.pwd.equals(pwd == null ? "" : pwd)) return u;
            }
            return null;
        }

        User firstWithRole(int role) {
            for (User u : users) if (u.role == role) return u;
            return null;
        }

        Date now() {
            return new Date(System.currentTimeMillis() + clockOffsetSec * 1000);
        }

        /** Every simulated device streams MJPEG; it reports the product series of its settings line ("L", the MJPEG
         *  series, unless listed otherwise). */
        byte[] deviceInfo() {
            byte[] meter = type == 3 ? new byte[]{2, 1, 0, 0, 0, 0, 0, 0} : new byte[]{2, 4, 0, 0, 0, 0, 0, 0};
            User admin = firstWithRole(1);
            return MSG_GET_DEVICE_INFO_RESP.build(type, login.role, login.uid, type == 0 ? 1 : 4, 1, CODEC_MJPEG,
                    CODEC_PCM, meter, series, admin == null ? "" : admin.name, VERSION, "2.3.1.8", "2019-06-12 10:20:31",
                    "48.1.2.60");
        }

        /** The stored reply of a get/set pair, or its factory default. */
        byte[] get(int reply) {
            byte[] b = store.get(reply);
            if (b != null) return b;
            switch (reply) {
                case REQ_GET_CAMERA_PARAM + 1:
                    return MSG_GET_CAMERA_PARAM_RESP.build(new int[]{2, 128, 128, 128, 128, 0, 0, 0, 1, 1, 0, 1, 50, 50},
                            "IPCAM", 0);
                case REQ_GET_CURRENT_WIFI + 1:
                    return new byte[MSG_GET_CURRENT_WIFI_RESP.SIZE];
                case REQ_GET_DATETIME + 1:
                    // Table index -1: this series has no per-city zone table (the app then uses its whole-hour list).
                    return MSG_GET_DATETIME_RESP.build(0, 0, 1, "time.nist.gov", -1);
                case REQ_GET_FTP_INFO + 1:
                    return MSG_GET_FTP_INFO_RESP.build("", "", "", "/", 21, 0, 5, 1, 1, 0);
                case REQ_GET_EMAIL_INFO + 1:
                    return MSG_GET_EMAIL_INFO_RESP.build("", "", "", "", "", "", "", "", "", 25, 0, "");
                case REQ_GET_ALARM_INFO + 1:
                    return MSG_GET_ALARM_INFO_RESP.defaults();
                case REQ_GET_SDCARD_INFO + 1:
                    return MSG_GET_SDCARD_REC_PARAM_RESP.build(0, 0, 0, 1, 0, 5, 2, 1);
                default:
                    return new byte[4];
            }
        }

        static byte[] result(int r) {
            byte[] b = new byte[4];
            LE.pi(b, 0, r);
            return b;
        }

        void reply(int request, byte[] data) {
            post(did, request + 1, data);
        }

        void handle(int req, byte[] d) {
            switch (req) {
                case REQ_GET_DEVICE_INFO:
                    reply(req, deviceInfo());
                    break;
                case REQ_START_TALK:
                    if (talkBusy) {
                        reply(req, new byte[]{1, 0, 0, 0});
                    } else {
                        talking = true;
                        reply(req, new byte[]{0, 0, 0, 0});
                    }
                    break;
                case REQ_STOP_TALK:
                    talking = false;
                    break;
                case REQ_SET_CAMERA_PARAM:
                    store.put(req - 1, MSG_GET_CAMERA_PARAM_RESP.merge(get(req - 1), d));
                    reply(req, result(0));
                    break;
                case REQ_SNAPSHOT:
                    reply(req, frame(0));
                    break;
                case REQ_GET_WIFI_LIST: {
                    List<String[]> nets = readLines("sep2p.wifi.networks", "stubs/wifi_networks.txt", 5);
                    byte[] out = new byte[4 + nets.size() * SEP2P_RESULT_WIFI_INFO.SIZE];
                    LE.pi(out, 0, nets.size());
                    for (int k = 0; k < nets.size(); k++) {
                        String[] n = nets.get(k);
                        SEP2P_RESULT_WIFI_INFO.write(out, 4 + k * SEP2P_RESULT_WIFI_INFO.SIZE, n[0], n[4],
                                Integer.parseInt(n[1]), n[2], n[3], 0);
                    }
                    reply(req, out);
                    break;
                }
                case REQ_GET_USER_INFO: {
                    User admin = firstWithRole(1);
                    User viewer = firstWithRole(3);
                    reply(req, MSG_GET_USER_INFO_RESP.build(viewer == null ? "" : viewer.name,
                            viewer == null ? "" : viewer.pwd, admin.name, admin.pwd));
                    break;
                }
                case REQ_SET_USER_INFO: {
                    MSG_GET_USER_INFO_RESP m = new MSG_GET_USER_INFO_RESP(d);
                    User admin = firstWithRole(1);
                    admin.name = m.getchAdmin();
                    admin.pwd = m.getchAdminPwd();
                    if (!m.getchVisitor().isEmpty()) {
                        User viewer = firstWithRole(3);
                        if (viewer == null) users.add(viewer = new User(nextUid++, 3, "", ""));
                        viewer.name = m.getchVisitor();
                        viewer.pwd = m.getchVisitorPwd();
                    }
                    reply(req, result(0));
                    break;
                }
                case REQ_GET_USER_INFO2: {
                    byte[] out = new byte[12 + users.size() * USER_INFO.SIZE];
                    LE.pi(out, 0, users.size());
                    LE.pi(out, 4, login.role);
                    LE.pi(out, 8, login.uid);
                    for (int k = 0; k < users.size(); k++) {
                        User u = users.get(k);
                        USER_INFO.write(out, 12 + k * USER_INFO.SIZE, u.uid, u.role, u.name, u.pwd);
                    }
                    reply(req, out);
                    break;
                }
                case REQ_SET_USER_INFO2:
                    reply(req, changeUser(LE.i(d, 4), LE.i(d, 8), LE.i(d, 12), LE.s(d, 16, 32), LE.s(d, 48, 32)));
                    break;
                case REQ_GET_DATETIME: {
                    MSG_GET_DATETIME_RESP m = new MSG_GET_DATETIME_RESP(get(req + 1));
                    reply(req, MSG_GET_DATETIME_RESP.build((int) (now().getTime() / 1000), m.getnSecTimeZone(),
                            m.getbEnableNTP(), m.getntpServer(), m.getIndexTimeZoneTable()));
                    break;
                }
                case REQ_SET_DATETIME: {
                    int sec = LE.i(d, 0);
                    if (sec != 0) clockOffsetSec = sec - System.currentTimeMillis() / 1000;
                    store.put(req - 1, LE.copy(d, MSG_GET_DATETIME_RESP.SIZE));
                    reply(req, result(0));
                    break;
                }
                case REQ_SET_FTP_INFO:
                    if (LE.i(d, MSG_GET_FTP_INFO_RESP.SIZE) == 1) {
                        // Test the given settings: a server name and a port are needed; the result is ready after 1 s.
                        final int r = LE.s(d, 0, 64).isEmpty() || LE.i(d, 192) <= 0 ? 1 : 0;
                        ftpTestResult = 4;
                        thread.schedule(() -> {
                            ftpTestResult = r;
                        }, 1, TimeUnit.SECONDS);
                    } else {
                        store.put(req - 1, LE.copy(d, MSG_GET_FTP_INFO_RESP.SIZE));
                    }
                    reply(req, result(0));
                    break;
                case REQ_GET_FTP_TEST_RESULT:
                    reply(req, result(ftpTestResult < 0 ? 1 : ftpTestResult));
                    break;
                case REQ_SET_WIFI:
                    store.put(req - 1, LE.copy(d, MSG_GET_CURRENT_WIFI_RESP.SIZE));
                    reply(req, result(0));
                    break;
                case REQ_SET_EMAIL_INFO:
                case REQ_SET_ALARM_INFO:
                    store.put(req - 1, d);
                    reply(req, result(0));
                    break;
                case REQ_GET_SDCARD_INFO: {
                    MSG_GET_SDCARD_REC_PARAM_RESP m = new MSG_GET_SDCARD_REC_PARAM_RESP(get(req + 1));
                    int used = 0;
                    for (Rec r : records) used += 1 + r.seconds / 60;
                    reply(req, MSG_GET_SDCARD_REC_PARAM_RESP.build(sdCard ? 1 : 0, sdCard ? 7580 : 0,
                            sdCard ? 7580 - used : 0, m.getbRecordCoverInSDCard(), m.getbRecordTime(),
                            m.getnRecordTimeLen(), m.getByt_nTotalChnRecordWhenGetting(), m.getByt_nCurChnRecording()));
                    break;
                }
                case REQ_SET_SDCARD_INFO: {
                    // The number of recordable channels is the device's own, not part of the request.
                    byte[] sd = LE.copy(d, MSG_GET_SDCARD_REC_PARAM_RESP.SIZE);
                    sd[24] = get(req - 1)[24];
                    store.put(req - 1, sd);
                    reply(req, result(0));
                    break;
                }
                case REQ_FORMAT_SDCARD:
                    records.clear();
                    reply(req, result(0));
                    break;
                case REQ_GET_REC_DAYS: {
                    int yyyymm = LE.i(d, 0);
                    Set<Integer> days = new TreeSet<Integer>();
                    for (Rec r : records) if (r.day() / 100 == yyyymm) days.add(r.day() % 100);
                    StringBuilder sb = new StringBuilder();
                    for (int day : days) sb.append(sb.length() > 0 ? "," : "").append(day);
                    byte[] out = new byte[MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP.SIZE];
                    LE.pi(out, 0, yyyymm);
                    LE.ps(out, 4, 128, sb.toString());
                    reply(req, out);
                    break;
                }
                case REQ_GET_REC_FILES:
                    sendRecordPage(LE.i(d, 0), LE.i(d, 8) == 1);
                    break;
                case REQ_START_PLAY_REC:
                    startPlayback(LE.i(d, 0), LE.i(d, 4), LE.s(d, 8, 64));
                    break;
                case REQ_STOP_PLAY_REC:
                    cancel(playback);
                    playback = null;
                    break;
                case REQ_GET_BATTERY_PARAM:
                    reply(req, batteryParam(LE.i(d, 0)));
                    break;
                case REQ_SET_BATTERY_PARAM: {
                    int ch = LE.i(d, 0);
                    int mask = LE.i(d, 44);
                    Pair p = ch >= 0 && ch < pairs.length ? pairs[ch] : null;
                    if (p != null) {
                        for (int k = 1; k <= 10; k++) if ((mask & (1 << (k - 1))) != 0) p.params.put(k, LE.i(d, k * 4));
                    }
                    byte[] out = result(p == null ? 1 : 0);
                    byte[] r = new byte[8];
                    System.arraycopy(out, 0, r, 0, 4);
                    LE.pi(r, 4, ch);
                    reply(req, r);
                    break;
                }
                case REQ_PAIR_BATTERY_CAM:
                    pairUntil = System.currentTimeMillis() + LE.i(d, 0) * 1000L;
                    reply(req, result(0));
                    break;
                case REQ_DEL_BATTERY_CAM: {
                    int ch = d.length > 0 ? d[0] : -1;
                    boolean ok = ch >= 0 && ch < pairs.length && pairs[ch] != null;
                    if (ok) pairs[ch] = null;
                    byte[] r = new byte[8];
                    LE.pi(r, 0, ok ? 0 : 1);
                    LE.pi(r, 4, ch);
                    reply(req, r);
                    post(did, 481, pairReport());
                    break;
                }
                case REQ_REBOOT:
                    stopAll();
                    reply(req, result(0));
                    // The link drops; when the device is back the SDK logs in again with the
                    // session's credentials, which a changed password now refuses (status 8).
                    online = false;
                    final int session = this.session;
                    thread.schedule(() -> {
                        if (this.session == session && devices.get(did) == this) Connect(did, sessionUser, sessionPwd);
                    }, 300, TimeUnit.MILLISECONDS);
                    break;
                case REQ_RESTORE_FACTORY:
                    stopAll();
                    factoryReset();
                    reply(req, result(0));
                    break;
                case REQ_PTZ:
                    ptz(LE.i(d, 0), LE.i(d, 4));
                    break;
                default:
                    // A plain get: answer with what the last set stored, or the default.
                    if (req % 2 == 0) reply(req, get(req + 1));
                    break;
            }
        }

        byte[] changeUser(int op, int role, int uid, String name, String pwd) {
            int res = 1;
            User target = null;
            for (User u : users) if (u.uid == uid) target = u;
            if (op == 1) {
                boolean taken = false;
                for (User u : users) taken |= u.name.equals(name);
                if (!taken && !name.isEmpty()) {
                    target = new User(nextUid++, role, name, pwd);
                    users.add(target);
                    uid = target.uid;
                    res = 0;
                }
            } else if (op == 2) {
                if (target != null && uid != 10001 && uid != login.uid) {
                    users.remove(target);
                    res = 0;
                }
            } else if (op == 3) {
                if (target != null && !name.isEmpty()) {
                    target.name = name;
                    target.pwd = pwd;
                    if (uid != 10001) target.role = role;
                    res = 0;
                }
            }
            byte[] r = new byte[20];
            r[0] = (byte) res;
            r[1] = (byte) role;
            r[2] = (byte) op;
            LE.pi(r, 16, uid);
            return r;
        }

        void sendRecordPage(int yyyymmdd, boolean first) {
            if (first || yyyymmdd != -1) {
                query.clear();
                for (Rec r : records) if (r.day() == yyyymmdd) query.add(r);
                queryPos = 0;
            }
            int n = Math.min(10, query.size() - queryPos);
            byte[] out = new byte[4 + Math.max(n, 0) * MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP.ENTRY];
            LE.pi(out, 0, Math.max(n, 0));
            for (int k = 0; k < n; k++) {
                Rec r = query.get(queryPos + k);
                int off = 4 + k * MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP.ENTRY;
                LE.ps(out, off, 64, r.name);
                LE.pi(out, off + 64, r.seconds);
                LE.pi(out, off + 68, r.seconds * 60);
            }
            queryPos += Math.max(n, 0);
            post(did, REQ_GET_REC_FILES + 1, out, n > 0 ? out.length : -1);
        }

        void startPlayback(int channel, int startSec, String name) {
            Rec rec = null;
            for (Rec r : records) if (r.name.equals(name)) rec = r;
            byte[] out = new byte[8];
            if (rec == null) {
                LE.pi(out, 0, 12);
                reply(REQ_START_PLAY_REC, out);
                return;
            }
            LE.pi(out, 4, rec.seconds);
            reply(REQ_START_PLAY_REC, out);
            cancel(playback);
            final int endMs = rec.seconds * 1000;
            final int[] pos = {Math.max(0, startSec) * 1000};
            playback = thread.scheduleAtFixedRate(() -> {
                if (pos[0] >= endMs) {
                    stream(did, AV_HEAD.build(CODEC_MJPEG, channel, endMs, 2, null), 0);
                    cancel(playback);
                    playback = null;
                    return;
                }
                stream(did, AV_HEAD.build(CODEC_MJPEG, channel, pos[0], 1, frame(channel)), 0);
                pos[0] += FRAME_MS;
            }, 0, FRAME_MS, TimeUnit.MILLISECONDS);
        }

        byte[] pairReport() {
            byte[] out = new byte[MSG_BATTERY_CAM_PAIR_INFO_REPORT.SIZE];
            int n = 0;
            for (int k = 0; k < pairs.length; k++) {
                Pair p = pairs[k];
                if (p == null) continue;
                out[4 + n++] = (byte) k;
                CAM_PAIR_INFO.write(out, 8 + k * CAM_PAIR_INFO.SIZE, "192.168.1." + (100 + k), p.mac, 1, 1, k, p.power, p.alias);
            }
            LE.pi(out, 0, n);
            return out;
        }

        byte[] batteryParam(int ch) {
            byte[] out = new byte[MSG_BATTERY_CAM_GET_PARAM_RESP.SIZE];
            LE.pi(out, 0, ch);
            Pair p = ch >= 0 && ch < pairs.length ? pairs[ch] : null;
            for (int k = 1; k <= 10; k++) {
                Integer v = p == null ? null : p.params.get(k);
                LE.pi(out, k * 4, v != null ? v : (k == 3 ? 50 : 0));
            }
            return out;
        }

        /** PTZ commands: 0 stop, 1 up, 2 down, 3 left, 4 right, 48/49 horizontal/vertical cruise,
         *  64 set preset (parameter = preset index), 65 go to preset. */
        void ptz(int cmd, int param) {
            switch (cmd) {
                case 0:
                    cruise = 0;
                    break;
                case 1: ptzY -= 10; break;
                case 2: ptzY += 10; break;
                case 3: ptzX -= 10; break;
                case 4: ptzX += 10; break;
                case 48:
                case 49:
                    cruise = cmd;
                    break;
                case 64:
                    presets.put(param, new int[]{ptzX, ptzY});
                    break;
                case 65: {
                    int[] p = presets.get(param);
                    if (p != null) {
                        ptzX = p[0];
                        ptzY = p[1];
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /** One 320x240 JPEG: a background shade per channel, the flip and brightness settings applied, a bar
         *  moving with each frame and the PTZ position as a marker. */
        byte[] frame(int channel) {
            MSG_GET_CAMERA_PARAM_RESP p = new MSG_GET_CAMERA_PARAM_RESP(get(REQ_GET_CAMERA_PARAM + 1));
            if (cruise == 48) ptzX += 2;
            if (cruise == 49) ptzY += 2;
            BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            int light = Math.max(0, Math.min(255, p.getnBright()));
            g.setColor(new Color((40 * channel + light / 2) % 256, light / 2, 255 - light / 2));
            g.fillRect(0, 0, 320, 240);
            int x = (frameNo++ * 8) % 320;
            if ((p.getnFlip() & 1) != 0) x = 312 - x;
            g.setColor(Color.WHITE);
            g.fillRect(x, 0, 8, 240);
            g.setColor(Color.YELLOW);
            g.fillRect(Math.floorMod(160 + ptzX, 320) - 4, Math.floorMod(120 + ptzY, 240) - 4, 8, 8);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }
    }
}
