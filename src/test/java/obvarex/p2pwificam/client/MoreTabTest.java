package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import mymcl1.p2pwificam.client.R;
import obvarex.p2pipcam.database.CameraDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About, help, rate, update and legal pages, database backup and restore, hidden push switches, in-app pages. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	/**
	 * DID of the one camera every test starts with; the backup test removes it and expects it back
	 * after the restore.
	 */
	private static final String DOOR = "ABCD-123456-EFGHI";
	private static final String PKG = "mymcl1.p2pwificam.client";
	/** The store page the local server answers; the installed version is 1.0.5. */
	private volatile String storePage = "";
	/**
	 * Set by the server's handler thread and read by the test thread, hence volatile; it holds
	 * only the query of the latest request.
	 */
	private volatile String storeQuery;
	private HttpServer store;

	/**
	 * Every test starts from a fresh process with one stored camera, and a local HTTP server
	 * stands in for the app store.
	 */
	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		CameraDatabase.getInstance(RuntimeEnvironment.getApplication()).insertCamera("Door", DOOR, "admin", "", 0, 1, "0", 0xff);
		// Port 0 lets the system pick a free port, so runs never clash on a fixed one; backlog 0
		// means the system default.
		store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		store.createContext("/store", exchange -> {
			storeQuery = exchange.getRequestURI().getQuery();
			byte[] body = storePage.getBytes(StandardCharsets.UTF_8);
			// The length must be the UTF-8 byte count, not the string's char count, or a page with
			// non-ASCII text would not match the bytes written.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		store.start();
		// The app appends its package name after "id=", so the handler sees "id=" plus the package
		// as its query, as the update test checks.
		System.setProperty("store.url", "http://127.0.0.1:" + store.getAddress().getPort() + "/store?id=");
	}

	/**
	 * The property is cleared before the server stops, so no later test reaches the closed port
	 * through it.
	 */
	@After
	public void tearDown() {
		System.clearProperty("store.url");
		// Stops at once, without waiting for exchanges still open.
		store.stop(0);
	}

	/**
	 * Store markup carrying the version, with blanks around it that the app has to cope with.
	 */
	private static String page(String version) {
		return "<html><div class=\"content\" itemprop=\"softwareVersion\"> " + version + "  </div></html>";
	}

	/**
	 * A touch-down alone switches the tab; the result is the activity the tab group now shows.
	 */
	private static Activity touchTab(Activity main, int id) {
		main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	/** Launches the app and opens the about tab, which reconnects the push cameras; waits until Door is online again. */
	private static Activity aboutTab() throws Exception {
		Activity main = AppRunner.launch(null);
		assertTrue(AppRunner.waitFor(() -> IpcamClientActivity.camList.get(0).getStatus() == 11, 5000));
		// The first wait covers the app's own connect; the second covers the reconnect that the
		// tab switch triggers.
		Activity more = touchTab(main, R.id.main_layout_about);
		assertTrue(AppRunner.waitFor(() -> IpcamClientActivity.camList.get(0).getStatus() == 11, 5000));
		// Runs the main-thread work queued after the reconnect before the caller reads the screen.
		AppRunner.settle(300);
		return more;
	}

	/**
	 * Measured and laid out at 720x1280 first, so the views have a size before their texts are
	 * collected.
	 */
	private static List<String> shown(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		return AppRunner.texts(root);
	}

	/**
	 * Rows are clicked by position. Returns the next activity the application started, or null if
	 * the click started none.
	 */
	private static Intent click(Activity activity, int listId, int row) {
		((ListView) activity.findViewById(listId)).performItemClick(null, row, 0);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Fails unless the intent names exactly c, then takes the target through create, start and
	 * resume.
	 */
	private static <T extends Activity> T follow(Class<T> c, Intent intent) {
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * "\A" as the delimiter makes next() return the whole asset as one token. An empty asset
	 * throws NoSuchElementException.
	 */
	private static String asset(String url) throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length()));
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/**
	 * The URL last handed to the WebView, or null if it loaded none.
	 */
	private static String webPage(Activity activity, int webViewId) throws Exception {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	/**
	 * With a version the page carries it, with null it has none. The wait matches the exact body,
	 * so a body left over from an earlier screen in the same test does not pass.
	 */
	private MoreCameraActivity versionScreen(String version) throws Exception {
		storePage = version == null ? "<html>no version here</html>" : page(version);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MoreCameraActivity.class);
		MoreCameraActivity screen = Robolectric.buildActivity(MoreCameraActivity.class, open).setup().get();
		assertTrue(AppRunner.waitFor(() -> storePage.equals(HttpTextFetcher.lastBody)
				&& (version == null || screen.serverVersion != null), 5000));
		return screen;
	}

	@Test
	public void moreTabLeadsToHelpRateAboutAndTheLegalPages() throws Exception {
		Activity more = aboutTab();
		assertTrue(shown(more).containsAll(Arrays.asList("About", "Help", "Exit")));
		// Row 1 of the more list is Help and row 0 the about-app screen. Rows are positions, so
		// reordering the list breaks these checks.
		Intent help = click(more, R.id.more_camera_list, 1);
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://www.camera-vendor.example", help.getDataString());

		// The about-app screen reads the store page when it opens, so the page is set first; 1.0.5
		// equals the installed version.
		storePage = page("1.0.5");
		MoreCameraActivity about = follow(MoreCameraActivity.class, click(more, R.id.more_camera_list, 0));
		assertTrue(shown(about).containsAll(Arrays.asList("Rate this app", "Check for a new version", "About")));
		assertEquals("market://details?id=" + PKG, click(about, R.id.more_camera_list, 0).getDataString());

		AboutActivity info = follow(AboutActivity.class, click(about, R.id.more_camera_list, 2));
		assertTrue(shown(info).containsAll(Arrays.asList("1.0.6.0", "Software version", "Terms and conditions", "Privacy policy", "Imprint")));
		Activity terms = follow(TermsConditionsActivity.class, click(info, R.id.law_content_list, 0));
		assertTrue(asset(webPage(terms, R.id.legal_webview)).contains("Terms and Conditions"));
		Activity policy = follow(SafeHomePolicyActivity.class, click(info, R.id.law_content_list, 1));
		assertTrue(asset(webPage(policy, R.id.safehome_policy_webview)).contains("Privacy Policy"));
		Activity legal = follow(LegalNoticesActivity.class, click(info, R.id.law_content_list, 2));
		assertTrue(asset(webPage(legal, R.id.legal_webview)).contains("Legal Notices"));
		// The privacy list opens the same policy page as row 1 of the legal list.
		follow(SafeHomePolicyActivity.class, click(info, R.id.privacy_listview, 0));
	}

	@Test
	public void updateCheckReadsTheStorePageAndOffersOnlyANewerVersion() throws Exception {
		MoreCameraActivity screen = versionScreen("1.0.6");
		// The app asks for its own package as the id.
		assertEquals("id=" + PKG, storeQuery);
		click(screen, R.id.more_camera_list, 1);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Software upgrading", shadowOf(offer).getTitle().toString());
		assertTrue(shadowOf(offer).getMessage().toString().contains("1.0.6"));
		// Accepting the offer leads to the market page of this package.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.settle(50);
		assertEquals("market://details?id=" + PKG, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// An equal version and a page without one both count as not newer and end in the same
		// toast. String.valueOf names the failing case, including "null".
		for (String notNewer : new String[] { "1.0.5", null }) {
			ShadowToast.reset();
			click(versionScreen(notNewer), R.id.more_camera_list, 1);
			AppRunner.settle(50);
			assertEquals(String.valueOf(notNewer), "Update finished", ShadowToast.getTextOfLatestToast());
		}
	}

	/** Turns System.exit into an exception while a test runs, so the app's self-exit can be seen. */
	private static final class NoExit extends SecurityManager {
		/**
		 * Allows every permission; only exit is refused, so installing this manager blocks nothing
		 * else the test does.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	/**
	 * The SecurityManager API is deprecated for removal on newer JDKs; the annotation silences
	 * that warning.
	 */
	@Test
	@SuppressWarnings("removal")
	public void aboutScreenBacksUpAndRestoresTheCameraDatabase() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
		View software = about.findViewById(R.id.aboutsoftware);
		View api = about.findViewById(R.id.api_version);
		// The backup name comes from the screen's private static field, so the test follows
		// whatever name the screen uses.
		Field name = AboutActivity.class.getDeclaredField("backupFileName");
		name.setAccessible(true);
		File backup = new File(Environment.getExternalStorageDirectory(), (String) name.get(null));
		// Starts with no backup, so the first restore attempt finds none.
		backup.delete();
		// Five taps on the API version line ask for a restore; five on the software line ask for a
		// backup.
		for (int i = 0; i < 5; i++) {
			api.performClick();
		}
		assertEquals("No backup file.", ShadowToast.getTextOfLatestToast());

		for (int i = 0; i < 5; i++) {
			software.performClick();
		}
		assertEquals("backup is ok", ShadowToast.getTextOfLatestToast());
		// The backup is a byte copy of the database file, so the sizes match.
		assertEquals(app.getDatabasePath("p2p_camera_database").length(), backup.length());
		ShadowToast.reset();
		// With a backup already present, a second backup asks through a dialog first; its right
		// button goes ahead.
		for (int i = 0; i < 5; i++) {
			software.performClick();
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
		assertEquals("backup is ok", ShadowToast.getTextOfLatestToast());

		// Changes made after the backup, so the restore shows: Door gone, Yard added.
		CameraDatabase db = CameraDatabase.getInstance(app);
		db.deleteCamera(DOOR);
		db.insertCamera("Yard", "EFGH-222222-IJKLM", "admin", "", 0, 1, "0", 0xff);
		SecurityManager before = System.getSecurityManager();
		// The restore ends in System.exit(0); NoExit turns that into the SecurityException the
		// catch expects.
		System.setSecurityManager(new NoExit());
		try {
			for (int i = 0; i < 5; i++) {
				api.performClick();
			}
			fail("the app should exit after a restore");
		} catch (SecurityException exited) {
			assertEquals("exit 0", exited.getMessage());
		} finally {
			// Puts the earlier manager back even when an assertion fails, so later tests do not
			// run under NoExit.
			System.setSecurityManager(before);
		}
		assertEquals("restore is ok. app will self-restart.", ShadowToast.getTextOfLatestToast());
		// Closes the open handle and starts a fresh process, so the rows are read from the
		// restored file, not from the old instance.
		db.close();
		AppRunner.freshProcess();
		Cursor c = CameraDatabase.getInstance(app).queryAllCameras();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// Column 2 of a camera row holds the DID and column 1 the name.
		assertEquals(DOOR, c.getString(2));
		c.close();
	}

	@Test
	public void hiddenReceiveAlarmSwitchAndPushCameraChoiceAreStored() throws Exception {
		Activity more = aboutTab();
		ListView receive = (ListView) more.findViewById(R.id.receive_wifi_camera_list);
		ListView push = (ListView) more.findViewById(R.id.listviewCamera);
		// Both lists are hidden; the test drives their adapters directly.
		assertEquals(View.GONE, receive.getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.dev_push_line).getVisibility());

		// A null convertView makes the adapter build a new row, and clicks on it still reach the
		// adapter's listeners.
		CheckBox receiveSwitch = (CheckBox) receive.getAdapter().getView(0, null, receive).findViewById(R.id.main_myslipswitch);
		assertTrue(receiveSwitch.isChecked());
		receiveSwitch.performClick();
		// With a default of true, the check passes only if false was actually stored.
		assertFalse(more.getSharedPreferences("share_receive_alarm", Context.MODE_PRIVATE).getBoolean("isreceive_baojing_check", true));

		CamObj door = IpcamClientActivity.pushCamList.get(0);
		CheckBox pushBox = (CheckBox) push.getAdapter().getView(0, null, push).findViewById(R.id.camera_list_cbx);
		assertTrue(pushBox.isEnabled());
		pushBox.performClick();
		SharedPreferences pushPrefs = more.getSharedPreferences("share_push_info", Context.MODE_PRIVATE);
		// The per-camera key is the DID followed by the preference file's name.
		assertEquals(1, pushPrefs.getInt(DOOR + "share_push_info", 0));
		assertEquals(1, pushPrefs.getInt("push_selectNum", 0));
		assertEquals(1, door.get_push_info());
		assertEquals("1", ((TextView) more.findViewById(R.id.selectNum)).getText().toString());
		// A second click clears both the camera's flag and the stored value; the default of 1
		// makes an absent key fail.
		pushBox.performClick();
		assertEquals(0, pushPrefs.getInt(DOOR + "share_push_info", 1));
		assertEquals(0, door.get_push_info());
	}

	@Test
	public void policyPageOpensInsideTheAppAndClosesWithBack() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity policy = Robolectric.buildActivity(SafeHomePolicyActivity.class, new Intent(app, SafeHomePolicyActivity.class)).setup().get();
		assertEquals("file:///android_asset/YSSM.html", webPage(policy, R.id.safehome_policy_webview));
		assertTrue(asset(webPage(policy, R.id.safehome_policy_webview)).contains("Privacy Policy"));
		policy.findViewById(R.id.privacy_back).performClick();
		assertTrue(policy.isFinishing());

	}
}
