/*
 * Connects one device through the P2P SDK, sends it requests and turns what it sends back into
 * cached state, listener calls and local media files. Outgoing requests pass through send with the
 * device's DID as the target, and their bodies are packed either as little-endian ints by ints or
 * by the SDK's message builders. Every CamObj receives every SDK callback, keeps only those whose
 * DID matches its own, updates its cached fields and then passes the callback to its IAVListeners.
 * Decoded video frames are converted to I420 for the views, and while a recording runs, video and
 * audio are appended to a file under IPcamer/video that is also entered in CameraDatabase. Audio
 * playback and talk each run on their own thread, and the recording indicator and timer run on the
 * main looper. Call connectDev before any request, and call startVideo, reqStartAudio or
 * startPlayback before onStream will accept frames of that kind.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.imn.IMN_API;
import com.p2p.AV_HEAD;
import com.p2p.MSG_BATTERY_CAM_GET_PARAM_RESP;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;
import com.p2p.CAM_PAIR_INFO;
import com.p2p.MSG_CONNECT_STATUS;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;
import com.p2p.MSG_GET_CURRENT_WIFI_RESP;
import com.p2p.MSG_GET_DATETIME_RESP;
import com.p2p.MSG_GET_DEVICE_INFO_RESP;
import com.p2p.MSG_GET_EMAIL_INFO_RESP;
import com.p2p.MSG_GET_FTP_INFO_RESP;
import com.p2p.MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP;
import com.p2p.MSG_GET_SDCARD_REC_PARAM_RESP;
import com.p2p.MSG_GET_USER_INFO2_RESP;
import com.p2p.MSG_GET_USER_INFO_RESP;
import com.p2p.SEP2P_AppSDK;
import com.utility.SE_MP4;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import obvarex.p2pipcam.bean.RecFileInfo;
import obvarex.p2pipcam.database.CameraDatabase;

/**
 * One camera (or NVR / battery base station) as the screens see it. Calls become requests to the P2P SDK;
 * replies and frames for this DID arrive through CallbackService on the SDK's thread, update the state the getters
 * return, and are handed to the registered IAVListeners. NVR channels and the battery cameras of a base station
 * are child objects (m_nvrChannelObj / m_batteryCameraObj) that share the parent's DID and connection.
 */
public class CamObj implements CallbackService.MsgListener, CallbackService.StreamListener {

    /**
     * Called from onStream, on the thread that delivers stream callbacks, with the timestamp of
     * each decoded playback frame whose header flags are 1.
     */
    public interface PositionListener {
        void showPosition(long timeInMs);
    }

    /**
     * Called once from onStream when a playback frame with flags 2 arrives, which also ends the
     * playback.
     */
    public interface LastPositionListener {
        void showLastPosition();
    }

    /**
     * Process-wide values that any screen can read or write; nothing in this class reads the
     * screen size fields.
     */
    public static int m_nScreenWidth = 0;
    public static int m_nScreenHeigh = 0;
    public static float m_fScreenWHScale = 1.0f;
    public static int checkSDStatu = 0;
    public static String SCAN_DID = "";
    public static String SHARE_TOKEN = "share_token";
    public static String GCMTOKEN = "";
    public static String PBUNDELID = "";
    public static int ENSERVICETYPE = 1;
    public static int ESUBOSTYPE = 1;
    /** User roles as the device reports them. */
    public static final int X_ROLE_ID_ADMIN = 1;
    /**
     * Guests may still drive PTZ: isOperatePTZ accepts role 2 along with admin, while role 3 is
     * refused.
     */
    public static final int X_ROLE_ID_GUEST = 2;
    public static final int X_ROLE_ID_USER = 3;
    /**
     * Created once by initAPI; onMsg queries a push token through it only when it is non-null.
     */
    public static IMN_API imn_api = null;

    /**
     * Both stay null until device information or a pair report creates them; each child CamObj
     * shares this object's DID.
     */
    public CamObj[] m_nvrChannelObj = null;
    public CamObj[] m_batteryCameraObj = null;
    /**
     * Set and cleared under this object's lock in bs_startStopRecord and stopRecord, together with
     * recordOut.
     */
    public boolean m_isRecording = false;
    public int m_nDeviceType = 0;
    public boolean isChangeLUser = false;

    /**
     * Kept so that children and the database calls use the same context as the parent.
     */
    private final Context context;
    /**
     * Null for a device object, and the owning device for an NVR channel or battery camera; most
     * getters go to it when it is set.
     */
    private final CamObj parent;
    /**
     * The channel index of a child, or its pair slot for a battery camera; it is 0 for a device
     * object.
     */
    private final int childChannel;
    /**
     * A copy-on-write list lets the SDK thread iterate over the listeners while a screen registers
     * or removes one.
     */
    private final List<IAVListener> listeners = new CopyOnWriteArrayList<IAVListener>();
    /**
     * Used to move recording UI updates from the SDK or the caller's thread onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private long dbId = -1;
    private String did = "";
    private String name = "";
    private String user = "";
    private String pwd = "";
    /**
     * Volatile because onMsg writes it on the SDK's callback thread while screens read it through
     * getStatus.
     */
    private volatile int status = 0xFFFFFF;
    private int mode = -1;
    private Bitmap bmp = null;
    private boolean selected = false;
    private int nVideoReso = 0;
    private int nMaxChannel = 1;
    private int sumPic = 0;
    private int imnPushFunction = 0;
    private int pushInfo = 0;
    private boolean pushSelected = false;
    /**
     * Null until a screen stores the token it published.
     */
    private String pTokenPublished = null;

    // Learned from the device information reply (497).
    private int roleId = 0;
    private int userId = 0;
    private int supportSpecialChar = 1;
    private int nDelAdd = 0;
    /**
     * Defaults until readDeviceInfo replaces them; with MJPEG as the default, isMJpegVideo is true
     * before the first reply.
     */
    private int videoCodecId = SEP2P_AppSDK.CODEC_MJPEG;
    private int audioCodecId = SEP2P_AppSDK.CODEC_PCM;
    /**
     * Eight zero bytes until the device information reply supplies the real value.
     */
    private byte[] avCharmeter = new byte[8];
    private String productSeries = "";
    private String devAdminName = "";
    private String p2pAPIVer = "";
    private String p2pAppVer = "";
    private String p2pAppBuildTime = "";
    private String fwDdnsAppVer = "";

