/*
 * Checks that the camera-list tab connects each camera stored in the database and shows the status
 * each answers, and that an offline camera reconnects on a tap, on a pull-down and when the app
 * comes back after the network was lost. setUp stores three cameras whose answers differ: one
 * connects, one has a wrong password, and one has a malformed DID. Rows are found by the DID text
 * they show, which only works after layOut has made the ListView create its child rows.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.database.CameraDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera list loads the stored cameras, connects them and shows the status each answers. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
	/**
	 * The camera that answers and goes online, status 11.
	 */
	private static final String GOOD = "ABCD-123456-EFGHI";
	/**
	 * Stored with password "secret", which makes it end at status 8, shown as the login-error
	 * text.
	 */
	private static final String WRONG_PWD = "WXYZ-654321-ABCDE";
	/**
	 * Too short to be a DID; it ends at status 5, shown as the invalid-ID text.
	 */
	private static final String MALFORMED = "12-AB";

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		// Inserted before launch, so the list loads all three on start in this order.
		CameraDatabase db = CameraDatabase.getInstance(RuntimeEnvironment.getApplication());
		db.insertCamera("Door", GOOD, "admin", "", 0, 1, "0", 0xff);
		db.insertCamera("Yard", WRONG_PWD, "admin", "secret", 0, 1, "0", 0xff);
		db.insertCamera("Typo", MALFORMED, "admin", "", 0, 1, "0", 0xff);
	}

	private static Activity cameraTab(Activity main) {
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Returns null when no shown row carries the DID, so rowStatus would then fail with a
	 * NullPointerException.
	 */
	private static View row(Activity tab, String did) {
		ListView list = (ListView) tab.findViewById(mymcl1.p2pwificam.client.R.id.listviewCamera);
		// Only rows the ListView has created as children are searched, which is why layOut runs
		// first.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView id = (TextView) row.findViewById(mymcl1.p2pwificam.client.R.id.cameraDevID);
			if (id != null && did.equals(id.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static String rowStatus(Activity tab, String did) {
		return ((TextView) row(tab, did).findViewById(mymcl1.p2pwificam.client.R.id.textPPPPStatus)).getText().toString();
	}

	/**
	 * A fixed 720 by 1280 layout makes the ListView create the rows that row searches.
	 */
	private static void layOut(Activity tab) {
		View root = tab.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
	}

	@Test
	public void storedCamerasAreConnectedAndShowTheirStatus() throws Exception {
		Activity tab = cameraTab(AppRunner.launch(null));
		// The three statuses can arrive in any order, so one wait checks all of them together.
		assertTrue(AppRunner.waitFor(() -> IpcamClientActivity.camList.size() == 3
				&& IpcamClientActivity.camList.get(0).getStatus() == 11
				&& IpcamClientActivity.camList.get(1).getStatus() == 8
				&& IpcamClientActivity.camList.get(2).getStatus() == 5, 5000));
		layOut(tab);
		assertEquals(tab.getString(mymcl1.p2pwificam.client.R.string.pppp_status_online), rowStatus(tab, GOOD));
		assertEquals(tab.getString(mymcl1.p2pwificam.client.R.string.pppp_status_connect_log_errer), rowStatus(tab, WRONG_PWD));
		assertEquals(tab.getString(mymcl1.p2pwificam.client.R.string.pppp_status_invalid_id), rowStatus(tab, MALFORMED));

		// The snapshot the online camera sends shows on its row, with nothing drawn over it.
		CamObj door = IpcamClientActivity.camList.get(0);
		assertTrue(AppRunner.waitFor(() -> door.getBmp() != null, 5000));
		// Laid out again so the row is rebuilt with the snapshot that arrived after the first
		// layout.
		layOut(tab);
		ImageView thumbnail = (ImageView) row(tab, GOOD).findViewById(mymcl1.p2pwificam.client.R.id.imgSnapshot);
		assertNull(thumbnail.getDrawable());
		// The snapshot is set as the ImageView's background, and its drawable stays null so
		// nothing covers it.
		assertTrue(((BitmapDrawable) thumbnail.getBackground()).getBitmap().sameAs(door.getBmp()));
	}

	@Test
	public void anOfflineCameraReconnectsOnTapAndOnPullDown() throws Exception {
		Activity tab = cameraTab(AppRunner.launch(null));
		final CamObj door = IpcamClientActivity.camList.get(0);
		assertTrue(AppRunner.waitFor(() -> door.getStatus() == 11, 5000));
		// After disconnecting, the camera reports status 4 until something reconnects it.
		door.disconnectDev();
		assertEquals(4, door.getStatus());
		ListView list = (ListView) tab.findViewById(mymcl1.p2pwificam.client.R.id.listviewCamera);
		// Position 1 is the Door camera's row; tapping it while offline starts a new connection.
		list.performItemClick(null, 1, 0);
		assertTrue(AppRunner.waitFor(() -> door.getStatus() == 11, 5000));

		// Disconnected again so the pull-down refresh on the next line has something to reconnect.
		door.disconnectDev();
		((IpcamClientActivity) tab).onRefresh();
		assertTrue(AppRunner.waitFor(() -> door.getStatus() == 11, 5000));
	}

	@Test
	public void camerasReconnectWhenTheAppComesBackAfterTheNetworkWasLost() throws Exception {
		AppRunner.launch(null);
		final CamObj door = IpcamClientActivity.camList.get(0);
		assertTrue(AppRunner.waitFor(() -> door.getStatus() == 11, 5000));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network followed by the connectivity broadcast tells the app the network
		// is gone.
		shadowOf(cm).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRunner.settle(100);
		// Pausing and stopping first, then disconnecting, leaves the camera offline while the app
		// is in the background.
		AppRunner.controller.pause().stop();
		door.disconnectDev();
		// Bringing the activity back through restart, start and resume is what reconnects the
		// camera.
		AppRunner.controller.restart().start().resume();
		assertTrue(AppRunner.waitFor(() -> door.getStatus() == 11, 5000));
	}
}
