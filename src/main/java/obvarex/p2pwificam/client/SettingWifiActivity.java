/*
 * Lets the user view and change the Wi-Fi network a camera joins, driven by replies that
 * CallbackService delivers to onMsg. On open it asks the camera for its current Wi-Fi settings and
 * keeps a spinner up until the reply fills the shared WifiConfigBean. A scan request fills
 * WifiListAdapter, and tapping a row overwrites the bean's SSID, security, channel and signal. OK
 * checks the channel and password, then sends the whole bean with setCurrentWifi and waits for
 * either a result message or a camera disconnect. onMsg only parses payloads into the bean or
 * adapter and posts codes to mHandler, which updates views, closes dialogs and finishes the
 * activity.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_CONNECT_STATUS;
import com.p2p.MSG_GET_CURRENT_WIFI_RESP;
import com.p2p.SEP2P_RESULT_WIFI_INFO;
import com.utility.Convert;

import obvarex.p2pipcam.adapter.WifiListAdapter;
import obvarex.p2pipcam.bean.WifiConfigBean;
import obvarex.p2pipcam.bean.WifiItem;

import java.util.Timer;
import java.util.TimerTask;

import mymcl1.p2pwificam.client.R;

/**
 * Receives camera replies as a CallbackService.MsgListener and also handles its own clicks, list
 * taps and the show-password box. Registration happens in onCreate and is undone in onDestroy.
 */
public class SettingWifiActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, CallbackService.MsgListener {
    public String tag = "SettingWifiActivity";
    private ProgressDialog scanDialog;
    private Timer scanTimer;

    private String buPassword = "";
    /**
     * Set once a row of the scan list is picked. It makes setWifi check the password and fill the
     * key fields from the text box, instead of resending the camera's own settings.
     */
    private boolean mIsAddWifi = false;
    /**
     * True from a setCurrentWifi call that returned zero or more until mHandler code 5 handles a
     * disconnect. Code 5 acts only while this is set, so a disconnect with no pending save is
     * ignored.
     */
    private boolean isSuccess = false;
    /**
     * Set when the current settings arrive (code 1) or a save is confirmed (code 3).
     */
    private boolean wifiParamsGained = false;
    /**
     * Codes posted to mHandler. Only stateOn, stateSaved and stateFailed are used by name; 2, 3
     * and 4 are posted and matched as literals and mean scan list ready, save accepted and save
     * rejected. stateOn also serves as the enable value written into the bean.
     */
    public final int stateOn = 1;
    private final int stateOff = 1;
    private final int stateWaiting = 2;
    private final int stateScanning = 3;
    private final int stateSaving = 4;
    private final int stateSaved = 5;
    private final int stateFailed = 6;
    /**
     * Security codes as carried in the bean's authType and in scan entries. setWifi compares
     * against secNone and secWep, and both display switches map the same values 0 to 5 to labels.
     */
    private final int secNone = 0;
    private final int secWep = 1;
    private final int secWpaAes = 2;
    private final int secWpaTkip = 3;
    private final int secWpa2Aes = 4;
    private final int secWpa2Tkip = 5;
    private boolean scanTimedOut = false;
    private ImageView imgDrop = null;
    private Button okButton = null;
    private Button cancelButton = null;
    private CheckBox checkShowPsd = null;
    private ListView wifiListView = null;
    private PopupWindow popupWindow = null;
    private TextView tvName = null;
    private TextView tvPrompt = null;
    private TextView tvSafe = null;
    private TextView tvSigal = null;
    private EditText etPsd = null;
    private Button mangerButton = null;
    private WifiConfigBean wifiConfigBean = null;
    private WifiListAdapter wifiAdapter = null;
    private View vPwd = null;
    private ProgressDialog settingDialog = null;
    private View vSigal = null;
    private EditText etChanal = null;

