/*
 * Follows the real path to each settings screen: the settings icon on a camera-list row, then
 * EditCameraActivity, its advanced-setting button and a row of SettingActivity. Along that path it
 * checks Wi-Fi, date and time, alarm and user settings against a simulated camera. follow builds
 * the activity started last and keeps its controller in last. openUsers hands that controller to
 * overUserList, which pauses the user list while a child screen runs and resumes it afterwards so
 * that it reloads. layOut measures and lays out a window at 720x1280, since lists make their rows
 * and spinners report their selections only after layout. Several tests also feed raw replies into
 * a screen's onMsg to check how it parses them and handles refusals.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

import mymcl1.p2pwificam.client.R;

/** Camera list row icon -> EditCameraActivity -> advanced settings -> SettingActivity row. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	/**
	 * The camera start added; checked against each screen's camobj_index and watched while it
	 * reconnects.
	 */
	private CamObj cam;
	/**
	 * Controller of the activity follow built last; openUsers keeps it to drive the user list's
	 * lifecycle.
	 */
	private ActivityController<? extends Activity> last;

	@Before
	public void setUp() throws Exception {
		// The spinner property set below is cleared again in tearDown.
		AppRunner.freshProcess();
		// As on a phone, a spinner reports a selection when it lays out, not inside setSelection (the
		// date screen calls setSelection from its own selection listener).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void tearDown() {
		// Clearing the property keeps it from carrying over into later test classes in the same
		// JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Adds one camera (each test its own simulated device), starts the app and waits until it is online. */
	private void start(String did) throws Exception {
		CameraDatabase.getInstance(RuntimeEnvironment.getApplication()).insertCamera("Door", did, "admin", "", 0, 1, "0", 0xff);
		Activity main = AppRunner.launch(null);
		cam = IpcamClientActivity.camList.get(0);
		// Both status 11 and isAdmin must hold within 5 s before any screen is opened.
		assertTrue(AppRunner.waitFor(() -> cam.getStatus() == 11 && cam.isAdmin(), 5000));
		// The launched activity is an ActivityGroup, and its current tab holds the camera list,
		// which makes rows only once laid out.
		layOut(((ActivityGroup) main).getLocalActivityManager().getCurrentActivity());
	}

	/** Lays the window out as the screen shows it (lists make their rows, spinners report their selection). */
	private static void layOut(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		// Exact specs give every view a definite size.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		// A short settle lets work posted during layout run.
		AppRunner.settle(20);
	}

	/** Takes the activity the app started last and creates it as Android would. */
	private Activity follow(Class<? extends Activity> expected) {
		// The intent is taken from the application's shadow, so starts from any activity are seen;
		// it must name the expected class before it is built.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		last = Robolectric.buildActivity(expected, next).setup();
		return last.get();
	}

	/** Row settings icon -> EditCameraActivity -> advanced settings -> the SettingActivity row. */
	private Activity openSetting(int row, Class<? extends Activity> screen) throws Exception {
		// AppRunner.controller holds the launched group, and its current tab is the camera list.
		Activity tab = ((ActivityGroup) AppRunner.controller.get()).getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) tab.findViewById(R.id.listviewCamera);
		// The settings icon is taken from the list's second child view.
		View icon = list.getChildAt(1).findViewById(R.id.imgBtnPPPPSetting);
		// The tap reaches the icon as a raw touch-down event.
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity edit = follow(EditCameraActivity.class);
		edit.findViewById(R.id.advancedSetting).performClick();
		Activity setting = follow(SettingActivity.class);
		ListView rows = (ListView) setting.findViewById(R.id.settinglist);
		layOut(setting);
		// After layout every adapter row must have its own child view, so the tapped row exists on
		// screen.
		assertEquals("the hub shows every row", rows.getAdapter().getCount(), rows.getChildCount());
		rows.performItemClick(null, row, 0);
		Activity opened = follow(screen);
		// The index passed to the screen must point at the camera start added.
		assertEquals(cam, IpcamClientActivity.camList.get(opened.getIntent().getIntExtra("camobj_index", -1)));
		return opened;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void check(Activity a, int id) {
		CheckBox box = (CheckBox) a.findViewById(id);
		// Clicks only when unchecked, so calling it twice never unchecks; performClick also runs
		// the box's click listener.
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
		// The popup is looked up right after the arrow tap that opened it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private static boolean toastIs(Activity a, int res) {
		return a.getString(res).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wifiIsScannedChosenAndSavedOnTheCamera() throws Exception {
		start("WIFI-100024-ABCDE");
		final Activity wifi = openSetting(0, SettingWifiActivity.class);
		// The prompt reads not connected once the camera's Wi-Fi info has loaded.
		assertTrue(AppRunner.waitFor(() -> text(wifi, R.id.wifi_tv_prompt).equals(wifi.getString(R.string.wifi_not_connected)), 3000));
		// Starts a scan; the list shows the three networks the simulated camera reports.
		wifi.findViewById(R.id.wifi_btn_manger).performClick();
		final ListView nets = (ListView) wifi.findViewById(R.id.wifi_listview);
		assertTrue(AppRunner.waitFor(() -> nets.getVisibility() == View.VISIBLE && nets.getAdapter().getCount() == 3, 3000));
		// Choosing the first network fills its name, security, signal and channel.
		nets.performItemClick(null, 0, 0);
		AppRunner.settle(50);
		assertEquals("HomeNet", text(wifi, R.id.wifi_tv_name));
		assertEquals("WPA2_PSK(AES)", text(wifi, R.id.wifi_tv_safe));
		assertEquals("86%", text(wifi, R.id.wifi_tv_sigal));
		assertEquals("6", text(wifi, R.id.wifi_chanal));

		// OK with no password gives pwd_no_empty; with an empty channel it gives a literal prompt;
		// with both filled the save succeeds.
		wifi.findViewById(R.id.wifi_ok).performClick();
		AppRunner.settle(50);
		assertTrue(toastIs(wifi, R.string.pwd_no_empty));
		((TextView) wifi.findViewById(R.id.wifi_edit_pwd)).setText("sesame77");
		((TextView) wifi.findViewById(R.id.wifi_chanal)).setText("");
		wifi.findViewById(R.id.wifi_ok).performClick();
		AppRunner.settle(50);
		assertEquals("Choose a channel", ShadowToast.getTextOfLatestToast());
		((TextView) wifi.findViewById(R.id.wifi_chanal)).setText("6");
		wifi.findViewById(R.id.wifi_ok).performClick();
		assertTrue(AppRunner.waitFor(() -> wifi.isFinishing(), 3000));
		assertTrue(toastIs(wifi, R.string.m_wifi_setting_success));

		// Reopening shows the chosen network as connected, so the setting reached the camera.
		final Activity again = openSetting(0, SettingWifiActivity.class);
		assertTrue(AppRunner.waitFor(() -> text(again, R.id.wifi_tv_name).equals("HomeNet"), 3000));
		assertEquals(again.getString(R.string.connected), text(again, R.id.wifi_tv_prompt));
		assertEquals("WPA2_PSK(AES)", text(again, R.id.wifi_tv_safe));
	}

	@Test
	public void dateZoneAndNtpAreSavedAndPhoneTimeIsSynced() throws Exception {
		// Saved so that the finally block can restore the JVM's default zone.
		TimeZone phoneZone = TimeZone.getDefault();
		try {
			// A GMT+09:00 zone makes syncing from the phone give a zone different from the
			// camera's.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			start("DATE-100027-ABCDE");
			final Activity date = openSetting(2, SettingDateActivity.class);
			final Spinner zones = (Spinner) date.findViewById(R.id.spinTimeZone);
			// Index 12 is GMT+00:00; the selection is set only after the camera answers, so the
			// test waits for it.
			assertTrue(AppRunner.waitFor(() -> zones.getSelectedItemPosition() == 12, 3000));
			assertEquals("GMT+00:00", zones.getSelectedItem());
			// The device time reads as weekday, day, month and year, then HH:mm:ss.
			assertTrue(text(date, R.id.date_tv_device_time).matches("\\w+,\\d+ \\w+\\d{4} \\d\\d:\\d\\d:\\d\\d"));
			CheckBox ntp = (CheckBox) date.findViewById(R.id.date_cbx_check);
			assertTrue(ntp.isChecked());
			assertEquals("time.nist.gov", text(date, R.id.date_edit_ntp_server));
			// The server field takes no typing; a tap on it opens the list of servers.
			assertTrue(!date.findViewById(R.id.date_edit_ntp_server).isFocusable());
			pick(date, R.id.date_edit_ntp_server, R.id.date_ntpserver_windows);
			assertEquals("time.windows.com", text(date, R.id.date_edit_ntp_server));

			// Index 23 is GMT+08:00; layout makes the spinner report the selection before the
			// save.
			zones.setSelection(23);
			layOut(date);
			// Unchecks NTP before saving.
			ntp.performClick();
			date.findViewById(R.id.date_ok).performClick();
			assertTrue(AppRunner.waitFor(() -> date.isFinishing(), 3000));
			assertTrue(toastIs(date, R.string.date_setting_success));

			final Activity again = openSetting(2, SettingDateActivity.class);
			final Spinner zones2 = (Spinner) again.findViewById(R.id.spinTimeZone);
			assertTrue(AppRunner.waitFor(() -> zones2.getSelectedItemPosition() == 23, 3000));
			assertEquals("GMT+08:00", zones2.getSelectedItem());
			assertTrue(!((CheckBox) again.findViewById(R.id.date_cbx_check)).isChecked());
			assertEquals("time.windows.com", text(again, R.id.date_edit_ntp_server));

			// The checkout button sends the phone's time; the zone then comes back as index 24,
			// GMT+09:00, the default set above.
			again.findViewById(R.id.date_btn_checkout).performClick();
			assertTrue(AppRunner.waitFor(() -> again.isFinishing(), 3000));
			assertTrue(toastIs(again, R.string.date_setting_success));
			final Activity synced = openSetting(2, SettingDateActivity.class);
			final Spinner zones3 = (Spinner) synced.findViewById(R.id.spinTimeZone);
			assertTrue(AppRunner.waitFor(() -> zones3.getSelectedItemPosition() == 24, 3000));
			assertEquals("GMT+09:00", zones3.getSelectedItem());

			// A camera that doesn't answer: the spinner, which Back can't close, gives way after 3 s.
			cam.disconnectDev();
			// The dialog is showing while the screen waits, and 3 s of looper time later it is
			// gone.
			openSetting(2, SettingDateActivity.class);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		} finally {
			TimeZone.setDefault(phoneZone);
		}
	}

	@Test
	public void alarmDetectionAndActionsAreSavedAndComeBack() throws Exception {
		start("ALRM-100026-ABCDE");
		final Activity alarm = openSetting(3, SettingAlarmActivity.class);
		// Sensitivity "5" marks that the alarm info has loaded; motion and mail start unchecked.
		assertTrue(AppRunner.waitFor(() -> text(alarm, R.id.alerm_tv_sensitivity).equals("5"), 3000));
		assertTrue(!checked(alarm, R.id.alerm_cbx_move_layout) && !checked(alarm, R.id.alerm_cbx_mail));
		TextView interval = (TextView) alarm.findViewById(R.id.alerm_edit_picture_interval);
		// 45 is refused as soon as it is typed, and the field is cleared.
		interval.setText("45");
		AppRunner.settle(50);
		assertTrue(toastIs(alarm, R.string.alerm_uploadinterval_toolong));
		assertEquals("", interval.getText().toString());

		// check clicks only boxes that are unchecked, so each box's listener runs once.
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

		// Reopening reloads every choice from the camera.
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
		// Boxes that were never touched stay unchecked after the round trip.
		assertTrue(!checked(again, R.id.alerm_cbx_upload_picture) && !checked(again, R.id.alerm_cbx_ftp_isrecord));
	}

	/** Opens the user list; the returned controller lets it go to the back and return as Android does. */
	private ActivityController<? extends Activity> openUsers() throws Exception {
		// last is read right after openSetting, before any other follow replaces it.
		final Activity users = openSetting(1, UserListActivity.class);
		ActivityController<? extends Activity> ctl = last;
		assertTrue(AppRunner.waitFor(() -> names(users, R.id.adminlistview).equals(Arrays.asList("admin")), 3000));
		return ctl;
	}

	/** The names a user list shows. */
	private static List<String> names(Activity users, int list) {
		try {
			// Layout makes the rows before their texts are read; the checked exception is rethrown
			// unchecked so that names can run inside lambdas.
			layOut(users);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return AppRunner.texts(users.findViewById(list));
	}

	/** Runs a screen the user list opens, then brings the list back to the front (it asks the camera again). */
	private void overUserList(ActivityController<? extends Activity> users, Class<? extends Activity> screen,
			Consumer<Activity> user) throws Exception {
		Activity opened = follow(screen);
		// Pausing and stopping the list mirrors it going to the back while the child screen is in
		// front.
		users.pause().stop();
		user.accept(opened);
		// The given action must have closed the child screen.
		assertTrue(opened.isFinishing());
		AppRunner.settle(100);
		// After 100 ms for the child's change to reach the camera, the list is brought back, and
		// it asks the camera again.
		users.restart().start().resume();
		AppRunner.settle(300);
	}

	/** Swipes the list's first row to the left and taps the delete item it reveals. */
	private static void swipeDelete(Activity users, int list) throws Exception {
		layOut(users);
		ListView view = (ListView) users.findViewById(list);
		// Touches at half the first row's height so that all three events land on that row.
		int y = view.getChildAt(0).getHeight() / 2;
		// The touch moves from x 600 to 200 within 20 ms, a swipe to the left.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 400, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, y, 0));
		// The row's second child is the revealed menu, and that menu's first child is the delete
		// item.
		ViewGroup menu = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(0).performClick();
		AppRunner.settle(300);
	}

	@Test
	public void usersAreAddedEditedAndDeletedOnTheCamera() throws Exception {
		start("USER-100025-ABCDE");
		ActivityController<? extends Activity> ctl = openUsers();
		final Activity users = ctl.get();
		users.findViewById(R.id.user_list_add).performClick();
		// guard with the operator role lands in the guest list.
		overUserList(ctl, AddUserActivity.class, add -> {
			((TextView) add.findViewById(R.id.add_username)).setText("guard");
			((TextView) add.findViewById(R.id.adduserpwd)).setText("g1");
			add.findViewById(R.id.operator_role).performClick();
			add.findViewById(R.id.add_user_done).performClick();
		});
		assertTrue(toastIs(users, R.string.m_user_setting_success));
		assertTrue(AppRunner.waitFor(() -> names(users, R.id.guestlistview).contains("guard"), 3000));

		((ListView) users.findViewById(R.id.guestlistview)).performItemClick(null, 0, 0);
		// Changing guard to viewer moves it from the guest list to the visitor list.
		overUserList(ctl, EditUserActivity.class, edit -> {
			assertEquals("guard", text(edit, R.id.edit_user_name));
			((TextView) edit.findViewById(R.id.edituserpwd)).setText("g2");
			edit.findViewById(R.id.edit_viewer_role).performClick();
			edit.findViewById(R.id.edit_user_done).performClick();
		});
		assertTrue(AppRunner.waitFor(() -> names(users, R.id.visitorlistview).contains("guard")
				&& names(users, R.id.guestlistview).isEmpty(), 3000));

		swipeDelete(users, R.id.visitorlistview);
		assertTrue(toastIs(users, R.string.m_user_setting_success));
		// A full stop-and-restart reloads the lists from the camera, which shows the delete was
		// stored.
		ctl.pause().stop().restart().start().resume();
		assertTrue(AppRunner.waitFor(() -> names(users, R.id.adminlistview).equals(Arrays.asList("admin"))
				&& names(users, R.id.visitorlistview).isEmpty(), 3000));
	}

	@Test
	public void userRoleRulesProtectAccountsAndEditingYourselfReconnects() throws Exception {
		start("ROLE-100025-ABCDE");
		ActivityController<? extends Activity> ctl = openUsers();
		final Activity users = ctl.get();
		// Deleting the admin row is refused with a toast.
		swipeDelete(users, R.id.adminlistview);
		assertTrue(toastIs(users, R.string.this_user_no_delete));

		users.findViewById(R.id.user_list_add).performClick();
		overUserList(ctl, AddUserActivity.class, add -> {
			// A new user starts with the viewer role.
			assertTrue(checked(add, R.id.viewer_role));
			add.findViewById(R.id.add_user_done).performClick();
			// The toast is posted, so the looper is idled before the check.
			idle();
			assertTrue(toastIs(add, R.string.user_name_no_empty));
			((TextView) add.findViewById(R.id.add_username)).setText("o'neil");
			add.findViewById(R.id.add_user_done).performClick();
			idle();
			assertTrue(toastIs(add, R.string.input_limit));
			add.findViewById(R.id.add_user_back).performClick();
		});
		// Going back added nobody.
		assertEquals(Arrays.asList("admin"), names(users, R.id.adminlistview));
		assertTrue(names(users, R.id.visitorlistview).isEmpty());
		users.findViewById(R.id.user_list_add).performClick();
		// The name admin is sent, but the camera refuses it with user_set_failed.
		overUserList(ctl, AddUserActivity.class, add -> {
			((TextView) add.findViewById(R.id.add_username)).setText("admin");
			add.findViewById(R.id.add_user_done).performClick();
		});
		assertTrue(AppRunner.waitFor(() -> toastIs(users, R.string.user_set_failed), 3000));
		assertEquals(Arrays.asList("admin"), names(users, R.id.adminlistview));

		((ListView) users.findViewById(R.id.adminlistview)).performItemClick(null, 0, 0);
		// On your own account the role can't be changed and delete is hidden.
		Activity self = follow(EditUserActivity.class);
		assertTrue(!self.findViewById(R.id.edit_viewer_role).isClickable());
		assertEquals(View.GONE, self.findViewById(R.id.deluser).getVisibility());
		((TextView) self.findViewById(R.id.edituserpwd)).setText("newpw");
		self.findViewById(R.id.edit_user_done).performClick();
		// Saving your own password closes the user list; the camera then reconnects with the new
		// password, which is also written to the database.
		assertTrue(AppRunner.waitFor(() -> users.isFinishing(), 3000));
		// Advances the looper 10 ms so that posted work runs before the status checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(AppRunner.waitFor(() -> cam.getStatus() != 11, 3000));
		assertTrue(AppRunner.waitFor(() -> cam.getStatus() == 11, 3000));
		assertEquals("newpw", cam.getPwd());
		// The stored camera row must hold the new password too.
		Cursor row = CameraDatabase.getInstance(users).queryAllCameras();
		assertTrue(row.moveToFirst());
		assertEquals("newpw", row.getString(row.getColumnIndexOrThrow("pwd")));
		row.close();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aShortScanListIsReadAsFarAsItGoesAndRefusalsAreShown() throws Exception {
		start("PARS-100024-ABCDE");
		final SettingWifiActivity wifi = (SettingWifiActivity) openSetting(0, SettingWifiActivity.class);
		assertTrue(AppRunner.waitFor(() -> text(wifi, R.id.wifi_tv_prompt).length() > 0, 3000));
		// Room for a 4-byte count plus two 204-byte entries, each of which starts with the network
		// name.
		byte[] scan = new byte[4 + 2 * 204];
		scan[0] = 5; // the count claims five networks, the reply holds two
		System.arraycopy("Attic".getBytes(), 0, scan, 4, 5);
		System.arraycopy("Cellar".getBytes(), 0, scan, 4 + 204, 6);
		// The list shows only the two names present, so parsing stops where the data ends rather
		// than at the claimed count.
		wifi.onMsg(cam.getDid(), 309, scan, scan.length, 0);
		final ListView nets = (ListView) wifi.findViewById(R.id.wifi_listview);
		assertTrue(AppRunner.waitFor(() -> nets.getVisibility() == View.VISIBLE, 3000));
		layOut(wifi);
		assertEquals(Arrays.asList("Attic", "Cellar"), AppRunner.texts(nets));
		// A reply whose first byte is 1 gives the failure toast and leaves the screen open.
		wifi.onMsg(cam.getDid(), 307, new byte[] { 1, 0, 0, 0 }, 4, 0);
		AppRunner.settle(50);
		assertTrue(toastIs(wifi, R.string.m_wifi_setting_fail));
		assertTrue(!wifi.isFinishing());

		final SettingDateActivity date = (SettingDateActivity) openSetting(2, SettingDateActivity.class);
		// The date and alarm screens answer the same kind of reply with their own failure toasts
		// and stay open.
		date.onMsg(cam.getDid(), 339, new byte[] { 1, 0, 0, 0 }, 4, 0);
		AppRunner.settle(50);
		assertTrue(toastIs(date, R.string.date_setting_failed));
		final SettingAlarmActivity alarm = (SettingAlarmActivity) openSetting(3, SettingAlarmActivity.class);
		alarm.onMsg(cam.getDid(), 387, new byte[] { 1, 0, 0, 0 }, 4, 0);
		AppRunner.settle(50);
		assertTrue(toastIs(alarm, R.string.alerm_set_failed));
		assertTrue(!date.isFinishing() && !alarm.isFinishing());
	}
}
