/*
 * End-to-end Robolectric tests of the add-camera flows, driven through the real screens from the
 * camera list or the More tab. They cover sound/smart-link, a QR code shown to the camera, wired
 * add and one-key setup. Each test runs in a fresh process with the phone on the Wi-Fi network
 * "HomeNet". Small helpers click a view and then drain the main looper, follow the intent a screen
 * started, and check the outcome in three places: toasts, the in-memory camera list and the camera
 * database. What the app sent to the camera is read back from SEAT_API.sent, and the QR test makes
 * the camera join the LAN itself with SEP2P_AppSDK.joinLan.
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
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.p2p.SEP2P_AppSDK;
import com.smarteye.SEAT_API;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import mymcl1.p2pwificam.client.R;
import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pipcam.zxingtwodimensioncode.BitmapLuminanceSource;
import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;
import obvarex.p2pipcam.zxingtwodimensioncode.QRCodeEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Adding cameras by giving them Wi-Fi (sound/smart-link, QR shown to the camera, wired, one-key). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiProvisioningTest {
	/**
	 * Length of one countdown tick on the provisioning screens, in milliseconds; the tests advance
	 * the main looper by whole multiples of it.
	 */
	private static final long TICK = 800;

	/**
	 * Runs before every test, so each one starts with the permissions granted, Wi-Fi connected to
	 * HomeNet and a scan result for it; the network state is in place before any screen reads it.
	 */
	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi must be both the registered TYPE_WIFI network and the active network, since the
		// screens may ask either way.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The default scan shows HomeNet as WPA2-PSK with CCMP;
		// wifiSecurityModeFollowsThePhonesScanOfTheNetwork replaces it case by case.
		phoneSees("[WPA2-PSK-CCMP][ESS]");
		AppRunner.installGallery();
	}

	/** The phone's scan finds HomeNet on 2.4 GHz with these capabilities. */
	private static void phoneSees(String capabilities) {
		ScanResult r = new ScanResult();
		r.SSID = "HomeNet";
		r.capabilities = capabilities;
		// 2437 MHz is a 2.4 GHz channel.
		r.frequency = 2437;
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// A null capabilities string stands for a scan that does not see the network, so the list
		// is empty rather than holding an entry with no capabilities.
		shadowOf(wm).setScanResults(capabilities == null ? Collections.<ScanResult>emptyList() : Collections.singletonList(r));
	}

	/** Follows the activity the screen started, as Android would. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent started;
		// Intents without a component, such as permission requests, are skipped; each popped
		// intent must be non-null, so the test fails when the queue runs out before the expected
		// screen.
		do { // permission requests go to the system's dialog, not to a screen of the app
			started = shadowOf(from).getNextStartedActivity();
			assertNotNull("nothing started from " + from.getClass().getSimpleName(), started);
		} while (started.getComponent() == null);
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// setup() takes the new activity through create, start and resume, just as the real launch
		// would.
		return (T) Robolectric.buildActivity(cls, started).setup().get();
	}

	private static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so the assertion also
		// proves the view is wired up; idling afterwards runs whatever the click posted.
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Launches the app and opens the add-camera categories from the camera list's footer. */
	private static CategorizeAddCamera categories() throws Exception {
		// The launched activity is an ActivityGroup; the camera list is its current child, and the
		// add footer lives there.
		Activity tab = ((ActivityGroup) AppRunner.launch(null)).getLocalActivityManager().getCurrentActivity();
		View root = tab.getWindow().getDecorView();
		// The child's views are measured and laid out at a fixed 720x1280 before the footer is
		// clicked, so that footer has a real size and position.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		click(tab, R.id.ipclinearlayout);
		return next(tab, CategorizeAddCamera.class);
	}

	/** Picks a picture of a QR code holding the text from the gallery in the scanner. */
	private static void scanPicture(CaptureActivity capture, String qrText) throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
		FileOutputStream out = new FileOutputStream(png);
		// The QR image is 350 px, written at full PNG quality so that the app's decoder reads it
		// back exactly.
		QRCodeEncoder.createQRCode(qrText, 350).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Empties the queue of started activities so the intents read below come only from the
		// picture pick.
		while (shadowOf(capture).getNextStartedActivity() != null) {
			// only the picker and what the decoded code opens are looked at below
		}
		click(capture, R.id.picture_code);
		// The gallery chooser is started for a result; the plain started entry popped next is
		// discarded, so it cannot be mistaken for the screen the decode opens.
		Intent chooser = shadowOf(capture).getNextStartedActivityForResult().intent;
		shadowOf(capture).getNextStartedActivity();
		shadowOf(capture).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://pictures" + png.getAbsolutePath())));
		// Decoding finishes off the main thread; the helper waits up to 5 s until the decoded code
		// has started the next screen.
		assertTrue(AppRunner.waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null, 5000));
	}

	/** Scan → power-on guide → name → Wi-Fi page with the password typed, for the wireless flows. */
	private static GuideWiFiInformationActivity wirelessUpToWifiPage(String qrText, String name) throws Exception {
		CategorizeAddCamera categories = categories();
		click(categories, R.id.guide_line);
		CaptureActivity capture = next(categories, CaptureActivity.class);
		scanPicture(capture, qrText);
		GuideConnectCameraActivity power = next(capture, GuideConnectCameraActivity.class);
		click(power, R.id.scan_code_btn);
		GuideAddCameraActivity add = next(power, GuideAddCameraActivity.class);
		// The DID field is disabled because its value came from the scanned code.
		assertFalse(add.findViewById(R.id.guide_add_did).isEnabled());
		type(add, R.id.guide_add_name, name);
		type(add, R.id.guide_add_user, "admin");
		click(add, R.id.next_btn);
		GuideWiFiInformationActivity wifi = next(add, GuideWiFiInformationActivity.class);
		assertEquals("HomeNet", text(wifi, R.id.wifi_name));
		assertEquals(wifi.getString(R.string.connect_wifi2), text(wifi, R.id.connect_wifi_signal));
		// The password is typed last, so a caller can overwrite it, as
		// aPasswordWithAccentedLettersReachesTheCameraWhole does, before pressing next.
		type(wifi, R.id.wifi_pwd, "secret1");
		return wifi;
	}

	private static void assertCameraAddedAndSaved(Activity config, String did, String name) throws Exception {
		// The success toast carries the DID in front of the message, for example
		// "SNDA-100001-ABCDE " followed by config_success; up to 10 s are allowed for the camera
		// to be found.
		assertTrue(AppRunner.waitFor(() -> ShadowToast.showedToast(did + " " + config.getString(R.string.config_success)), 10000));
		assertTrue(ShadowToast.showedToast(config.getString(R.string.add_success)));
		Intent main = shadowOf(config).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The new camera is expected at the end of the in-memory list.
		CamObj cam = IpcamClientActivity.camList.get(IpcamClientActivity.camList.size() - 1);
		assertEquals(did, cam.getDid());
		// Status 11 is the one the SDK posts after a login succeeds, so the app connected with the
		// saved credentials.
		assertTrue(AppRunner.waitFor(() -> cam.getStatus() == 11, 5000));
		Cursor c = CameraDatabase.getInstance(config).queryAllCameras();
		// Column 1 of the cursor holds the name and column 2 the DID; the newest row is last.
		assertTrue(c.moveToLast());
		assertEquals(name, c.getString(1));
		assertEquals(did, c.getString(2));
		c.close();
	}

	@Test
	public void wirelessCameraIsAddedAfterItHearsTheWifiBySoundAndSmartlink() throws Exception {
		String did = "SNDA-100001-ABCDE";
		// The payload is newline-separated with wifiCfg=0 and audioHZ=1, which leads from the
		// Wi-Fi page to GuideBeginConfigActivity rather than to the QR page.
		GuideWiFiInformationActivity wifi = wirelessUpToWifiPage("did=" + did + "\nwifiCfg=0\naudioHZ=1\ndevType=X", "Porch");
		click(wifi, R.id.next_btn);
		GuideBeginConfigActivity config = next(wifi, GuideBeginConfigActivity.class);
		// The camera named in the smart-link payload joins the LAN; the search starts at tick 75.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14 * TICK));
		// After 14 ticks the countdown label reads "75 S".
		assertEquals("75 S", text(config, R.id.left_second));
		assertCameraAddedAndSaved(config, did, "Porch");
		assertEquals(config.getString(R.string.config_success_tip), text(config, R.id.begin_config_msg));
		assertNotNull(findSent("HomeNet", "secret1", did));
	}

	@Test
	public void aPasswordWithAccentedLettersReachesTheCameraWhole() throws Exception {
		String did = "SNDA-100003-ABCDE";
		GuideWiFiInformationActivity wifi = wirelessUpToWifiPage("did=" + did + "\nwifiCfg=0\naudioHZ=1\ndevType=X", "Attic");
		type(wifi, R.id.wifi_pwd, "geheim-äöü");
		click(wifi, R.id.next_btn);
		GuideBeginConfigActivity config = next(wifi, GuideBeginConfigActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14 * TICK));
		assertCameraAddedAndSaved(config, did, "Attic");
		// Every record sent for this DID must carry the whole accented password; findSent
		// afterwards proves that at least one such record exists, because the loop alone passes
		// when there is none.
		synchronized (SEAT_API.sent) {
			for (String[] s : SEAT_API.sent) {
				if (did.equals(s[2])) assertEquals("geheim-äöü", s[1]);
			}
		}
		assertNotNull(findSent("HomeNet", "geheim-äöü", did));
	}

	private static String[] findSent(String ssid, String pwd, String did) {
		synchronized (SEAT_API.sent) {
			for (String[] s : SEAT_API.sent) {
				// A null DID in the pattern matches only records whose third element is null, as a
				// one-key send without a DID records.
				if (Arrays.equals(s, new String[] { ssid, pwd, did })) return s;
			}
		}
		return null;
	}

	@Test
	public void wirelessCameraReadsTheQrCodeThePhoneShowsAndIsAdded() throws Exception {
		String did = "QRCA-200002-ABCDE";
		// This payload has no separators between the key=value pairs, and wifiCfg=4 takes the flow
		// to the screen showing a QR code for the camera.
		GuideWiFiInformationActivity wifi = wirelessUpToWifiPage("did=" + did + "wifiCfg=4audioHZ=2devType=X", "Hall");
		click(wifi, R.id.next_btn);
		CameraScanQRActivity shown = next(wifi, CameraScanQRActivity.class);
		// The camera reads the code on the phone's screen and joins the Wi-Fi it names.
		String read = readQr((ImageView) shown.findViewById(R.id.battery_connect_img));
		// The code shown must end with the SSID and the password, separated by a newline.
		assertTrue(read, read.startsWith("2F") && read.endsWith("HomeNet\nsecret1"));
		// Makes the camera join HomeNet with the shown credentials, so that it answers the app's
		// LAN search.
		SEP2P_AppSDK.joinLan(did, "HomeNet", "secret1");
		click(shown, R.id.next_btn);
		CameraScanQRBeginConfigActivity config = next(shown, CameraScanQRBeginConfigActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15 * TICK));
		assertCameraAddedAndSaved(config, did, "Hall");
	}

	private static String readQr(ImageView view) throws Exception {
		Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Decodes the bitmap the screen displays; a picture without a readable code makes decode
		// throw, which fails the test.
		Result r = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bmp))));
		return r.getText();
	}

	@Test
	public void configFailsAfterTheCountdownAndAgainReturnsToTheWifiPage() throws Exception {
		// The DID sits in the QR text with no separators; the camera never joins the LAN, so the
		// countdown has to run out.
		GuideWiFiInformationActivity wifi = wirelessUpToWifiPage("did=QUIT-500005-ABCDEwifiCfg=4audioHZ=2devType=X", "Shed");
		click(wifi, R.id.next_btn);
		CameraScanQRActivity shown = next(wifi, CameraScanQRActivity.class);
		click(shown, R.id.next_btn);
		CameraScanQRBeginConfigActivity config = next(shown, CameraScanQRBeginConfigActivity.class);
		// Nobody reads the code: all 90 ticks pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(91 * TICK));
		assertEquals(config.getString(R.string.config_fail_tip), text(config, R.id.begin_config_msg));
		Dialog failed = ShadowDialog.getLatestDialog();
		assertTrue(failed.isShowing());
		assertTrue(failed.findViewById(R.id.wireless_config_again_btn).performClick());
		GuideWiFiInformationActivity again = next(config, GuideWiFiInformationActivity.class);
		type(again, R.id.wifi_pwd, "secret2");
		click(again, R.id.next_btn);
		// The retry keeps the scanned DID all the way to the QR page, even though the password
		// changed.
		assertEquals("QUIT-500005-ABCDE", next(again, CameraScanQRActivity.class).cameraId);
	}

	@Test
	public void qrTextFormatsGiveTheDidAndConfigFlags() throws Exception {
		// Columns are the scanned text, then the expected DID, wifiCfg, audioHZ and devType
		// extras. A bare DID gives "0", "1" and "X". A text with only "did=" leaves wifiCfg and
		// audioHZ null and devType "". An empty "wifiCfg=" gives "", and a trailing line without
		// "=" leaves devType null.
		String[][] cases = {
				{ "did=ABCD-000001-EFGHI\nwifiCfg=4\naudioHZ=2\ndevType=B", "ABCD-000001-EFGHI", "4", "2", "B" },
				{ "did=ABCD-000002-EFGHIwifiCfg=1audioHZ=3devType=C", "ABCD-000002-EFGHI", "1", "3", "C" },
				{ "did=ABCD-000003-EFGHIwifiCfg=0audioHZ=1", "ABCD-000003-EFGHI", "0", "1", "" },
				{ "ABCD-000004-EFGHI", "ABCD-000004-EFGHI", "0", "1", "X" },
				{ "did=ABCD-000005-EFGHI", "ABCD-000005-EFGHI", null, null, "" },
				{ "did=ABCD-000006-EFGHI\nwifiCfg=\naudioHZ=2\nnote", "ABCD-000006-EFGHI", "", "2", null } };
		for (String[] c : cases) {
			// Each case builds its own scanner screen with the wireless add type, so the decode
			// result always routes to GuideConnectCameraActivity.
			CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
					new Intent().putExtra("add_camera_type", "turn_wireless_camera_activity")).setup().get();
			capture.handleDecodeResult(new Result(c[0], null, null, BarcodeFormat.QR_CODE), null);
			Intent it = shadowOf(capture).getNextStartedActivity();
			assertEquals(GuideConnectCameraActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(c[1], it.getStringExtra("cameraid"));
			assertEquals(c[2], it.getStringExtra("obtain_wificonfig"));
			assertEquals(c[3], it.getStringExtra("obtain_audiohz"));
			assertEquals(c[4], it.getStringExtra("obtain_devtype"));
		}
	}

	@Test
	public void wifiSecurityModeFollowsThePhonesScanOfTheNetwork() throws Exception {
		// Each scan capability string is paired with the wifi_mode extra it must produce; null
		// means the network is missing from the scan.
		Object[][] cases = { { "[WPA2-PSK-TKIP][ESS]", 8 }, { "[WPA2-PSK-CCMP][ESS]", 9 }, { "[WPA-PSK-TKIP][ESS]", 6 },
				{ "[WPA-PSK-CCMP][ESS]", 7 }, { "[WEP][ESS]", 5 }, { "[ESS]", 0 }, { null, 15 } };
		Intent in = new Intent().putExtra("cameraid", "ABCD-000005-EFGHI").putExtra("obtain_audiohz", "1")
				.putExtra("obtain_wificonfig", "0");
		for (Object[] c : cases) {
			// The page is built before phoneSees changes the scan, so the mode must be read when
			// next is pressed, not when the page opens.
			GuideWiFiInformationActivity wifi = Robolectric.buildActivity(GuideWiFiInformationActivity.class, in).setup().get();
			phoneSees((String) c[0]);
			click(wifi, R.id.next_btn);
			// Appending "" to the message turns a null case into "null" in a failure report.
			assertEquals(c[0] + "", c[1], shadowOf(wifi).getNextStartedActivity().getIntExtra("wifi_mode", -1));
		}
	}

	/** Wired guide → prepare → scan of the camera's DID → the add page. */
	private static GuideAddCameraActivity wiredAddPage(String did) throws Exception {
		CategorizeAddCamera categories = categories();
		click(categories, R.id.wired_guide_line);
		Wired_Prepare_Camera_Activity prepare = next(categories, Wired_Prepare_Camera_Activity.class);
		click(prepare, R.id.next_btn);
		CaptureActivity capture = next(prepare, CaptureActivity.class);
		// A wired camera's code holds just the DID.
		scanPicture(capture, did);
		GuideAddCameraActivity add = next(capture, GuideAddCameraActivity.class);
		return add;
	}

	@Test
	public void wiredCameraIsAddedThenGivenTheChosenWifi() throws Exception {
		String did = "WIRE-300003-ABCDE";
		GuideAddCameraActivity add = wiredAddPage(did);
		assertEquals(did, text(add, R.id.guide_add_did));
		type(add, R.id.guide_add_name, "Garage");
		type(add, R.id.guide_add_user, "admin");
		// The default admin password is empty, so "wrong" is refused and the dialog shows the
		// connect-failure reason.
		type(add, R.id.guide_add_pwd, "wrong");
		click(add, R.id.next_btn);
		assertTrue(AppRunner.waitFor(() -> add.resultDialog.isShowing()
				&& add.resultDialog.failLayout.getVisibility() == View.VISIBLE, 5000));
		assertEquals(add.getString(R.string.pppp_status_connect_log_errer), add.resultDialog.failReasonText.getText().toString());
		assertTrue(add.resultDialog.failCancelButton.performClick());

		// An empty password matches the factory admin account, so the second try succeeds and one
		// database row holds the camera.
		type(add, R.id.guide_add_pwd, "");
		click(add, R.id.next_btn);
		assertTrue(AppRunner.waitFor(() -> add.resultDialog.isShowing()
				&& add.resultDialog.successLayout.getVisibility() == View.VISIBLE, 5000));
		Cursor c = CameraDatabase.getInstance(add).queryAllCameras();
		assertEquals(1, c.getCount());
		assertTrue(c.moveToFirst());
		assertEquals("Garage", c.getString(1));
		assertEquals(did, c.getString(2));
		c.close();
		assertTrue(add.resultDialog.successOkButton.performClick());

		// The intent is peeked before next() pops it, so the same Wi-Fi page can be built again at
		// the end of the test.
		Intent wifiPage = shadowOf(add).peekNextStartedActivity();
		Wired_Setting_WiFi_Info_Activity wifi = next(add, Wired_Setting_WiFi_Info_Activity.class);
		assertTrue(AppRunner.waitFor(() -> wifi.searchDialog != null && wifi.searchDialog.isShowing(), 5000));
		wifi.wifiListView.performItemClick(null, 1, 1); // Office-2G, as the camera found it
		assertEquals("Office-2G", text(wifi, R.id.current_wifi_name));
		type(wifi, R.id.current_wifi_pwd, "office pw");
		click(wifi, R.id.next_btn);
		assertTrue(AppRunner.waitFor(() -> wifi.successDialog != null && wifi.successDialog.isShowing(), 5000));
		assertTrue(wifi.successDialog.findViewById(R.id.ok_btn).performClick());
		next(wifi, MainActivity.class);
		// The app opened again connects the camera anew; the page asks it once it is online.
		assertTrue(AppRunner.waitFor(() -> IpcamClientActivity.camList.get(0).getStatus() == 11, 5000));

		// The camera keeps the Wi-Fi: the page opened again shows it as the camera's current network.
		Wired_Setting_WiFi_Info_Activity again = Robolectric.buildActivity(Wired_Setting_WiFi_Info_Activity.class, wifiPage).setup().get();
		assertTrue(AppRunner.waitFor(() -> "Office-2G".equals(text(again, R.id.current_wifi_name)), 5000));
	}

	@Test
	public void wiredAddOfAListedCameraKeepsOneRecordWithTheNewPassword() throws Exception {
		String did = "WIRE-300005-ABCDE";
		// Pre-inserts the same DID with password "old"; adding it again must update that row, not
		// add a second one.
		CameraDatabase.getInstance(RuntimeEnvironment.getApplication()).insertCamera("Garage", did, "admin", "old", 0, 1, "0", 0xff);
		GuideAddCameraActivity add = wiredAddPage(did);
		type(add, R.id.guide_add_name, "Garage");
		type(add, R.id.guide_add_user, "admin");
		click(add, R.id.next_btn);
		assertTrue(AppRunner.waitFor(() -> add.resultDialog.isShowing()
				&& add.resultDialog.successLayout.getVisibility() == View.VISIBLE, 5000));
		Cursor c = CameraDatabase.getInstance(add).queryAllCameras();
		assertEquals(1, c.getCount());
		assertTrue(c.moveToFirst());
		// Column 4 holds the password; it is now the empty one used by the add, not "old".
		assertEquals("", c.getString(4));
		c.close();
	}

	/** Launches the app and opens the one-key Wi-Fi page from the More tab. */
	private static ConfigureWifiActivity oneKeyPage() throws Exception {
		Activity main = AppRunner.launch(null);
		// A bare ACTION_DOWN on the About tab is enough to switch the group to the More screen.
		main.findViewById(R.id.main_layout_about).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity more = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		((ListView) more.findViewById(R.id.wifi_camera_list)).performItemClick(null, 0, 0);
		return next(more, ConfigureWifiActivity.class);
	}

	@Test
	public void oneKeyConfigSendsTheWifiAndReportsTheCameraThatAnswers() throws Exception {
		String did = "ONEK-400004-ABCDE";
		ConfigureWifiActivity config = oneKeyPage();
		assertEquals("HomeNet", text(config, R.id.config_wifi_ssid));
		assertEquals(config.getString(R.string.connect_wifi2), text(config, R.id.wifi_connect_status_show));
		// Puts the camera in listening mode with the given DID, so the one-key send gets an
		// answer.
		SEAT_API.deviceListening(did, 0); // the camera waits in config mode
		type(config, R.id.config_wifi_pwd, "secret3");
		click(config, R.id.config_wifi_btn);
		assertTrue(AppRunner.waitFor(() -> ShadowToast.showedToast(did + " " + config.getString(R.string.config_success)), 5000));
		// One-key setup sends no DID, so the record is matched with a null third element.
		assertNotNull(findSent("HomeNet", "secret3", null));
	}

	@Test
	public void oneKeyPageOpensWithoutScanResultsAndCancelStopsTheSendingAtOnce() throws Exception {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// With null scan results the page must still open and show the connected SSID.
		shadowOf(wm).setScanResults(null); // scanning unavailable
		ConfigureWifiActivity config = oneKeyPage();
		type(config, R.id.config_wifi_pwd, "secret4");
		click(config, R.id.config_wifi_btn);
		click(config, R.id.wifi_cancel);
		// Cancel finishes the page at once.
		assertTrue(config.isFinishing());
		int sends = 0; // a whole run is one smart-link send and two writes, 2 s apart
		synchronized (SEAT_API.sent) {
			for (String[] s : SEAT_API.sent) {
				if (Arrays.equals(s, new String[] { "HomeNet", "secret4", null })) sends++;
			}
		}
		// Fewer than three matching sends shows the cancel stopped the run before it completed.
		assertTrue(sends < 3);
	}
}