    public TextView tvSetting = null;
    /**
     * Position in IpcamClientActivity.camList taken from the camobj_index extra; -1 when the extra
     * is absent.
     */
    private int camObjIndex = -1;
    /**
     * Null when no camera was picked. In that case onMsg ignores everything and the scan button
     * does nothing.
     */
    private CamObj camObj = null;
    public boolean isDefault = false;
    public int flag4s = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, and an empty camera list is also skipped; both leave camObj
        // null.
        camObjIndex = getIntent().getIntExtra("camobj_index", -1);
        if (camObjIndex >= 0 && IpcamClientActivity.camList.size() > 0)
            camObj = IpcamClientActivity.camList.get(camObjIndex);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settingwifi);

        // The spinner is shown before the views are set up and stays until mHandler code 1 cancels
        // it, once the camera's current settings have arrived.
        connectDialog = new ProgressDialog(this,
                ProgressDialog.THEME_TRADITIONAL);
        connectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        connectDialog
                .setMessage(getString(R.string.wifi_getparams));
        connectDialog.show();

        // The bean and the adapter must exist before registering for callbacks, because 305
        // replies write into the bean and 309 replies write into the adapter.
        wifiConfigBean = new WifiConfigBean();
        initView();
        initEvent();
        wifiAdapter = new WifiListAdapter(this);
        wifiListView.setOnItemClickListener(this);
        // Registering before getCurrentwifi ensures the listener is in place before the reply to
        // that request can arrive.
        CallbackService.regIMsg(this);
        if (camObj != null)
            camObj.getCurrentwifi();

    }

    private void initEvent() {
        imgDrop.setOnClickListener(this);
        mangerButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        checkShowPsd.setOnCheckedChangeListener(this);
    }

    /**
     * Must run after setContentView and before initEvent, which attaches listeners to the widgets
     * stored here.
     */
    private void initView() {
        imgDrop = (ImageView) findViewById(R.id.wifi_img_drop);
        okButton = (Button) findViewById(R.id.wifi_ok);
        cancelButton = (Button) findViewById(R.id.wifi_cancel);
        checkShowPsd = (CheckBox) findViewById(R.id.wifi_cbox_show_pwd);
        wifiListView = (ListView) findViewById(R.id.wifi_listview);
        tvName = (TextView) findViewById(R.id.wifi_tv_name);
        tvPrompt = (TextView) findViewById(R.id.wifi_tv_prompt);
        tvSafe = (TextView) findViewById(R.id.wifi_tv_safe);
        tvSigal = (TextView) findViewById(R.id.wifi_tv_sigal);
        etPsd = (EditText) findViewById(R.id.wifi_edit_pwd);
        mangerButton = (Button) findViewById(R.id.wifi_btn_manger);
        vPwd = findViewById(R.id.wifi_pwd_view);
        vSigal = findViewById(R.id.wifi_sigalview);

        tvSetting = (TextView) findViewById(R.id.tv_camera_setting);
        etChanal = (EditText) findViewById(R.id.wifi_chanal);
        RelativeLayout top_ll = (RelativeLayout) findViewById(R.id.top);
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.top_bg);
        BitmapDrawable bmpDraw = new BitmapDrawable(bmp);

        bmpDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bmpDraw.setDither(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes the popup if one is showing, then falls
        // through to default handling.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager im = null;
        switch (v.getId()) {
            case R.id.wifi_cancel:
                // The keyboard is hidden through the password field's window token before
                // finishing, so it does not stay open over the previous screen.
                im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(etPsd.getWindowToken(), 0);
                finish();
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
                break;
            case R.id.wifi_ok:
                // A disconnected camera is refused here with a toast, before any validation or
                // dialog.
                if (camObj != null && camObj.isConnected() == false) {
                    showToast(R.string.pppp_status_disconnect);
                    return;
                }

                im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(etPsd.getWindowToken(), 0);
                setWifi();
                break;
            case R.id.wifi_btn_manger:
                if (camObj == null)
                    break;
                // The old list is emptied and hidden before the request, so entries from this scan
                // are not added to the previous ones. mHandler code 2 reattaches the adapter and
                // shows the list again.
                wifiAdapter.clear();
                wifiAdapter.notifyDataSetChanged();
                wifiListView.setVisibility(View.GONE);
                camObj.getWifiList();
                // This spinner ignores Back and outside touches, so only mHandler code 2, code 4
                // or the 10-second timeout (code 6) closes it.
                scanDialog = new ProgressDialog(this,
                        ProgressDialog.THEME_TRADITIONAL);
                scanDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                scanDialog.setMessage(getResources()
                        .getString(R.string.wifi_scanning));
                scanDialog.setOnKeyListener(new DialogInterface.OnKeyListener() { // 处理返回事件
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true; // 屏蔽掉返回按钮事件
                        }
                        return false;
                    }
                });
                scanDialog.setCanceledOnTouchOutside(false);// 设置空白不能取消
                scanDialog.show();
                startScanTimeout();
                break;

            default:
                break;
        }
    }

    /**
     * Arms a one-shot java.util.Timer. Its task runs on the timer's own thread, so it only sets
     * the flag and posts stateFailed, leaving mHandler to close the dialog.
     */
    private void startScanTimeout() {

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // closes the scanning dialog after 10 seconds
                scanTimedOut = true;
                mHandler.sendEmptyMessage(stateFailed);
            }
        };
        scanTimer = new Timer();
        scanTimer.schedule(task, 10000);
    }

    /**
     * Validates the form and sends the bean to the camera. A return of zero or more here only
     * means the request went out; the outcome arrives later as message 307 or as a disconnect.
     */
    private void setWifi() {
        // An empty channel box stops the save. A non-numeric one, for example "6a", makes parseInt
        // throw; the exception is caught, so the bean keeps its previous channel and the save goes
        // on.
        if (etChanal.getText() == null || etChanal.getText().length() == 0) {
            showToast(R.string.wifi_channel_show);
            return;
        } else {
            try {
                wifiConfigBean.setChannel(Integer.parseInt(etChanal.getText().toString()
                        .trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Picked-network path, where the password box supplies the key. Example: a row with
        // authType 4 and password "abc" sets wpaPsk to "abc" and leaves wepKey1 unchanged.
        if (mIsAddWifi) {
            String wPwd = etPsd.getText().toString();
            // Cameras reporting 0 for special-character support cannot take & or ' in the
            // password, so such a password is rejected before any dialog is shown.
            if (camObj.getIsSupportSpecialChar() == 0) {
                if (ConfigureWifiActivity.containsText(wPwd, "&") || ConfigureWifiActivity.containsText(wPwd, "'")) {
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.input_limit)
                                    + ": '" + "   " + "& ",
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // An open network clears both key fields, so no key left over from the camera's
            // earlier settings is sent.
            if (wifiConfigBean.getAuthType() == secNone) {
                wifiConfigBean.setWpaPsk("");
                wifiConfigBean.setWepKey1("");
            } else {
                if (TextUtils.isEmpty(wPwd)) {
                    showToast(R.string.pwd_no_empty);
                    return;
                }
                // Only WEP (1) uses wepKey1; codes 2 to 5 all go to wpaPsk.
                if (wifiConfigBean.getAuthType() == secWep) {
                    wifiConfigBean.setWepKey1(wPwd);
                } else {
                    wifiConfigBean.setWpaPsk(wPwd);

                }
            }

            try {
                settingDialog = new ProgressDialog(this,
                        ProgressDialog.THEME_TRADITIONAL);
                settingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                settingDialog.setMessage(getResources().getString(
                        R.string.wifi_setting_wait));
                // Back is swallowed, so this spinner closes through handler messages or when the
                // request cannot be sent.
                settingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true; // 屏蔽掉返回按钮事件
                        }
                        return false;
                    }
                });
                settingDialog.show();
                // A negative return closes the spinner at once with a failure toast. Zero or more
                // marks the save as pending through isSuccess, and the spinner stays up until
                // mHandler code 3, 4 or 5.
                if (camObj.setCurrentWifi(wifiConfigBean.getEnable(),
                        wifiConfigBean.getSsid(), wifiConfigBean.getMode(),
                        wifiConfigBean.getAuthType(), wifiConfigBean.getWepEncrypt(),
                        wifiConfigBean.getWepKeyFormat(), wifiConfigBean.getWepDefaultKey(),
                        wifiConfigBean.getWepKey1(), wifiConfigBean.getWepKey2(),
                        wifiConfigBean.getWepKey3(), wifiConfigBean.getWepKey4(),
                        wifiConfigBean.getWepKey1Bits(), wifiConfigBean.getWepKey2Bits(),
                        wifiConfigBean.getWepKey3Bits(), wifiConfigBean.getWepKey4Bits(),
                        wifiConfigBean.getWpaPsk(), (byte) 1) >= 0) {
                    isSuccess = true;
                } else {
                    settingDialog.cancel();
                    showToast(R.string.m_wifi_setting_fail);
                }
            } catch (Exception e) {
                showToast(R.string.wifi_scan_failed);
                e.printStackTrace();
            }
        } else {
            settingDialog = new ProgressDialog(this,
                    ProgressDialog.THEME_TRADITIONAL);
            settingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            settingDialog.setMessage(getResources().getString(
                    R.string.wifi_setting_wait));
            settingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true; // 屏蔽掉返回按钮事件
                    }
                    return false;
                }
            });
            settingDialog.show();
            if (camObj.setCurrentWifi(wifiConfigBean.getEnable(), wifiConfigBean.getSsid(),
                    wifiConfigBean.getMode(), wifiConfigBean.getAuthType(),
                    wifiConfigBean.getWepEncrypt(), wifiConfigBean.getWepKeyFormat(),
                    wifiConfigBean.getWepDefaultKey(), wifiConfigBean.getWepKey1(),
                    wifiConfigBean.getWepKey2(), wifiConfigBean.getWepKey3(),
                    wifiConfigBean.getWepKey4(), wifiConfigBean.getWepKey1Bits(),
                    wifiConfigBean.getWepKey2Bits(), wifiConfigBean.getWepKey3Bits(),
                    wifiConfigBean.getWepKey4Bits(), wifiConfigBean.getWpaPsk(), (byte) 1) >= 0) {
                isSuccess = true;
            } else {
                settingDialog.cancel();
                showToast(R.string.m_wifi_setting_fail);
            }
        }
    }

    /**
     * Handles the codes posted by onMsg and by the scan timer. The no-argument Handler binds to
     * the thread that builds the activity, so these view updates run on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Current settings have arrived. The channel box shows 0 here because the 305
                // handler stores channel 0, and that handler sets enable to stateOn (1), so the
                // inner block runs.
                case stateOn:
                    wifiParamsGained = true;
                    if (connectDialog != null) {
                        connectDialog.cancel();
                    }
                    etChanal.setText("" + wifiConfigBean.getChannel());
                    if (wifiConfigBean.getEnable() == 1) {
                        // An empty SSID is treated as not connected, and the name field then shows
                        // the wifi_no_safe text.
                        if (!TextUtils.isEmpty(wifiConfigBean.getSsid())) {
                            tvName.setText(wifiConfigBean.getSsid());
                            tvPrompt.setText(getResources().getString(
                                    R.string.connected));
                        } else {
                            tvName.setText(getResources().getString(
                                    R.string.wifi_no_safe));
                            tvPrompt.setText(getResources().getString(
                                    R.string.wifi_not_connected));
                        }
                        // Same 0 to 5 mapping as the sec constants. Any other value leaves the
                        // security label unchanged.
                        switch (wifiConfigBean.getAuthType()) {
                            case 0:
                                tvSafe.setText(getResources().getString(
                                        R.string.wifi_no_safe));
                                break;
                            case 1:
                                tvSafe.setText("WEP");
                                break;
                            case 2:
                                tvSafe.setText("WPA_PSK(AES)");
                                break;
                            case 3:
                                tvSafe.setText("WPA_PSK(TKIP)");
                                break;
                            case 4:
                                tvSafe.setText("WPA2_PSK(AES)");
                                break;
                            case 5:
                                tvSafe.setText("WPA2_PSK(TKIP)");
                                break;

                            default:
                                break;
                        }
                    }
                    break;
                // Scan results are in. This is the only place the adapter is attached to the list,
                // and fitListViewHeight must run after setAdapter because it returns early while
                // the list has no adapter.
                case 2:
                    System.out.println("settingwifiRet"
                            + " mHandler SCANPARAMS");
                    if (scanDialog != null) {
                        scanDialog.cancel();
                    }
                    wifiListView.setAdapter(wifiAdapter);
                    fitListViewHeight();
                    wifiListView.setVisibility(View.VISIBLE);
                    break;
                // The camera accepted the settings (307 with first byte 0). Cameras of product
                // series "L" get a different toast. A broadcast with action "myback" is sent
                // before the screen closes.
                case 3:
                    wifiParamsGained = true;
                    if (settingDialog != null) {
                        settingDialog.cancel();
                    }
                    if (camObj.getProductSeriesStr().equals("L")) {
                        showToast(R.string.wifi_set_success);
                    } else {
                        showToast(R.string.m_wifi_setting_success);
                    }
                    Intent intent = new Intent("myback");
                    sendBroadcast(intent);
                    finish();
                    break;
                // The camera reported failure. Both dialogs are closed and the screen stays open
                // for another try. isSuccess is not cleared here, so a later disconnect is still
                // handled by code 5.
                case 4:
                    if (settingDialog != null) {
                        settingDialog.cancel();
                    }
                    if (scanDialog != null) {
                        scanDialog.cancel();
                    }
                    showToast(R.string.m_wifi_setting_fail);
                    break;
                // The camera dropped the connection. While a save is pending, the drop is reported
                // as a possible success and the screen closes; otherwise nothing happens.
                case 5:
                    if (!isSuccess)
                        break;
                    isSuccess = false;
                    if (settingDialog != null) {
                        settingDialog.cancel();
                    }
                    if (scanDialog != null) {
                        scanDialog.cancel();
                    }
                    showToast(R.string.wifi_setting_may_ok);
                    finish();
                    break;
                // Scan timeout from startScanTimeout. Only the scan dialog is closed; the list
                // stays hidden unless results already arrived.
                case stateFailed:
                    if (scanDialog != null) {
                        scanDialog.cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shows the bean after a scan row is picked, and msg.what is ignored. The password row is
     * hidden only for an open network (0) and shown for 1 to 5. The prompt reads not connected
     * because the picked network has not been joined yet.
     */
    private Handler paramsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tvSigal.setText(wifiConfigBean.getSignal() + "%");
            etChanal.setText("" + wifiConfigBean.getChannel());
            tvName.setText(wifiConfigBean.getSsid());
            vSigal.setVisibility(View.VISIBLE);
            tvPrompt.setText(getResources().getString(R.string.wifi_not_connected));
            switch (wifiConfigBean.getAuthType()) {
                case 0:
                    vPwd.setVisibility(View.GONE);
                    tvSafe.setText(getResources().getString(R.string.wifi_no_safe));
                    break;
                case 1:
                    vPwd.setVisibility(View.VISIBLE);
                    tvSafe.setText("WEP");
                    break;
                case 2:
                    vPwd.setVisibility(View.VISIBLE);
                    tvSafe.setText("WPA_PSK(AES)");
                    break;
                case 3:
                    vPwd.setVisibility(View.VISIBLE);
                    tvSafe.setText("WPA_PSK(TKIP)");
                    break;
                case 4:
                    vPwd.setVisibility(View.VISIBLE);
                    tvSafe.setText("WPA2_PSK(AES)");
                    break;
                case 5:
                    vPwd.setVisibility(View.VISIBLE);
                    tvSafe.setText("WPA2_PSK(TKIP)");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        // Sets the same exit animation as the cancel button, on every pause.
        overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        super.onPause();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text; unchecked masks it again.
        if (isChecked) {
            etPsd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            etPsd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops CallbackService from calling onMsg on a destroyed activity, whose
        // handlers would otherwise touch its views.
        CallbackService.unregIMsg(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Copies only SSID, security, channel and signal from the picked row. Enable, mode and the
        // WEP format fields keep the values from the camera's 305 reply, and those are what
        // setWifi sends for the new network.
        mIsAddWifi = true;
        WifiItem wi = wifiAdapter.getWifi(position);
        wifiConfigBean.setSsid(wi.getSsid());
        wifiConfigBean.setAuthType(wi.getAuthType());
        wifiConfigBean.setChannel(wi.getChannel());
        wifiConfigBean.setSignal(wi.getSignal());
        // Posting instead of updating directly defers the view changes to the next pass of the
        // message loop.
        paramsHandler.sendEmptyMessage(1);
    }

    /**
     * Sets the list's height to the sum of every row's measured height plus the dividers between
     * rows, so all rows are laid out at full size. Example: three rows of 60 px with 2 px dividers
     * give 180 + 2 × 2 = 184.
     */
    public void fitListViewHeight() {
        ListAdapter adapter = wifiListView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;

        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = adapter.getView(i, null, wifiListView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
            // without a width limit.
            listItem.measure(0, 0);
            // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();
            // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = wifiListView.getLayoutParams();
        // There is one divider fewer than there are rows.
        params.height = totalHeight + wifiListView.getDividerHeight()
                * (adapter.getCount() - 1);
        wifiListView.setLayoutParams(params);
    }

    @Override
    public void onMsg(String did, int msgType, byte[] param, int len, int pos) {
        // Messages for any other camera are ignored, since CallbackService delivers to every
        // registered listener. Nothing is handled when no camera was picked in onCreate.
        if (did == null || camObj == null || !camObj.getDid().equals(did))
            return;
        // Of the connect statuses, only 0x4 posts stateSaved, which mHandler turns into a
        // possible-success exit while a save is pending.
        if (msgType == 0x0100) {
            // 1.获取连接状态
            MSG_CONNECT_STATUS connectStatus = new MSG_CONNECT_STATUS(param);
            if (connectStatus.getConnectStatus() != 0xB) {
                if (connectStatus.getConnectStatus() == 0x4) {// 断开连接
                    System.out
                            .println("SettingWifiActivity, CONNECT_STATUS_DISCONNECT");
                    mHandler.sendEmptyMessage(stateSaved);
                }
            }
        } else if (msgType == 305) {
            // current wifi parameters of the camera
            MSG_GET_CURRENT_WIFI_RESP resq = new MSG_GET_CURRENT_WIFI_RESP(
                    param);
            // Fields the reply does not carry are set to fixed values: enable becomes stateOn (1);
            // channel, mode and the WEP options become 0; and keys 2 to 4 become empty. Only SSID,
            // auth type, WEP key 1 and the WPA key come from the camera, and these are what
            // setWifi later resends.
            wifiConfigBean.setDid(did);
            wifiConfigBean.setEnable(stateOn);
            wifiConfigBean.setSsid(resq.getChSSID());
            wifiConfigBean.setChannel(0);
            wifiConfigBean.setMode(0);
            wifiConfigBean.setAuthType(resq.getnAuthtype());
            wifiConfigBean.setWepEncrypt(0);
            wifiConfigBean.setWepKeyFormat(0);
            wifiConfigBean.setWepDefaultKey(0);
            wifiConfigBean.setWepKey1(resq.getChWEPKey1());
            wifiConfigBean.setWepKey2("");
            wifiConfigBean.setWepKey3("");
            wifiConfigBean.setWepKey4("");
            wifiConfigBean.setWepKey1Bits(0);
            wifiConfigBean.setWepKey2Bits(0);
            wifiConfigBean.setWepKey3Bits(0);
            wifiConfigBean.setWepKey4Bits(0);
            wifiConfigBean.setWpaPsk(resq.getChWPAPsk());
            // Code 1 is stateOn, which fills the form and closes connectDialog.
            mHandler.sendEmptyMessage(1);
        } else if (msgType == 309) {
            // scanned wifi list: 4-byte count followed by 204-byte entries

            int nWifiCount = 0;
            int stride = 204;
            byte[] countBuf = new byte[4];
            byte[] wifiData = new byte[stride];

            // A null payload, or one shorter than 4 bytes, leaves the count at 0. Message 2 is
            // still posted, so the scan spinner closes with an empty list.
            if (param != null && param.length >= countBuf.length) {
                System.arraycopy(param, 0, countBuf, 0, countBuf.length);
                nWifiCount = Convert.byteArrayToInt_Little(countBuf);
                // The count from the camera is clamped to the whole entries actually present.
                // Example: a 412-byte payload holds (412 - 4) / 204 = 2 entries, so a claimed
                // count of 5 becomes 2, and a negative count becomes 0.
                int maxCount = (param.length - countBuf.length) / stride;
                nWifiCount = Math.max(0, Math.min(nWifiCount, maxCount));
            }
            for (int i = 0; i < nWifiCount; i++) {
                // Entry i starts at byte 4 + i × 204, just past the count.
                System.arraycopy(param, 4 + i * stride, wifiData, 0,
                        wifiData.length);
                SEP2P_RESULT_WIFI_INFO result = new SEP2P_RESULT_WIFI_INFO(
                        wifiData);
                WifiItem wifiItem = new WifiItem();
                wifiItem.setDid(did);
                wifiItem.setSsid(result.getSSID());
                wifiItem.setAuthType(result.getAuthType());
                // Signal comes from getdbmo, and an empty string gives 0. paramsHandler later
                // shows it followed by %.
                int dbso=!result.getdbmo().isEmpty()?Integer.parseInt(result.getdbmo()):0;

                wifiItem.setSignal(dbso);
                wifiItem.setMac(result.getMac());
                wifiItem.setMode(result.getMode());
                // Channel comes from getdbm1. A string that does not parse leaves the item's
                // channel unset, and the entry is still added.
                try {
                    wifiItem.setChannel(Integer.parseInt(result.getdbm1()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                wifiAdapter.addWifi(wifiItem);
            }
            // Posted after all entries are added, so mHandler attaches an adapter that already
            // holds the full list.
            mHandler.sendEmptyMessage(2);
        } else if (msgType == 307) {
            // result of setting the wifi parameters
            if (param != null) {
                // A first byte of 0 means the camera accepted the settings; any other value means
                // failure. A null payload posts nothing.
                if (param[0] == 0) {
                    mHandler.sendEmptyMessage(3);
                } else {
                    mHandler.sendEmptyMessage(4);
                }
            }
        }
    }

    /**
     * The spinner shown from onCreate until the current settings arrive. It is declared here but
     * assigned in onCreate before any use.
     */
    private ProgressDialog connectDialog = null;

    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (!wifiParamsGained) {
                connectDialog.dismiss();
            }
        }
    };

}
