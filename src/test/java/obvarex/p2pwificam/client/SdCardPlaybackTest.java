/*
 * Checks how the recordings a camera keeps on its SD card are listed, paged, found by date and
 * played back. setUp stores one camera, waits for it to come online, turns recording to SD on for
 * alarms and formats the card; each alarm raised then gives one recording. Tests open the SD list
 * either from the videos tab or directly with camobj_index 0, wait on toasts, which are posted
 * after the list or playback state changes, and then check list counts and playback controls.
 * result() feeds the playback screen a reply directly to cover each result code.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_ALARM_INFO_RESP;
import com.p2p.SEP2P_AppSDK;

import mymcl1.p2pwificam.client.R;
import obvarex.p2pipcam.calendar.CalendarActivity;
import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The recordings on the camera's SD card, listed page by page, found by day and played back. */
@RunWith(RobolectricTestRunner.class)
public class SdCardPlaybackTest {
	private static final String DID = "XONE-400001-ABCDE"; // series X1 (stubs/lan_devices.txt): SD-card playback
	/**
	 * Tab host launched in setUp; the videos tab is reached through it.
	 */
	private Activity main;
	private CamObj cam;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		// Inserted before launch so the app loads this camera as position 0.
		CameraDatabase.getInstance(RuntimeEnvironment.getApplication()).insertCamera("Door", DID, "admin", "", 0, 1, "0", 0xff);
		main = AppRunner.launch(null);
		assertTrue(AppRunner.waitFor(() -> IpcamClientActivity.camList.get(0).getStatus() == 11, 5000));
		cam = IpcamClientActivity.camList.get(0);
		MSG_GET_ALARM_INFO_RESP alarm = new MSG_GET_ALARM_INFO_RESP();
		alarm.set_record_to_sd(true);
		// Alarm settings with record-to-SD on, sent to the camera so that raised alarms record.
		cam.setAlarmInfo_new(alarm.getBytes());
		cam.formatSDcard(); // the simulated camera keeps its card for the whole run
	}

	/** Alarms with record-to-SD on: the camera records one file per alarm (channel k names the k-th). */
	private void alarms(int n) throws Exception {
		for (int k = 0; k < n; k++) {
			// Each raised event passes k as its last argument, so the recordings can be told
			// apart.
			SEP2P_AppSDK.raiseEvent(DID, 1, 0, k);
		}
		// Gives the camera time to record before a list is requested.
		AppRunner.settle(300);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String page(int n) {
		// Toast text for a loaded page, such as the loadingdi string, a space, 2, a space and the
		// page string for page two.
		return text(R.string.loadingdi) + " " + n + " " + text(R.string.page);
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static AllVideoCheckActivity sdList() {
		// Started directly with the extra the videos tab's SD-card mode passes (that route is the first test's).
		Intent in = new Intent(RuntimeEnvironment.getApplication(), AllVideoCheckActivity.class).putExtra("camobj_index", 0);
		return Robolectric.buildActivity(AllVideoCheckActivity.class, in).setup().get();
	}

	private static AdapterView<?> list(AllVideoCheckActivity a) {
		return (AdapterView<?>) a.findViewById(R.id.loaded_page_listview);
	}

	private VideoPlayBackActivity play(AllVideoCheckActivity a, int row) throws Exception {
		list(a).performItemClick(null, row, row);
		VideoPlayBackActivity p = LocalMediaTest.follow(VideoPlayBackActivity.class);
		// A row click starts playback; the playback_ok toast shows the camera accepted it.
		assertTrue(AppRunner.waitFor(() -> text(R.string.playback_ok).equals(toast()), 3000));
		return p;
	}

	@Test
	public void aDaysRecordingsAreListedAndPlayedBack() throws Exception {
		alarms(3);
		// A bare down event on the videos tab button switches the tab host to the videos activity.
		main.findViewById(R.id.main_layout_vid).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity videos = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		videos.findViewById(R.id.video_tab_sdcard).performClick();
		AdapterView<?> cams = (AdapterView<?>) videos.findViewById(R.id.listview);
		// Cameras that support SD playback show an arrow on their row.
		assertEquals(View.VISIBLE, cams.getAdapter().getView(0, null, cams).findViewById(R.id.arrow).getVisibility());
		cams.performItemClick(null, 0, 0);
		AllVideoCheckActivity a = LocalMediaTest.follow(AllVideoCheckActivity.class);
		// The list fills on the camera's thread before the page toast is posted: wait for the toast.
		assertTrue(AppRunner.waitFor(() -> page(1).equals(toast()), 3000));
		assertEquals(3, list(a).getAdapter().getCount());
		VideoPlayBackActivity p = play(a, 1);
		SeekBar bar = (SeekBar) p.findViewById(R.id.progressBar1);
		TextView now = (TextView) p.findViewById(R.id.currenttime);
		// Each recording here lasts ten seconds; one second in, the time and the bar both read 1.
		assertEquals("00:00:10", ((TextView) p.findViewById(R.id.sumtime)).getText().toString());
		assertTrue(AppRunner.waitFor(() -> now.getText().toString().equals("00:00:01"), 3000));
		assertEquals(1, bar.getProgress());

		p.findViewById(R.id.btn_right).performClick();
		p.findViewById(R.id.btn_right).performClick();
		// Two clicks on the right button pass the last recording and bring already_end_one_record.
		assertEquals(text(R.string.already_end_one_record), toast());
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(bar);
		bar.setProgress(9);
		// Seeking to 9 of 10 lets playback reach its end quickly.
		seek.onStopTrackingTouch(bar);
		assertTrue(AppRunner.waitFor(() -> text(R.string.playback_end).equals(toast()), 4000));
		assertEquals(0, bar.getProgress()); // the end frame stops playback and puts the bar back
	}

	@Test
	public void pagesAreFetchedUntilTheCameraSaysTheListIsComplete() throws Exception {
		alarms(12);
		AllVideoCheckActivity a = sdList();
		assertTrue(AppRunner.waitFor(() -> page(1).equals(toast()), 3000));
		// Pages hold 10 recordings, so 12 give a full first page and a second of 2.
		assertEquals(10, list(a).getAdapter().getCount());
		a.onLoadMore();
		assertTrue(AppRunner.waitFor(() -> page(2).equals(toast()), 6000));
		assertEquals(12, list(a).getAdapter().getCount());
		a.onLoadMore();
		// A further load returns nothing new and reports load_complete.
		assertTrue(AppRunner.waitFor(() -> text(R.string.load_complete).equals(toast()), 6000));
		assertEquals(12, list(a).getAdapter().getCount());
	}

	@Test
	public void theCalendarMarksTheMonthsDaysWithRecordingsAndListsTheChosenDay() throws Exception {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 12);
		for (int day = 1; day <= 2; day++) {
			c.set(Calendar.DAY_OF_MONTH, day);
			// Noon on day 1 and day 2 of the current month, with the camera clock set there while
			// alarms(day) records 1 and then 2 files.
			cam.setDateTime((int) (c.getTimeInMillis() / 1000), 0, 0, "", 0);
			alarms(day);
		}
		// Puts the camera clock back to now so later requests see the current date.
		cam.setDateTime((int) (System.currentTimeMillis() / 1000), 0, 0, "", 0);
		AllVideoCheckActivity a = sdList();
		// recordDateList is filled from the camera before the calendar can mark days.
		assertTrue(AppRunner.waitFor(() -> a.recordDateList != null, 3000));
		a.findViewById(R.id.datesearch).performClick();
		CalendarActivity cal = LocalMediaTest.follow(CalendarActivity.class);
		AdapterView<?> grid = (AdapterView<?>) cal.findViewById(R.id.calendar_grid);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Grid cell of day 1, counting from Sunday; days 1 and 2 are marked and day 3 is not.
		int first = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		assertEquals(CalendarActivity.weekBgColor, background(grid, first));
		assertEquals(CalendarActivity.weekBgColor, background(grid, first + 1));
		assertNotEquals(CalendarActivity.weekBgColor, background(grid, first + 2));

		cal.findViewById(R.id.btn_right).performClick();
		AppRunner.settle(300);
		cal.findViewById(R.id.btn_left).performClick();
		// Moving to the next month and back must mark day 2 again.
		assertTrue(AppRunner.waitFor(() -> background(grid, first + 1) == CalendarActivity.weekBgColor, 3000));
		grid.performItemClick(null, first + 1, first + 1);
		// Day 1 at noon plus 24 hours stays on day 2 even across a one-hour clock change, so the
		// formatted date is day 2's.
		String day2 = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(c.getTimeInMillis() + 86400000L));
		assertTrue(AppRunner.waitFor(() -> list(a).getAdapter().getCount() == 2, 3000));
		for (int i = 0; i < 2; i++) {
			List<String> row = AppRunner.texts(list(a).getAdapter().getView(i, null, list(a)));
			// Each row of the chosen day starts with that day's yyyyMMdd date.
			assertTrue(row.get(0).startsWith(day2));
		}
	}

	private static int background(AdapterView<?> grid, int position) {
		return ((ColorDrawable) grid.getAdapter().getView(position, null, grid).getBackground()).getColor();
	}

	@Test
	public void eachPlaybackResultOfTheCameraIsShown() throws Exception {
		alarms(1);
		AllVideoCheckActivity a = sdList();
		assertTrue(AppRunner.waitFor(() -> list(a).getAdapter().getCount() == 1, 3000));
		VideoPlayBackActivity p = play(a, 0);
		p.findViewById(R.id.btn_play).performClick();
		// Formatting while playback is paused removes the file, so pressing play again fails to
		// open.
		cam.formatSDcard();
		AppRunner.settle(200);
		p.findViewById(R.id.btn_play).performClick();
		assertTrue(AppRunner.waitFor(() -> text(R.string.failed_open).equals(toast()), 3000));

		result(p, 13);
		assertEquals(text(R.string.playback_fail), toast());
		SeekBar bar = (SeekBar) p.findViewById(R.id.progressBar1);
		bar.setProgress(5);
		result(p, 11);
		assertEquals(text(R.string.already_playback), toast());
		// Result 11 shows already_playback and puts the bar back to 0.
		assertEquals(0, bar.getProgress());
		int shown = ShadowToast.shownToastCount();
		result(p, 1);
		// Result 1 shows no toast at all.
		assertEquals(shown, ShadowToast.shownToastCount());
		result(p, 0);
		assertEquals(text(R.string.playback_ok), toast());
	}

	/** The camera's reply 427 with the given result. */
	private void result(VideoPlayBackActivity p, int nResult) throws Exception {
		byte[] msg = new byte[8];
		msg[0] = (byte) nResult;
		// Type 427 with the result in the first byte, handed straight to updateMsg as a camera
		// reply; 50 ms let the posted toast appear.
		p.updateMsg(cam, 427, msg, msg.length, 0);
		AppRunner.settle(50);
	}
}
