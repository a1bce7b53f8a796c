/*
 * A bound Android service that relays P2P camera SDK callbacks to listeners held in static fields,
 * and turns camera alarm events into alarm-log rows and notifications. onCreate hands the service
 * to SEP2P_AppSDK.SetCallbackContext and, on API 26+, creates the "alarm" channel that
 * getNotification builds on. Stream and message callbacks loop over static lists filled by
 * regIStream/regIMsg, locking each list. LAN search and event callbacks each go to a single static
 * listener that its setter replaces. onEventCallback checks a per-camera preference, maps the
 * event to an alarm string and calls getNotification, which looks the camera up in CameraDatabase,
 * logs the alarm and posts it.
 */
package com.example.samplesep2p_appsdk;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.p2p.EVENT_DATA;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;
import com.p2p.MSG_CONNECT_STATUS;
import com.p2p.SEP2P_AppSDK;

import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pwificam.client.AlarmLogActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import mymcl1.p2pwificam.client.R;

public class CallbackService extends Service {

    /**
     * Message listeners in registration order. The list is static, so registrations are shared by
     * all service instances. Registration and dispatch both synchronize on the list itself.
     */
    private static LinkedList<MsgListener> m_listIMsg = new LinkedList<MsgListener>();
    /**
     * Stream listeners, kept and locked the same way as m_listIMsg.
     */
    private static LinkedList<StreamListener> m_listIStream = new LinkedList<StreamListener>();
    /**
     * A single LAN search listener; while it is null, search results are dropped.
     */
    private static LanSearchListener iLanSearch = null;
    /**
     * Set in onCreate; getNotification posts through it and onDestroy cancels through it.
     */
    private NotificationManager mCustomMgr;

    /**
     * A single event listener. It is told of every event before the per-camera preference check,
     * so it still hears cameras whose alarms are switched off.
     */
    private static EventListener iEvent = null;
    /**
     * Holds the notification last built by getNotification, which is also its return value.
     */
    private Notification mNotify2;
    /**
     * Set in onCreate; getNotification reads the camera list and writes alarm-log rows through it.
     */
    private CameraDatabase helper = null;

    /**
     * Name of the SharedPreferences file that holds the per-camera "<did>ischecked" flags read by
     * onEventCallback.
     */
    public static String SHARE = "share_baojing";

    public interface MsgListener {
        void onMsg(String did, int msgType, byte[] msg, int len, int ipcNum);
    }

    public interface StreamListener {
        void onStream(String did, byte[] avFrame, int len, int type);
    }

    public interface LanSearchListener {
        void onLanSearch(byte[] searchResult, int len);
    }

    public interface EventListener {
        void onEvent(String did, int type, int count);
    }

    /**
     * Has no methods: binding only gives a client a handle, and all interaction goes through the
     * static register and set methods.
     */
    class CallbackBinder extends Binder {
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return new CallbackBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCustomMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        helper = CameraDatabase.getInstance(this);
        // Passes this service and the running API level to the SDK.
        SEP2P_AppSDK.SetCallbackContext(this, android.os.Build.VERSION.SDK_INT);
        // The channel must exist before getNotification builds on channel id "alarm".
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel("alarm", getResources().getString(R.string.main_alarm_event), NotificationManager.IMPORTANCE_DEFAULT);
            System.out.println("CallbackService.java onCreate");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCustomMgr.cancel(R.drawable.app);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Returns Service's own result unchanged, so the service keeps the default restart
        // behaviour.
        int ret = super.onStartCommand(intent, flags, startId);
        return ret;
    }

