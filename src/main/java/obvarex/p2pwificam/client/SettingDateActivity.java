/*
 * Lets the user view and change a camera's clock settings: time zone, NTP on or off, and NTP
 * server. On create it shows a progress dialog, registers for CallbackService messages and asks
 * the camera for its date and time. A matching type 337 reply fills a shared DateBean and is
 * passed through messageHandler, which updates the checkbox, server field, time label and
 * time-zone spinner. The spinner, checkbox and NTP popup write the user's choices into that same
 * DateBean, and OK or sync sends it back with setDateTime. A type 339 reply shows a toast and, on
 * success, closes the screen.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_DATETIME_RESP;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import obvarex.p2pipcam.bean.DateBean;
import obvarex.p2pipcam.util.LocaleUtil;
import mymcl1.p2pwificam.client.R;

/**
 * Listens for its own clicks, scroll touches and checkbox changes, and for camera messages from
 * CallbackService; every listener updates the single dateBean instance.
 */
public class SettingDateActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener, CallbackService.MsgListener {

	public String tag = "SettingDateActivity";
	public String deviceName = "";

	private int screenWidth;
	private int screenHeight;

	/**
	 * Values for Message.what that onMsg posts to messageHandler; msgLoaded is 3, so it does not
	 * clash with the other two.
	 */
	private final int msgFailed = 0;
	private final int msgSuccess = 1;
	private final int msgLoaded = 3;

	/**
	 * Raw copies of the last type 337 reply; onMsg copies them straight into dateBean, which the
	 * rest of the class reads.
	 */
	private int secToNow;
	private int secTimeZone;
	private int ntpEnabled;
	private String ntpServer = "";
	/**
	 * Starts at 0 until a reply arrives, so until then the spinner listener uses the
	 * timeZoneOffsetsDst table; a device value of -1 switches it to timeZoneOffsets.
	 */
	private int indexTimeZoneTable;

	/**
	 * Set only by the msgLoaded case; dismissDialogRunnable checks it so the dialog is not
	 * dismissed a second time after the reply has already cancelled it.
	 */
	private boolean paramsLoaded;
	private int camObjIndex = -1;
	private CamObj camObj = null;

	/**
	 * Spinner labels, one per line of the chosen asset file, appended by loadTimeZoneList in file
	 * order.
	 */
	List timeZoneNames = new ArrayList();

	private Spinner timeZoneSpinner = null;
	private Button deviceTimeButton = null;
	private EditText ntpInputEdit = null;
	private EditText ntpServerEdit = null;
	private CheckBox ntpCheckBox = null;

	private ImageButton timeZoneDownButton = null;
	private ImageButton ntpServerDownButton = null;

	private View ntpView = null;
	private PopupWindow ntpServerPopup = null;
	private ScrollView scrollView = null;

	private ProgressDialog progressDialog = null;
	private DateBean dateBean = null;

	private Button okButton = null, cancelButton = null;
	private Button checkoutButton = null;
	private TextView titleView = null;
	private BufferedReader assetReader = null;
	/**
	 * Position in the parallel timeZoneIds/timeZoneCodes/timeZoneOffsetsDst tables for the phone's
	 * own zone; the default 27 is the entry with code "0000" and offset 0, used when findViews
	 * finds no match.
	 */
	private int phoneTimeZoneIndex = 27;
	public RelativeLayout ntpServerLayout = null;