    // Battery base station: paired cameras; for a child, its own slot.
    private int nBatteryCameraPairNum = 0;
    /**
     * Sized to the SDK's maximum until a pair report replaces it with an array as long as the
     * report's index bytes.
     */
    private int[] arrPairIndex = new int[MSG_BATTERY_CAM_PAIR_INFO_REPORT.MAX];
    private int batteryCameraStatus = 0;
    private int batteryCameraPower = 0;
    private String batteryAliasName = "";

    // Video, audio, talk, recording, playback.
    private volatile boolean videoStarted = false;
    /**
     * Also the default channel for reqStartTalk(), reqStopTalk() and startStopRecord().
     */
    private volatile int videoChannel = 0;
    /**
     * Zero means no frame has been seen since the last startVideo; the recording header then falls
     * back to 320x240.
     */
    private int frameWidth = 0, frameHeight = 0;
    /**
     * The most recent decoded frame, live or playback; getSnapshot saves this one.
     */
    private volatile Bitmap lastFrame = null;
    private volatile boolean audioStarted = false;
    private volatile int audioChannel = 0;
    /**
     * Separate from audioStarted: audio can be received and recorded without being played.
     */
    private volatile boolean audioPlaying = false;
    private Thread audioThread = null;
    /**
     * Carries PCM payloads from onStream to the audio thread, which blocks in take until one
     * arrives.
     */
    private final LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<byte[]>();
    private volatile boolean talkSending = false;
    /**
     * Guarded by this object's lock; writeRecord writes to it only while it is non-null.
     */
    private DataOutputStream recordOut = null;
    private long recordStartMs = 0;
    private volatile boolean playing = false;
    private int playChannel = 0;
    private PositionListener positionListener = null;
    private LastPositionListener lastPositionListener = null;
    /**
     * Filled page by page from replies of type 425 and cleared when a new query starts; onMsg and
     * the clear lock on the list itself.
     */
    private final ArrayList<RecFileInfo> recFileInfoList = new ArrayList<RecFileInfo>();

    public CamObj(Context context) {
        this(context, null, 0);
    }

    /**
     * Every object, children included, registers for messages and streams, so a child filters
     * callbacks by its parent's DID and runs its own listeners. A child also copies the parent's
     * device type as it is when the child is created.
     */
    private CamObj(Context context, CamObj parent, int childChannel) {
        this.context = context;
        this.parent = parent;
        this.childChannel = childChannel;
        if (parent != null) {
            m_nDeviceType = parent.m_nDeviceType;
        }
        CallbackService.regIMsg(this);
        CallbackService.regIStream(this);
    }

    // ------------------------------------------------------------------ SDK-wide

    public static void initAPI(String packageName) {
        // Stores the package name in PBUNDELID and creates the IMN_API instance only on the first
        // call; later calls only update the name.
        PBUNDELID = packageName;
        if (imn_api == null) {
            imn_api = new IMN_API();
        }
    }

    public static void deinitAPI() {
        // Stops the LAN search only; it does not disconnect devices or release imn_api.
        SEP2P_AppSDK.StopSearchInLAN();
    }

    public static CharSequence getP2PAPIVer() {
        return SEP2P_AppSDK.getAPIVersion();
    }

    public static void startSearchInLAN() {
        SEP2P_AppSDK.StartSearchInLAN();
    }

    public static void stopSearchInLAN() {
        SEP2P_AppSDK.StopSearchInLAN();
    }

    // ------------------------------------------------------------------ identity and list state

