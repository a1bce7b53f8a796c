/*
 * Covers local pictures and recordings from the pictures and videos tabs through day lists, grids
 * and viewers, including deletion and an NVR's per-channel recordings. setUp empties the IPcamer
 * pic and video folders, and the helpers picture and recording write files named as the app names
 * them, adding database rows for camera media but not for NVR recordings. Two tests make the media
 * from a live camera through CamObj; the others build the files directly and open the list or grid
 * activities with hand-made intents. follow here reads the next activity started anywhere in the
 * application.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import mymcl1.p2pwificam.client.R;
import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pwificam.client.other.AllRemoteCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Local pictures and local recordings: the pictures and videos tabs, browsing, viewing and deleting. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
	/**
	 * A plain camera's DID, used for pictures and camera recordings.
	 */
	private static final String DID = "ABCD-123456-EFGHI";
	/**
	 * The NVR's DID; its recordings are found by file name alone.
	 */
	private static final String NVR = "NVRA-200001-ABCDE";
	private CameraDatabase db;
	private File pic;
	private File video;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		db = CameraDatabase.getInstance(RuntimeEnvironment.getApplication());
		// The pic and video folders under external storage are where the tabs look for files.
		File root = new File(Environment.getExternalStorageDirectory(), "IPcamer");
		pic = new File(root, "pic");
		video = new File(root, "video");
		for (File dir : new File[] { pic, video }) {
			dir.mkdirs();
			// Only files directly in each folder are deleted; subfolders stay.
			for (File f : dir.listFiles()) {
				f.delete();
			}
		}
	}

	private static CamObj online(int index) throws Exception {
		// Waits until the camera list has reached this index and that camera is online.
		assertTrue(AppRunner.waitFor(() -> IpcamClientActivity.camList.size() > index
				&& IpcamClientActivity.camList.get(index).getStatus() == 11, 5000));
		return IpcamClientActivity.camList.get(index);
	}

	/** Starts the camera's video and waits for its first frame, as the live view does. */
	private static void streaming(CamObj cam) throws Exception {
		cam.startVideo(cam.getm_nCurVideoCodecID(), 0, 0);
		// Polls the snapshot call until it returns 0, which the tests treat as a frame having
		// arrived.
		assertTrue(AppRunner.waitFor(() -> cam.getSnapshot(0, true) == 0, 5000));
	}

	/** Touches a bottom tab of MainActivity and returns the activity it shows. */
	private static Activity tab(Activity main, int id) {
		// Only an ACTION_DOWN is sent, which is enough for the tab to switch; the current child
		// activity then is the tab's screen.
		main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	/** Follows the activity the app started last, as Android would. */
	static <T extends Activity> T follow(Class<T> cls) {
		// Reads the application's queue rather than one activity's, since these screens are
		// started from several places.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static List<String> row(AdapterView<?> list, int i) {
		// Builds the row fresh from the adapter with no recycled view, so its texts can be read
		// without a layout pass.
		return AppRunner.texts(list.getAdapter().getView(i, null, list));
	}

	private static void jpeg(File f) throws IOException {
		try (OutputStream out = new FileOutputStream(f)) {
			// A small JPEG, so the viewers have a real image to decode.
			Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** A picture saved as CamObj.getSnapshot saves it: file and database row. */
	private File picture(String stamp, String did, int ch) throws IOException {
		// For example stamp "2024-03-05_09_00_00" gives
		// "2024-03-05_09_00_00_ABCD-123456-EFGHI_0.jpg"; the day and time are read back from this
		// name.
		File f = new File(pic, stamp + "_" + did + "_" + ch + ".jpg");
		jpeg(f);
		db.insertRecord(did, f.getAbsolutePath(), "picture", ch);
		return f;
	}

	private static int le(int v) {
		// DataOutputStream writes big-endian, so the bytes are reversed first to land in
		// little-endian order: 259 is written as 03 01 00 00.
		return Integer.reverseBytes(v);
	}

	/** A recording named and written as CamObj's recorder does ("SEMJ", version, codecs, size, then
	 *  type/time/length frames): an NVR's "<did>!<stamp>_<ch>.mp4", a camera's "<stamp>_<did>_<ch>.mp4". */
	private File recording(String did, String stamp, int ch, boolean nvr) throws IOException {
		// The NVR name puts the DID and "!" before the stamp and channel, so its channel is the
		// part after the stamp.
		File f = new File(video, nvr ? did + "!" + stamp + "_" + ch + ".mp4" : stamp + "_" + did + "_" + ch + ".mp4");
		java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, frame);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
			out.writeBytes("SEMJ");
			// After "SEMJ" come five ints; the last two, 16 and 12, match the frame's width and
			// height.
			for (int v : new int[] { 1, 2, 259, 16, 12 }) {
				out.writeInt(le(v));
			}
			// Three frames, each of type 0, at times 0, 100 and 200, followed by the frame length
			// and the JPEG bytes.
			for (int k = 0; k < 3; k++) {
				out.writeInt(le(0));
				out.writeInt(le(k * 100));
				out.writeInt(le(frame.size()));
				out.write(frame.toByteArray());
			}
		}
		// NVR recordings get no database row, so anything that finds them does so by file name.
		if (!nvr) {
			db.insertRecord(did, f.getAbsolutePath(), "video", 0);
		}
		return f;
	}

	private static Intent extras(String... kv) {
		Intent i = new Intent();
		// Takes key and value pairs in turn; an odd count would throw on the missing last value.
		for (int k = 0; k < kv.length; k += 2) {
			i.putExtra(kv[k], kv[k + 1]);
		}
		return i;
	}

	@Test
	public void aSnapshotFromLiveViewIsBrowsedFromThePicturesTab() throws Exception {
		db.insertCamera("Door", DID, "admin", "", 0, 1, "0", 0xff);
		Activity main = AppRunner.launch(null);
		CamObj cam = online(0);
		streaming(cam);
		// A second snapshot saves a picture; it is the only file in the cleared pic folder, so its
		// name can be read back.
		assertEquals(0, cam.getSnapshot(0, false));
		String stamp = new File(pic.list()[0]).getName();
		cam.stopVideo(0);

		AdapterView<?> cams = (AdapterView<?>) tab(main, R.id.main_layout_pic).findViewById(R.id.listview);
		// The camera's row shows the picture count in brackets.
		assertTrue(AppRunner.waitFor(() -> row(cams, 0).contains("(1)"), 3000));
		cams.performItemClick(null, 0, 0);
		AdapterView<?> days = (AdapterView<?>) follow(LocalPictureListActivity.class).findViewById(R.id.localpic_listview);
		// The day is the first ten characters of the file name.
		assertTrue(row(days, 0).containsAll(Arrays.asList(stamp.substring(0, 10), "1")));
		days.performItemClick(null, 0, 0);
		ShowLocalPicGridActivity grid = follow(ShowLocalPicGridActivity.class);
		AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.gridView1);
		assertTrue(AppRunner.waitFor(() -> cells.getAdapter().getCount() == 1, 3000));
		cells.performItemClick(null, 0, 0);
		ShowLocalPictureActivity viewer = follow(ShowLocalPictureActivity.class);
		AppRunner.settle(100);
		assertEquals(DID, ((TextView) viewer.findViewById(R.id.takepic_did)).getText().toString());
		// Characters 11 to 15 of the name, "09_00" for example, become the "09:00" the viewer
		// shows.
		assertEquals(stamp.substring(11, 16).replace('_', ':'),
				((TextView) viewer.findViewById(R.id.takepic_time)).getText().toString());
	}

	@Test
	public void picturesAreGroupedByTheDayInTheirNameAndTheViewerReadsTheTimeFromIt() throws Exception {
		picture("2024-03-05_09_00_00", DID, 0);
		picture("2024-03-05_10_20_30", DID, 0);
		picture("2024-04-01_08_15_00", DID, 0);
		picture("2024-04-02_08_15_00", DID, 1);
		// A database row whose file does not exist; the list drops it when it loads.
		db.insertRecord(DID, new File(pic, "2024-04-03_08_15_00_" + DID + "_0.jpg").getAbsolutePath(), "picture", 0);
		LocalPictureListActivity list = Robolectric.buildActivity(LocalPictureListActivity.class,
				extras("cameraid", DID, "camera_name", "Door").setClass(RuntimeEnvironment.getApplication(),
						LocalPictureListActivity.class)).setup().get();
		AdapterView<?> days = (AdapterView<?>) list.findViewById(R.id.localpic_listview);
		// Only the two channel 0 days appear: 2024-04-02 is on channel 1 and 2024-04-03 has no
		// file.
		assertEquals(2, days.getAdapter().getCount());
		assertTrue(row(days, 0).containsAll(Arrays.asList("2024-04-01", "1")));
		// The newest day comes first, each with its picture count.
		assertTrue(row(days, 1).containsAll(Arrays.asList("2024-03-05", "2")));
		Cursor c = db.queryPictures(DID, 0);
		// Three channel 0 rows remain once the list has deleted the row of the missing file.
		assertEquals(3, c.getCount()); // the row of the missing file is gone
		c.close();

		// Opens the 2024-03-05 day, whose grid holds the two pictures of that day.
		days.performItemClick(null, 1, 1);
		AdapterView<?> cells = (AdapterView<?>) follow(ShowLocalPicGridActivity.class).findViewById(R.id.gridView1);
		assertTrue(AppRunner.waitFor(() -> cells.getAdapter().getCount() == 2, 3000));
		cells.performItemClick(null, 1, 1);
		ShowLocalPictureActivity viewer = follow(ShowLocalPictureActivity.class);
		AppRunner.settle(100);
		// Position 1 is the 09:00 picture, so within a day the later picture comes first.
		assertEquals("09:00", ((TextView) viewer.findViewById(R.id.takepic_time)).getText().toString());
	}

	@Test
	public void deletingInTheGridsKeepsWhatATapOpensInStep() throws Exception {
		File keep = picture("2024-03-05_09_00_00", DID, 0);
		File gone = picture("2024-03-05_10_20_30", DID, 0);
		// The grid gets the paths in this order, so cell 0 is the picture that gets deleted.
		ArrayList<String> paths = new ArrayList<String>(Arrays.asList(gone.getAbsolutePath(), keep.getAbsolutePath()));
		Intent in = extras("did", DID, "date", "2024-03-05", "camera_name", "Door").putExtra("list", paths)
				.setClass(RuntimeEnvironment.getApplication(), ShowLocalPicGridActivity.class);
		ShowLocalPicGridActivity grid = Robolectric.buildActivity(ShowLocalPicGridActivity.class, in).setup().get();
		AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.gridView1);
		assertTrue(AppRunner.waitFor(() -> cells.getAdapter().getCount() == 2, 3000));
		// The edit button turns on selection mode and shows the delete bar.
		grid.findViewById(R.id.edit).performClick();
		assertEquals(View.VISIBLE, grid.findViewById(R.id.del_bottom_layout).getVisibility());
		// In selection mode the tap selects the cell instead of opening the viewer.
		cells.performItemClick(null, 0, 0);
		// The tap's refresh is measured, the files go in the background, and the grid is laid out
		// before the delete's result reaches the main thread.
		cells.measure(View.MeasureSpec.makeMeasureSpec(cells.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(cells.getHeight(), View.MeasureSpec.EXACTLY));
		grid.findViewById(R.id.delete).performClick();
		// Waits up to 150 times 20 ms, three seconds, for the background delete to remove the
		// file.
		for (int i = 0; i < 150 && gone.exists(); i++) {
			Thread.sleep(20);
		}
		// A short extra pause gives the delete's result time to be posted before the layout below.
		Thread.sleep(100);
		// Laying out the grid now, before the result is handled, is the order this test checks the
		// grid survives.
		cells.layout(cells.getLeft(), cells.getTop(), cells.getRight(), cells.getBottom());
		assertTrue(AppRunner.waitFor(() -> cells.getAdapter().getCount() == 1, 3000));
		assertFalse(gone.exists());
		cells.performItemClick(null, 0, 0);
		// With selection mode over, the tap opens the viewer; its intent carries the list and
		// position the viewer will use.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> handed = (List<Map<String, Object>>) view.getSerializableExtra("list");
		assertEquals(1, handed.size());
		// The position handed over must point at the remaining picture, not at the deleted one.
		assertEquals(keep.getAbsolutePath(), handed.get(view.getIntExtra("position", -1)).get("path"));

		// Three camera recordings: one on 2024-03-06 and two on 2024-03-05.
		File other = recording(DID, "2024-03-06_08_00_00", 0, false);
		File second = recording(DID, "2024-03-05_09_00_00", 0, false);
		File first = recording(DID, "2024-03-05_10_00_00", 0, false);
		LocalVideoListActivity list = Robolectric.buildActivity(LocalVideoListActivity.class,
				extras("cameraid", DID, "camera_name", "Door").setClass(RuntimeEnvironment.getApplication(),
						LocalVideoListActivity.class)).setup().get();
		AdapterView<?> days = (AdapterView<?>) list.findViewById(R.id.localpic_listview);
		// Row 1 is 2024-03-05, since the newer day 2024-03-06 comes first.
		assertTrue(row(days, 1).containsAll(Arrays.asList("2024-03-05", "2")));
		days.performItemClick(null, 1, 1);
		LocalVideoGridActivity videos = follow(LocalVideoGridActivity.class);
		AdapterView<?> vcells = (AdapterView<?>) videos.findViewById(R.id.gridView1);
		assertEquals(2, vcells.getAdapter().getCount());
		// The long press starts selection; the later 10:00 recording sits at cell 0.
		vcells.getOnItemLongClickListener().onItemLongClick(vcells, null, 0, 0);
		vcells.performItemClick(null, 0, 0); // the click that ends the long press
		// Deletes the selected 10:00 recording; the one on the other day stays.
		videos.findViewById(R.id.delete).performClick();
		assertFalse(first.exists());
		assertTrue(other.exists());
		// After the delete, cell 0 is the 09:00 recording, and a tap hands its path to the player.
		vcells.performItemClick(null, 0, 0);
		assertEquals(second.getAbsolutePath(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getStringExtra("filepath"));
	}

	@Test
	public void aRecordingFromLiveViewPlaysFromTheVideosTab() throws Exception {
		db.insertCamera("Door", DID, "admin", "", 0, 1, "0", 0xff);
		Activity main = AppRunner.launch(null);
		CamObj cam = online(0);
		streaming(cam);
		// The first call starts recording and the second stops it, with 600 ms of stream between
		// them.
		cam.startStopRecord();
		AppRunner.settle(600);
		cam.startStopRecord();
		cam.stopVideo(0);

		AdapterView<?> cams = (AdapterView<?>) tab(main, R.id.main_layout_vid).findViewById(R.id.listview);
		assertTrue(row(cams, 0).contains("(1)"));
		cams.performItemClick(null, 0, 0);
		AdapterView<?> days = (AdapterView<?>) follow(LocalVideoListActivity.class).findViewById(R.id.localpic_listview);
		// The recording's day is today's date in the same yyyy-MM-dd form the list shows.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		assertTrue(row(days, 0).containsAll(Arrays.asList(today, "1")));
		days.performItemClick(null, 0, 0);
		AdapterView<?> cells = (AdapterView<?>) follow(LocalVideoGridActivity.class).findViewById(R.id.gridView1);
		cells.performItemClick(null, 0, 0);
		ShowLocalVideoActivity player = follow(ShowLocalVideoActivity.class);
		ImageView frame = (ImageView) player.findViewById(R.id.local_video_frame);
		assertTrue(AppRunner.waitFor(() -> frame.getDrawable() != null, 3000));
		// The player shows a frame and then announces the end of playback with a toast.
		assertTrue(AppRunner.waitFor(() -> player.getString(R.string.playback_end).equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void anNvrsRecordingsAreCountedPerChannelFromTheirNamesAndHandedToAViewer() throws Exception {
		db.insertCamera("Hall", NVR, "admin", "", 1, 4, "0", 0xff);
		Activity main = AppRunner.launch(null);
		CamObj nvr = online(0);
		// The NVR's channel objects exist only after it has answered, and the channel list needs
		// them.
		assertTrue(AppRunner.waitFor(() -> nvr.m_nvrChannelObj != null, 3000));
		// Two recordings on channel 2, one on channel 0 and one of another DID, which must not be
		// counted.
		File a = recording(NVR, "2024-03-05_10_00_00", 2, true);
		recording(NVR, "2024-03-05_11_00_00", 2, true);
		recording(NVR, "2024-03-05_11_00_00", 0, true);
		recording("WXYZ-654321-ABCDE", "2024-03-05_11_00_00", 2, true);

		AdapterView<?> cams = (AdapterView<?>) tab(main, R.id.main_layout_vid).findViewById(R.id.listview);
		cams.performItemClick(null, 0, 0);
		ChannelVideoActivity channels = follow(ChannelVideoActivity.class);
		AdapterView<?> rows = (AdapterView<?>) channels.findViewById(R.id.localchannelvideo_listview);
		// Counts come from the file names: channel 2 has 2, channel 0 has 1, channel 1 none.
		assertTrue(AppRunner.waitFor(() -> row(rows, 2).contains("(2)"), 3000));
		assertTrue(row(rows, 0).contains("(1)"));
		assertTrue(row(rows, 1).contains("(0)"));
		rows.performItemClick(null, 2, 2);
		AllRemoteCheckActivity files = follow(AllRemoteCheckActivity.class);
		AdapterView<?> list = (AdapterView<?>) files.findViewById(R.id.loaded_act_listview);
		assertEquals(2, list.getAdapter().getCount());
		// The list's order is not fixed, so the row showing the first file's name is searched for.
		int tapped = -1;
		for (int i = 0; i < 2; i++) {
			if (row(list, i).contains(a.getName())) {
				tapped = i;
			}
		}
		list.performItemClick(null, tapped, tapped);
		// The app's MJPEG recordings (codec 2) go to an outside viewer; only codec 1 opens the in-app player.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
		assertEquals("file://" + a.getAbsolutePath(), view.getDataString());
	}
}
