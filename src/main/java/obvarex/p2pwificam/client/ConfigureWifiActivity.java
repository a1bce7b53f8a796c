/*
 * Sends the phone's current Wi-Fi name and a typed password to a camera through the SEAT_API
 * library, blinking a Wi-Fi icon while it sends. onCreate builds the views, reads the connection
 * info, creates one SEAT handle and asks for fine location permission, which the scan-based
 * frequency lookup needs. Pressing the config button checks the SSID, derives securityType from
 * scan capabilities, restarts the icon timer and starts one SmartlinkThread, which sends the
 * credentials and then re-enables the button on the UI thread. Back, Cancel and onDestroy stop the
 * thread and the timer and restore the music volume saved in onCreate, and the library reports
 * success through toastMsg.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smarteye.SEAT_API;

import java.util.List;

import app.runtime.permission.helper.PermissionRequester;
import mymcl1.p2pwificam.client.R;

public class ConfigureWifiActivity extends Activity implements SEAT_API.IConfigSuccess, RefreshTimer.TickListener {
    /**
     * Music stream volumes read in onCreate: startSmartlink raises the stream to maxVolume and
     * stopSmartlink sets it back to originalVolume.
     */
    private int maxVolume;
    private int originalVolume;
    public EditText ssidEdit = null;
    public EditText passwordEdit = null;
    public Button configButton = null;
    public ImageView wifiIcon = null;
    public Button cancelButton = null;
    public SEAT_API seatApi = null;
    /**
     * One-element array that SEAT_Create fills with the handle; every later SEAT call on a handle
     * uses seatHandles[0].
     */
    public int[] seatHandles = new int[1];
    /**
     * Code from findSecurityType, passed to SEAT_WriteSSIDWiFi2 by the sender thread.
     */
    public int securityType;
    public byte[] ssidAndPassword = null;
    public String ssid;
    /**
     * Set by loadCurrentSsid, possibly to an empty string, and matched against scan results in
     * findSecurityType.
     */
    public String connectedSsid = "";
    public String password = "";
    /**
     * Frequency of the connected network as found by findFrequency; it stays 0 when no scan result
     * matches, and onCreate then shows the no-Wi-Fi text.
     */
    public int frequency;
    public WifiManager wifiManager = null;
    public String capabilities = "";
    private SmartlinkThread smartlinkThread = null;
    public RefreshTimer wifiAnimator;
    /**
     * Tick counter; its value modulo 3 picks one of the three icon frames in onTick.
     */
    public int animFrame = 0;
    public AudioManager audioManager = null;
    public ImageView infoIcon = null;
    /**
     * SSID exactly as WifiInfo returns it, with quotes or a placeholder; loadCurrentSsid turns it
     * into the text shown.
     */
    public String currentSsidRaw = "";
    public TextView titleText = null;
    public String message = "";
    public TextView connectStatusText = null;
    public WifiInfo connectionInfo = null;
    public String unquotedSsid = "";
    public String deviceModel = android.os.Build.MODEL;
    public boolean passwordVisible = false;


    /**
     * The timer gets this activity as its listener, so onTick runs on each tick once it is
     * started.
     */
    public ConfigureWifiActivity()
    {
        this.wifiAnimator = new RefreshTimer(this);
    }

    /**
     * Starts a scan, then takes whatever results the system already holds, because startScan does
     * not wait for a new scan. The first entry whose SSID equals connectedSsid has its
     * capabilities stored in the field and parsed; when the results are null or nothing matches,
     * 15 is returned.
     */
    public int findSecurityType(final Context context) {
        this.wifiManager.startScan();
        final List<ScanResult> scanResults = this.wifiManager.getScanResults();
        if (scanResults == null) {
            return 15;
        }
        for (final ScanResult scanResult : scanResults) {
            if (!TextUtils.isEmpty(scanResult.SSID) && scanResult.SSID.equals(this.connectedSsid)) {
                final String capabilities = scanResult.capabilities;
                this.capabilities = capabilities;
                return this.parseSecurityType(capabilities);
            }
        }
        return 15;
    }

    /**
     * Result code -1 is RESULT_OK, and only that code opens AddCameraActivity.
     */
    @Override
    protected void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
        if (n2 == -1) {
            this.startActivity(new Intent(this, AddCameraActivity.class));
        }
    }

    /**
     * Shared by the config and cancel buttons, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.config_wifi_btn: {
                    // This call runs before the input is checked, so it also happens when the SSID
                    // is then rejected.
                    if (ConfigureWifiActivity.this.seatApi != null) {
                        ConfigureWifiActivity.this.seatApi.SEAT_SetCallbackConfigOK(1);
                    }
                    ConfigureWifiActivity.this.ssid = ConfigureWifiActivity.this.ssidEdit.getText().toString();
                    ConfigureWifiActivity.this.password = ConfigureWifiActivity.this.passwordEdit.getText().toString();
                    // Character count, compared below with the encoded byte count.
                    final int length = ConfigureWifiActivity.this.ssid.length();
                    if (ConfigureWifiActivity.this.ssid.equals("")) {
                        Toast.makeText(ConfigureWifiActivity.this.getApplicationContext(), ConfigureWifiActivity.this.getResources().getString(R.string.ssid_is_null), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // If the UTF-8 byte length is greater than the character count, at least one
                    // character is non-ASCII. For example, "café" is 4 characters and 5 bytes, so
                    // it is rejected.
                    if (length < ConfigureWifiActivity.this.ssid.getBytes().length) {
                        Toast.makeText(ConfigureWifiActivity.this.getApplicationContext(), ConfigureWifiActivity.this.getResources().getString(R.string.input_ascii), Toast.LENGTH_LONG).show();
                        return;
                    }
                    final StringBuffer sb = new StringBuffer();
                    sb.append(ConfigureWifiActivity.this.ssid).append(ConfigureWifiActivity.this.password);
                    ConfigureWifiActivity.this.ssidAndPassword = sb.toString().getBytes();
                    // securityType has to be set before startSmartlink, because the thread reads
                    // it in each write call.
                    ConfigureWifiActivity.this.securityType = ConfigureWifiActivity.this.findSecurityType(ConfigureWifiActivity.this);
                    ConfigureWifiActivity.this.configButton.setEnabled(false);
                    // Resetting the frame and stopping before starting makes a repeated press
                    // restart the animation at the first icon frame.
                    ConfigureWifiActivity.this.animFrame = 0;
                    ConfigureWifiActivity.this.wifiAnimator.stop();
                    ConfigureWifiActivity.this.wifiAnimator.start(500);
                    // stopSmartlink interrupts and joins any sender thread that is still running.
                    // After that a new thread is started, and at most one sender thread exists at
                    // a time.
                    ConfigureWifiActivity.this.stopSmartlink();
                    ConfigureWifiActivity.this.startSmartlink();
                    break;
                }
                // stopSmartlink runs before finish, so the volume is restored and the sender
                // thread has ended before the activity goes away.
                case R.id.wifi_cancel: {
                    ConfigureWifiActivity.this.stopSmartlink();
                    ConfigureWifiActivity.this.wifiAnimator.stop();
                    ConfigureWifiActivity.this.finish();
                    ConfigureWifiActivity.this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);

                }
            }
        }
    };

    /**
     * The thread is joined before the library is torn down, so none of its SEAT calls overlap the
     * teardown, which runs smartlink stop, handle destroy, then deinit.
     */
    @Override
    protected void onDestroy() {
        this.stopSmartlink();
        this.wifiAnimator.stop();
        if (this.seatApi != null) {
            this.seatApi.SEAT_SmartlinkStop();
            this.seatApi.SEAT_Destroy(this.seatHandles);
            this.seatApi.SEAT_DeInit();
        }
        super.onDestroy();
    }

    /**
     * Tests go from most to least specific, because every string containing "WPA2" also contains
     * "WPA". For example "[WPA2-PSK-CCMP][ESS]" has no TKIP and gives 9,
     * "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" has all three and gives 8, "[WEP][ESS]" gives 5, and an open
     * "[ESS]" gives 0.
     */
    public int parseSecurityType(final String s) {
        int n;
        if (s.contains("WPA2") && s.contains("PSK") && s.contains("TKIP")) {
            n = 8;
        } else if (s.contains("WPA2") && s.contains("PSK")) {
            n = 9;
        } else if (s.contains("WPA") && s.contains("PSK") && s.contains("TKIP")) {
            n = 6;
        } else if (s.contains("WPA") && s.contains("PSK")) {
            n = 7;
        } else if (s.contains("WEP")) {
            n = 5;
        } else {
            n = 0;
        }
        return n;
    }

    /**
     * Stops sending before the default back handling, which finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.stopSmartlink();
            this.wifiAnimator.stop();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.configurewifi);
        initViews();

        int version_api = android.os.Build.VERSION.SDK_INT;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Read before anything changes the volume, so stopSmartlink can put it back.
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        seatApi.SEAT_Init2(getPackageName(), version_api);
        seatApi = new SEAT_API();
        // Setup runs in this order: init, create one handle into seatHandles, set its callback,
        // then register this activity to receive success reports.
        seatApi.SEAT_Init(1, 2);
        seatApi.SEAT_Create(seatHandles, 2, 1);
        seatApi.SEAT_SetCallback(seatHandles[0], 100);
        seatApi.setiConfigSuccess(this);
        titleText = (TextView) findViewById(R.id.textview_add_camera);
        titleText.setText(getResources().getString(R.string.about_config_wifi));

        connectStatusText = (TextView) findViewById(R.id.wifi_connect_status_show);

        // Without the permission, the frequency lookup and status text are skipped here, and
        // onRequestPermissionsResult does not run them either.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionRequester.requestPermissions(this, 104, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});

        } else {
            findFrequency();

            boolean isLocEnabled = isLocationEnabled(this);
            // Ask these models to turn on location services when they are off
            if (((deviceModel.equals("MI 4LTE-CU") || deviceModel.equals("HM NOTE 1LTE")) && !isLocEnabled)) {
                AlertDialog.Builder dia = new AlertDialog.Builder(this);
                dia.setTitle(getResources().getString(R.string.open_location_service));
                dia.setMessage(getResources().getString(R.string.confirm_location_service));
                dia.setPositiveButton(getResources().getString(R.string.str_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openLocationSettings(ConfigureWifiActivity.this);

                            }
                        });
                dia.setNegativeButton(getResources().getString(R.string.str_cancel),
                        new DialogInterface.OnClickListener() {

                            // Does nothing more; the dialog closes on the button press.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                dia.show();
            }
            // Frequency is in MHz: 5180 picks the 5 GHz text, 2437 the 2.4 GHz text, and 0 the
            // no-Wi-Fi text.
            if (frequency > 5000) {
                connectStatusText.setText(getResources().getString(R.string.connect_wifi5));
            } else if (frequency > 2000) {
                connectStatusText.setText(getResources().getString(R.string.connect_wifi2));
            } else {
                connectStatusText.setText(getResources().getString(R.string.connect_no_wifi));
            }

        }

        configButton.setOnClickListener(clickListener);

    }

    /**
     * True when either the GPS or the network provider is on; false for a null context or when no
     * LocationManager is returned.
     */
    public static boolean isLocationEnabled(Context context) {
        if (context != null) {
            boolean isLocationEnabledGPS;
            boolean isLocationEnabledNetwork;

            LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
            if (lm != null) {
                isLocationEnabledGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isLocationEnabledNetwork = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } else {
                isLocationEnabledGPS = false;
                isLocationEnabledNetwork = false;
            }
            if (isLocationEnabledGPS || isLocationEnabledNetwork) {
                return true;
            }
        }
        return false;
    }

    /**
     * 打开设置页
     *
     * @param context
     */
    public static void openLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets the call start the settings screen from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * 获取wifi5G或者2.4G
     */

    public int findFrequency() {

        String tempUnqutoeStr = connectionInfo.getSSID();//带双引号的SSID，显示到ui的SSID是没有双引号的。

        // The check needs more than two characters and then drops the first and last ones, so
        // "\"Home\"" becomes Home.
        if (tempUnqutoeStr != null && tempUnqutoeStr.length() > 2) {
            unquotedSsid = tempUnqutoeStr.substring(1, tempUnqutoeStr.length() - 1);
            //（从第2位到倒数第2位）去掉双引号

            wifiManager.startScan();
            List<ScanResult> scanResults = wifiManager.getScanResults();
            // getScanResults can return null when scanning is unavailable; frequency then stays
            // unchanged, as findSecurityType returns its default in that case.
            if (scanResults != null) for (ScanResult sc : scanResults) {

                // The first match wins, so when one SSID is seen on several bands, scan order
                // picks the frequency.
                if (sc.SSID.equals(unquotedSsid)) {
                    frequency = sc.frequency;
                    break;
                }
            }
        }

        return frequency;
    }

    /**
     * Only the active network is checked, so this is true just when Wi-Fi is the network currently
     * in use.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();

        if (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * Fills the SSID box from currentSsidRaw. When Wi-Fi is not the active network, a raw value
     * other than null or "<unknown ssid>" keeps whatever the box already holds, and otherwise the
     * box is cleared. When it is active, quotes are removed, so "\"Home\"" gives Home, while null
     * or "0x" clears the box.
     */
    public void loadCurrentSsid() {
        if (!isWifiConnected(ConfigureWifiActivity.this)) {
            if (currentSsidRaw == null) {

                connectedSsid = "";
                ssidEdit.setText(connectedSsid);
            } else if (!currentSsidRaw.equals("<unknown ssid>")) {
                connectedSsid = ssidEdit.getText().toString();
                ssidEdit.setText(connectedSsid);
            } else {
                connectedSsid = "";
                ssidEdit.setText(connectedSsid);
            }

        } else {
            if (currentSsidRaw == null || currentSsidRaw.equals("0x")) {
                connectedSsid = "";
                ssidEdit.setText(connectedSsid);
            } else {
                connectedSsid = currentSsidRaw.replace("\"", "");
                ssidEdit.setText(connectedSsid);
            }
        }

    }

    /**
     * Has to run after setContentView to find the views, and before findFrequency, which reads
     * connectionInfo.
     */
    protected void initViews() {
        ssidEdit = (EditText) findViewById(R.id.config_wifi_ssid);
        passwordEdit = (EditText) findViewById(R.id.config_wifi_pwd);
        configButton = (Button) findViewById(R.id.config_wifi_btn);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectionInfo = wifiManager.getConnectionInfo();
        currentSsidRaw = connectionInfo.getSSID();
        loadCurrentSsid();

        cancelButton = (Button) findViewById(R.id.wifi_cancel);
        cancelButton.setOnClickListener(clickListener);
        wifiIcon = (ImageView) findViewById(R.id.img_wifi);

        configButton.setOnClickListener(clickListener);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        // Toggles between hidden and shown password when a touch ends over the right compound
        // drawable. Each path returns false, so the EditText still handles the touch normally.
        passwordEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                passwordEdit.getCompoundDrawables();
                Drawable rightImg = passwordEdit.getCompoundDrawables()[2];
                if (rightImg == null) {
                    return false;
                }

                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The hit area is the drawable's width measured in from the right padding: for
                // width 600, right padding 20 and a 60 px icon, touches with x above 520 count.
                if (event.getX() > passwordEdit.getWidth() - passwordEdit.getPaddingRight() - rightImg.getIntrinsicWidth()) {

                    Drawable nImg = getResources().getDrawable(R.drawable.null_placeholder);
                    nImg.setBounds(0, 0, nImg.getMinimumWidth(), nImg.getMinimumHeight());
                    if (passwordVisible) {
                        Drawable pwdImg = getResources().getDrawable(R.drawable.passwd_off);
                        // Both branches set the same placeholder on the left and widen the right
                        // icon by 20 px, so only the icon and the transformation differ.
                        pwdImg.setBounds(0, 0, pwdImg.getMinimumWidth() + 20, pwdImg
                                .getMinimumHeight());
                        passwordEdit.setCompoundDrawables(nImg, null, pwdImg, null);
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                        passwordVisible = false;
                    } else {
                        Drawable pwdImg = getResources().getDrawable(R.drawable.passwd_on);
                        pwdImg.setBounds(0, 0, pwdImg.getMinimumWidth() + 20, pwdImg
                                .getMinimumHeight());
                        passwordEdit.setCompoundDrawables(nImg, null, pwdImg, null);
                        passwordEdit
                                .setTransformationMethod(HideReturnsTransformationMethod
                                        .getInstance());
                        passwordVisible = true;
                    }

                }

                return false;
            }


        });
        infoIcon = (ImageView) findViewById(R.id.img_info);
        // Shows the help texts joined by blank lines, with one button that closes the dialog.
        infoIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ConfigureWifiActivity.this);
                dialog.setTitle(getResources().getString(R.string.help_intro));
                dialog.setMessage(
                        getResources().getString(R.string.wifi_one_show) + "\n\n"
                                + getResources().getString(R.string.wifi_two_show) + "\n\n"
                                + getResources().getString(R.string.wifi_three_show) + "\n\n"
                                + getResources().getString(R.string.wifi_four_show) + "\n\n"
                                + getResources().getString(R.string.message3) + "\n");//showhelpinfo
                dialog.setNegativeButton(getResources().getString(R.string.str_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });
    }

    /**
     * Null-safe substring test that gives false for a null source.
     */
    public static boolean containsText(String sourceString, String lookFor) {
        return sourceString != null && sourceString.contains(lookFor);
    }

    /**
     * Called by the library through IConfigSuccess, possibly off the UI thread, so the text is
     * handed to toastHandler instead of being shown here.
     */
    @Override
    public void toastMsg(String contentOfToast, int type) {
        message = contentOfToast;
        Message msg = new Message();
        msg.obj = message;
        msg.what = 1;
        toastHandler.sendMessage(msg);
    }

    /**
     * Created without a looper argument, so it handles messages on the thread that built the
     * activity, where Toast and views may be used.
     */
    Handler toastHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String str = (String) msg.obj;

            if (msg.what == 1) {
                Toast.makeText(ConfigureWifiActivity.this,
                        str + " " + getResources().getString(R.string.config_success),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Starts a thread only when the field is null. A finished thread stays in the field, so the
     * click handler calls stopSmartlink first to clear it.
     */
    void startSmartlink() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        if (smartlinkThread == null) {
            smartlinkThread = new SmartlinkThread();
            smartlinkThread.start();
        }

    }

    /**
     * Interrupts the sender thread, which then leaves its loop at the current pause, and waits for
     * it to end, so Back, Cancel and onDestroy don't wait out the remaining pauses.
     */
    void stopSmartlink() {
        // The volume is restored even when no thread is held.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        if (smartlinkThread != null) {
            if (smartlinkThread.isAlive()) {
                smartlinkThread.interrupt();
                try {
                    smartlinkThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Cleared so the next startSmartlink builds a new Thread, since a Thread object can be
            // started only once.
            smartlinkThread = null;
        }
    }

    /**
     * Frames cycle as animFrame counts: 0 shows icon_wifi_1, 1 shows icon_wifi_2, 2 shows
     * icon_wifi_3, and 3 starts again at icon_wifi_1.
     */
    @Override
    public void onTick() {
        if (animFrame % 3 == 0) {
            Drawable wifiDrawable = getResources().getDrawable(R.drawable.icon_wifi_1);
            wifiIcon.setImageDrawable(wifiDrawable);
        }
        if (animFrame % 3 == 1) {
            Drawable wifiDrawable = getResources().getDrawable(R.drawable.icon_wifi_2);
            wifiIcon.setImageDrawable(wifiDrawable);
        }
        if (animFrame % 3 == 2) {
            Drawable wifiDrawable = getResources().getDrawable(R.drawable.icon_wifi_3);
            wifiIcon.setImageDrawable(wifiDrawable);
        }
        animFrame++;
    }


    /**
     * When the permission is still missing and the system gives no rationale, offers this app's
     * settings page and at the same time asks again. When it was granted, nothing more is done
     * here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 104:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setMessage(getResources().getString(R.string.must_open_location_permission));
                        builder.setPositiveButton(getResources().getText(R.string.str_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri uri = Uri.parse("package:" + getPackageName());
                                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                                        startActivity(intent);
                                        PermissionRequester.requestPermissions(ConfigureWifiActivity.this, 104,  new String[]{Manifest.permission.ACCESS_FINE_LOCATION});


                                    }
                                });
                        builder.setNegativeButton(getResources().getText(R.string.str_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        return;
                                    }
                                });
                        builder.show();

                    }
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Reads the ssid, password and securityType fields, which the click handler sets before start.
     */
    class SmartlinkThread extends Thread {
        @Override
        public void run() {

            // Sends the credentials once by smartlink, then writes them to the handle twice with a
            // 2 s pause after each write. A full run therefore takes at least 4 s, unless
            // stopSmartlink interrupts it.
            seatApi.SEAT_SmartlinkStart(0);
            seatApi.SEAT_SmartlinkSend(ssid.getBytes(), ssid.getBytes().length,
                    password.getBytes(), password.getBytes().length, null, 0);

            for (int i = 0; i < 2; i++) {
                seatApi.SEAT_Start(seatHandles[0]);
                seatApi.SEAT_WriteSSIDWiFi2(seatHandles[0], 0, ssid.getBytes(), ssid.getBytes().length,
                        password.getBytes(), password.getBytes().length, securityType, null, null, 0);
                seatApi.SEAT_Stop(seatHandles[0]);

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupt from stopSmartlink ends the loop at the current pause.
                    break;
                }
            }
            super.run();

            // Views may only be changed on the UI thread. This also runs after an interrupted
            // loop, so the icon returns to its idle frame and the button is enabled again either
            // way.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    wifiAnimator.stop();
                    configButton.setEnabled(true);
                    Drawable wifiDrawable = getResources().getDrawable(R.drawable.icon_wifi_0);
                    wifiIcon.setImageDrawable(wifiDrawable);
                }
            });
        }
    }

}