    public long getDBId() { return dbId; }
    public void setDBId(long id) { dbId = id; }
    /**
     * The getters on a child return the parent's DID, name, user, password and status, so the
     * setters on a child store values its own getters never read.
     */
    public String getDid() { return parent != null ? parent.getDid() : did; }
    public void setDid(String did) { this.did = did; }
    public String getName() { return parent != null ? parent.getName() : name; }
    public void setName(String name) { this.name = name; }
    public String getUser() { return parent != null ? parent.getUser() : user; }
    public void setUser(String user) { this.user = user; }
    public String getPwd() { return parent != null ? parent.getPwd() : pwd; }
    public void setPwd(String pwd) { this.pwd = pwd; }
    public int getStatus() { return parent != null ? parent.getStatus() : status; }
    public void setStatus(int status) { this.status = status; }
    public int getM_nDeviceType() { return m_nDeviceType; }
    public void setM_nDeviceType(int type) { m_nDeviceType = type; }
    public void setMode(int mode) { this.mode = mode; }
    public Bitmap getBmp() { return bmp; }
    public void setBmp(Bitmap bmp) { this.bmp = bmp; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    /**
     * 11 is the status onMsg treats as connected: reaching it triggers the snapshot request and
     * push-token query.
     */
    public boolean isConnected() { return getStatus() == 11; }
    public boolean isStartVideo() { return videoStarted; }
    public int getnVideoReso() { return nVideoReso; }
    public void setnVideoReso(int reso) { nVideoReso = reso; }
    public int getnMaxChannel() { return nMaxChannel; }
    public void setnMaxChannel(int n) { nMaxChannel = n; }
    /**
     * Returns the same field as getnMaxChannel.
     */
    public int getNVRMaxChannelNum() { return nMaxChannel; }
    /**
     * The channel index of an NVR child, or 0 for the device itself.
     */
    public int getM_nvr_nchannel() { return childChannel; }
    public int getSumPic() { return sumPic; }
    public void setSumPic(int n) { sumPic = n; }
    public int getImnPushFuction() { return imnPushFunction; }
    public void setImnPushFuction(int f) { imnPushFunction = f; }
    public int get_push_info() { return pushInfo; }
    public void set_push_info(int info) { pushInfo = info; }
    public void setbPushSelected(boolean b) { pushSelected = b; }
    public String getpTokenPublished() { return pTokenPublished; }
    public void setpTokenPublished(String token) { pTokenPublished = token; }

    /** Recordings of this camera in the local video folder. */
    public int getnSum() {
        // Counts files named by either pattern that bs_startStopRecord uses: "<did>!..." for an
        // NVR and "..._<did>_..." for other devices. For example, with DID X a file "X!…_0.mp4"
        // and a file "…_X_1.mp4" both count, giving 2.
        File[] files = videoDir().listFiles();
        int n = 0;
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(getDid() + "!") || f.getName().contains("_" + getDid() + "_")) n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ device information

    private CamObj info() { return parent != null ? parent : this; }
    public boolean isMJpegVideo() { return getm_nCurVideoCodecID() == SEP2P_AppSDK.CODEC_MJPEG; }
    /**
     * info() resolves to the parent for a child, so all device-information getters read the fields
     * readDeviceInfo filled on the device object.
     */
    public boolean isAdmin() { return info().roleId == X_ROLE_ID_ADMIN; }
    public boolean isOperatePTZ() { return info().roleId == X_ROLE_ID_ADMIN || info().roleId == X_ROLE_ID_GUEST; }
    public String getProductSeriesStr() { return info().productSeries; }
    /**
     * Returns the character code of the first character of the series string, or 0 when no device
     * information has arrived.
     */
    public int getProductSeriesInt() { return info().productSeries.isEmpty() ? 0 : info().productSeries.charAt(0); }
    public String getDevAdminName() { return info().devAdminName; }
    public int getIsSupportSpecialChar() { return info().supportSpecialChar; }
    public int getnDelAdd() { return info().nDelAdd; }
    public CharSequence getP2pAPIVer() { return info().p2pAPIVer; }
    public CharSequence getP2pAppVer() { return info().p2pAppVer; }
    public CharSequence getP2pAppBuildTime() { return info().p2pAppBuildTime; }
    public CharSequence getFWDdnsAppVer() { return info().fwDdnsAppVer; }
    public int getm_nCurVideoCodecID() { return info().videoCodecId; }
    public int getm_nCurAudioCodecID() { return info().audioCodecId; }
    /**
     * Returns a clone, so callers cannot change the cached bytes.
     */
    public byte[] getAVcharmeter() { return info().avCharmeter.clone(); }

    // ------------------------------------------------------------------ NVR channels and battery cameras

    public void createNVRObjList() {
        // At least four children are made even when the device reports fewer channels: nMaxChannel
        // 1 gives 4 children, and 8 gives 8. Calling this again replaces the array, and the new
        // children register with CallbackService just as the old ones did.
        CamObj[] list = new CamObj[Math.max(4, nMaxChannel)];
        for (int i = 0; i < list.length; i++) {
            list[i] = new CamObj(context, this, i);
        }
        m_nvrChannelObj = list;
    }

    private void createBatteryObjList() {
        // One child per pair slot; readPairReport fills slot k's status, power and alias from the
        // report's k-th entry.
        CamObj[] list = new CamObj[MSG_BATTERY_CAM_PAIR_INFO_REPORT.MAX];
        for (int i = 0; i < list.length; i++) {
            list[i] = new CamObj(context, this, i);
        }
        m_batteryCameraObj = list;
    }

    public int getnBatteryCameraPairNum() { return nBatteryCameraPairNum; }
    public int[] getArrPairIndex() { return arrPairIndex; }
    public String getBatteryAliasName() { return batteryAliasName; }
    public int getBatteryCameraStatus() { return batteryCameraStatus; }
    public void setBatteryCameraStatus(int s) { batteryCameraStatus = s; }
    public int getBatteryCameraPower() { return batteryCameraPower; }
    public void setBatteryCameraPower(int p) { batteryCameraPower = p; }
    public int getBatteryCameraIndex() { return childChannel; }

    // ------------------------------------------------------------------ connection and listeners

    public void connectDev() {
        // Status 2 is set before Connect so that screens see the attempt; the connect-status
        // message in onMsg later replaces it. The device's own did field is used here, not getDid.
        status = 2;
        SEP2P_AppSDK.Connect(did, user, pwd);
    }

    public void disconnectDev() {
        // The recording is closed first so that its file is complete; the flags are then cleared
        // so that onStream drops frames arriving during disconnect.
        stopRecord();
        videoStarted = false;
        audioStarted = false;
        playing = false;
        talkSending = false;
        SEP2P_AppSDK.Disconnect(did);
        // Only the values 2 and 11 are changed to 4; any other status the device reported stays as
        // it was.
        if (status == 2 || status == 11) {
            status = 4;
        }
    }

    public void regAVListener(IAVListener l) {
        // Null and duplicate registrations are ignored, so each listener is called at most once
        // per callback.
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public void unregAVListener(IAVListener l) {
        listeners.remove(l);
    }

    public void setiShowposition(PositionListener l) { positionListener = l; }
    public void setiShowLastposition(LastPositionListener l) { lastPositionListener = l; }

    /**
     * Children send through their parent's DID. The SDK's return value is passed on, and
     * startVideo and startPlayback treat values of 0 or more as success.
     */
    private int send(int request, byte[] data) {
        return SEP2P_AppSDK.SendMsg(getDid(), request, data);
    }

    /**
     * Packs each int little-endian into 4 bytes: ints(258) gives 02 01 00 00, and ints(1, 2) gives
     * 8 bytes, 01 00 00 00 02 00 00 00.
     */
    private static byte[] ints(int... v) {
        byte[] b = new byte[v.length * 4];
        for (int k = 0; k < v.length; k++) {
            b[4 * k] = (byte) v[k];
            b[4 * k + 1] = (byte) (v[k] >> 8);
            b[4 * k + 2] = (byte) (v[k] >> 16);
            b[4 * k + 3] = (byte) (v[k] >> 24);
        }
        return b;
    }

    /**
     * Every registered CamObj receives every device's messages, so the DID check keeps only this
     * device's messages, or, for a child, its parent's.
     */
    @Override
    public void onMsg(String did, int msgType, byte[] msg, int len, int ipcNum) {
        if (did == null || !did.equals(getDid())) return;
        // Connection, device-information and pair-report messages change state only on the device
        // object; children skip the switch.
        if (parent == null) {
            switch (msgType) {
                case 256:
                    status = new MSG_CONNECT_STATUS(msg).getConnectStatus();
                    // Once connected, a snapshot is requested at once, and the push token is
                    // queried only when the device reported push function 1.
                    if (status == 11) {
                        send(SEP2P_AppSDK.REQ_SNAPSHOT, null);
                        if (imnPushFunction == 1 && imn_api != null) imn_api.IMN_QueryToken(did);
                    }
                    break;
                // The device-information reply arrives as the request code plus one.
                case SEP2P_AppSDK.REQ_GET_DEVICE_INFO + 1:
                    readDeviceInfo(new MSG_GET_DEVICE_INFO_RESP(msg));
                    break;
                case 481:
                    readPairReport(new MSG_BATTERY_CAM_PAIR_INFO_REPORT(msg));
                    break;
                default:
                    break;
            }
        }
        // Each object with this DID, each child included, appends the page to its own list, so a
        // screen must read the list of the object it queried. Pages accumulate until
        // getRemote_rec_file_by_yyyymmdd starts a new query with first set.
        if (msgType == 425) {
            MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP page = new MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP(msg);
            synchronized (recFileInfoList) {
                for (int k = 0; k < page.getnCount(); k++) {
                    recFileInfoList.add(new RecFileInfo(page.getFileName(k), page.getnDuration(k)));
                }
            }
        }
        // All messages for this DID reach the listeners, including those handled above, and they
        // arrive after the cached fields are updated, so getters called from updateMsg see the new
        // values.
        for (IAVListener l : listeners) {
            l.updateMsg(this, msgType, msg, len, ipcNum);
        }
    }

    private void readDeviceInfo(MSG_GET_DEVICE_INFO_RESP r) {
        // Every field is overwritten on each reply. The child lists are created only the first
        // time device type 1 (NVR) or 3 (battery base station) is seen, so a later reply with more
        // channels does not resize them.
        m_nDeviceType = r.getnDeviceType();
        roleId = r.getnUserRoleID();
        userId = r.getnUserID();
        supportSpecialChar = r.getIsSupportSpecialChar();
        nDelAdd = r.getnDelAdd();
        nMaxChannel = r.getnMaxChannel();
        imnPushFunction = r.getImnPushFunction();
        videoCodecId = r.getnVideoCodecID();
        audioCodecId = r.getnAudioCodecID();
        avCharmeter = r.getAVcharmeter();
        productSeries = r.getProductSeries();
        devAdminName = r.getAdminName();
        p2pAPIVer = r.getP2pAPIVer();
        p2pAppVer = r.getP2pAppVer();
        p2pAppBuildTime = r.getP2pAppBuildTime();
        fwDdnsAppVer = r.getFWDdnsAppVer();
        if (m_nDeviceType == 1 && m_nvrChannelObj == null) createNVRObjList();
        if (m_nDeviceType == 3 && m_batteryCameraObj == null) createBatteryObjList();
    }

    private void readPairReport(MSG_BATTERY_CAM_PAIR_INFO_REPORT r) {
        // A pair report can arrive before device information, so the battery children are created
        // here if they are missing.
        if (m_batteryCameraObj == null) createBatteryObjList();
        nBatteryCameraPairNum = r.getnPairNum();
        byte[] idx = r.getByt_nPairIndex();
        int[] order = new int[idx.length];
        for (int k = 0; k < idx.length; k++) order[k] = idx[k];
        arrPairIndex = order;
        CAM_PAIR_INFO[] infos = r.getStCameraPairInfo();
        // Slot k's entry goes to child k; entries beyond the shorter of the two arrays are
        // ignored.
        for (int k = 0; k < m_batteryCameraObj.length && k < infos.length; k++) {
            CamObj cam = m_batteryCameraObj[k];
            cam.batteryCameraStatus = infos[k].getCamOnline();
            cam.batteryCameraPower = infos[k].getByt_CamnPower();
            cam.batteryAliasName = infos[k].getByt_chAlias();
        }
    }

    /**
     * The stream type is 1 for audio and anything else for video; for video, the header flags are
     * 0 for live frames and non-zero for playback.
     */
    @Override
    public void onStream(String did, byte[] buf, int len, int type) {
        if (did == null || !did.equals(getDid())) return;
        // The payload is the header's stated length, taken right after the fixed AV_HEAD.SIZE
        // bytes of header.
        AV_HEAD head = new AV_HEAD(buf);
        byte[] payload = Arrays.copyOfRange(buf, AV_HEAD.SIZE, AV_HEAD.SIZE + head.getPayloadLen());
        if (type == 1) {
            // Audio is dropped unless reqStartAudio succeeded for this channel. When it passes, it
            // is queued for playback only while audioPlaying is set, but it is always offered to
            // an open recording.
            if (!audioStarted || head.getChannel() != audioChannel) return;
            if (audioPlaying) audioQueue.offer(payload);
            writeRecord(1, payload);
            return;
        }
        int flags = head.getFlags();
        // Live frames need videoStarted on the video channel, and playback frames need playing on
        // the playback channel; any other frame is dropped here.
        boolean mine = flags == 0 ? videoStarted && head.getChannel() == videoChannel
                : playing && head.getChannel() == playChannel;
        if (!mine) return;
        if (flags == 2) {
            // Clearing playing makes any later playback frames fail the check above; the timestamp
            // call then reports kind 0 and not the 1 used for normal frames.
            playing = false;
            // The last position first: VideoPlayBackActivity's stop on the end frame (flags 0) cancels what is still queued.
            if (lastPositionListener != null) lastPositionListener.showLastPosition();
            for (IAVListener l : listeners) l.updateFrameTimestamp(this, head.getTimestampMs(), System.currentTimeMillis(), 0);
            return;
        }
        // The payload is decoded as a compressed image. A frame BitmapFactory cannot decode is
        // skipped entirely: it is not shown, not counted in the size check and not recorded.
        Bitmap frame = BitmapFactory.decodeByteArray(payload, 0, payload.length);
        if (frame == null) return;
        lastFrame = frame;
        // updateFrameInfo fires only when the size changes, and because startVideo resets the size
        // to 0, the first frame after each start always fires it.
        if (frame.getWidth() != frameWidth || frame.getHeight() != frameHeight) {
            frameWidth = frame.getWidth();
            frameHeight = frame.getHeight();
            for (IAVListener l : listeners) l.updateFrameInfo(this, frameWidth, frameHeight);
        }
        // Converted once per frame, and the same array goes to every listener.
        byte[] yuv = toYuv420(frame);
        for (IAVListener l : listeners) {
            l.updateBmpFrame(this, yuv, frame);
            l.updateFrameTimestamp(this, head.getTimestampMs(), System.currentTimeMillis(), 1);
        }
        // Only playback frames with flags 1 report a position; live frames have flags 0 and never
        // do.
        if (flags == 1 && positionListener != null) positionListener.showPosition(head.getTimestampMs());
        // Video is written after the listeners run and only for frames that decoded.
        writeRecord(0, payload);
    }

    /** I420: full Y plane, then quarter U and V planes (what TouchedViewGL uploads). */
    private static byte[] toYuv420(Bitmap bm) {
        // Odd sizes are rounded down to even so that each 2x2 block has one U and one V sample:
        // 321x241 gives 320x240, which is 76800 Y bytes plus 19200 each for U and V, 115200 in
        // all.
        int w = bm.getWidth() & ~1, h = bm.getHeight() & ~1;
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 3 / 2];
        // The U samples start right after the Y plane, and the V samples start a quarter-plane
        // later: at 76800 and 96000 for 320x240.
        int u = w * h, v = u + u / 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // These are integer BT.601 studio-range weights. A white pixel (255, 255, 255)
                // gives Y = ((220*255 + 128) >> 8) + 16 = 235, and U = V = 128 because the chroma
                // weights each sum to 0.
                out[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is sampled from the top-left pixel of each 2x2 block, not averaged over
                // the block.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    out[u++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    out[v++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ video, audio, talk, PTZ

    public int startVideo(int codecId, int resolution, int channel) {
        // The channel is stored before the SDK call, so onStream can already match frames that
        // arrive while the call is in progress.
        videoChannel = channel;
        frameWidth = frameHeight = 0; // the first frame of each start announces its size (updateFrameInfo)
        int ret = SEP2P_AppSDK.StartVideo(getDid(), channel, codecId, resolution);
        // A negative SDK result leaves video off, so onStream keeps dropping live frames.
        videoStarted = ret >= 0;
        return ret;
    }

    public void stopVideo(int channel) {
        // The flag is cleared before the SDK call so that frames still in flight are dropped.
        videoStarted = false;
        SEP2P_AppSDK.StopVideo(getDid(), channel);
    }

    public void reqStartAudio(int codecId, int channel) {
        audioChannel = channel;
        // Audio frames are accepted only if the SDK call returned 0 or more; the codec argument is
        // not used here.
        audioStarted = SEP2P_AppSDK.StartAudio(getDid(), channel) >= 0;
    }

    public void reqStopAudio(int channel) {
        audioStarted = false;
        SEP2P_AppSDK.StopAudio(getDid(), channel);
    }

    public void audioPlayStart() {
        audioPlaying = true;
    }

    public void audioPlayStop() {
        audioPlaying = false;
        // Clearing the queue keeps stale audio from being played when playback is turned on again.
        audioQueue.clear();
    }

    /** Plays the device's PCM (8 kHz mono 16-bit) while audioPlayStart is on. */
    public void beginAudioThread() {
        // Only one playback thread exists at a time; a second call while one runs does nothing.
        if (audioThread != null) return;
        audioThread = new Thread(new Runnable() {
            public void run() {
                int size = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 3200), AudioTrack.MODE_STREAM);
                track.play();
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        // take blocks until onStream queues a payload; the interrupt from
                        // endAudioThread wakes it with InterruptedException, which ends the loop.
                        byte[] pcm = audioQueue.take();
                        track.write(pcm, 0, pcm.length);
                    }
                } catch (InterruptedException e) {
                    // endAudioThread
                }
                // The track is stopped and released on the audio thread itself after the loop
                // ends.
                track.stop();
                track.release();
            }
        }, "CamObj-audio");
        audioThread.start();
    }

    public void endAudioThread() {
        if (audioThread != null) {
            // The reference is dropped right away, so beginAudioThread can start a new thread
            // while the old one is still shutting down.
            audioThread.interrupt();
            audioThread = null;
        }
        audioQueue.clear();
    }

    public void reqStartTalk() {
        // Uses the channel of the last startVideo call.
        reqStartTalk(videoChannel);
    }

    public void reqStartTalk(int channel) {
        send(SEP2P_AppSDK.REQ_START_TALK, ints(channel));
    }

    public void reqStopTalk() {
        reqStopTalk(videoChannel);
    }

    public void reqStopTalk(int channel) {
        send(SEP2P_AppSDK.REQ_STOP_TALK, ints(channel));
    }

    /** Sends the microphone (8 kHz mono 16-bit) to the device until endTalkData. */
    public void beginTalkData() {
        // The flag both stops a second sender from starting and ends the loop when endTalkData
        // clears it.
        if (talkSending) return;
        talkSending = true;
        new Thread(new Runnable() {
            public void run() {
                int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT), 1600);
                AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, size);
                // If the microphone cannot be opened, the flag is reset so that a later
                // beginTalkData can try again.
                if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
                    talkSending = false;
                    rec.release();
                    return;
                }
                rec.startRecording();
                // Each read is at most 1600 bytes, which is 50 ms of audio at 16000 bytes a
                // second.
                byte[] buf = new byte[1600];
                long start = System.currentTimeMillis();
                long sent = 0;
                while (talkSending) {
                    int n = rec.read(buf, 0, buf.length);
                    if (n > 0) {
                        SEP2P_AppSDK.SendTalkData(getDid(), Arrays.copyOf(buf, n), n);
                        sent += n;
                    }
                    // Sent at the audio rate (16000 bytes a second).
                    long ahead = start + sent / 16 - System.currentTimeMillis();
                    // For example, after 4800 bytes have been sent (300 ms of audio) at 250 ms
                    // elapsed, ahead is 50 and the thread sleeps 50 ms. When it is behind, it
                    // reads again at once.
                    if (ahead > 0) {
                        try {
                            Thread.sleep(ahead);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                rec.stop();
                rec.release();
            }
        }, "CamObj-talk").start();
    }

    public void endTalkData() {
        // The send thread finishes its current read or sleep, then stops and releases the
        // recorder.
        talkSending = false;
    }

    /** cmd: 0 stop, 1 up, 2 down, 3 left, 4 right, 48/49 cruise, 64 set preset, 65 call preset. */
    public void PTZCtrol(int cmd, int param, int channel) {
        // The request body is three little-endian ints, 12 bytes in all.
        send(SEP2P_AppSDK.REQ_PTZ, ints(cmd, param, channel));
    }

    // ------------------------------------------------------------------ snapshots and recordings

    private static File mediaDir(String sub) {
        // The folder under external storage is created on first use; every snapshot and recording
        // path goes through here.
        File dir = new File(Environment.getExternalStorageDirectory(), "IPcamer/" + sub);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    private static File videoDir() {
        return mediaDir("video");
    }

    private static String stamp() {
        // Names have one-second resolution, so two snapshots of the same DID and channel within
        // one second share a name, and the second overwrites the first.
        return new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss", Locale.US).format(new Date());
    }

    /**
     * Saves the frame on screen: with lastFrame false as a picture in IPcamer/pic ("yyyy-MM-dd_HH_mm_ss_<did>_<ch>.jpg"),
     * with true as the channel's last-frame picture IPcamer/lastFramePic/<did>/<ch>.jpg. 0 = saved, -1 = no frame
     * or write failed.
     */
    public int getSnapshot(int channel, boolean lastFramePicture) {
        // Read once into a local variable so that a frame arriving during the save cannot swap the
        // bitmap mid-write.
        Bitmap frame = lastFrame;
        if (frame == null) return -1;
        File file = lastFramePicture
                ? new File(mediaDir("lastFramePic/" + getDid()), channel + ".jpg")
                : new File(mediaDir("pic"), stamp() + "_" + getDid() + "_" + channel + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) return -1;
            // Only ordinary pictures get a database row; the last-frame picture is overwritten in
            // place for each channel.
            if (!lastFramePicture) {
                CameraDatabase.getInstance(context).insertRecord(getDid(), file.getAbsolutePath(), "picture", channel);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void startStopRecord() {
        bs_startStopRecord(videoChannel);
    }

    /** Starts or stops a recording of the channel to IPcamer/video (the container com.utility.SE_MP4 reads):
     *  an NVR's as <did>!<yyyy-MM-dd_HH_mm_ss>_<ch>.mp4 (ChannelVideoActivity scans for these), any other
     *  camera's as <yyyy-MM-dd_HH_mm_ss>_<did>_<ch>.mp4 (LocalVideoListActivity groups by the leading date). */
    public void bs_startStopRecord(int channel) {
        // The same call toggles the recording: while one runs, it stops it and returns.
        if (m_isRecording) {
            stopRecord();
            return;
        }
        // The device type is read from the device object, so an NVR channel child also uses the
        // "<did>!" pattern that getnSum counts.
        File file = new File(videoDir(), info().m_nDeviceType == 1 ? getDid() + "!" + stamp() + "_" + channel + ".mp4"
                : stamp() + "_" + getDid() + "_" + channel + ".mp4");
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            // The file header is the SE_MP4 magic, then five ints: 1, video codec, audio codec,
            // width and height.
            out.write(SE_MP4.MAGIC.getBytes("US-ASCII"));
            out.write(ints(1, getm_nCurVideoCodecID(), getm_nCurAudioCodecID(),
                    frameWidth > 0 ? frameWidth : 320, frameHeight > 0 ? frameHeight : 240));
            // Video rows carry channel 0: LocalVideoListActivity and LocalVideoGridAdapter delete them so.
            CameraDatabase.getInstance(context).insertRecord(getDid(), file.getAbsolutePath(), "video", 0);
            // The stream and start time are published under the lock that writeRecord holds, so a
            // frame is written either fully or not at all.
            synchronized (this) {
                recordOut = out;
                recordStartMs = System.currentTimeMillis();
                m_isRecording = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The indicator is posted first and the timer after it, so the first tick shows 00:00.
        showRecording(true);
        mainHandler.post(recordTimer);
    }

    public void bs_stopRecord() {
        stopRecord();
    }

    public void stopRecord() {
        DataOutputStream out;
        // The stream is detached under the lock and closed outside it, so writeRecord sees null
        // instead of writing to a closed stream.
        synchronized (this) {
            if (!m_isRecording) return;
            m_isRecording = false;
            out = recordOut;
            recordOut = null;
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Removes the timer, which would otherwise return on its own at its next tick anyway.
        mainHandler.removeCallbacks(recordTimer);
        showRecording(false);
    }

    /**
     * Each entry is a 12-byte header of ints (type 0 for video or 1 for audio, milliseconds since
     * the start, length) followed by the data. For example, a 5000-byte frame at 1.5 s writes
     * ints(0, 1500, 5000) and then the 5000 bytes.
     */
    private synchronized void writeRecord(int type, byte[] data) {
        if (recordOut == null) return;
        try {
            recordOut.write(ints(type, (int) (System.currentTimeMillis() - recordStartMs), data.length));
            recordOut.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The live-view screens' recording indicator, elapsed time and free space. */
    private void showRecording(final boolean on) {
        // The screens' static views may be null when no such screen is showing, so each one is
        // checked before use.
        mainHandler.post(new Runnable() {
            public void run() {
                if (TouchedViewActivity.videoLuLinear != null) {
                    TouchedViewActivity.videoLuLinear.setVisibility(on ? View.VISIBLE : View.GONE);
                }
                // Battery base stations (device type 3) show the free space on their own screen's
                // text.
                TextView size = m_nDeviceType == 3 ? BatteryTouchedViewActivity.sdcardSizeText : TouchedViewActivity.sdcardSizeText;
                if (size != null) {
                    File dir = videoDir();
                    // Byte counts shifted right by 20 give MB: 5 GiB usable shows as 5120.
                    size.setText(String.format(Locale.US, "%d MB / %d MB", dir.getUsableSpace() >> 20, dir.getTotalSpace() >> 20));
                }
            }
        });
    }

    /**
     * Reposts itself every second while recording and stops at the first tick after m_isRecording
     * is cleared; 125 s shows as "02:05".
     */
    private final Runnable recordTimer = new Runnable() {
        public void run() {
            if (!m_isRecording) return;
            long sec = (System.currentTimeMillis() - recordStartMs) / 1000;
            if (TouchedViewActivity.timeVideoingText != null) {
                TouchedViewActivity.timeVideoingText.setText(String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60));
            }
            mainHandler.postDelayed(this, 1000);
        }
    };

    // ------------------------------------------------------------------ camera parameters

    public void getCameraParam() {
        send(SEP2P_AppSDK.REQ_GET_CAMERA_PARAM, null);
    }

    /** mask: 1 resolution, 2 bright, 4 contrast, 8 hue, 16 saturation, 64 mode, 128 flip, 256 IR LED, 1024 MIC, 2048 speaker. */
    public void setCameraParam(int resolution, int bright, int contrast, int hue, int saturation, int mode, int flip,
                               int irLed, int micVolume, int spkVolume, int mask) {
        // The body is 14 ints in a fixed order, with the four OSD slots set to 0; only the fields
        // whose mask bits are set are meant to be applied.
        send(SEP2P_AppSDK.REQ_SET_CAMERA_PARAM, MSG_GET_CAMERA_PARAM_RESP.build(new int[]{resolution, bright, contrast,
                hue, saturation, mode, flip, irLed, 0, 0, 0, 0, micVolume, spkVolume}, "", mask));
    }

    /** mask 32 sets the OSD name/time/temperature-humidity flags and the name. */
    public void setOSDCameraParam(int resolution, int bright, int contrast, int hue, int saturation, int mode, int flip,
                                  int mask, int osdName, int osdTime, int osdTempHumi, String name) {
        // The IR LED and the microphone and speaker volumes go as 0, and the mask decides which
        // values apply.
        send(SEP2P_AppSDK.REQ_SET_CAMERA_PARAM, MSG_GET_CAMERA_PARAM_RESP.build(new int[]{resolution, bright, contrast,
                hue, saturation, mode, flip, 0, osdName, osdTime, osdTempHumi, 0, 0, 0}, name, mask));
    }

    /** Brightness, contrast, hue and saturation back to 128, no mirror/flip. */
    public void setDefaultValue() {
        // The mask is 2|4|8|16|128 = 158. Bits 1 and 64 are not set, so the 0 given for resolution
        // and mode is not applied.
        setCameraParam(0, 128, 128, 128, 128, 0, 0, 0, 0, 0, 2 | 4 | 8 | 16 | 128);
    }

    // ------------------------------------------------------------------ settings

    public void getCurrentwifi() {
        send(SEP2P_AppSDK.REQ_GET_CURRENT_WIFI, null);
    }

    public void getWifiList() {
        send(SEP2P_AppSDK.REQ_GET_WIFI_LIST, null);
    }

    public int setCurrentWifi(int enable, String ssid, int mode, int authtype, int wepEncrypt, int wepKeyFormat,
                              int wepDefaultKey, String key1, String key2, String key3, String key4, int key1Bits,
                              int key2Bits, int key3Bits, int key4Bits, String wpaPsk, byte reboot) {
        // Returns the SDK's send result; the reboot byte is passed to the builder as given.
        return send(SEP2P_AppSDK.REQ_SET_WIFI, MSG_GET_CURRENT_WIFI_RESP.build(enable, ssid, mode, authtype, wepEncrypt,
                wepKeyFormat, wepDefaultKey, key1, key2, key3, key4, key1Bits, key2Bits, key3Bits, key4Bits, wpaPsk, reboot));
    }

    public void getDateTime() {
        send(SEP2P_AppSDK.REQ_GET_DATETIME, null);
    }

    /** secToNow 0 keeps the device clock. */
    public void setDateTime(int secToNow, int secTimeZone, int enableNtp, String ntpServer, int timeZoneTableIndex) {
        // The SDK builder packs these five values as the date-and-time body.
        send(SEP2P_AppSDK.REQ_SET_DATETIME, MSG_GET_DATETIME_RESP.build(secToNow, secTimeZone, enableNtp, ntpServer,
                timeZoneTableIndex));
    }

    public void getEmailInfo() {
        send(SEP2P_AppSDK.REQ_GET_EMAIL_INFO, null);
    }

    public void setEmailInfo(String server, String user, String pwd, String sender, String receiver1, String receiver2,
                             String receiver3, String receiver4, String subject, int port, int ssl, String text) {
        send(SEP2P_AppSDK.REQ_SET_EMAIL_INFO, MSG_GET_EMAIL_INFO_RESP.build(server, user, pwd, sender, receiver1,
                receiver2, receiver3, receiver4, subject, port, ssl, text));
    }

    public void getFTPInfo() {
        send(SEP2P_AppSDK.REQ_GET_FTP_INFO, null);
    }

    /** test 1 tests the given settings (poll with getTestFTP), 0 saves them. */
    public int setFTPInfo(String server, String user, String pwd, String dir, int port, int mode, int uploadInterval,
                          int test, int testWhenSetting) {
        // The builder receives a fixed 1 before testWhenSetting and test; test is the last value
        // it is given.
        return send(SEP2P_AppSDK.REQ_SET_FTP_INFO, MSG_GET_FTP_INFO_RESP.build(server, user, pwd, dir, port, mode,
                uploadInterval, 1, testWhenSetting, test));
    }

    public int getTestFTP() {
        return send(SEP2P_AppSDK.REQ_GET_FTP_TEST_RESULT, null);
    }

    public void getSDCardInfo() {
        send(SEP2P_AppSDK.REQ_GET_SDCARD_INFO, null);
    }

    public void setSDcardInfo(int cover, int recordTimeLen, int recordTime, int channel) {
        // The builder takes recordTime before recordTimeLen, the reverse of this method's
        // parameter order, and zeros in the other fixed slots.
        send(SEP2P_AppSDK.REQ_SET_SDCARD_INFO, MSG_GET_SDCARD_REC_PARAM_RESP.build(0, 0, 0, cover, recordTime,
                recordTimeLen, 0, channel));
    }

    public void formatSDcard() {
        send(SEP2P_AppSDK.REQ_FORMAT_SDCARD, null);
    }

    public void getAlarmInfo() {
        send(SEP2P_AppSDK.REQ_GET_ALARM_INFO, null);
    }

    public void setAlarmInfo_new(byte[] alarmInfo) {
        // The bytes are sent unchanged, so the caller must build the full alarm body.
        send(SEP2P_AppSDK.REQ_SET_ALARM_INFO, alarmInfo);
    }

    public void getUserInfo() {
        send(SEP2P_AppSDK.REQ_GET_USER_INFO, null);
    }

    public void setUserInfo(String visitor, String visitorPwd, String admin, String adminPwd) {
        send(SEP2P_AppSDK.REQ_SET_USER_INFO, MSG_GET_USER_INFO_RESP.build(visitor, visitorPwd, admin, adminPwd));
    }

    public void getUserInfo2() {
        send(SEP2P_AppSDK.REQ_GET_USER_INFO2, null);
    }

    /** operation: 1 add, 2 delete, 3 edit. */
    public void setUserInfo2(int channel, int operation, String name, String pwd, int role, int uid) {
        // The body comes from the user-info2 builder's set form, which covers add, edit and
        // delete.
        send(SEP2P_AppSDK.REQ_SET_USER_INFO2, MSG_GET_USER_INFO2_RESP.buildSet(channel, operation, name, pwd, role, uid));
    }

    public void getVersionInfo() {
        // Its reply goes to readDeviceInfo, which fills the version fields and may create the
        // child lists.
        send(SEP2P_AppSDK.REQ_GET_DEVICE_INFO, null);
    }

    public int setRebootDevice() {
        return send(SEP2P_AppSDK.REQ_REBOOT, null);
    }

    public int setRestoreFactory() {
        return send(SEP2P_AppSDK.REQ_RESTORE_FACTORY, null);
    }

    // ------------------------------------------------------------------ SD-card records and playback

    public void getRemote_rec_day_by_yyyymm(int yyyymm, int recordType) {
        // The body is two little-endian ints, yyyymm then the record type.
        send(SEP2P_AppSDK.REQ_GET_REC_DAYS, ints(yyyymm, recordType));
    }

    /** yyyymmdd -1 asks for the next page of the current query; first starts a new list. */
    public void getRemote_rec_file_by_yyyymmdd(int yyyymmdd, int recordType, boolean first) {
        // Only a first query clears the list; later pages are appended by onMsg.
        if (first) {
            synchronized (recFileInfoList) {
                recFileInfoList.clear();
            }
        }
        // The third int tells the device whether this is a new query (1) or a request for the next
        // page (0).
        send(SEP2P_AppSDK.REQ_GET_REC_FILES, ints(yyyymmdd, recordType, first ? 1 : 0));
    }

    public ArrayList<RecFileInfo> getRecFileInfoList() {
        // Returns the live list that onMsg appends to on the SDK thread; code that reads it while
        // pages arrive can lock on it as onMsg does.
        return recFileInfoList;
    }

    public int startPlayback(int channel, int startSec, String fileName) {
        playChannel = channel;
        // The body is 72 bytes: channel and start second as two ints, then the file name from
        // offset 8, cut to 63 bytes so that at least the last byte stays 0.
        byte[] req = new byte[72];
        System.arraycopy(ints(channel, startSec), 0, req, 0, 8);
        byte[] nameBytes = fileName.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(nameBytes, 0, req, 8, Math.min(63, nameBytes.length));
        int ret = send(SEP2P_AppSDK.REQ_START_PLAY_REC, req);
        // Playback frames are accepted only while this is true; a flags-2 frame or stopPlayback
        // clears it.
        playing = ret >= 0;
        return ret;
    }

    public void stopPlayback(String fileName) {
        // Cleared before the request is sent, so frames in flight are dropped; the name is cut to
        // 63 bytes in a 64-byte body.
        playing = false;
        byte[] req = new byte[64];
        byte[] nameBytes = fileName.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(nameBytes, 0, req, 0, Math.min(63, nameBytes.length));
        send(SEP2P_AppSDK.REQ_STOP_PLAY_REC, req);
    }

    // ------------------------------------------------------------------ battery cameras

    public void getBatteryParam(byte channel) {
        // The channel byte is sent as one 4-byte little-endian int.
        send(SEP2P_AppSDK.REQ_GET_BATTERY_PARAM, ints(channel));
    }

    /** v0 channel, v1 mirror, v2 flip, v3 PIR sensitivity, v4..v10 other parameters, v11 mask (bit k-1 sets vk),
     *  v12, v13 reserved, v14 save. */
    public void setBatteryParam(int channel, int mirror, int flip, int pirSensitivity, int p4, int p5, int p6, int p7,
                                int p8, int p9, int p10, int mask, int p12, int p13, int save) {
        // The body's field order follows the builder's, with the mask selecting which values
        // apply.
        send(SEP2P_AppSDK.REQ_SET_BATTERY_PARAM, MSG_BATTERY_CAM_GET_PARAM_RESP.build(channel, mirror, flip,
                pirSensitivity, p4, p5, p6, p7, p8, p9, p10, mask, p12, p13, save));
    }

    /** Base station: opens its pairing window for the seconds given; a battery camera whose SYNC button is pressed
     *  meanwhile pairs and the station reports 481. */
    public int startPairBatteryCamera(int seconds) {
        // Returns the SDK send result; the pairing itself is reported later by message 481, which
        // readPairReport handles.
        return send(SEP2P_AppSDK.REQ_PAIR_BATTERY_CAM, ints(seconds));
    }

    public int delBatteryCamera(byte channel) {
        return send(SEP2P_AppSDK.REQ_DEL_BATTERY_CAM, ints(channel));
    }

    @Override
    public String toString() {
        // Children show their channel after a slash, for example "CamObj[X/2, status 11]", while a
        // device object shows only its DID.
        return "CamObj[" + getDid() + (parent != null ? "/" + childChannel : "") + ", status " + getStatus() + "]";
    }
}
