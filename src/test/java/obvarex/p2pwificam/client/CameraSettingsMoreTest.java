/*
 * Drives the settings screens reached from SettingActivity under Robolectric against the simulated
 * camera DID. Each test taps a row, fills the form and presses OK, then checks the toast and that
 * the screen finishes. It also asks the camera directly, through ask, what it now stores. setUp
 * resets the process, stores one camera, launches the app and waits for status 11 before it builds
 * SettingActivity, so every test starts from the same screen. openRow and follow turn the intent a
 * screen started into a running activity and keep its controller in opened. Tests that depend on
 * timed polls advance the main looper's clock by hand.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_ALARM_INFO_RESP;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;
import com.p2p.MSG_GET_EMAIL_INFO_RESP;
import com.p2p.MSG_GET_FTP_INFO_RESP;
import com.p2p.MSG_GET_SDCARD_REC_PARAM_RESP;
import com.p2p.SEP2P_AppSDK;

import mymcl1.p2pwificam.client.R;
import obvarex.p2pipcam.database.CameraDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The camera settings reached from SettingActivity's rows (FTP, e-mail, SD card, other
 * settings, maintenance, device info) and the old user screen, against the simulated camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsMoreTest {
	/**
	 * Every helper addresses the simulated device by this id, and ask ignores replies from any
	 * other device.
	 */
	private static final String DID = "ABCD-123456-EFGHI";
	private CamObj camera;
	/**
	 * Built in setUp with the same extras EditCameraActivity passes; tests tap its rows and, after
	 * a reboot, check that it finishes.
	 */
	private Activity settings;
	/** The screen opened last, to end it as Android would. */
	private ActivityController<? extends Activity> opened;

	@Before
	public void setUp() throws Exception {
		// Runs before the insert, so that camList.get(0) below is the camera inserted on the next
		// line.
		AppRunner.freshProcess();
		CameraDatabase.getInstance(RuntimeEnvironment.getApplication()).insertCamera("Door", DID, "admin", "", 0, 1, "0", 0xff);
		AppRunner.launch(null);
		camera = IpcamClientActivity.camList.get(0);
		// The settings screens talk to the camera, so they are built only once its status reaches
		// 11, allowing up to 5 s.
		assertTrue(AppRunner.waitFor(() -> camera.getStatus() == 11, 5000));
		// As EditCameraActivity's advancedSetting opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
				.putExtra("camera_name", "Door").putExtra("cameraid", DID).putExtra("camera_user", "admin")
				.putExtra("camera_pwd", "").putExtra("camera_type", 0).putExtra("camobj_index", 0);
		// setup() runs create, start and resume, so the settinglist rows exist before openRow taps
		// them.
		settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	/** Taps a row of the list and opens the screen it starts, as Android would. */
	private Activity openRow(Activity from, int listId, int row) throws Exception {
		ListView list = (ListView) from.findViewById(listId);
		// With a null view, performItemClick still calls the list's item-click listener for that
		// position; follow then picks up the activity the listener started.
		list.performItemClick(null, row, 0);
		return follow(from);
	}

	@SuppressWarnings("unchecked")
	private Activity follow(Activity from) throws Exception {
		// getNextStartedActivity takes the pending intent off the shadow's queue, so each started
		// screen is followed once; the assert fails the test if the tap started nothing.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		// The class is loaded from the intent's component name, so one helper serves every row
		// whatever screen it opens.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		// Kept in opened so that a test can later drive this screen's lifecycle to destroy, as the
		// SD-card format test does.
		opened = Robolectric.buildActivity(c, next).setup();
		return opened.get();
	}

	/** Asks the simulated camera directly and returns its answer (what it has stored). */
	private static byte[] ask(int request) throws Exception {
		// Only the first matching reply is kept: compareAndSet leaves an earlier answer in place
		// if the camera answers twice.
		final AtomicReference<byte[]> reply = new AtomicReference<byte[]>();
		CallbackService.MsgListener l = (did, type, msg, len, x) -> {
			// A reply's type is the request type plus one; messages of other types or devices are
			// skipped.
			if (DID.equals(did) && type == request + 1) reply.compareAndSet(null, msg);
		};
		// Registered before sending so that a fast reply is not missed, and removed after the wait
		// so that it does not linger into later requests.
		CallbackService.regIMsg(l);
		SEP2P_AppSDK.SendMsg(DID, request, null);
		// Fails the test when no reply arrives within 3 s.
		assertTrue(AppRunner.waitFor(() -> reply.get() != null, 3000));
		CallbackService.unregIMsg(l);
		return reply.get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs what the click posted to the main looper, such as toasts, before the caller
		// checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean toastIs(Activity a, int resId) {
		// Only the latest toast counts; when there is none, equals on the resource string gives
		// false rather than throwing.
		return a.getString(resId).equals(ShadowToast.getTextOfLatestToast());
	}

	private static View popupItem(int id) {
		// Drop-down arrows open a PopupWindow, and the latest one is taken, so this must come
		// right after the click that opened it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	// ------------------------------------------------------------------ FTP

	private Activity openFtp() throws Exception {
		// Row 4 of settinglist opens the FTP screen.
		Activity ftp = openRow(settings, R.id.settinglist, 4);
		// Port 21 appearing shows that the camera's reply has filled the form, so the test's
		// typing is not mixed with the loaded values.
		assertTrue(AppRunner.waitFor(() -> "21".equals(text(ftp, R.id.ftp_edit_port)), 3000));
		return ftp;
	}

	@Test
	public void ftpSettingsAreSavedAndComeBackFromTheCamera() throws Exception {
		Activity ftp = openFtp();
		assertEquals("/", text(ftp, R.id.ftp_edit_directory_entry));
		type(ftp, R.id.ftp_edit_server, "ftp.example.com");
		type(ftp, R.id.ftp_edit_port, "2121");
		type(ftp, R.id.ftp_edit_user, "cam");
		type(ftp, R.id.ftp_edit_pwd, "secret");
		type(ftp, R.id.ftp_edit_upload_interval_time, "60");
		// The directory is left empty, yet the camera stores "/" below, so an empty directory is
		// sent as the root.
		type(ftp, R.id.ftp_edit_directory_entry, "");
		click(ftp, R.id.ftp_ok);
		// Saving waits for the camera, so the screen finishes only after its answer, here within 3
		// s.
		assertTrue(AppRunner.waitFor(() -> ftp.isFinishing(), 3000));
		assertTrue(toastIs(ftp, R.string.ftp_setting_success));

		MSG_GET_FTP_INFO_RESP stored = new MSG_GET_FTP_INFO_RESP(ask(SEP2P_AppSDK.REQ_GET_FTP_INFO));
		assertEquals("ftp.example.com", stored.getFTPSvr());
		assertEquals(2121, stored.getnPort());
		assertEquals("cam", stored.getUser());
		assertEquals("secret", stored.getPwd());
		assertEquals("/", stored.getDir());
		assertEquals(60, stored.getnUploadInterval());

		// Reopening loads the values from the camera again, which shows they were stored and not
		// only kept in the form.
		Activity again = openRow(settings, R.id.settinglist, 4);
		assertTrue(AppRunner.waitFor(() -> "2121".equals(text(again, R.id.ftp_edit_port)), 3000));
		assertEquals("ftp.example.com", text(again, R.id.ftp_edit_server));
		assertEquals("60", text(again, R.id.ftp_edit_upload_interval_time));
	}

	@Test
	public void ftpTestReportsTheCameraResultOrGivesUpAfterSixPolls() throws Exception {
		Activity ftp = openFtp();
		assertEquals(View.VISIBLE, ftp.findViewById(R.id.test_ftp_btn).getVisibility());
		// A server the camera can reach: the first poll finds the test running, a later one passed.
		type(ftp, R.id.ftp_edit_server, "ftp.example.com");
		click(ftp, R.id.test_ftp_btn);
		// While the test runs, a progress dialog is shown.
		assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), 3000));
		// pollUntilToast alternates real waiting, for the camera's own test, with 3 s of looper
		// time, for the screen's next poll.
		assertTrue(pollUntilToast(ftp));
		assertTrue(toastIs(ftp, R.string.ftp_test_success));
		// Unlike OK, a test leaves the screen open.
		assertFalse(ftp.isFinishing());

		// No server: the camera's test fails.
		type(ftp, R.id.ftp_edit_server, "");
		// Cleared so that the next check sees only this run's toast and not the success toast from
		// the first run.
		ShadowToast.reset();
		click(ftp, R.id.test_ftp_btn);
		assertTrue(pollUntilToast(ftp));
		assertTrue(toastIs(ftp, R.string.ftp_test_fail));

		// The camera stops answering after accepting the test: six rounds 3 s apart, then failure.
		type(ftp, R.id.ftp_edit_server, "ftp.example.com");
		ShadowToast.reset();
		click(ftp, R.id.test_ftp_btn);
		assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog().isShowing(), 3000));
		// Disconnecting after the dialog is up leaves every later poll without an answer.
		camera.disconnectDev();
		// Advances the looper 3 s per round for at most six rounds, stopping early once any toast
		// appears.
		for (int i = 0; i < 6 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		assertEquals(ftp.getString(R.string.ftp_test_fail), ShadowToast.getTextOfLatestToast());
		// The dialog is dismissed along with the failure toast.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Lets the 3 s poll run until a result toast shows (the camera needs about a second for its test). */
	private static boolean pollUntilToast(Activity ftp) throws Exception {
		// At most six rounds of 1.2 s real time plus 3 s of looper time, about 7.2 s of real
		// waiting in all; returns false if no toast came.
		for (int i = 0; i < 6; i++) {
			if (AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 1200)) return true;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		return false;
	}

	@Test
	public void ftpRefusesQuotesInCredentialsAndTooLongUploadIntervals() throws Exception {
		Activity ftp = openFtp();
		type(ftp, R.id.ftp_edit_server, "ftp.example.com");
		// An ampersand in the user name is refused with a toast that contains the input_limit
		// text.
		type(ftp, R.id.ftp_edit_user, "a&b");
		click(ftp, R.id.ftp_ok);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(ftp.getString(R.string.input_limit)));
		type(ftp, R.id.ftp_edit_user, "cam");
		type(ftp, R.id.ftp_edit_pwd, "it's");
		click(ftp, R.id.ftp_ok);
		// A quote in the password gives a toast that starts with the camera_pwd label.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(ftp.getString(R.string.camera_pwd)));
		// Gives any save that was wrongly sent time to reach the camera, so the empty server read
		// below shows nothing was stored.
		AppRunner.settle(300);
		assertEquals("", new MSG_GET_FTP_INFO_RESP(ask(SEP2P_AppSDK.REQ_GET_FTP_INFO)).getFTPSvr());

		// The interval is checked as it is typed: 3601 is refused and cleared at once, with no
		// press on OK, while 60 was accepted above.
		type(ftp, R.id.ftp_edit_upload_interval_time, "3601");
		// Runs the toast the text check posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(toastIs(ftp, R.string.alerm_uploadinterval_toolong1));
		assertEquals("", text(ftp, R.id.ftp_edit_upload_interval_time));
		assertFalse(ftp.isFinishing());
	}

	// ------------------------------------------------------------------ e-mail

	@Test
	public void mailSettingsWithPresetServerAndTlsAreSaved() throws Exception {
		// Row 5 opens the e-mail screen; port 25 showing marks that the camera's values have
		// loaded.
		Activity mail = openRow(settings, R.id.settinglist, 5);
		assertTrue(AppRunner.waitFor(() -> "25".equals(text(mail, R.id.mail_edit_smtp_port)), 3000));
		type(mail, R.id.mail_edit_sender, "door@example.com");
		click(mail, R.id.mail_img_smtp_down);
		// The preset from the popup fills the server field.
		popupItem(R.id.mail_yahoo).performClick();
		assertEquals("smtp.mail.yahoo.com", text(mail, R.id.mail_edit_smtp_server));
		// Eleven digits do not fit an int; the screen has to survive that, and the next line types
		// a valid port.
		type(mail, R.id.mail_edit_smtp_port, "99999999999"); // no port, and no crash
		type(mail, R.id.mail_edit_smtp_port, "465");
		click(mail, R.id.mail_img_ssl_down);
		// TLS is stored as SSL mode 2 and shown as "TLS" on reopening.
		popupItem(R.id.mail_ssl_tsl).performClick();
		CheckBox auth = (CheckBox) mail.findViewById(R.id.mail_cbx_check);
		auth.setChecked(true);
		type(mail, R.id.mail_edit_smtp_user, "old");
		type(mail, R.id.mail_edit_smtp_pwd, "old");
		// Unchecking drops the credentials from the form too, so checking again shows what is sent.
		auth.setChecked(false);
		auth.setChecked(true);
		// Both fields are empty after checking the box again, so the values typed before
		// unchecking were dropped.
		assertEquals("", text(mail, R.id.mail_edit_smtp_user) + text(mail, R.id.mail_edit_smtp_pwd));
		type(mail, R.id.mail_edit_smtp_user, "door");
		type(mail, R.id.mail_edit_smtp_pwd, "pw");
		type(mail, R.id.mail_edit_receiver1, "me@example.com");
		type(mail, R.id.mail_edit_receiver3, "you@example.com");
		click(mail, R.id.mail_ok);
		assertTrue(AppRunner.waitFor(() -> mail.isFinishing(), 3000));
		assertTrue(toastIs(mail, R.string.mail_setting_success));

		// Read from the camera itself, so these asserts check what was sent and not what the form
		// shows.
		MSG_GET_EMAIL_INFO_RESP stored = new MSG_GET_EMAIL_INFO_RESP(ask(SEP2P_AppSDK.REQ_GET_EMAIL_INFO));
		// The simulated cameras are "L" series, for which the app always sends Gmail's server.
		assertEquals("smtp.gmail.com", stored.getSMTPSvr());
		assertEquals(465, stored.getnSMTPPort());
		assertEquals(2, stored.getSSlAuth());
		assertEquals("door", stored.getSMTPUser());
		assertEquals("pw", stored.getPwd());
		assertEquals("door@example.com", stored.getSender());
		assertEquals("me@example.com", stored.getReceiver1());
		assertEquals("you@example.com", stored.getReceiver3());
		// The subject is "Alarm:" followed by the camera_name extra given to SettingActivity.
		assertEquals("Alarm:Door", stored.getSubject());

		Activity again = openRow(settings, R.id.settinglist, 5);
		assertTrue(AppRunner.waitFor(() -> "465".equals(text(again, R.id.mail_edit_smtp_port)), 3000));
		assertEquals("TLS", text(again, R.id.mail_edit_ssl));
		// Authentication shows as checked again, matching the user and password that were sent.
		assertTrue(((CheckBox) again.findViewById(R.id.mail_cbx_check)).isChecked());
	}

	// ------------------------------------------------------------------ SD card

	private Activity openSdCard() throws Exception {
		// Row 6 opens the SD-card screen; a total ending in "MB" marks that the card info has
		// arrived.
		Activity sd = openRow(settings, R.id.settinglist, 6);
		assertTrue(AppRunner.waitFor(() -> text(sd, R.id.tv_sd_total).endsWith("MB"), 3000));
		return sd;
	}

	@Test
	public void sdCardShowsTheCardAndSavesTheRecordSettings() throws Exception {
		Activity sd = openSdCard();
		// The fixed size and the inserted state are what the simulated camera reports for its
		// card.
		assertEquals("7580MB", text(sd, R.id.tv_sd_total));
		assertEquals(sd.getString(R.string.sdcard_inserted), text(sd, R.id.tv_state));
		assertEquals("5", text(sd, R.id.edit_record_length));
		((CheckBox) sd.findViewById(R.id.cbx_coverage)).setChecked(false);
		type(sd, R.id.edit_record_length, "10");
		((CheckBox) sd.findViewById(R.id.cbx_record_time)).setChecked(true);
		click(sd, R.id.sdcard_record_channel_imagebtn);
		// The second channel entry of the popup is stored as channel 1.
		popupItem(R.id.menu_txt_2).performClick();
		click(sd, R.id.ok);
		assertTrue(AppRunner.waitFor(() -> sd.isFinishing(), 3000));
		assertTrue(toastIs(sd, R.string.sdcard_set_success));

		// The record settings come back in the SD-card info reply.
		MSG_GET_SDCARD_REC_PARAM_RESP stored = new MSG_GET_SDCARD_REC_PARAM_RESP(ask(SEP2P_AppSDK.REQ_GET_SDCARD_INFO));
		// The unchecked coverage box is stored as 0 and the checked record-time box as 1.
		assertEquals(0, stored.getbRecordCoverInSDCard());
		assertEquals(10, stored.getnRecordTimeLen());
		assertEquals(1, stored.getbRecordTime());
		assertEquals(1, stored.getByt_nCurChnRecording());

		Activity again = openSdCard();
		assertFalse(((CheckBox) again.findViewById(R.id.cbx_coverage)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cbx_record_time)).isChecked());
		assertEquals("10", text(again, R.id.edit_record_length));
		// The channel is compared with the first screen's label rather than a fixed string, so it
		// does not depend on the label's wording.
		assertEquals(text(sd, R.id.edit_record_channel), text(again, R.id.edit_record_channel));
	}

	@Test
	public void sdCardFormatAfterConfirmationEmptiesTheCard() throws Exception {
		// Starts from the alarm info the camera has, so only record_to_sd changes when the bytes
		// are sent back.
		MSG_GET_ALARM_INFO_RESP alarm = new MSG_GET_ALARM_INFO_RESP();
		alarm.setData(ask(SEP2P_AppSDK.REQ_GET_ALARM_INFO));
		alarm.set_record_to_sd(true);
		SEP2P_AppSDK.SendMsg(DID, SEP2P_AppSDK.REQ_SET_ALARM_INFO, alarm.getBytes());
		// After recording to SD is switched on and the event is raised, the card shows 7579MB
		// free, one less than the 7580 checked after formatting.
		SEP2P_AppSDK.raiseEvent(DID, 1, 0, 0);
		Activity sd = openSdCard();
		assertEquals("7579MB", text(sd, R.id.tv_sd_remain));

		// The fixed wait runs on a thread of ours, so the test can end it early.
		final List<Thread> waits = new ArrayList<Thread>();
		// Each task the screen executes runs on a new started thread kept in waits; exactly one is
		// expected below.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			Thread t = new Thread(r);
			waits.add(t);
			t.start();
		});
		click(sd, R.id.btnFormatSDCard);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The dialog's texts must include the format warning, which shows this is the
		// confirmation.
		assertTrue(AppRunner.texts(confirm.getWindow().getDecorView()).contains(sd.getString(R.string.stringformat_sd_card_alert)));
		// tv_right confirms; the format is sent and the wait starts.
		confirm.findViewById(R.id.tv_right).performClick();
		assertTrue(toastIs(sd, R.string.stringformat_sd_card_tip));
		assertFalse(confirm.isShowing());
		// Only one wait thread was started, and interrupting it ends the wait, after which the
		// screen still finishes with the completed toast.
		assertEquals(1, waits.size());
		waits.get(0).interrupt();
		assertTrue(AppRunner.waitFor(() -> sd.isFinishing(), 3000));
		assertTrue(toastIs(sd, R.string.format_completed));
		// Card info that arrives while the screen closes is handled after it is gone.
		SEP2P_AppSDK.SendMsg(DID, SEP2P_AppSDK.REQ_GET_SDCARD_INFO, null);
		// Real time for the reply to come in before the destroy.
		Thread.sleep(300);
		// Ends the SD screen through the controller follow kept, then idles so the queued reply is
		// handled with no screen left.
		opened.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// After the format the free space is back to 7580.
		assertEquals(7580, new MSG_GET_SDCARD_REC_PARAM_RESP(ask(SEP2P_AppSDK.REQ_GET_SDCARD_INFO)).getnSDFreeSpace());
	}

	@Test
	public void sdCardRepliesForMissingOrUnformattedCardsAndRecordLengthRange() throws Exception {
		SettingSDCardActivity sd = (SettingSDCardActivity) openSdCard();
		// Replies are fed straight into onMsg, bypassing the camera; the first one renders as no
		// card, with coverage checked and the channel row hidden.
		sd.onMsg(DID, 401, MSG_GET_SDCARD_REC_PARAM_RESP.build(0, 0, 0, 1, 0, 5, 0, 0), 28, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sd.getString(R.string.sdcard_no_inserted), text(sd, R.id.tv_state));
		assertTrue(((CheckBox) sd.findViewById(R.id.cbx_coverage)).isChecked());
		assertEquals(View.GONE, sd.findViewById(R.id.relay_record_channel).getVisibility());

		// The second reply renders as a card that needs formatting: the total shows the format
		// text, the remaining space is blank and the channel row is shown.
		sd.onMsg(DID, 401, MSG_GET_SDCARD_REC_PARAM_RESP.build(1, 1, 1, 0, 1, 5, 2, 0), 28, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sd.getString(R.string.sdcard_format), text(sd, R.id.tv_sd_total));
		assertEquals("", text(sd, R.id.tv_sd_remain));
		assertFalse(((CheckBox) sd.findViewById(R.id.cbx_coverage)).isChecked());
		assertEquals(View.VISIBLE, sd.findViewById(R.id.relay_record_channel).getVisibility());

		// Both 1 and 16 are refused with the range toast, and the screen stays open.
		for (String length : new String[] { "1", "16" }) {
			type(sd, R.id.edit_record_length, length);
			ShadowToast.reset();
			click(sd, R.id.ok);
			assertTrue(toastIs(sd, R.string.sdcard_range));
		}
		// Lets any wrongly sent save arrive before the stored length is read; it must still be 5.
		AppRunner.settle(300);
		assertFalse(sd.isFinishing());
		assertEquals(5, new MSG_GET_SDCARD_REC_PARAM_RESP(ask(SEP2P_AppSDK.REQ_GET_SDCARD_INFO)).getnRecordTimeLen());
	}

	// ------------------------------------------------------------------ maintenance, device info

	@Test
	public void rebootAndRestoreAfterConfirmationCloseTheSettings() throws Exception {
		// Row 8 opens maintenance; its row 0 asks to reboot.
		Activity maintenance = openRow(settings, R.id.settinglist, 8);
		((ListView) maintenance.findViewById(R.id.other_listview)).performItemClick(null, 0, 0);
		android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming closes both the maintenance screen and SettingActivity.
		confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(toastIs(maintenance, R.string.reboot_device_success));
		assertTrue(maintenance.isFinishing());
		assertTrue(settings.isFinishing());
		// The camera reboots and the app logs in again.
		assertTrue(AppRunner.waitFor(() -> camera.getStatus() != 11, 3000));
		assertTrue(AppRunner.waitFor(() -> camera.getStatus() == 11, 5000));

		// An FTP server is stored first so that the restore has something to clear; it reads back
		// empty at the end.
		SEP2P_AppSDK.SendMsg(DID, SEP2P_AppSDK.REQ_SET_FTP_INFO, MSG_GET_FTP_INFO_RESP.build("ftp.example.com", "", "", "/", 21, 0, 5, 1, 1, 0));
		// Built directly because SettingActivity has already finished; only the camobj_index extra
		// is given.
		Activity again = Robolectric.buildActivity(MaintenanceActivity.class,
				new Intent().putExtra("camobj_index", 0)).setup().get();
		((ListView) again.findViewById(R.id.other_listview)).performItemClick(null, 1, 0);
		// Row 1 restores the defaults; confirming it also closes the screen.
		confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(toastIs(again, R.string.restore_default_success));
		assertTrue(again.isFinishing());
		assertEquals("", new MSG_GET_FTP_INFO_RESP(ask(SEP2P_AppSDK.REQ_GET_FTP_INFO)).getFTPSvr());
	}

	@Test
	public void theSettingsScreensOwnRebootRowRebootsTheCamera() throws Exception {
		// SettingActivity keeps its own one-row reboot list apart from settinglist.
		ListView reboot = (ListView) settings.findViewById(R.id.rebootlistview);
		assertEquals(1, reboot.getAdapter().getCount());
		reboot.performItemClick(null, 0, 0);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(toastIs(settings, R.string.reboot_device_success));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void deviceInfoShowsTheVersionsTheCameraReports() throws Exception {
		// Row 9 shows the versions; the asserts run right after setup with no wait, so the values
		// are already shown by then.
		Activity info = openRow(settings, R.id.settinglist, 9);
		assertEquals("48.1.2.60", text(info, R.id.firmTextVer));
		assertEquals("2.3.1.8", text(info, R.id.p2pTextVer));
		assertEquals("1.0.6.0", text(info, R.id.apiTextVer));
		assertEquals("2019-06-12 10:20:31", text(info, R.id.p2pvertime));
	}

	// ------------------------------------------------------------------ other settings

	private Activity openOther(int row) throws Exception {
		// Row 7 opens the list of other settings, whose row then chooses the screen.
		Activity other = openRow(settings, R.id.settinglist, 7);
		return openRow(other, R.id.listview, row);
	}

	/**
	 * Mains frequency, overlay and volumes are all read back from this one camera-parameter reply.
	 */
	private static MSG_GET_CAMERA_PARAM_RESP cameraParams() throws Exception {
		return new MSG_GET_CAMERA_PARAM_RESP(ask(SEP2P_AppSDK.REQ_GET_CAMERA_PARAM));
	}

	@Test
	public void mainsFrequencyIsSetAndTheResultShown() throws Exception {
		Activity ac = openOther(0);
		// "50HZ" showing marks that the parameters have loaded.
		assertTrue(AppRunner.waitFor(() -> "50HZ".equals(text(ac, R.id.ac_frequency_edit)), 3000));
		click(ac, R.id.ac_frequency_imgbtn);
		// The second popup entry is stored as mode 1.
		popupItem(R.id.menu_txt_2).performClick();
		click(ac, R.id.ac_frequency_setting_ok);
		assertTrue(AppRunner.waitFor(() -> ac.isFinishing(), 3000));
		assertTrue(toastIs(ac, R.string.ac_frequency_setting_success));
		assertEquals(1, cameraParams().getnMode());
	}

	@Test
	public void overlaySettingsAreSavedAndLongOrQuotedNamesRefused() throws Exception {
		Activity osd = openOther(1);
		assertTrue(AppRunner.waitFor(() -> "IPCAM".equals(text(osd, R.id.osd_name_edit)), 3000));
		assertTrue(((CheckBox) osd.findViewById(R.id.overlaytime_check)).isChecked());
		// 26 letters plus five digits make 31 characters, which is refused as too long.
		type(osd, R.id.osd_name_edit, "ABCDEFGHIJKLMNOPQRSTUVWXYZ01234");
		click(osd, R.id.osd_ok);
		assertTrue(toastIs(osd, R.string.input_toolong));
		// A quote gives a toast that starts with the input_limit text, and the screen stays open.
		type(osd, R.id.osd_name_edit, "Tom's");
		click(osd, R.id.osd_ok);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(osd.getString(R.string.input_limit)));
		assertFalse(osd.isFinishing());

		type(osd, R.id.osd_name_edit, "Gate");
		((CheckBox) osd.findViewById(R.id.overlaytime_check)).setChecked(false);
		click(osd, R.id.osd_ok);
		assertTrue(AppRunner.waitFor(() -> osd.isFinishing(), 3000));
		assertTrue(toastIs(osd, R.string.osd_setting_success));
		MSG_GET_CAMERA_PARAM_RESP stored = cameraParams();
		assertEquals("Gate", stored.getChOSDName());
		// The name overlay stays on as 1, while the unchecked time overlay is stored as 0.
		assertEquals(1, stored.getbOSDName());
		assertEquals(0, stored.getbOSDTime());
	}

	@Test
	public void volumesInRangeAreSetAndOthersRefused() throws Exception {
		Activity volume = openOther(2);
		assertTrue(AppRunner.waitFor(() -> "50".equals(text(volume, R.id.mic_volume_edit)), 3000));
		// 0 and 101 lie just outside 1 to 100, and an empty field is refused as well; each gets
		// the same toast.
		for (String bad : new String[] { "0", "101", "" }) {
			type(volume, R.id.mic_volume_edit, bad);
			ShadowToast.reset();
			click(volume, R.id.volume_setting_ok);
			// The toast is compared as literal text, not through a resource.
			assertEquals("Enter a value from 1 to 100", ShadowToast.getTextOfLatestToast());
		}
		type(volume, R.id.mic_volume_edit, "30");
		type(volume, R.id.speaker_volume_edit, "70");
		click(volume, R.id.volume_setting_ok);
		assertTrue(AppRunner.waitFor(() -> volume.isFinishing(), 3000));
		assertTrue(toastIs(volume, R.string.volume_setting_success));
		MSG_GET_CAMERA_PARAM_RESP stored = cameraParams();
		assertEquals(30, stored.getByt_nMICVolume());
		assertEquals(70, stored.getByt_nSPKVolume());
	}
}
