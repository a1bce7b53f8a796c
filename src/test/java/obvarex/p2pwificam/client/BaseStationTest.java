/*
 * Drives the app through base-station flows under Robolectric: adding a station found on the LAN
 * or configured by sound, pairing battery cameras, watching one live, changing PIR sensitivity,
 * removing a camera and opening the station's settings screens. Each test starts from
 * AppRunner.freshProcess, and most store the station with launchWithStation, which waits until the
 * first camList entry reports status 11, the value CameraListTest expects with the online label.
 * Screens are followed one by one with follow, which takes the intent the previous screen started
 * and builds that activity from it. The last test feeds message 481 straight into CallbackService
 * to check how a pair report fills the camera slots and the play screen.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.BatteryTouchedViewActivity;
import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.SEP2P_AppSDK;
import com.smarteye.SEAT_API;

import obvarex.p2pipcam.adapter.CameraListAdapter;
import obvarex.p2pipcam.database.CameraDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import mymcl1.p2pwificam.client.R;

/** Base stations and their battery cameras. */
@RunWith(RobolectricTestRunner.class)
public class BaseStationTest {
	/**
	 * The DID every test stores for the base station; its middle part reappears as the name
	 * "BS_300001" the LAN search fills in.
	 */
	private static final String BS = "BSTA-300001-ABCDE";

	/**
	 * Runs before each test so no camera list, database or callback left by an earlier test is
	 * seen, and so camera, storage and audio permissions are already granted.
	 */
	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		// Mounted external storage lets the tests check the last-frame pictures under IPcamer on
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String str(int id) {
		return app().getString(id);
	}

