/*
 * Runs the app under Robolectric with two cameras stored in the database. It raises alarm events
 * through SEP2P_AppSDK.raiseEvent, then checks the stored alarm log, the notification with id 0
 * and the visible texts of the alarm screens. Results are awaited with AppRunner.waitFor, up to
 * 5000 ms, before they are asserted.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.p2p.SEP2P_AppSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mymcl1.p2pwificam.client.R;
import obvarex.p2pipcam.database.CameraDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Alarm notifications and the alarm tab and log, with the event-type rules and the per-camera switch. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * Camera IDs stored in setUp; DOOR is inserted first and YARD second.
	 */
	private static final String DOOR = "ABCD-123456-EFGHI";
	private static final String YARD = "EFGH-222222-IJKLM";
	private CameraDatabase db;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		db = CameraDatabase.getInstance(RuntimeEnvironment.getApplication());
		// Both cameras are stored before launch, so the app finds them when it loads camList.
		db.insertCamera("Door", DOOR, "admin", "", 0, 1, "0", 0xff);
		db.insertCamera("Yard", YARD, "admin", "", 0, 1, "0", 0xff);
	}

	/** Launches the app and lets both cameras come online, so no reply outlives the test. */
	private static Activity launch() throws Exception {
		Activity main = AppRunner.launch(null);
		// Fails the test if either camera has not reached status 11 within 5000 ms.
		assertTrue(AppRunner.waitFor(() -> IpcamClientActivity.camList.get(0).getStatus() == 11
				&& IpcamClientActivity.camList.get(1).getStatus() == 11, 5000));
		AppRunner.settle(300);
		return main;
	}

	/** The camera's alarm log as stored, oldest first. */
	private List<String> log(String did) {
		List<String> out = new ArrayList<String>();
		// Ordering by _id gives insertion order, independent of the stored time text.
		Cursor c = db.getReadableDatabase().rawQuery("SELECT content FROM alarmlog WHERE did=? ORDER BY _id", new String[] { did });
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		return out;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Title of the alarm notification shown (id 0), or null. */
	private static String title() {
		Notification n = shadowOf(notifications()).getNotification(0);
		// Null while no notification with id 0 exists, so waitFor can poll it before any alarm.
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	private static Activity touchTab(Activity main, int id) {
		// Sends a single ACTION_DOWN, so the tab switch is expected on press alone; the tab's
		// activity is then read back from the ActivityGroup.
		main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	private static List<String> shown(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Measuring and laying out at 720 by 1280 creates the list rows before their texts are
		// collected.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		return AppRunner.texts(root);
	}

	@Test
	public void aCamerasFirstAlarmIsLoggedAndNotifiedAndTheNotificationOpensItsLog() throws Exception {
		launch();
		SEP2P_AppSDK.raiseEvent(DOOR, 1, 0, 0);
		assertTrue(AppRunner.waitFor(() -> "Door".equals(title()), 5000));
		// Event type 1 is stored as "Motion alarm".
		assertEquals(Arrays.asList("Motion alarm"), log(DOOR));

		Notification n = shadowOf(notifications()).getNotification(0);
		Context app = RuntimeEnvironment.getApplication();
		// Inflates the notification's custom view so its title and text lines can be read in
		// order.
		List<String> card = AppRunner.texts(n.contentView.apply(app, new FrameLayout(app)));
		assertEquals("Door", card.get(0));
		assertEquals("Motion alarm", card.get(1));

		// The tap intent is taken out of the PendingIntent and used to start the log screen
		// directly.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AlarmLogActivity.class.getName(), tap.getComponent().getClassName());
		Activity logScreen = Robolectric.buildActivity(AlarmLogActivity.class, tap).setup().get();
		assertTrue(shown(logScreen).contains("Motion alarm"));
	}

	@Test
	public void alarmTabOpensACamerasLogNewestFirstAndALongPressDeletesAnEntry() throws Exception {
		// The stored times decide display order: the DOOR entries are inserted oldest first but
		// shown newest first.
		db.insertAlarmLog(DOOR, "Motion alarm", "2026-01-01 10:00:00");
		db.insertAlarmLog(DOOR, "Audio alarm", "2026-01-02 10:00:00");
		db.insertAlarmLog(YARD, "Input alarm", "2026-01-03 10:00:00");
		Activity tab = touchTab(launch(), R.id.main_layout_alarm);
		assertTrue(tab instanceof AlarmActivity);
		assertTrue(shown(tab).containsAll(Arrays.asList("Door", DOOR, "Yard", YARD)));

		((ListView) tab.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DOOR, open.getStringExtra("cameraid"));
		Activity logScreen = Robolectric.buildActivity(AlarmLogActivity.class, open).setup().get();
		// Expected order is the Back label, then each entry's text and time, newest first.
		assertEquals(Arrays.asList("Back", "Audio alarm", "2026-01-02 10:00:00", "Motion alarm", "2026-01-01 10:00:00"),
				shown(logScreen));

		ListView list = (ListView) logScreen.findViewById(R.id.listView1);
		// Long-pressing row 0, the newest entry Audio alarm, opens a confirm dialog; tv_right
		// confirms the delete.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tv_right).performClick();
		assertFalse(confirm.isShowing());
		assertEquals(Arrays.asList("Motion alarm"), log(DOOR));
		assertEquals(Arrays.asList("Back", "Motion alarm", "2026-01-01 10:00:00"), shown(logScreen));
		// The other camera's log stays untouched.
		assertEquals(Arrays.asList("Input alarm"), log(YARD));
	}

	@Test
	public void anAlarmArrivingWhileAnEmptyLogIsOpenShowsUp() throws Exception {
		launch();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AlarmLogActivity.class)
				.putExtra("cameraid", YARD).putExtra("camera_name", "Yard");
		Activity logScreen = Robolectric.buildActivity(AlarmLogActivity.class, open).setup().get();
		// An empty log shows a placeholder text.
		assertEquals(Arrays.asList("Back", "No alarm log"), shown(logScreen));

		SEP2P_AppSDK.raiseEvent(YARD, 2, 0, 0);
		// The new entry appears on the open screen without reopening it.
		assertTrue(AppRunner.waitFor(() -> shown(logScreen).contains("Input alarm"), 5000));
		assertFalse(shown(logScreen).contains("No alarm log"));
	}

	@Test
	public void eventTypesSingleCodesBelowEightBitFlagsFromEightAndBatteryEvents() throws Exception {
		launch();
		SEP2P_AppSDK.raiseEvent(DOOR, 5, 0, 0); // no single code 5
		SEP2P_AppSDK.raiseEvent(DOOR, 3, 0, 0);
		// From 8 up, each flag logs its own entry: 8 gives Doorbell, 0x10 Temperature and 0x20
		// Humidity.
		SEP2P_AppSDK.raiseEvent(DOOR, 8 | 0x10 | 0x20, 0, 0);
		SEP2P_AppSDK.raiseEvent(DOOR, 0x10 | 2, 0, 0); // a flag value: the low bits are no code
		// For battery events the last argument picks the channel text: 0 gives 1Channel, 1 gives
		// 2Channel, 2 gives 3Channel.
		SEP2P_AppSDK.raiseEvent(YARD, 64, 3, 1);
		SEP2P_AppSDK.raiseEvent(YARD, 64 | 128, 3, 0); // battery events match exact values only
		SEP2P_AppSDK.raiseEvent(YARD, 256, 3, 0);
		SEP2P_AppSDK.raiseEvent(YARD, 1024, 3, 2);
		// The wait is on YARD, whose events are raised last, and it expects three entries because
		// 64 | 128 logs nothing.
		assertTrue(AppRunner.waitFor(() -> log(YARD).size() == 3, 5000));
		// Five DOOR entries: 5 logs nothing, 3 gives Audio, 8 | 0x10 | 0x20 gives three entries
		// and 0x10 | 2 gives Temperature only.
		assertEquals(Arrays.asList("Audio alarm", "Doorbell alarm", "Temperature alarm", "Humidity alarm", "Temperature alarm"),
				log(DOOR));
		assertEquals(Arrays.asList("2ChannelPIR alarm", "1ChannelLow battery alarm", "3ChannelUSB power off"), log(YARD));
	}

	@Test
	public void aCameraWhoseAlarmsAreSwitchedOffLogsAndNotifiesNothing() throws Exception {
		// Each key is the camera ID plus "ischecked" in the preferences "share_baojing"; false
		// switches that camera's alarms off.
		RuntimeEnvironment.getApplication().getSharedPreferences("share_baojing", Context.MODE_PRIVATE).edit()
				.putBoolean(DOOR + "ischecked", false).putBoolean(YARD + "ischecked", true).commit();
		launch();
		SEP2P_AppSDK.raiseEvent(DOOR, 1, 0, 0);
		SEP2P_AppSDK.raiseEvent(YARD, 1, 0, 0);
		// Waiting for YARD's entry first gives the DOOR event, raised just before it, time to be
		// handled before the empty log is checked.
		assertTrue(AppRunner.waitFor(() -> log(YARD).size() == 1, 5000));
		assertEquals(0, log(DOOR).size());
		assertTrue(AppRunner.waitFor(() -> "Yard".equals(title()), 5000));
		// Exactly one notification exists, the one for YARD.
		assertEquals(1, shadowOf(notifications()).size());
	}
}
