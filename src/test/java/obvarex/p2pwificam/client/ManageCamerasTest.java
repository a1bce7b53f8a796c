/*
 * Tests drive the camera client end to end under Robolectric, one fresh process per test, by
 * clicking, typing and touching real views after launching the main activity through AppRunner.
 * Each next screen is reached by taking the next started Intent from the application shadow and
 * building that activity with follow, which first checks the class the app asked for. Results are
 * checked in three places at once: the rows of the shared CameraDatabase, the static
 * IpcamClientActivity.camList of CamObj connections, and the visible list rows after a forced
 * layout. Waits on connection state go through AppRunner.waitFor with a 5000 ms limit, and
 * main-looper work is flushed by idling after clicks and confirmations.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import mymcl1.p2pwificam.client.R;
import obvarex.p2pipcam.adapter.SearchDeviceAdapter;
import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;
import obvarex.p2pipcam.zxingtwodimensioncode.QRCodeEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Add, edit, delete cameras, open one from another app, leave the app. */
@RunWith(RobolectricTestRunner.class)
public class ManageCamerasTest {
	/**
	 * The names the app derives come from the six digits in the middle of a DID: the tests expect
	 * "Cam_123456" for DOOR from the add form and "3rdAPP_654321" for YARD when another app opens
	 * it.
	 */
	private static final String DOOR = "ABCD-123456-EFGHI";
	private static final String YARD = "WXYZ-654321-ABCDE";
	private static final String GATE = "GATE-111111-ABCDE";

	/**
	 * Taken in setUp for each test; the tests rely on it holding no rows until they insert some,
	 * since dids() equals just the DIDs they added.
	 */
	private CameraDatabase db;