	/** The next screen the activity started, created with the intent it was given. */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Consumes the intent, so calling follow twice for one start fails the assertNotNull.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The app with the base station stored and online; returns the camera-list tab. */
	private static Activity launchWithStation() throws Exception {
		// The 3 stored here is the device type that baseStationFoundOnTheLanIsAdded reads back
		// from cursor column 5.
		CameraDatabase.getInstance(app()).insertCamera("Garage", BS, "admin", "", 3, 1, "0", 0xff);
		Activity main = AppRunner.launch(null);
		// Fails the test unless the station is online within 5 seconds.
		assertTrue(AppRunner.waitFor(() -> station().getStatus() == 11, 5000));
		// MainActivity is an ActivityGroup, so the camera list is its current child activity, not
		// MainActivity itself.
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	private static CamObj station() {
		return IpcamClientActivity.camList.get(0);
	}

	/** The app opens the pairing window and the battery camera's SYNC button is pressed. */
	private static void pair(String alias) throws Exception {
		// The count is read first so the wait below can check that exactly one more camera paired,
		// whatever was paired before.
		final int before = station().getnBatteryCameraPairNum();
		station().startPairBatteryCamera(30);
		// Stands for the SYNC press on the camera; it only pairs while the window opened on the
		// line above is still open.
		SEP2P_AppSDK.pairBatteryCamera(BS, alias);
		assertTrue(AppRunner.waitFor(() -> station().getnBatteryCameraPairNum() == before + 1, 3000));
	}

	/**
	 * Position 1 is the first stored camera's row: the same click in CameraListTest reconnects the
	 * first camList entry.
	 */
	private static BatteryCameraPlayActivity openPlayScreen(Activity tab) throws Exception {
		((ListView) tab.findViewById(R.id.listviewCamera)).performItemClick(null, 1, 0);
		return follow(tab, BatteryCameraPlayActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void baseStationFoundOnTheLanIsAdded() throws Exception {
		AppRunner.launch(null);
		// Built directly rather than followed, since nothing in the launched app started it.
		Activity categories = Robolectric.buildActivity(AddBatteryCameraCategories.class).setup().get();
		categories.findViewById(R.id.bs_already_connected_network_rela).performClick();
		AddBSActivity add = follow(categories, AddBSActivity.class);
		add.findViewById(R.id.btn_searchCamera).performClick();
		AppRunner.settle(1500);
		// Advances the main looper's clock by the whole search timeout, so the results dialog
		// appears without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AddBSActivity.searchTimeoutMs));
		AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
		// The search turns up more than one device, but the dialog offers only type 3.
		assertEquals("only the type-3 device is listed", 1, results.getListView().getAdapter().getCount());
		shadowOf(results).clickOnItem(0);
		assertEquals("BS_300001", text(add, R.id.editDevName));
		assertEquals(BS, text(add, R.id.editDID));

		add.findViewById(R.id.done).performClick();
		assertEquals(str(R.string.add_success), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		Cursor c = CameraDatabase.getInstance(app()).queryAllCameras();
		assertTrue(c.moveToFirst());
		// Column 2 holds the DID and column 5 the device type that insertCamera was given.
		assertEquals(BS, c.getString(2));
		assertEquals(3, c.getInt(5));
		c.close();
		// The stored station is connected without a relaunch, and once online it reports type 3
		// itself.
		assertTrue(AppRunner.waitFor(() -> station().getStatus() == 11 && station().getM_nDeviceType() == 3, 5000));
	}

	@Test
	public void soundConfiguredBaseStationIsAddedAndOpensThePairTip() throws Exception {
		AppRunner.launch(null);
		// An empty scan-result list leaves the Wi-Fi screen without scanned networks, so the typed
		// name and password are what the next screens use.
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
		// Makes the simulated station with this DID and type 3 ready to hear the sound
		// configuration.
		SEAT_API.deviceListening(BS, 3);
		// These extras stand for what scanning the station's code would hand over: its DID, the
		// sound and Wi-Fi configuration choices, the device type and the screen to turn to after
		// adding.
		Intent scanned = new Intent(app(), BatteryGuideAddCameraActivity.class).putExtra("cameraid", BS)
				.putExtra("obtain_audiohz", "1").putExtra("obtain_wificonfig", "0").putExtra("obtain_devtype", "3")
				.putExtra("add_camera_type", "turn_battery_camera_activity");
		BatteryGuideAddCameraActivity named = Robolectric.buildActivity(BatteryGuideAddCameraActivity.class, scanned)
				.setup().get();
		((EditText) named.findViewById(R.id.guide_add_name)).setText("Yard");
		((EditText) named.findViewById(R.id.guide_add_user)).setText("admin");
		named.findViewById(R.id.next_btn).performClick();
		BatteryGuideWiFiInformationActivity wifi = follow(named, BatteryGuideWiFiInformationActivity.class);
		((EditText) wifi.findViewById(R.id.wifi_name)).setText("HomeNet");
		((EditText) wifi.findViewById(R.id.wifi_pwd)).setText("secret12");
		wifi.findViewById(R.id.next_btn).performClick();
		BatteryGuideBeginConfigActivity config = follow(wifi, BatteryGuideBeginConfigActivity.class);

		// The configuration screen starts the next activity by itself once the station answers, so
		// the test polls instead of clicking.
		assertTrue(AppRunner.waitFor(() -> shadowOf(config).peekNextStartedActivity() != null, 5000));
		// Reaching this tip screen means the station was stored; the toast and the first camList
		// entry confirm it.
		AddBSAfterPairActivity tip = follow(config, AddBSAfterPairActivity.class);
		assertEquals(str(R.string.add_success), ShadowToast.getTextOfLatestToast());
		assertEquals(BS, IpcamClientActivity.camList.get(0).getDid());
		assertEquals(3, IpcamClientActivity.camList.get(0).getM_nDeviceType());
		assertTrue(AppRunner.waitFor(() -> station().getStatus() == 11, 5000));
		// The tip's next button leads on to pairing a battery camera.
		tip.findViewById(R.id.next_btn).performClick();
		follow(tip, SyncBatteryCameraActivity.class);
		// The base station keeps the Wi-Fi it heard, and its settings show it.
		Intent open = new Intent(app(), BatterySettingActivity.class).putExtra("camobj_index", 0);
		BatterySettingActivity settings = Robolectric.buildActivity(BatterySettingActivity.class, open).setup().get();
		// The Wi-Fi name shown comes from the station, which keeps what it heard during the sound
		// setup.
		assertTrue(AppRunner.waitFor(() -> "HomeNet".equals(text(settings, R.id.bs_wifi_txt)), 3000));
	}

	@Test
	public void batteryCameraPairsWithTheChosenBaseStation() throws Exception {
		launchWithStation();
		Activity categories = Robolectric.buildActivity(AddBatteryCameraCategories.class).setup().get();
		categories.findViewById(R.id.pair_battery_camera_rela).performClick();
		SyncBatteryCameraActivity sync = follow(categories, SyncBatteryCameraActivity.class);
		ListView stations = (ListView) sync.findViewById(R.id.listview);
		assertEquals(1, stations.getAdapter().getCount());

		// SYNC pressed before the app asked the base station to pair: nothing pairs.
		SEP2P_AppSDK.pairBatteryCamera(BS, "Early");
		// A pause long enough for any reply to the early SYNC to arrive, so the zero count below
		// means it was ignored.
		AppRunner.settle(300);
		assertEquals(0, station().getnBatteryCameraPairNum());

		// Choosing the station asks it to open its pairing window.
		stations.performItemClick(null, 0, 0);
		AppRunner.settle(50);
		// The state line asks for SYNC and shows the countdown starting at 120.
		assertEquals(app().getString(R.string.sync_battery_press_sync, 120), text(sync, R.id.tv_state));
		AppRunner.settle(200);
		SEP2P_AppSDK.pairBatteryCamera(BS, "Porch");
		// The sync screen closes itself once the pairing report comes back.
		assertTrue(AppRunner.waitFor(sync::isFinishing, 3000));
		assertEquals(str(R.string.sync_battery_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, station().getnBatteryCameraPairNum());
		// getArrPairIndex()[0] is the slot of the first paired camera, so the alias is read from
		// that slot rather than assumed to be slot 0.
		assertEquals("Porch", station().m_batteryCameraObj[station().getArrPairIndex()[0]].getBatteryAliasName());
	}

	@Test
	public void baseStationOpensItsCamerasAndOneIsWatchedLive() throws Exception {
		Activity tab = launchWithStation();
		pair("Porch");
		BatteryCameraPlayActivity play = openPlayScreen(tab);
		// The play screen shows the station's stored name, with each camera's alias on its own
		// line.
		assertEquals("Garage", text(play, R.id.bs_name));
		assertEquals("Porch", text(play, R.id.edit_play_name_1));
		assertEquals(View.VISIBLE, play.findViewById(R.id.battery_camera_line1).getVisibility());
		// With one camera paired only the first line is shown; the second stays gone.
		assertEquals(View.GONE, play.findViewById(R.id.battery_camera_line2).getVisibility());
		assertEquals(View.VISIBLE, play.findViewById(R.id.battery_play_center1).getVisibility());

		play.findViewById(R.id.battery_play_center1).performClick();
		BatteryTouchedViewActivity live = follow(play, BatteryTouchedViewActivity.class);
		// Gives the live stream time to deliver frames before a picture is taken from it.
		AppRunner.settle(800);
		live.findViewById(R.id.bs_ptz_takepic).performClick();
		assertEquals(str(R.string.ptz_takepic_ok), ShadowToast.getTextOfLatestToast());

		// Leaving saves the last frame where the play screen looks for it.
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key only opens an exit dialog; the stream of slot 0 keeps running while it is
		// shown.
		assertTrue("the stream runs on while the exit dialog asks", station().m_batteryCameraObj[0].isStartVideo());
		// The last frame is stored per station DID and named by the camera's slot, here slot 0.
		File last = new File(Environment.getExternalStorageDirectory(), "IPcamer/lastFramePic/" + BS + "/0.jpg");
		assertTrue(last.isFile());
	}

	@Test
	public void pirSensitivityIsSetAndTheCameraIsRemoved() throws Exception {
		Activity tab = launchWithStation();
		pair("Porch");
		BatteryCameraPlayActivity play = openPlayScreen(tab);
		play.findViewById(R.id.batter_camera_setting_1).performClick();
		// Peeked rather than taken, so follow can still consume it and the same intent can reopen
		// the screen later.
		Intent toSettings = shadowOf(play).peekNextStartedActivity();
		BatteryCameraPirSettingActivity pir = follow(play, BatteryCameraPirSettingActivity.class);
		// The screen reads the current level from the station; middle is where it starts.
		assertTrue(AppRunner.waitFor(() -> str(R.string.sensitivity_value_middel)
				.equals(text(pir, R.id.pir_alerm_tv_triggerlevel)), 3000));
		pir.findViewById(R.id.pir_alerm_img_leveldrop).performClick();
		// Chooses high in the level popup before saving with done.
		pir.triggerPopup.getContentView().findViewById(R.id.trigger_hight).performClick();
		pir.findViewById(R.id.done).performClick();
		assertTrue(AppRunner.waitFor(pir::isFinishing, 3000));
		assertEquals(str(R.string.batter_other_setting_success), ShadowToast.getTextOfLatestToast());

		// The base station kept it: the screen opened again reads "high".
		BatteryCameraPirSettingActivity again = Robolectric.buildActivity(BatteryCameraPirSettingActivity.class,
				toSettings).setup().get();
		// A fresh screen built from the same intent asks the station again, so reading high proves
		// the station stored it.
		assertTrue(AppRunner.waitFor(() -> str(R.string.sensitivity_value_high)
				.equals(text(again, R.id.pir_alerm_tv_triggerlevel)), 3000));

		// The file is created here so the test can see that removing the camera deletes its last
		// frame.
		File last = new File(Environment.getExternalStorageDirectory(), "IPcamer/lastFramePic/" + BS + "/0.jpg");
		last.getParentFile().mkdirs();
		assertTrue(last.createNewFile());
		again.findViewById(R.id.delpaircamera).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirms the removal in the dialog.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.settle(50);
		assertFalse("the last frame of the removed camera is deleted", last.exists());
		assertTrue(AppRunner.waitFor(again::isFinishing, 3000));
		// The toast names the removed camera by its slot number 0 followed by the channel and
		// deletion texts.
		assertEquals("0" + str(R.string.channel) + str(R.string.delect_sucss), ShadowToast.getTextOfLatestToast());
		assertTrue(AppRunner.waitFor(() -> station().getnBatteryCameraPairNum() == 0, 3000));
	}

	@Test
	public void baseStationSettingsShowItsDataAndOpenTheirScreens() throws Exception {
		// Joining the station to HomeNet before launch gives its settings a Wi-Fi name to report.
		SEP2P_AppSDK.joinLan(BS, "HomeNet", "secret12"); // the base station was set up by sound before
		launchWithStation();
		pair("Porch");
		Intent open = new Intent(app(), BatterySettingActivity.class).putExtra("camobj_index", 0);
		BatterySettingActivity settings = Robolectric.buildActivity(BatterySettingActivity.class, open).setup().get();
		assertEquals("Garage", text(settings, R.id.bs_name_txt));
		// The count of paired cameras is 1 after the single pair call.
		assertEquals("1", text(settings, R.id.alread_connected_camera_num_txt));
		assertEquals(str(R.string.pppp_status_online), text(settings, R.id.bs_status_txt));
		assertTrue(AppRunner.waitFor(() -> "HomeNet".equals(text(settings, R.id.bs_wifi_txt)), 3000));

		ListView rows = (ListView) settings.findViewById(R.id.settinglist);
		// Row 1 opens the TF-card recording screen; rows 4 and 5 below open push and about.
		rows.performItemClick(null, 1, 1);
		BaseStationTFRecordActivity tf = follow(settings, BaseStationTFRecordActivity.class);
		// The state text waits for the card information, which arrives after the screen opens.
		assertTrue(AppRunner.waitFor(() -> str(R.string.sdcard_inserted).equals(text(tf, R.id.tv_state)), 3000));
		assertEquals("7580MB", text(tf, R.id.tv_sd_total));
		((EditText) tf.findViewById(R.id.edit_record_length)).setText("20");
		// A record length of 20 is outside the allowed range, so the screen answers with the range
		// toast and stays open; 10 is then accepted.
		tf.findViewById(R.id.ok).performClick();
		assertEquals(str(R.string.sdcard_range), ShadowToast.getTextOfLatestToast());
		((EditText) tf.findViewById(R.id.edit_record_length)).setText("10");
		tf.findViewById(R.id.ok).performClick();
		assertTrue(AppRunner.waitFor(tf::isFinishing, 3000));
		assertEquals(str(R.string.sdcard_set_success), ShadowToast.getTextOfLatestToast());

		rows.performItemClick(null, 4, 4);
		PushSettingActivity push = follow(settings, PushSettingActivity.class);
		((CheckBox) push.findViewById(R.id.push_setting_cbx)).performClick();
		// Ticking the box turns push on in the camera object and stores 1 in the shared
		// preferences under the DID plus "share_push_info".
		assertEquals(1, station().get_push_info());
		assertEquals(1, app().getSharedPreferences(CameraListAdapter.sharePrefsName, Context.MODE_PRIVATE)
				.getInt(BS + "share_push_info", 0));

		rows.performItemClick(null, 5, 5);
		BaseStationAboutActivity about = follow(settings, BaseStationAboutActivity.class);
		assertTrue(AppRunner.waitFor(() -> "HomeNet".equals(text(about, R.id.bs_currentwifi)), 3000));
		// The about screen shows the station's P2P version as it reports it.
		assertEquals("2.3.1.8", text(about, R.id.bs_p2pTextVer));
	}

	/** Report 481 as the base station sends it: cameras at indexes 2, 0 and 3 with powers 0, 3, 5. */
	private static byte[] pairReport() {
		// 8 header bytes followed by four 80-byte slots, 328 bytes in all.
		byte[] b = new byte[8 + 4 * 80];
		// Each row gives the slot index, the online flag and the power value, in the order the
		// report lists them.
		int[][] cams = { { 2, 1, 0 }, { 0, 0, 3 }, { 3, 1, 5 } }; // index, online, power
		String[] alias = { "Gate", "", "Shed" };
		// The first header byte is the number of listed cameras.
		b[0] = 3;
		for (int k = 0; k < cams.length; k++) {
			int index = cams[k][0];
			// Header bytes 4 to 7 give the listing order: here 2, 0 and 3.
			b[4 + k] = (byte) index;
			// A slot sits at its index, not its place in the list: index 2 gives offset 8 + 2 * 80
			// = 168.
			int off = 8 + index * 80;
			// Within a slot, byte 36 is the online flag, 44 repeats the index, 48 the power and 52
			// starts the alias; for index 2 the alias "Gate" starts at byte 220.
			b[off + 36] = (byte) cams[k][1];
			b[off + 40] = 1;
			b[off + 44] = (byte) index;
			b[off + 48] = (byte) cams[k][2];
			byte[] a = alias[k].getBytes(StandardCharsets.UTF_8);
			// Camera 0's alias is empty, so its slot keeps zeros there.
			System.arraycopy(a, 0, b, off + 52, a.length);
		}
		return b;
	}

	private static void deliver(String did, int msg, byte[] data) throws Exception {
		// The callback is private and reached through reflection with the DID, message number,
		// data, data length and a trailing 0.
		Method m = CallbackService.class.getDeclaredMethod("onRecvMsgCallback", String.class, int.class, byte[].class,
				int.class, int.class);
		m.setAccessible(true);
		// Invoked on a newly built service object; the test relies on the message landing on the
		// first camList entry.
		m.invoke(Robolectric.buildService(CallbackService.class).get(), did, msg, data, data.length, 0);
	}

	@Test
	public void pairReportFillsTheSlotsByPairIndexWithBatteryLevels() throws Exception {
		Activity tab = launchWithStation();
		pair("Porch");
		// The report replaces the single pairing made above: three cameras are listed afterwards.
		deliver(BS, 481, pairReport());
		assertEquals(3, station().getnBatteryCameraPairNum());
		assertEquals(2, station().getArrPairIndex()[0]);
		assertEquals("Gate", station().m_batteryCameraObj[2].getBatteryAliasName());
		// Slot 0 was reported with online flag 0, so its status is 0.
		assertEquals(0, station().m_batteryCameraObj[0].getBatteryCameraStatus());

		BatteryCameraPlayActivity play = openPlayScreen(tab);
		// Sent again with the play screen open so the screen redraws from the report.
		deliver(BS, 481, pairReport());
		AppRunner.settle(100);
		assertEquals("Gate", text(play, R.id.edit_play_name_1));
		// The second listed camera has no alias, so its line shows "2" with the channel text: its
		// place in the list, not its slot index 0.
		assertEquals("2" + str(R.string.channel), text(play, R.id.edit_play_name_2));
		assertEquals("Shed", text(play, R.id.edit_play_name_3));
		// Only three cameras are listed, so the fourth line stays hidden.
		assertEquals(View.GONE, play.findViewById(R.id.battery_camera_line4).getVisibility());
		// The second camera is offline, so its offline overlay shows in place of its play button.
		assertEquals(View.VISIBLE, play.findViewById(R.id.battery_play_center_offline_2).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.battery_play_center2).getVisibility());
		// Powers 0, 3 and 5 give icons battery_left_1, battery_left_3 and battery_left_4 in
		// listing order.
		int[] icons = { R.drawable.battery_left_1, R.drawable.battery_left_3, R.drawable.battery_left_4 };
		int[] views = { R.id.battery_power_left_1, R.id.battery_power_left_2, R.id.battery_power_left_3 };
		for (int k = 0; k < 3; k++) {
			assertEquals(icons[k], shadowOf(((ImageView) play.findViewById(views[k])).getDrawable()).getCreatedFromResId());
		}
		play.findViewById(R.id.batter_camera_setting_1).performClick();
		// The first line's settings button passes the camera's slot index, 2, not its line number.
		assertEquals(2, shadowOf(play).getNextStartedActivity().getIntExtra("battery_channel", -1));
	}
}