	/**
	 * The handler is created along with the activity on the UI thread, so onMsg hands results to
	 * it and views are changed only here.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The reply has arrived: the dialog is closed and the NTP widgets are set from
			// dateBean. The time-label text is then replaced by showDeviceTime for any offset it
			// recognises; otherwise the "longtime:" raw seconds stay visible.
			case msgLoaded:
				paramsLoaded = true;
				progressDialog.cancel();
				if (dateBean.getNtpEnable() == 1) {
					ntpCheckBox.setChecked(true);
					ntpView.setVisibility(android.view.View.VISIBLE);
				} else {
					ntpCheckBox.setChecked(false);
					ntpView.setVisibility(android.view.View.GONE);
				}
				ntpServerEdit.setText(dateBean.getNtpServer());
				deviceTimeButton.setText("longtime:" + dateBean.getNow());
				showDeviceTime();
				// L, M1 and M2 cameras pick the spinner entry from the offset in seconds, while X1
				// and X2 cameras store the spinner position directly in the date-format field.
				if (camObj.getProductSeriesStr().equals("L")
						|| camObj.getProductSeriesStr().equals("M1")
						|| camObj.getProductSeriesStr().equals("M2")) {
					showDeviceTime();
				} else if (camObj.getProductSeriesStr().equals("X1")
						|| camObj.getProductSeriesStr().equals("X2")) {
					selectTimeZoneIndex();
				}
				break;
			// Sent by onMsg for a type 339 reply whose first byte is 0; the screen closes only on
			// this path.
			case msgSuccess:
				showToast(R.string.date_setting_success);
				finish();
				break;
			case msgFailed:
				showToast(R.string.date_setting_failed);
				break;
			default:
				break;
			}
		}

		// Maps the device offset in seconds to a "GMT±hh:mm" zone for formatTime and, where the
		// 29-entry timeZoneOffsets table has that offset, to its spinner position. For example,
		// 28800 s is GMT+08:00 and position 23, and timeZoneOffsets[23] is 8. Offsets with no
		// table entry (-43200, -16200, 19620, 20700, 23400, 46800) update the label but leave the
		// spinner where it is; unlisted offsets change nothing.
		private void showDeviceTime() {
			int now = dateBean.getNow();
			// The device time is whole seconds since the epoch, so each case multiplies it by 1000
			// for the millisecond Calendar API.
			Long now_mil = new Long(now);

			switch (dateBean.getTimeZone()) {
			case -43200:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT-12:00"));
				break;
			case -39600:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT-11:00"));
				timeZoneSpinner.setSelection(0);
				break;
			case -36000:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT-10:00"));
				timeZoneSpinner.setSelection(1);
				break;
			case -32400:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT-09:00"));
				timeZoneSpinner.setSelection(2);
				break;
			case -28800:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT-08:00"));
				timeZoneSpinner.setSelection(3);
				break;
			case -25200:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT-07:00"));
				timeZoneSpinner.setSelection(4);
				break;
			case -21600:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT-06:00"));
				timeZoneSpinner.setSelection(5);
				break;
			case -18000:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT-05:00"));
				timeZoneSpinner.setSelection(6);
				break;
			case -16200:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT-04:30"));
				break;
			case -14400:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT-04:00"));
				timeZoneSpinner.setSelection(7);
				break;
			case -12600:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT-03:30"));
				timeZoneSpinner.setSelection(8);
				break;
			case -10800:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT-03:00"));
				timeZoneSpinner.setSelection(9);
				break;
			case -7200:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT-02:00"));
				timeZoneSpinner.setSelection(10);
				break;
			case -3600:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT-01:00"));
				timeZoneSpinner.setSelection(11);
				break;
			case 0:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT"));
				timeZoneSpinner.setSelection(12);
				break;
			case 3600:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+01:00"));
				timeZoneSpinner.setSelection(13);
				break;
			case 7200:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+02:00"));
				timeZoneSpinner.setSelection(14);
				break;
			case 10800:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+03:00"));
				timeZoneSpinner.setSelection(15);
				break;
			case 12600:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+03:30"));
				timeZoneSpinner.setSelection(16);
				break;
			case 14400:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+04:00"));
				timeZoneSpinner.setSelection(17);
				break;
			case 16200:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+04:30"));
				timeZoneSpinner.setSelection(18);
				break;
			case 18000:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+05:00"));
				timeZoneSpinner.setSelection(19);
				break;
			case 20700:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+05:45"));
				break;
			case 19800:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+05:30"));
				timeZoneSpinner.setSelection(20);
				break;
			case 19620:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+05:27"));
				break;
			case 21600:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+06:00"));
				timeZoneSpinner.setSelection(21);
				break;
			case 23400:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+06:30"));
				break;
			case 25200:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+07:00"));
				timeZoneSpinner.setSelection(22);
				break;
			case 28800:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+08:00"));
				timeZoneSpinner.setSelection(23);
				break;
			case 32400:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+09:00"));
				timeZoneSpinner.setSelection(24);
				break;
			case 34200:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+09:30"));
				timeZoneSpinner.setSelection(25);
				break;
			case 36000:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+10:00"));
				timeZoneSpinner.setSelection(26);
				break;
			case 39600:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+11:00"));
				timeZoneSpinner.setSelection(27);
				break;
			case 43200:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+12:00"));
				timeZoneSpinner.setSelection(28);
				break;
			case 46800:
				deviceTimeButton.setText(formatTime((long) now_mil * 1000,
						"GMT+13:00"));
				break;
			default:
				break;
			}
		}

		// For X-series cameras the device's table index (stored in dateFormat) is used directly as
		// the spinner position, so it must lie within the loaded list.
		private void selectTimeZoneIndex() {
			int index = dateBean.getDateFormat();
			timeZoneSpinner.setSelection(index);
		}
	};

	// Dismisses the progress dialog if the parameters have not arrived yet.
	private Runnable dismissDialogRunnable = new Runnable() {
		@Override
		public void run() {
			if (!paramsLoaded) {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Renders an epoch-millisecond time in the named zone as "Day,date MonYear hh:mm:ss", with
	 * hours, minutes and seconds padded to two digits. For example, ms 0 in "GMT" is a Thursday,
	 * which gives "Thur,1 Jan1970 00:00:00"; there is no space between month and year.
	 */
	private String formatTime(long ms, String timeZoneName) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneName));
		cal.setTimeInMillis(ms);

		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to match the 1 to 12 cases below.
		int month = cal.get(Calendar.MONTH) + 1;
		int date = cal.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which the switch below follows.
		int day = cal.get(Calendar.DAY_OF_WEEK);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		String dayOfWeek = "";

		switch (day) {
		case 1:
			dayOfWeek = "Sun";
			break;
		case 2:
			dayOfWeek = "Mon";
			break;
		case 3:
			dayOfWeek = "Tues";
			break;
		case 4:
			dayOfWeek = "Wed";
			break;
		case 5:
			dayOfWeek = "Thur";
			break;
		case 6:
			dayOfWeek = "Fri";
			break;
		case 7:
			dayOfWeek = "Sat";
			break;
		}
		String monthOfYear = "";
		switch (month) {

		case 1:
			monthOfYear = "Jan";
			break;
		case 2:
			monthOfYear = "Feb";
			break;
		case 3:
			monthOfYear = "Mar";
			break;
		case 4:
			monthOfYear = "Apr";
			break;
		case 5:
			monthOfYear = "May";
			break;
		case 6:
			monthOfYear = "Jun";
			break;
		case 7:
			monthOfYear = "Jul";
			break;
		case 8:
			monthOfYear = "Aug";
			break;
		case 9:
			monthOfYear = "Sept";
			break;
		case 10:
			monthOfYear = "Oct";
			break;
		case 11:
			monthOfYear = "Nov";
			break;
		case 12:
			monthOfYear = "Dec";
			break;
		}
		String deviceTime = dayOfWeek + "," + date + " " + monthOfYear + year
				+ " " + (hour < 10 ? "0" + hour : hour + "") + ":"
				+ (minute < 10 ? "0" + minute : minute + "") + ":"
				+ (second < 10 ? "0" + second : second + "");

		return deviceTime;
	}

	/**
	 * Plays the slide-out animation whenever the screen leaves the foreground, not only on cancel.
	 */
	protected void onPause() {
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}

	/**
	 * Appends every line of the named asset file to timeZoneNames. The file is decoded with Java's
	 * "unicode" charset, which is UTF-16 with a byte-order mark. On any exception the stack trace
	 * is printed and the list keeps whatever lines were read so far.
	 */
	public String loadTimeZoneList(String type) {
		String sLINE = null;
		try {

			InputStream is = getResources().getAssets().open(type);
			InputStreamReader ir = new InputStreamReader(is, "unicode");
			assetReader = new BufferedReader(ir);
			sLINE = null;
			while ((sLINE = assetReader.readLine()) != null) {
				timeZoneNames.add(sLINE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sLINE;

	}

	/**
	 * The progress dialog is shown before the request is sent and is cancelled when the date/time
	 * response arrives, or dismissed after 3 s without one. Back presses are swallowed while it is
	 * up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run first, because the code below needs camObj for the device type, the product
		// series and the request.
		loadCamObj();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingdate);
		progressDialog = new ProgressDialog(this,
				ProgressDialog.THEME_TRADITIONAL);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.date_get_params));
		progressDialog.show();
		// Time limit for the wait: after 3000 ms the runnable closes the dialog if no reply has
		// come, so the screen stays usable without device data.
		messageHandler.postDelayed(dismissDialogRunnable, 3000);

		findViews();
		
		if (camObj!=null) {
	        // Device type 3 hides both the NTP server row and the NTP block; other types show
	        // them. With no camObj the layout defaults are kept.
	        if (camObj.getM_nDeviceType()==3) {
	        	ntpServerLayout.setVisibility(View.GONE);
	        	ntpView.setVisibility(View.GONE);
			}else {
	        	ntpServerLayout.setVisibility(View.VISIBLE);
	        	ntpView.setVisibility(View.VISIBLE);
			}
		}
		

		setListeners();

		dateBean = new DateBean();
		// Registered before getDateTime is sent, so the reply cannot arrive while no listener is
		// present.
		CallbackService.regIMsg(this);

		if (camObj != null) {
			camObj.getDateTime();
		}

		// X1 and X2 cameras use the xseries asset lists; every other case uses the lseries lists,
		// including a missing camObj. The language only chooses between the _cn and _en file.
		if (camObj != null
				&& (camObj.getProductSeriesStr().equals("X1") || camObj
						.getProductSeriesStr().equals("X2"))) {

			if (LocaleUtil.isChinese(this)) {
				loadTimeZoneList("xseries_cn.txt");
			} else {
				loadTimeZoneList("xseries_en.txt");
			}
			timeZoneSpinner = (Spinner) findViewById(R.id.spinTimeZone);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, timeZoneNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			timeZoneSpinner.setAdapter(adapter);
		} else {

			if (LocaleUtil.isChinese(this)) {
				loadTimeZoneList("lseries_cn.txt");
			} else {
				loadTimeZoneList("lseries_en.txt");
			}
			timeZoneSpinner = (Spinner) findViewById(R.id.spinTimeZone);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, timeZoneNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			timeZoneSpinner.setAdapter(adapter);
		}

		timeZoneSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						// The spinner position becomes hours through one of two tables and then
						// seconds, for example position 23 in timeZoneOffsets becomes 8 × 3600 =
						// 28800. On the DST-table path the position is also stored as the table
						// index sent to the device.
						if (indexTimeZoneTable == -1) {
							int tz = (int) (timeZoneOffsets[position] * 3600);
							dateBean.setTimeZone(tz);
							timeZoneSpinner.setSelection(position);
						} else {
							int tz = (int) (timeZoneOffsetsDst[position] * 3600);
							dateBean.setTimeZone(tz);
							dateBean.setDateFormat(position);
							timeZoneSpinner.setSelection(position);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	private void setListeners() {
		ntpServerDownButton.setOnClickListener(this);
		scrollView.setOnTouchListener(this);
		ntpServerEdit.setOnClickListener(this);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		checkoutButton.setOnClickListener(this);
		ntpCheckBox.setOnCheckedChangeListener(this);

		// Back presses are swallowed while the dialog is up; other keys get the default handling.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	private void findViews() {
		okButton = (Button) findViewById(R.id.date_ok);
		cancelButton = (Button) findViewById(R.id.date_cancel);
		checkoutButton = (Button) findViewById(R.id.date_btn_checkout);
		deviceTimeButton = (Button) findViewById(R.id.date_tv_device_time);
		ntpServerEdit = (EditText) findViewById(R.id.date_edit_ntp_server);
		ntpCheckBox = (CheckBox) findViewById(R.id.date_cbx_check);
		timeZoneDownButton = (ImageButton) findViewById(R.id.date_img_timezone_down);
		ntpServerDownButton = (ImageButton) findViewById(R.id.date_img_ntp_server_down);
		ntpView = findViewById(R.id.date_ntp_view);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		titleView = (TextView) findViewById(R.id.tv_camera_setting);
		ntpServerLayout = (RelativeLayout)findViewById(R.id.ntpserver_rela);

		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_bg);
		// Builds a tiled, dithered drawable from top_bg.
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable.setDither(true);

		// Works out phoneTimeZoneIndex. First an exact, case-insensitive match of the phone's zone
		// ID against timeZoneIds is tried. Failing that, the short display name with colons
		// removed (for example "GMT+05:30" becomes "GMT+0530") is searched for the first
		// timeZoneCodes entry it contains, here "+0530".
		String displayId = TimeZone.getDefault().getDisplayName(false,
				TimeZone.SHORT);
		String displayName = TimeZone.getDefault().getID();
		String sub = "";
		if (!displayId.isEmpty()) {
			sub = displayId.replace(":", "");
		}
		boolean isTZFound = false;
		for (int i = 0; i < timeZoneIds.length; i++) {
			if (displayName.equalsIgnoreCase(timeZoneIds[i])) {
				phoneTimeZoneIndex = i;
				isTZFound = true;
				System.out
						.println("SettingDateActivity.java,FOUND tz city name] displayId="
								+ displayName + ",i=" + (i + 1));
				break;
			}
		}
		if (!isTZFound) {
			for (int j = 0; j < timeZoneCodes.length; j++) {

				if (sub.indexOf(timeZoneCodes[j]) != -1) {
					phoneTimeZoneIndex = j;
					System.out
							.println("SettingDateActivity.java,NOT FOUND tz city name] j="
									+ j);
					break;
				}
			}
		}
	}

	/**
	 * Hours east of GMT for each spinner position of the 29-entry list; showDeviceTime uses the
	 * same positions in reverse, and the "-0" entry at position 12 is GMT.
	 */
	public float timeZoneOffsets[] = { -11, -10, -9, -8, -7, -6, -5, -4, -3.5f,
			-3, -2, -1, -0, 1, 2, 3, 3.5f, 4, 4.5f, 5, 5.5f, 6, 7, 8, 9, 9.5f,
			10, 11, 12 };

	/**
	 * Parallel to timeZoneIds and timeZoneOffsetsDst: the same index names one zone as a "±hhmm"
	 * code, an ID and an hour offset. This code table is used only as the fallback match on the
	 * phone's display name.
	 */
	public String timeZoneCodes[] = { "-1200", "-1100", "-1000", "-0900",
			"-0800", "-0700", "-0700", "-0700", "-0600", "-0600", "-0600",
			"-0600", "-0600", "-0500", "-0500", "-0500", "-0400", "-0400",
			"-0330", "-0300", "-0300", "-0300", "-0300", "-0200", "-0200",
			"-0100", "-0100", "0000", "0000", "+0100", "+0100", "+0100",
			"+0100", "+0100", "+0200", "+0200", "+0200", "+0200", "+0200",
			"+0200", "+0200", "+0300", "+0300", "+0300", "+0300", "+0300",
			"+0400", "+0400", "+0400", "+0430", "+0500", "+0500", "+0530",
			"+0545", "+0600", "+0600", "+0600", "+0630", "+0700", "+0700",
			"+0800", "+0800", "+0800", "+0800", "+0800", "+0900", "+0900",
			"+0900", "+0930", "+1000", "+1000", "+1000", "+1000", "+1000",
			"+1100", "+1200", "+1200", "+1200", "+1300" };

	/**
	 * Hour offsets used by the spinner listener when the device reports a table index other than
	 * -1; 5.75 stands for +05:45.
	 */
	public float timeZoneOffsetsDst[] = { -12, -11, -10, -9, -8, -7, -7, -7,
			-6, -6, -6, -6, -6, -5, -5, -5, -4, -4, -3.5f, -3, -3, -3, -3, -2,
			-2, -1, -1, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3,
			4, 4, 4, 4.5f, 5, 5, 5.5f, 5.75f, 6, 6, 6, 6.5f, 7, 7, 8, 8, 8, 8,
			8, 9, 9, 9, 9.5f, 10, 10, 10, 10, 10, 11, 12, 12, 12, 13 };

	/**
	 * Matched against the phone's TimeZone ID; an entry that does not exactly equal a real zone
	 * ID, ignoring case, can never match and falls through to the code search.
	 */
	public String timeZoneIds[] = { "Etc/GMT-12", "Pacific/Apia",
			"Pacific/Honolulu", "America/Anchorage", "America/Los_Angeles",
			"America/Denver", "America/Tegucigalpa", "America/Phoenix",
			"America/Winnipeg", "America/Mexico_City", "America/Chicago",
			"America/Costa_Rica", "America /Regina", "America/Indianapolis",
			"America/New_York", "America/Bogota", "America/Santiago",
			"America/Montreal", "Canada/Newfoundland", "America/Thule",
			"America/Buenos_Aires", "America/Sao_Paulo", "America/Recife",
			"Atlantic/South_Georgia", "America/Montevideo",
			"Atlantic/Cape_Verde", "Atlantic/Azores", "Europe/Dublin",
			"Africa/Casablanca", "Europe/Amsterdam", "Europe/Belgrade",
			"Europe/Brussels", "Europe/Warsaw", "Africa/Lagos",
			"Europe/Athens", "Europe/Bucharest", "Africa/Harare",
			"Europe/Helsinki", "Asia/Amman", "Africa/Windhoek",
			"Asia/Beirut", "Asia/Baghdad", "Asia/Kuwait", "Europe/Moscow",
			"Africa/Nairobi", "Asia/Minsk", "Asia/Dubai", "Asia/Baku",
			"Asia/Yerevan", "Asia/Kabul", "Asia/Yekaterinburg",
			"Asia/Karachi", "Asia/Calcutta", "Asia/Katmandu",
			"Asia/Almaty", "Asia/Dhaka", "Asia/Colombo", "Asia/Rangoon",
			"Asia/Bangkok", "Asia/Krasnoyarsk", "Asia/Hong_Kong\t",
			"Asia/Irkutsk", "Asia/Kuala_Lumpur", "Australia/Perth",
			"Asia/Taipei", "Asia/Tokyo", "Asia/Seoul", "Asia/Yakutsk",
			"Australia/Adelaide", "Australia/Brisbane", "Australia/Sydney",
			"Pacific/Guam", "Australia/Hobart", "Asia/Vladivostok",
			"Asia/Magadan", "Pacific/Auckland", "Pacific/Fiji",
			"Pacific/Majuro", "Pacific/Tongatapu" };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.date_ok:
			saveDateSettings();
			break;
		case R.id.date_cancel:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.date_img_ntp_server_down:
			showNtpServerPopup();
			break;
		case R.id.date_btn_checkout:
			syncWithPhoneTime();
			break;
		// Each preset server choice closes the popup and writes the same string resource to both
		// dateBean and the edit field, so what is sent matches what is shown.
		case R.id.date_ntpserver_nist:
			ntpServerPopup.dismiss();
			dateBean.setNtpServer(getResources().getString(
					R.string.date_ntp_server_time_nist_gov));
			ntpServerEdit.setText(R.string.date_ntp_server_time_nist_gov);
			break;
		case R.id.date_ntpserver_nuri:
			ntpServerPopup.dismiss();
			dateBean.setNtpServer(getResources().getString(
					R.string.date_ntp_server_time_nuri_net));
			ntpServerEdit.setText(R.string.date_ntp_server_time_nuri_net);
			break;
		case R.id.date_ntpserver_windows:
			ntpServerPopup.dismiss();
			dateBean.setNtpServer(getResources().getString(
					R.string.date_ntp_server_time_windows_com));
			ntpServerEdit.setText(R.string.date_ntp_server_time_windows_com);
			break;
		case R.id.date_ntpserver_kriss:
			ntpServerPopup.dismiss();
			dateBean.setNtpServer(getResources().getString(
					R.string.date_ntp_server_time_kriss_re_kr));
			ntpServerEdit.setText(R.string.date_ntp_server_time_kriss_re_kr);
			break;
		case R.id.date_edit_ntp_server:
			showNtpServerPopup();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the edited timezone, NTP flag, server and table index with 0 in the time slot, unlike
	 * syncWithPhoneTime, which sends the phone's current epoch seconds. The reply comes back as
	 * message type 339.
	 */
	private void saveDateSettings() {

		if (camObj != null) {
			System.out.println("dateBean.getNtp_enable()--"
					+ dateBean.getNtpEnable() + "--dateBean.getNtp_ser()--"
					+ dateBean.getNtpServer() + "dateBean.getTz()"
					+ dateBean.getTimeZone()
					+ "dateBean.getIndexTimeZoneTable()--"
					+ dateBean.getDateFormat());
		}
		camObj.setDateTime(
				0,
				dateBean.getTimeZone(),
				dateBean.getNtpEnable(),
				dateBean.getNtpServer(),
				dateBean.getDateFormat()
		);
	}

	public void loadScreenSize() {
		screenWidth = CamObj.m_nScreenWidth;
		screenHeight = CamObj.m_nScreenHeigh;
	}

	/**
	 * Pushes the phone's clock to the camera. The offset is getRawOffset in seconds, which leaves
	 * out daylight saving, so a phone at UTC+8 sends 28800. The time is epoch seconds cast to int.
	 */
	private void syncWithPhoneTime() {
		int tz;
		int now;
		String m_tag = "";
		if (camObj != null) {
			m_tag = camObj.getProductSeriesStr();
		}
		tz = TimeZone.getDefault().getRawOffset() / 1000;
		long času = Calendar.getInstance().getTimeInMillis();

		now = (int) (času / 1000);
		// X-series cameras get the index matched from the phone's own zone; others keep the index
		// the device last reported.
		if (m_tag.equals("X1") || m_tag.equals("X2")) {
			if (camObj != null) {
				System.out
						.println("SettingDateActivity.java TZNamenow:" + now
								+ "--tz:" + tz + "--m_nIndexTZofPhone="
								+ phoneTimeZoneIndex);
				camObj.setDateTime(now, tz, dateBean.getNtpEnable(),
						dateBean.getNtpServer(), phoneTimeZoneIndex);
			}
		} else {
			if (camObj != null) {

				camObj.setDateTime(now, tz, dateBean.getNtpEnable(),
						dateBean.getNtpServer(), dateBean.getDateFormat());
			}
		}
	}

	private void showNtpServerPopup() {
		// Prevents a second popup from stacking on an open one.
		if (ntpServerPopup != null && ntpServerPopup.isShowing()) {
			return;
		}
		LinearLayout popupView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.settingdate_ntpserver_popwindow, null);
		Button nistButton = (Button) popupView
				.findViewById(R.id.date_ntpserver_nist);
		Button nuriButton = (Button) popupView
				.findViewById(R.id.date_ntpserver_nuri);
		Button windowsButton = (Button) popupView
				.findViewById(R.id.date_ntpserver_windows);
		Button krissButton = (Button) popupView
				.findViewById(R.id.date_ntpserver_kriss);

		krissButton.setOnClickListener(this);
		nistButton.setOnClickListener(this);
		nuriButton.setOnClickListener(this);
		windowsButton.setOnClickListener(this);

		loadScreenSize();
		// Sized to screen width minus 200 px and one third of the screen height, using the sizes
		// held in CamObj, and anchored below the time-zone arrow, shifted 200 px left. Its buttons
		// route to this activity's onClick.
		ntpServerPopup = new PopupWindow(popupView, screenWidth - 200,
				screenHeight / 3);
		ntpServerPopup.showAsDropDown(timeZoneDownButton, -200, 0);

	}

	private void loadCamObj() {
		// camObj stays null when the "camobj_index" extra is missing or negative, or when the
		// camera list is empty; most later steps check for that.
		camObjIndex = getIntent().getIntExtra("camobj_index", -1);
		if (camObjIndex >= 0 && IpcamClientActivity.camList.size() > 0) {
			camObj = IpcamClientActivity.camList.get(camObjIndex);
		}
		if (camObj != null) {
			deviceName = camObj.getName();
		}
	}

	protected void onDestroy() {
		// Unregistered here so camera callbacks stop reaching this activity once it is destroyed.
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside any child view closes the NTP popup and drops the reference, so the next
		// open builds a fresh one.
		if (ntpServerPopup != null && ntpServerPopup.isShowing()) {
			ntpServerPopup.dismiss();

			ntpServerPopup = null;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (ntpServerPopup != null && ntpServerPopup.isShowing()) {
			ntpServerPopup.dismiss();
			ntpServerPopup = null;
		}
		// Returning false lets the scroll view still handle the touch after the popup is closed.
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps the NTP flag in dateBean and the NTP block's visibility in step; the msgLoaded
		// case also calls this by setting the checkbox.
		if (isChecked) {
			dateBean.setNtpEnable(1);
			ntpView.setVisibility(View.VISIBLE);
		} else {
			dateBean.setNtpEnable(0);
			ntpView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMsg(String did, int msgType, byte[] param, int len, int _context) {
		// Replies for other cameras, or any reply after camObj failed to load, are ignored.
		if (did == null || camObj == null || !camObj.getDid().equals(did)) {
			return;
		}
		// 337: get date/time response
		if (msgType == 337) {
			// The parsed values go into dateBean, and only then is msgLoaded posted, so the
			// handler reads a fully filled bean.
			MSG_GET_DATETIME_RESP msgGetDatetimeResp = new MSG_GET_DATETIME_RESP(
					param);
			secToNow = msgGetDatetimeResp.getnSecToNow();
			secTimeZone = msgGetDatetimeResp.getnSecTimeZone();
			ntpEnabled = msgGetDatetimeResp.getbEnableNTP();
			ntpServer = msgGetDatetimeResp.getntpServer();
			indexTimeZoneTable = msgGetDatetimeResp.getIndexTimeZoneTable();
			dateBean.setNow(secToNow);
			dateBean.setTimeZone(secTimeZone);
			dateBean.setNtpEnable(ntpEnabled);
			dateBean.setNtpServer(ntpServer);
			dateBean.setDateFormat(indexTimeZoneTable);
			messageHandler.sendEmptyMessage(msgLoaded);
		}
		// 339: set date/time response, first byte 0 means success
		if (msgType == 339
				&& param != null) {
			if (param[0] == 0) {
				messageHandler.sendEmptyMessage(msgSuccess);
			} else {
				messageHandler.sendEmptyMessage(msgFailed);
			}
		}
	}

}