    // Returns null for a custom alarm whose camera is not in the camera list.
    private Notification getNotification(String content, String clickCameraId, boolean isCustomAlarm) {
        // The time is formatted once, so the log row and the notification's time text show the
        // same value.
        Date d1 = new Date();
        SimpleDateFormat aFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strTime = aFormat.format(d1);
        String contentName = "";
        String title;
        boolean existInDB = false;
        Intent onClickIntent;

        // Scans the camera rows until column 2 matches the DID. contentName is read from column 1
        // of each row it visits. The loop stops on the next test after a match, without running
        // the body again, so the matched camera's name is the one kept.
        if (isCustomAlarm) {
            Cursor cursor = helper.queryAllCameras();
            boolean isSave = false;
            if (cursor != null) {
                String dbCameraId;
                while (cursor.moveToNext() && !isSave) {
                    contentName = cursor.getString(1);
                    dbCameraId = cursor.getString(2);
                    cursor.getString(3);
                    cursor.getString(4);
                    if (clickCameraId.equals(dbCameraId)) {
                        isSave = true;
                        existInDB = true;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (!existInDB) {
                return null;
            } else {
                // The alarm log row is written before the notification is built; the log screen
                // reloads on the broadcast sent after it.
                helper.insertAlarmLog(clickCameraId, content, strTime);
                sendBroadcast(new Intent("alarm_log_action"));
                title = contentName + " " + content;
                onClickIntent = new Intent(this, AlarmLogActivity.class);
                onClickIntent.putExtra("cameraid", clickCameraId);
                onClickIntent.putExtra("camera_name", contentName);
                onClickIntent.putExtra("log_content", content);
            }
        } else {
            // Plain (non-custom) path: title and name are the app name, and a tap opens the app's
            // launcher activity. No database lookup or log row is made.
            title = getResources().getString(R.string.app_name) + " " + content;
            contentName = getResources().getString(R.string.app_name);
            onClickIntent = new Intent(Intent.ACTION_MAIN);
            onClickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        }

        // API 26+ builds through Notification.Builder on the channel created in onCreate. Older
        // levels fill the notification's fields directly.
        if (Build.VERSION.SDK_INT >= 26) {
            Notification.Builder builder = new Notification.Builder(this,"alarm");
            PendingIntent pendingIntent = PendingIntent.getActivity(this, R.drawable.app, onClickIntent, 0x0800_0000);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_layout);
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(contentName);
            views.setTextViewText(R.id.no_title, contentName);
            views.setTextViewText(R.id.no_content, content);
            views.setTextViewText(R.id.no_time, strTime);
            views.setImageViewResource(R.id.no_img, R.drawable.app);
            builder.setContent(views);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.app);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app);
            builder.setLargeIcon(bitmap);
            builder.setAutoCancel(true);
            builder.build();
            mNotify2 = builder.getNotification();
            // Only custom alarms are posted, always with id 0, so each new alarm replaces the one
            // shown before it. Other callers just get the object back.
            if (isCustomAlarm) {
                mCustomMgr.notify(0, mNotify2);
            }
        } else {
            mNotify2 = new Notification(R.drawable.app, title, System.currentTimeMillis());
            mNotify2.flags = Notification.FLAG_AUTO_CANCEL;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, R.drawable.app, onClickIntent, 0x0800_0000);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_layout);
            mNotify2.contentIntent = pendingIntent;
            mNotify2.contentView = views;
            mNotify2.contentView.setTextViewText(R.id.no_title, contentName);
            mNotify2.contentView.setTextViewText(R.id.no_content, content);
            mNotify2.contentView.setTextViewText(R.id.no_time, strTime);
            mNotify2.contentView.setImageViewResource(R.id.no_img, R.drawable.app);
            if (isCustomAlarm) {
                // DEFAULT_ALL adds the default sound, vibration and lights on the pre-26 path; on
                // 26+ these come from the channel's importance.
                mNotify2.defaults = Notification.DEFAULT_ALL;
                mCustomMgr.notify(0, mNotify2);
            }
        }
        return mNotify2;
    }

    /**
     * The annotation only quiets API-level lint; onCreate calls this only when SDK_INT is at least
     * 26.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {

        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

    }

    /**
     * Forwards search results to the one registered listener, if there is one.
     */
    void onLANSearchCallback(byte[] strSearchResult, int len) {
        if (iLanSearch != null) {
            iLanSearch.onLanSearch(strSearchResult, len);
        }
    }

    /**
     * Listeners run on the calling thread while the lock is held. A slow onStream therefore delays
     * the listeners after it and blocks regIStream/unregIStream until it returns. Null entries are
     * skipped.
     */
    void onStreamCallback(String did, byte[] buf, int reallen, int type) {
        int i;

        synchronized (m_listIStream) {
            for (i = 0; i < m_listIStream.size(); i++) {
                StreamListener s = m_listIStream.get(i);

                if (s != null) {
                    s.onStream(did, buf, reallen, type);
                }
            }
        }
    }

    /**
     * Every listener gets the message first; after that, three message types get extra logging. No
     * null check is needed here, because regIMsg never stores null.
     */
    void onRecvMsgCallback(String did, int Msg, byte[] Data, int DataLen, int nIPCNum) {
        int i;

        synchronized (m_listIMsg) {
            for (i = 0; i < m_listIMsg.size(); i++) {
                m_listIMsg.get(i).onMsg(did, Msg, Data, DataLen, nIPCNum);
            }
            // For type 0x115, null Data means the talk request failed. Otherwise the first byte
            // chooses the log line: 0 or 1 print a message, and other values print nothing.
            if (Msg == 0x115) {
                if (Data != null) {
                    if (Data[0] == 0) {
                        System.out.println("Callbackservice::onMsg] talk success...");
                    } else if (Data[0] == 1) {
                        System.out.println("Callbackservice::onMsg] Other is talking...");
                    }
                } else {
                    System.out.println("Callbackservice::onMsg] Talk failed");
                }
            }

            // Parses Data as a pair-info report and only logs its pair count.
            if (Msg == 0x01e1) {
                MSG_BATTERY_CAM_PAIR_INFO_REPORT msg_battery_cam_pair_info_report = new MSG_BATTERY_CAM_PAIR_INFO_REPORT(Data);
                int nBatteryCameraPairNum = msg_battery_cam_pair_info_report.getnPairNum();
                System.out.println("Callbackservice nBatteryCameraPairNum=" + nBatteryCameraPairNum + ",pDID=" + did);
            }

            // Parses Data as a connect status and only logs it.
            if (Msg == 0x100) {
                MSG_CONNECT_STATUS connectstatus = new MSG_CONNECT_STATUS(Data);
                System.out.println("camobj status CallbackService=" + connectstatus.getConnectStatus() + ",strCamDid=" + did);
            }
        }
    }

    /**
     * The event listener is told first. After that, the "<did>ischecked" preference gates alarms:
     * a missing key counts as true, so alarms are on unless set false. When nDataLen is 0 or less,
     * no notification is made.
     */
    void onEventCallback(String did, int nEventType, byte[] EventData, int nDataLen, int nEventCount) {
        if (iEvent != null) {
            iEvent.onEvent(did, nEventType, nEventCount);
        }
        SharedPreferences share = getSharedPreferences(SHARE, Context.MODE_APPEND);
        if (share.getBoolean(did + "ischecked", true) == false) {
            return;
        }
        System.out.println("CallbackService nEventType:" + nEventType);
        if (nDataLen > 0) {
            EVENT_DATA event_data = new EVENT_DATA(EventData);
            int eDeviceType = event_data.geteDeviceType();
            // EVENT_DATA's channel is zero-based, but it is shown one-based: a channel of 1 is
            // displayed as "2".
            int nChannel = event_data.getnchannel() + 1;
            int nTypeNotify = event_data.getnTypeNotify();
            System.out.println("onEventCallback eDeviceType=" + eDeviceType + ",nChannel=" + nChannel + ",nTypeNotify=" + nTypeNotify);
            // For device type 0, event types below 8 are single codes; only 1 to 4 produce an
            // alarm, and 0 or 5 to 7 produce nothing. Types of 8 and up are read as bit flags, so
            // one event can raise several alarms. For example, 24 sets bits 8 and 16, giving a
            // doorbell alarm and a temperature alarm.
            if (eDeviceType == 0) {
                if (nEventType < 8) {
                    switch (nEventType) {

                        case 1:
                            String motion = getResources().getString(R.string.alerm_motion_alarm);
                            // This broadcast goes out before getNotification writes the log row.
                            // getNotification sends another after its insert, which is the one
                            // that sees the new row.
                            Intent intentmotion = new Intent("alarm_log_action");
                            sendBroadcast(intentmotion);
                            getNotification(motion, did, true);
                            break;
                        case 2:
                            String io_in = getResources().getString(R.string.alerm_gpio_alarm);
                            Intent intentio_in = new Intent("alarm_log_action");
                            sendBroadcast(intentio_in);
                            getNotification(io_in, did, true);
                            break;
                        case 3:
                            String audio = getResources().getString(R.string.alerm_audio_alarm);
                            Intent intentaudio = new Intent("alarm_log_action");
                            sendBroadcast(intentaudio);
                            getNotification(audio, did, true);
                            break;
                        case 4:
                            String manual = getResources().getString(R.string.alerm_manual_alarm);
                            Intent intentmanual = new Intent("alarm_log_action");
                            sendBroadcast(intentmanual);
                            getNotification(manual, did, true);
                            break;
                    }
                } else {
                    if ((nEventType & 8) == 8) {

                        String doorbell = getResources().getString(R.string.alerm_doorbell_alarm);

                        Intent intentdoorbell = new Intent("alarm_log_action");
                        sendBroadcast(intentdoorbell);
                        getNotification(doorbell, did, true);
                    }
                    if ((nEventType & 0x10) == 16) {
                        String temo = getResources().getString(R.string.alerm_temp_alarm);
                        Intent intenttemo = new Intent("alarm_log_action");
                        sendBroadcast(intenttemo);
                        getNotification(temo, did, true);
                    }
                    if ((nEventType & 0x20) == 32) {
                        String hum = getResources().getString(R.string.alerm_humi_alarm);
                        Intent intenthum = new Intent("alarm_log_action");
                        sendBroadcast(intenthum);
                        getNotification(hum, did, true);

                    }
                }
            } else if (eDeviceType == 3) {//battery
                if (nEventType == 64) {
                    String temp = getResources().getString(R.string.pir_alarm);
                    Intent bttPIR = new Intent("alarm_log_action");
                    sendBroadcast(bttPIR);
                    // The text is prefixed with the channel. With nChannel 2, it reads "2", then
                    // the channel string, then the PIR alarm text.
                    getNotification(nChannel + getResources().getString(R.string.channel) + temp, did, true);
                }
                if (nEventType == 128) {
                    String temp = getResources().getString(R.string.tamper_alarm);
                    Intent bttTAMPER = new Intent("alarm_log_action");
                    sendBroadcast(bttTAMPER);
                    getNotification(nChannel + getResources().getString(R.string.channel) + temp, did, true);
                }
                if (nEventType == 256) {
                    String temp = getResources().getString(R.string.low_battery_alarm);
                    Intent bttLOW_BATTER = new Intent("alarm_log_action");
                    sendBroadcast(bttLOW_BATTER);
                    getNotification(nChannel + getResources().getString(R.string.channel) + temp, did, true);
                }
                if (nEventType == 512) {
                    String temp = getResources().getString(R.string.usb_power_on);
                    Intent bttUSB_PLUG_IN = new Intent("alarm_log_action");
                    sendBroadcast(bttUSB_PLUG_IN);
                    getNotification(nChannel + getResources().getString(R.string.channel) + temp, did, true);
                }
                if (nEventType == 1024) {
                    String temp = getResources().getString(R.string.usb_power_off);
                    Intent bttUSB_PLUG_OUT = new Intent("alarm_log_action");
                    sendBroadcast(bttUSB_PLUG_OUT);
                    getNotification(nChannel + getResources().getString(R.string.channel) + temp, did, true);
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public static void setLANSearchInterface(LanSearchListener ls) {
        iLanSearch = ls;
    }

    /**
     * Ignores null, and ignores a listener the list already contains by equals. New listeners are
     * appended, so they receive frames in registration order.
     */
    public static void regIStream(StreamListener sm) {
        synchronized (m_listIStream) {
            if (sm != null && !m_listIStream.contains(sm)) {
                m_listIStream.addLast(sm);
            }
        }
    }

    /**
     * Removes only the first entry that is the same object by reference; if there is none, it does
     * nothing.
     */
    public static void unregIStream(StreamListener sm) {
        synchronized (m_listIStream) {
            if (sm != null && !m_listIStream.isEmpty()) {
                for (int i = 0; i < m_listIStream.size(); i++) {
                    if (m_listIStream.get(i) == sm) {
                        m_listIStream.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same rules as regIStream: null and duplicates are ignored, and listeners are appended. The
     * resulting list size is logged in every case.
     */
    public static void regIMsg(MsgListener msgListener) {
        synchronized (m_listIMsg) {
            if (msgListener != null && !m_listIMsg.contains(msgListener)) {
                m_listIMsg.addLast(msgListener);
            }
            System.out.println("jsmith m_listIMsg addreg=" + m_listIMsg.size() + ",imsg=" + msgListener);
        }
    }

    /**
     * Removes the first entry that is the same object by reference, then logs the remaining size.
     */
    public static void unregIMsg(MsgListener msgListener) {
        synchronized (m_listIMsg) {
            if (msgListener != null && !m_listIMsg.isEmpty()) {
                for (int i = 0; i < m_listIMsg.size(); i++) {
                    if (m_listIMsg.get(i) == msgListener) {
                        m_listIMsg.remove(i);
                        break;
                    }
                }
                System.out.println("jsmith m_listIMsg unreg=" + m_listIMsg.size() + ",imsg=" + msgListener);
            }
        }
    }

    /**
     * Replaces the single event listener; passing null stops onEvent delivery but not the
     * notifications.
     */
    public static void setEventInterface(EventListener el) {
        iEvent = el;
    }


}
