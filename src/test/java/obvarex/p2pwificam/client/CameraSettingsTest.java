package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.database.CameraDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import mymcl1.p2pwificam.client.R;

/** J24-J27: camera list row icon -> EditCameraActivity -> advanced settings -> SettingActivity row. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	private CamObj cam;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		// As on a phone, a spinner reports a selection when it lays out, not inside setSelection (the
		// date screen calls setSelection from its own selection listener).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Adds one camera (each test its own simulated device), starts the app and waits until it is online. */
	private void start(String did) throws Exception {
		CameraDatabase.getInstance(RuntimeEnvironment.getApplication()).insertCamera("Door", did, "admin", "", 0, 1, "0", 0xff);
		Activity main = AppRunner.launch(null);
		cam = IpcamClientActivity.camList.get(0);
		assertTrue(AppRunner.waitFor(() -> cam.getStatus() == 11 && cam.isAdmin(), 5000));
		layOut(((ActivityGroup) main).getLocalActivityManager().getCurrentActivity());
	}

	/** Lays the window out as the screen shows it (lists make their rows, spinners report their selection). */
	private static void layOut(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		AppRunner.settle(20);
	}

	/** Takes the activity the app started last and creates it as Android would. */
	private static Activity follow(Class<? extends Activity> expected) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Row settings icon -> EditCameraActivity -> advanced settings -> the SettingActivity row. */
	private Activity openSetting(int row, Class<? extends Activity> screen) throws Exception {
		Activity tab = ((ActivityGroup) AppRunner.controller.get()).getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) tab.findViewById(R.id.listviewCamera);
		View icon = list.getChildAt(1).findViewById(R.id.imgBtnPPPPSetting);
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity edit = follow(EditCameraActivity.class);
		edit.findViewById(R.id.advancedSetting).performClick();
		Activity setting = follow(SettingActivity.class);
		ListView rows = (ListView) setting.findViewById(R.id.settinglist);
		rows.performItemClick(null, row, 0);
		Activity opened = follow(screen);
		assertEquals(cam, IpcamClientActivity.camList.get(opened.getIntent().getIntExtra("camobj_index", -1)));
		return opened;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void check(Activity a, int id) {
		CheckBox box = (CheckBox) a.findViewById(id);
		if (!box.isChecked()) {
			box.performClick();
		}
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	/** Taps a drop-down arrow and then the item of the popup it opens. */
	private static void pick(Activity a, int drop, int item) {
		a.findViewById(drop).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private static boolean toastIs(Activity a, int res) {
		return a.getString(res).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wifiIsScannedChosenAndSavedOnTheCamera() throws Exception {
		start("WIFI-100024-ABCDE");
		final Activity wifi = openSetting(0, SettingWifiActivity.class);
		assertTrue(AppRunner.waitFor(() -> text(wifi, R.id.wifi_tv_prompt).equals(wifi.getString(R.string.wifi_not_connected)), 3000));
		wifi.findViewById(R.id.wifi_btn_manger).performClick();
		final ListView nets = (ListView) wifi.findViewById(R.id.wifi_listview);
		assertTrue(AppRunner.waitFor(() -> nets.getVisibility() == View.VISIBLE && nets.getAdapter().getCount() == 3, 3000));
		nets.performItemClick(null, 0, 0);
		AppRunner.settle(50);
		assertEquals("HomeNet", text(wifi, R.id.wifi_tv_name));
		assertEquals("WPA2_PSK(AES)", text(wifi, R.id.wifi_tv_safe));
		assertEquals("86%", text(wifi, R.id.wifi_tv_sigal));
		assertEquals("6", text(wifi, R.id.wifi_chanal));

		wifi.findViewById(R.id.wifi_ok).performClick();
		AppRunner.settle(50);
		assertTrue(toastIs(wifi, R.string.pwd_no_empty));
		((TextView) wifi.findViewById(R.id.wifi_edit_pwd)).setText("sesame77");
		((TextView) wifi.findViewById(R.id.wifi_chanal)).setText("");
		wifi.findViewById(R.id.wifi_ok).performClick();
		AppRunner.settle(50);
		assertTrue(toastIs(wifi, R.string.wifi_channel_show));
		((TextView) wifi.findViewById(R.id.wifi_chanal)).setText("6");
		wifi.findViewById(R.id.wifi_ok).performClick();
		assertTrue(AppRunner.waitFor(() -> wifi.isFinishing(), 3000));
		assertTrue(toastIs(wifi, R.string.m_wifi_setting_success));

		final Activity again = openSetting(0, SettingWifiActivity.class);
		assertTrue(AppRunner.waitFor(() -> text(again, R.id.wifi_tv_name).equals("HomeNet"), 3000));
		assertEquals(again.getString(R.string.connected), text(again, R.id.wifi_tv_prompt));
		assertEquals("WPA2_PSK(AES)", text(again, R.id.wifi_tv_safe));
	}

	@Test
	public void dateZoneAndNtpAreSavedAndPhoneTimeIsSynced() throws Exception {
		TimeZone phoneZone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			start("DATE-100027-ABCDE");
			final Activity date = openSetting(2, SettingDateActivity.class);
			final Spinner zones = (Spinner) date.findViewById(R.id.spinTimeZone);
			assertTrue(AppRunner.waitFor(() -> zones.getSelectedItemPosition() == 12, 3000));
			assertEquals("GMT+00:00", zones.getSelectedItem());
			assertTrue(text(date, R.id.date_tv_device_time).matches("\\w+,\\d+ \\w+\\d{4} \\d\\d:\\d\\d:\\d\\d"));
			CheckBox ntp = (CheckBox) date.findViewById(R.id.date_cbx_check);
			assertTrue(ntp.isChecked());
			assertEquals("time.nist.gov", text(date, R.id.date_edit_ntp_server));

			zones.setSelection(23);
			layOut(date);
			ntp.performClick();
			date.findViewById(R.id.date_ok).performClick();
			assertTrue(AppRunner.waitFor(() -> date.isFinishing(), 3000));
			assertTrue(toastIs(date, R.string.date_setting_success));

			final Activity again = openSetting(2, SettingDateActivity.class);
			final Spinner zones2 = (Spinner) again.findViewById(R.id.spinTimeZone);
			assertTrue(AppRunner.waitFor(() -> zones2.getSelectedItemPosition() == 23, 3000));
			assertEquals("GMT+08:00", zones2.getSelectedItem());
			assertTrue(!((CheckBox) again.findViewById(R.id.date_cbx_check)).isChecked());

			again.findViewById(R.id.date_btn_checkout).performClick();
			assertTrue(AppRunner.waitFor(() -> again.isFinishing(), 3000));
			assertTrue(toastIs(again, R.string.date_setting_success));
			final Activity synced = openSetting(2, SettingDateActivity.class);
			final Spinner zones3 = (Spinner) synced.findViewById(R.id.spinTimeZone);
			assertTrue(AppRunner.waitFor(() -> zones3.getSelectedItemPosition() == 24, 3000));
			assertEquals("GMT+09:00", zones3.getSelectedItem());
		} finally {
			TimeZone.setDefault(phoneZone);
		}
	}

	@Test
	public void alarmDetectionAndActionsAreSavedAndComeBack() throws Exception {
		start("ALRM-100026-ABCDE");
		final Activity alarm = openSetting(3, SettingAlarmActivity.class);
		assertTrue(AppRunner.waitFor(() -> text(alarm, R.id.alerm_tv_sensitivity).equals("5"), 3000));
		assertTrue(!checked(alarm, R.id.alerm_cbx_move_layout) && !checked(alarm, R.id.alerm_cbx_mail));
		TextView interval = (TextView) alarm.findViewById(R.id.alerm_edit_picture_interval);
		interval.setText("45");
		AppRunner.settle(50);
		assertTrue(toastIs(alarm, R.string.alerm_uploadinterval_toolong));
		assertEquals("", interval.getText().toString());

		check(alarm, R.id.alerm_cbx_move_layout);
		pick(alarm, R.id.alerm_img_sensitive_drop, R.id.sensitive_8);
		check(alarm, R.id.alerm_cbx_i0_layout);
		pick(alarm, R.id.alerm_img_leveldrop, R.id.trigger_hight);
		pick(alarm, R.id.alerm_img_preset_drop, R.id.preset_3);
		check(alarm, R.id.checkbox_temperature_check);
		((TextView) alarm.findViewById(R.id.edittemperatureminvalue)).setText("5");
		((TextView) alarm.findViewById(R.id.edittemperaturemaxvalue)).setText("35");
		check(alarm, R.id.alerm_cbx_mail);
		check(alarm, R.id.alerm_cbx_isrecord);
		check(alarm, R.id.alerm_cbx_ftp_upload_picture);
		alarm.findViewById(R.id.alerm_ok).performClick();
		assertTrue(AppRunner.waitFor(() -> alarm.isFinishing(), 3000));
		assertTrue(toastIs(alarm, R.string.setting_aler_sucess));

		final Activity again = openSetting(3, SettingAlarmActivity.class);
		assertTrue(AppRunner.waitFor(() -> text(again, R.id.alerm_tv_sensitivity).equals("8"), 3000));
		assertTrue(checked(again, R.id.alerm_cbx_move_layout) && checked(again, R.id.alerm_cbx_i0_layout));
		assertEquals(again.getString(R.string.alerm_ioin_levelhight), text(again, R.id.alerm_tv_triggerlevel));
		assertEquals("3", text(again, R.id.alerm_tv_preset));
		assertTrue(checked(again, R.id.checkbox_temperature_check) && !checked(again, R.id.checkbox_humidity_check));
		assertEquals("5", text(again, R.id.edittemperatureminvalue));
		assertEquals("35", text(again, R.id.edittemperaturemaxvalue));
		assertTrue(checked(again, R.id.alerm_cbx_mail) && checked(again, R.id.alerm_cbx_isrecord)
				&& checked(again, R.id.alerm_cbx_ftp_upload_picture));
		assertTrue(!checked(again, R.id.alerm_cbx_upload_picture) && !checked(again, R.id.alerm_cbx_ftp_isrecord));
	}
}