	@Before
	public void setUp() throws Exception {
		// Runs before the database handle is taken, so db is fetched after the reset rather than
		// before it.
		AppRunner.freshProcess();
		db = CameraDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * The main activity is an ActivityGroup whose current child is the shown tab: the camera list
	 * right after launch, MoreInformationActivity after touching the about tab.
	 */
	private static Activity cameraTab(Activity main) {
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Each call removes and returns the oldest started Intent not yet taken, so callers must
	 * consume them in the order the app started them.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * setup() runs the activity through create, start and resume with the very Intent the app
	 * built, so the screen sees the same extras.
	 */
	private static <T extends Activity> T follow(Class<T> cls, Intent started) {
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	/**
	 * A ListView creates its child rows only once measured and laid out; without this,
	 * getChildCount stays 0 and row() finds nothing.
	 */
	private static void layOut(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
	}

	/** The list row showing the DID, after laying the tab out. */
	private static View row(Activity tab, String did) {
		// Laid out again on every call, so rows added or removed since the last call are
		// reflected.
		layOut(tab);
		ListView list = (ListView) tab.findViewById(R.id.listviewCamera);
		// Only children created by the layout are scanned, so a row beyond the 1280-pixel height
		// would not be found.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView id = (TextView) list.getChildAt(i).findViewById(R.id.cameraDevID);
			if (id != null && did.equals(id.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// Null when no row shows the DID; the delete test relies on this to show a removed camera
		// is gone.
		return null;
	}

	/**
	 * Throws NullPointerException when no row shows the DID, so callers use it only for cameras
	 * expected on screen.
	 */
	private static String rowText(Activity tab, String did, int id) {
		return ((TextView) row(tab, did).findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String field(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Column 2 holds the DID; dbRow shows the layout: column 0 is the row id, then name, DID, user
	 * and password.
	 */
	private List<String> dids() {
		List<String> out = new ArrayList<String>();
		Cursor c = db.queryAllCameras();
		while (c.moveToNext()) {
			out.add(c.getString(2));
		}
		c.close();
		return out;
	}

	/**
	 * Returns name, DID, user and password of the row with that id, or null; the finally block
	 * closes the cursor on both return paths.
	 */
	private String[] dbRow(long id) {
		Cursor c = db.queryAllCameras();
		try {
			while (c.moveToNext()) {
				if (c.getLong(0) == id) {
					return new String[] { c.getString(1), c.getString(2), c.getString(3), c.getString(4) };
				}
			}
			return null;
		} finally {
			c.close();
		}
	}

	/**
	 * First CamObj in the live list with that DID, or null; callers store it in a final local so
	 * the wait lambdas can poll its status.
	 */
	private static CamObj cam(String did) {
		for (CamObj c : IpcamClientActivity.camList) {
			if (did.equals(c.getDid())) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Idling the main looper runs what the click posted, such as toasts, dialogs and started
	 * activities, before the caller checks them.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses the positive button of the most recently shown dialog; with no dialog shown this
	 * fails with a NullPointerException.
	 */
	private static void confirm() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Camera list tab → footer → CategorizeAddCamera → AddCameraActivity. */
	private AddCameraActivity openAddCamera(Activity tab) {
		// Laying out first attaches the list footer, which the click below needs.
		layOut(tab);
		tab.findViewById(R.id.ipclinearlayout).performClick();
		CategorizeAddCamera categories = follow(CategorizeAddCamera.class, nextStarted());
		categories.findViewById(R.id.linearLayout_add_camera).performClick();
		return follow(AddCameraActivity.class, nextStarted());
	}

	private static void fillAndSubmit(Activity add, String name, String did, String user, String pwd) {
		type(add, R.id.editDevName, name);
		type(add, R.id.editDID, did);
		type(add, R.id.editUser, user);
		type(add, R.id.editPwd, pwd);
		click(add, R.id.done);
	}

	/** Taps the eye at the right end of a password field; true when the password then shows. */
	private static boolean tapEye(Activity a, int id) {
		layOut(a);
		EditText pwd = (EditText) a.findViewById(id);
		// The touch lands 5 pixels inside the right padding edge, where the eye sits, and 5 pixels
		// down; down and up share one time t.
		float x = pwd.getWidth() - pwd.getPaddingRight() - 5;
		long t = SystemClock.uptimeMillis();
		pwd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		pwd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
		// The test taps twice in a row expecting true then false, so each tap toggles between
		// shown and masked.
		return !(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	// ---------------------------------------------------------------- adding

	@Test
	public void aTypedCameraIsAddedStoredAndConnected() throws Exception {
		// A null Intent means a plain launch with no extras from another app.
		Activity tab = cameraTab(AppRunner.launch(null));
		AddCameraActivity add = openAddCamera(tab);
		assertTrue(tapEye(add, R.id.editPwd));
		assertFalse(tapEye(add, R.id.editPwd));
		// An empty password is accepted; only name, DID and user are required, as the next test
		// shows.
		fillAndSubmit(add, "Porch", DOOR, "admin", "");

		assertEquals(add.getString(R.string.add_success), toast());
		assertEquals(List.of(DOOR), dids());
		// After a successful add, the form starts MainActivity with that action and camera_option
		// 1.
		Intent back = nextStarted();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("object.ipcam.client.camerainforeceiver", back.getAction());
		assertEquals(1, back.getIntExtra("camera_option", 0));
		// The user name is saved in the "share_admin" preferences under the DID followed by
		// "adminName".
		assertEquals("admin", add.getSharedPreferences("share_admin", Context.MODE_PRIVATE).getString(DOOR + "adminName", null));
		final CamObj door = cam(DOOR);
		// Status 11 is the value with which the row shows the online text checked two lines below.
		assertTrue(AppRunner.waitFor(() -> door.getStatus() == 11, 5000));
		assertEquals("Porch", rowText(tab, DOOR, R.id.cameraDevName));
		assertEquals(tab.getString(R.string.pppp_status_online), rowText(tab, DOOR, R.id.textPPPPStatus));
	}

	@Test
	public void theAddFormRefusesEachMissingOrForbiddenInputAndADuplicateDid() throws Exception {
		// Seeds Door so that re-entering its DID later in this test is a duplicate.
		db.insertCamera("Door", DOOR, "admin", "", 0, 1, "0", 0xff);
		Activity tab = cameraTab(AppRunner.launch(null));
		AddCameraActivity add = openAddCamera(tab);
		// Expected toast: the input_limit text, then a colon and the forbidden characters; both
		// "&" and "'" in a name produce it.
		String limit = add.getString(R.string.input_limit) + ": '   & ";

		// Each submission leaves the other fields valid, so only one check fails, and the latest
		// toast tells which.
		fillAndSubmit(add, "", YARD, "admin", "");
		assertEquals(add.getString(R.string.input_camera_name), toast());
		fillAndSubmit(add, "Tom & Jerry", YARD, "admin", "");
		assertEquals(limit, toast());
		fillAndSubmit(add, "Tom's", YARD, "admin", "");
		assertEquals(limit, toast());
		fillAndSubmit(add, "Yard", "", "admin", "");
		assertEquals(add.getString(R.string.input_camera_id), toast());
		fillAndSubmit(add, "Yard", YARD, "", "");
		assertEquals(add.getString(R.string.input_camera_user), toast());
		// No rejected submission reached the camera list; it still holds only the seeded Door.
		assertEquals(1, IpcamClientActivity.camList.size());

		fillAndSubmit(add, "Door again", DOOR, "admin", "");
		assertEquals(add.getString(R.string.double_did_show), toast());
		assertEquals(List.of(DOOR), dids());
		assertEquals(1, IpcamClientActivity.camList.size());
	}

	@Test
	public void aLanSearchListsTheCamerasButNotBaseStationsAndFillsTheForm() throws Exception {
		Activity tab = cameraTab(AppRunner.launch(null));
		AddCameraActivity add = openAddCamera(tab);
		click(add, R.id.btn_searchCamera);
		// The search runs in the background; the looper is then advanced past three seconds before
		// the results dialog is read.
		AppRunner.settle(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));

		AlertDialog results = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		SearchDeviceAdapter found = (SearchDeviceAdapter) results.getListView().getAdapter();
		List<Object> ids = new ArrayList<Object>();
		for (int i = 0; i < found.getCount(); i++) {
			ids.add(found.getDevice(i).get("cameraid"));
		}
		// The results hold exactly these three DIDs, in this order.
		assertEquals(List.of(DOOR, "NVRA-200001-ABCDE", "XONE-400001-ABCDE"), ids);
		// Picking the first result fills the form: a name of "Cam_" plus the DID's six digits,
		// user "admin", and an empty password.
		shadowOf(results).clickOnItem(0);
		assertEquals(DOOR, field(add, R.id.editDID));
		assertEquals("Cam_123456", field(add, R.id.editDevName));
		assertEquals("admin", field(add, R.id.editUser));
		assertEquals("", field(add, R.id.editPwd));
	}

	/** Scan button → CaptureActivity → pick a picture of a QR code holding the text; returns the filled form. */
	private static void scanPicture(AddCameraActivity add, String text) throws Exception {
		// Encodes the text into a 300-pixel QR bitmap and writes it as a PNG to the form's cache
		// directory for the picker to return.
		Bitmap qr = QRCodeEncoder.createQRCode(text, 300);
		File png = new File(add.getCacheDir(), "qr.png");
		FileOutputStream out = new FileOutputStream(png);
		qr.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// Returns having fed the capture result back to the form, so the caller can read the
		// fields that the scan filled in.
		click(add, R.id.scan_code_img);
		Intent scan = nextStarted();
		// The scan is started with camera_option 7; the same Intent is used below to route the
		// result back.
		assertEquals(7, scan.getIntExtra("camera_option", 0));
		CaptureActivity capture = follow(CaptureActivity.class, scan);
		capture.findViewById(R.id.picture_code).performClick();
		Intent picker = shadowOf(capture).getNextStartedActivity();
		shadowOf(capture).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures" + png.getAbsolutePath())));
		// Decoding the picture finishes the capture screen asynchronously, so the test waits for
		// it before reading the result.
		assertTrue(AppRunner.waitFor(capture::isFinishing, 5000));
		// Hands the capture screen's result code and data to the form as the result of its scan
		// request.
		shadowOf(add).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/**
	 * Native graphics gives real bitmap pixels, which encoding and then decoding a QR picture
	 * needs.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aScannedQrPictureFillsTheDidAndTextWithoutADidIsTakenWhole() throws Exception {
		// The gallery is installed and the camera permission granted before launch, so the picker
		// can start and the capture screen can open.
		AppRunner.installGallery();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Activity tab = cameraTab(AppRunner.launch(null));
		AddCameraActivity add = openAddCamera(tab);

		// The code holds key=value lines; only the did entry fills the DID, and the name follows
		// as Cam_123456.
		scanPicture(add, "did=" + DOOR + "\nwifiCfg=1\naudioHZ=2");
		assertEquals(DOOR, field(add, R.id.editDID));
		assertEquals("Cam_123456", field(add, R.id.editDevName));
		assertEquals("admin", field(add, R.id.editUser));

		// A code without a DID: its whole text becomes the DID, which the camera side refuses as invalid.
		scanPicture(add, "HELLO CAMERA");
		assertEquals("HELLO CAMERA", field(add, R.id.editDID));
		// With no digit part to take, the derived name is just "Cam_".
		assertEquals("Cam_", field(add, R.id.editDevName));
		click(add, R.id.done);
		final CamObj wrong = cam("HELLO CAMERA");
		// Status 5 is the value with which the row shows the invalid-id text.
		assertTrue(AppRunner.waitFor(() -> wrong.getStatus() == 5, 5000));
		assertEquals(tab.getString(R.string.pppp_status_invalid_id), rowText(tab, "HELLO CAMERA", R.id.textPPPPStatus));
	}

	// ---------------------------------------------------------------- editing

	private EditCameraActivity openEdit(Activity tab, String did) {
		// A single ACTION_DOWN on the settings icon is enough to start the edit screen, with
		// camera_option 2.
		View icon = row(tab, did).findViewById(R.id.imgBtnPPPPSetting);
		long t = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Intent edit = nextStarted();
		assertEquals(2, edit.getIntExtra("camera_option", 0));
		return follow(EditCameraActivity.class, edit);
	}

	@Test
	public void editingACameraUpdatesItsRowTheListAndReconnectsWithTheNewDetails() throws Exception {
		// The row id is kept to show the same database row is updated in place rather than a new
		// one added.
		long id = db.insertCamera("Door", DOOR, "admin", "", 0, 1, "0", 0xff);
		Activity tab = cameraTab(AppRunner.launch(null));
		final CamObj door = cam(DOOR);
		assertTrue(AppRunner.waitFor(() -> door.getStatus() == 11, 5000));
		EditCameraActivity edit = openEdit(tab, DOOR);
		assertEquals(DOOR, field(edit, R.id.editDID1));

		type(edit, R.id.editDevName1, "Garage");
		type(edit, R.id.editDID1, YARD);
		type(edit, R.id.editUser1, "guest");
		type(edit, R.id.editPwd1, "1234");
		assertTrue(tapEye(edit, R.id.editPwd1));
		assertFalse(tapEye(edit, R.id.editPwd1));
		click(edit, R.id.done);

		assertTrue(edit.isFinishing());
		String[] stored = dbRow(id);
		assertEquals(List.of("Garage", YARD, "guest", "1234"), List.of(stored));
		// The existing CamObj takes the new DID; it is not replaced by a new object.
		assertEquals(YARD, door.getDid());
		assertEquals("Garage", rowText(tab, YARD, R.id.cameraDevName));
		// The camera reconnects to the new DID with the new login, which that device refuses.
		assertTrue(AppRunner.waitFor(() -> tab.getString(R.string.pppp_status_connect_log_errer)
				.equals(rowText(tab, YARD, R.id.textPPPPStatus)), 5000));
		// Searches every sent broadcast for one with that action, type 2, the new DID and the old
		// DID as "olddid".
		boolean told = false;
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told |= "del_add_modify_camera".equals(b.getAction()) && b.getIntExtra("type", 0) == 2
					&& YARD.equals(b.getStringExtra("cameraid")) && DOOR.equals(b.getStringExtra("olddid"));
		}
		assertTrue(told);
	}

	@Test
	public void theAlarmPushBoxStoresTheFlagAndUnsubscribesAndResubscribes() throws Exception {
		// A static shared by all tests, so it is reset to "" in the finally block even when an
		// assertion fails.
		CamObj.GCMTOKEN = "device-push-token"; // the token Firebase gives this phone
		try {
			db.insertCamera("Door", DOOR, "admin", "", 0, 1, "0", 0xff);
			Activity tab = cameraTab(AppRunner.launch(null));
			final CamObj door = cam(DOOR);
			// The edit screen is opened only once these three hold, since the push box is then
			// expected to show as ticked.
			assertTrue(AppRunner.waitFor(() -> door.getpTokenPublished() != null
					&& CamObj.imn_api.getSubscriptions().containsKey(DOOR) && door.isAdmin(), 5000));
			EditCameraActivity edit = openEdit(tab, DOOR);
			CheckBox push = (CheckBox) edit.findViewById(R.id.cbx_baojing);
			assertEquals(View.VISIBLE, edit.findViewById(R.id.baojingcheckedLine).getVisibility());
			assertTrue(push.isChecked());

			// Unticking stores false under the DID plus "ischecked" in CallbackService.SHARE,
			// drops the DID's subscription and leaves no messaging topics.
			push.performClick();
			assertFalse(edit.getSharedPreferences(CallbackService.SHARE, Context.MODE_PRIVATE).getBoolean(DOOR + "ischecked", true));
			assertFalse(CamObj.imn_api.getSubscriptions().containsKey(DOOR));
			assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());

			push.performClick();
			assertTrue(edit.getSharedPreferences(CallbackService.SHARE, Context.MODE_PRIVATE).getBoolean(DOOR + "ischecked", false));
			// The stored subscription value starts with the phone token, a "|", then the token the
			// camera published.
			assertTrue(CamObj.imn_api.getSubscriptions().get(DOOR).startsWith("device-push-token|" + door.getpTokenPublished()));
			assertFalse(FirebaseMessaging.getInstance().getTopics().isEmpty());
		} finally {
			CamObj.GCMTOKEN = "";
		}
	}

	// ---------------------------------------------------------------- deleting

	private static void tick(Activity tab, String did) {
		((CheckBox) row(tab, did).findViewById(R.id.camera_list_cbx)).performClick();
	}

	@Test
	public void camerasTickedOrSelectedAllAreDeletedAfterConfirming() throws Exception {
		db.insertCamera("Door", DOOR, "admin", "", 0, 1, "0", 0xff);
		db.insertCamera("Yard", YARD, "admin", "", 0, 1, "0", 0xff);
		db.insertCamera("Gate", GATE, "admin", "", 0, 1, "0", 0xff);
		Activity tab = cameraTab(AppRunner.launch(null));
		CamObj yard = cam(YARD);
		assertTrue(AppRunner.waitFor(() -> yard.getStatus() == 11, 5000));

		// With nothing ticked, delete shows only the select_del_device toast and opens no dialog.
		click(tab, R.id.main_delete_camera);
		assertEquals(tab.getString(R.string.select_del_device), toast());

		tick(tab, DOOR);
		// Select-reverse flips every tick: Door off, Yard and Gate on.
		click(tab, R.id.main_selectreverse); // now Yard and Gate
		click(tab, R.id.main_delete_camera);
		assertEquals(tab.getString(R.string.del_alert),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		confirm();
		assertEquals(List.of(DOOR), dids());
		assertEquals(1, IpcamClientActivity.camList.size());
		assertNull(row(tab, YARD));
		// The removed camera's CamObj now reports status 4, the same value assertClosed expects
		// after the app closes.
		assertEquals(4, yard.getStatus());
		int deleted = 0; // one Intent object is reused for each, so only the count is told apart here
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			deleted += "del_add_modify_camera".equals(b.getAction()) && b.getIntExtra("type", 0) == 4 ? 1 : 0;
		}
		assertEquals(2, deleted);

		// With only Door left, select-all ticks its row, checked right below.
		click(tab, R.id.main_selectall);
		assertTrue(((CheckBox) row(tab, DOOR).findViewById(R.id.camera_list_cbx)).isChecked());
		click(tab, R.id.main_delete_camera);
		confirm();
		assertEquals(List.of(), dids());
		assertEquals(0, IpcamClientActivity.camList.size());

		// With no cameras at all, delete shows main_plea_addcam instead of select_del_device.
		click(tab, R.id.main_delete_camera);
		assertEquals(tab.getString(R.string.main_plea_addcam), toast());
	}

	// ---------------------------------------------------------------- opened by another app

	/** The extra names another app uses, as MainActivity reads them: "p2papp_<app>_". */
	private static String extraPrefix() throws Exception {
		// Reads MainActivity's class resource bytes from the classpath.
		InputStream in = MainActivity.class.getResourceAsStream("MainActivity.class");
		// ISO-8859-1 maps each byte to one char, so no byte fails to convert; the lazy \w+? takes
		// the shortest run of word characters before "_did", and the lookahead keeps "did" out of
		// the match, e.g. "p2papp_x_did" gives "p2papp_x_".
		Matcher m = Pattern.compile("p2papp_\\w+?_(?=did)").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
		in.close();
		// Fails the test when no such name is found, instead of returning null.
		assertTrue(m.find());
		return m.group();
	}

	private static Intent fromOtherApp(String did, String user, String pwd) throws Exception {
		String p = extraPrefix();
		// Three string extras named with the prefix followed by "did", "user" and "pwd".
		return new Intent().putExtra(p + "did", did).putExtra(p + "user", user).putExtra(p + "pwd", pwd);
	}

	/**
	 * The index is the camera's position in IpcamClientActivity.camList; the live view also gets
	 * the focus type "camera_list_window" and the third-app flag 1.
	 */
	private static void assertLiveViewOpened(int index) {
		Intent live = nextStarted();
		assertEquals(TouchedViewActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("camera_list_window", live.getStringExtra("turn_nfoucs_type"));
		assertEquals(1, live.getIntExtra("p2papp_third_app", 0));
		assertEquals(index, live.getIntExtra("camobj_index", -1));
	}

	@Test
	public void anotherAppOpensTheLiveViewOfANewCameraWhichIsAddedAndConnected() throws Exception {
		db.insertCamera("Door", DOOR, "admin", "", 0, 1, "0", 0xff);
		AppRunner.launch(fromOtherApp(YARD, "admin", ""));
		// The unknown DID is added after the seeded Door, so it lands at index 1 with the derived
		// name "3rdAPP_654321".
		assertLiveViewOpened(1);
		CamObj yard = IpcamClientActivity.camList.get(1);
		assertEquals("3rdAPP_654321", yard.getName());
		assertEquals(List.of(DOOR, YARD), dids());
		assertTrue(AppRunner.waitFor(() -> yard.getStatus() == 11, 5000));
	}

	@Test
	public void backInTheLiveViewAnotherAppOpenedStopsTheVideo() throws Exception {
		db.insertCamera("Door", DOOR, "admin", "", 0, 1, "0", 0xff);
		AppRunner.launch(fromOtherApp(DOOR, "admin", ""));
		CamObj door = cam(DOOR);
		assertTrue(AppRunner.waitFor(() -> door.getStatus() == 11, 5000));
		// The live view is built only after the camera reports status 11, and the test waits until
		// video starts.
		TouchedViewActivity live = follow(TouchedViewActivity.class, nextStarted());
		assertTrue(AppRunner.waitFor(door::isStartVideo, 5000));
		// Back finishes the live view and stops the camera's video.
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(live.isFinishing());
		assertFalse(door.isStartVideo());
	}

	@Test
	public void anotherAppOpensAKnownCameraWithNewCredentialsWhichAreStored() throws Exception {
		// Door's id is kept to show its stored password "old" is untouched when Yard's login
		// changes.
		long id = db.insertCamera("Door", DOOR, "admin", "old", 0, 1, "0", 0xff);
		db.insertCamera("Yard", YARD, "admin", "", 0, 1, "0", 0xff);
		AppRunner.launch(fromOtherApp(YARD, "guest", "new"));
		assertLiveViewOpened(1);
		assertEquals("guest", cam(YARD).getUser());
		assertEquals("new", cam(YARD).getPwd());
		Cursor c = db.queryAllCameras();
		// Position 1 is Yard's row, the second one inserted.
		c.moveToPosition(1);
		assertEquals(List.of("guest", "new"), List.of(c.getString(3), c.getString(4)));
		c.close();
		assertEquals("old", dbRow(id)[3]);
		// A known DID updates the existing camera; the list keeps two entries.
		assertEquals(2, IpcamClientActivity.camList.size());
	}

	// ---------------------------------------------------------------- leaving

	private static boolean pressBack(Activity main) {
		return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backTwiceWithinThreeSecondsSendsTheAppToTheBackgroundEvenAfterASlowPress() throws Exception {
		Activity main = AppRunner.launch(null);
		// The first press only shows the main_show_back toast; the task stays in front.
		pressBack(main);
		assertEquals(main.getString(R.string.main_show_back), toast());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		// Sleeps in real time past the three-second window, so the next press counts as a new
		// first press and toasts again.
		Thread.sleep(4200);
		pressBack(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		// The third press comes right after the second, inside the window, so the task moves to
		// the back without the activity finishing.
		pressBack(main);
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertFalse(main.isFinishing());
	}

	/**
	 * Destroying the controller runs the shutdown, after which each camera reports status 4,
	 * camList is empty and CallbackService is the next stopped service.
	 */
	private static void assertClosed(Activity main, List<CamObj> cams) {
		assertTrue(main.isFinishing());
		AppRunner.controller.destroy();
		for (CamObj c : cams) {
			assertEquals(4, c.getStatus());
		}
		assertTrue(IpcamClientActivity.camList.isEmpty());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertNotNull(stopped);
		assertEquals(CallbackService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void theMenuExitDialogClosesTheAppAndDisconnectsEveryCamera() throws Exception {
		db.insertCamera("Door", DOOR, "admin", "", 0, 1, "0", 0xff);
		Activity main = AppRunner.launch(null);
		// Copied because closing the app empties camList, and the copy keeps the objects whose
		// status is checked afterwards.
		List<CamObj> cams = new ArrayList<CamObj>(IpcamClientActivity.camList);
		assertTrue(AppRunner.waitFor(() -> cams.get(0).getStatus() == 11, 5000));
		// The menu key opens the exit dialog titled with the app name followed by the exit text.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.app_name) + main.getString(R.string.exit), shadowOf(exit).getTitle().toString());
		confirm();
		assertClosed(main, cams);
	}

	@Test
	public void theExitRowOfTheMoreTabClosesTheApp() throws Exception {
		db.insertCamera("Door", DOOR, "admin", "", 0, 1, "0", 0xff);
		Activity main = AppRunner.launch(null);
		List<CamObj> cams = new ArrayList<CamObj>(IpcamClientActivity.camList);
		assertTrue(AppRunner.waitFor(() -> cams.get(0).getStatus() == 11, 5000));
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN on the about tab switches the group's current child to the
		// more-information screen.
		main.findViewById(R.id.main_layout_about).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Activity more = cameraTab(main);
		assertTrue(more instanceof MoreInformationActivity);
		ListView menu = (ListView) more.findViewById(R.id.more_camera_list);
		// Clicks position 2 of the more list, with id 2 and no view, which opens the exit dialog
		// confirmed below.
		menu.performItemClick(null, 2, 2);
		confirm();
		assertTrue(more.isFinishing());
		main.finishFromChild(more); // what Android's Activity.finish does for a child; Robolectric's does not
		assertClosed(main, cams);
	}
}
