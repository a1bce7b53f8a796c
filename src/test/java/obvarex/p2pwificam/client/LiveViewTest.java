/*
 * Drives the app's camera screens end to end under Robolectric, with native graphics so the pixels
 * of the simulated frames can be read. Each test stores cameras, starts the app through AppRunner
 * and waits for them to come online, then opens live view, the four-window view or an NVR's
 * channel grid with the helpers and checks views, toasts, written files and the parameters the
 * camera stores. Frame content is the main oracle: a yellow marker's centre tracks the camera's
 * position and the background's red tracks brightness and channel. Most steps poll with
 * AppRunner.waitFor because camera replies come back on other threads.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.TouchedView;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.p2p.SEP2P_AppSDK;

import mymcl1.p2pwificam.client.R;
import obvarex.p2pipcam.database.CameraDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** Live view of a camera, its controls, the four-camera view and an NVR's channels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
	/**
	 * Single camera that the live-view and four-window tests store.
	 */
	private static final String DID = "ABCD-123456-EFGHI";
	/**
	 * Device stored in the NVR test; tapping its row opens MoreChannelViewActivity instead of
	 * single live view.
	 */
	private static final String NVR = "NVRA-200001-ABCDE";

	@Before
	public void setUp() throws Exception {
		// Runs before each test; the storage state and the two permissions let snapshot,
		// recording, thumbnail and talk paths go ahead instead of stopping at a card or permission
		// check.
		AppRunner.freshProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO);
	}

	/**
	 * Rows are named Cam0, Cam1, … in argument order, all with the same user and remaining fields,
	 * so a test can tell by name which position a camera landed in.
	 */
	private static void addCameras(String... dids) {
		CameraDatabase db = CameraDatabase.getInstance(RuntimeEnvironment.getApplication());
		for (int i = 0; i < dids.length; i++) {
			db.insertCamera("Cam" + i, dids[i], "admin", "", 0, 1, "0", 0xff);
		}
	}

	/** Starts the app and waits until every stored camera is online; returns the camera-list tab. */
	private static Activity cameraTab() throws Exception {
		// Launch returns the tab host; the camera list is its current local activity.
		Activity tab = ((ActivityGroup) AppRunner.launch(null)).getLocalActivityManager().getCurrentActivity();
		assertTrue(AppRunner.waitFor(() -> {
			for (CamObj c : IpcamClientActivity.camList) {
				// Status 11 is what every helper and test here waits for before using a camera; an
				// empty camList passes at once.
				if (c.getStatus() != 11) {
					return false;
				}
			}
			return true;
		}, 5000));
		return tab;
	}

	/** Takes the activity the app started last and creates it as Android would. */
	private static <T extends Activity> T follow(Class<T> cls) {
		// Takes the intent off the application's started-activity queue, so each started screen
		// can be followed only once and in start order.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// setup() runs create, start and resume with the app's own intent, so extras such as
		// camobj_index reach the new screen.
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	private static void tapRow(Activity screen, int listId, int row) {
		ListView list = (ListView) screen.findViewById(listId);
		// A null view and id 0 are enough because the list hands the position straight to its
		// item-click listener.
		list.performItemClick(null, row, 0);
	}

	/** Taps the first camera of the list and waits for its video. */
	private static TouchedViewActivity openLiveView() throws Exception {
		addCameras(DID);
		tapRow(cameraTab(), R.id.listviewCamera, 1);
		TouchedViewActivity live = follow(TouchedViewActivity.class);
		// Waits for the first decoded frame rather than just the screen, so later frame and marker
		// checks have a bitmap to read.
		assertTrue(AppRunner.waitFor(() -> video(live).getLastFrame() != null, 5000));
		return live;
	}

	private static TouchedView video(Activity a) {
		return (TouchedView) a.findViewById(R.id.VideoView_mjpg);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs posted main-thread work so the click's effects are visible to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View v, int action, float x, float y, long down, long at) {
		// Builds a raw event with the given down time and event time; recycling afterwards returns
		// it to the pool after dispatch.
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, 100, 100, t, t);
		touch(v, MotionEvent.ACTION_UP, 100, 100, t, t + 50);
		// Down and up 50 ms apart at one point, then 400 ms of main-looper time so delayed
		// handling of a single tap runs before the test checks the bars.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static void doubleTap(View v) {
		// Two taps 100 ms apart at the same point, each 30 ms long, so both fall well inside a
		// double-tap window.
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, 100, 100, t, t);
		touch(v, MotionEvent.ACTION_UP, 100, 100, t, t + 30);
		touch(v, MotionEvent.ACTION_DOWN, 100, 100, t + 100, t + 100);
		touch(v, MotionEvent.ACTION_UP, 100, 100, t + 100, t + 130);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fling(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Starts at (300, 200), passes the halfway point and ends dx, dy away within 20 ms, which
		// makes the movement fast; 600 ms of looper time let the resulting move command go out.
		touch(v, MotionEvent.ACTION_DOWN, 300, 200, t, t);
		touch(v, MotionEvent.ACTION_MOVE, 300 + dx / 2, 200 + dy / 2, t, t + 10);
		touch(v, MotionEvent.ACTION_UP, 300 + dx, 200 + dy, t, t + 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Centre of the camera's yellow position marker in the shown frame (the simulated PTZ position). */
	private static int[] marker(TouchedView v) {
		Bitmap bm = v.getLastFrame();
		// Scans every pixel of the last frame, so it needs a frame to exist.
		int w = bm.getWidth(), h = bm.getHeight();
		int[] px = new int[w * h];
		bm.getPixels(px, 0, w, 0, 0, w, h);
		long sx = 0, sy = 0, n = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = px[y * w + x];
				// Yellowish means strong red and green with little blue; the centre is the mean x
				// and y of all such pixels.
				if (Color.red(c) > 180 && Color.green(c) > 180 && Color.blue(c) < 110) {
					sx += x;
					sy += y;
					n++;
				}
			}
		}
		// With no matching pixel it returns (-1, -1), which markerNear never accepts for positions
		// like 160, 120.
		return n == 0 ? new int[] { -1, -1 } : new int[] { (int) (sx / n), (int) (sy / n) };
	}

	private static boolean markerNear(TouchedView v, int x, int y) {
		int[] m = marker(v);
		// Accepts a centre within 2 pixels on each axis, which absorbs rounding in the mean.
		return Math.abs(m[0] - x) <= 2 && Math.abs(m[1] - y) <= 2;
	}

	/** Red of the frame's background (the simulated picture follows brightness and channel). */
	private static int backgroundRed(Bitmap bm) {
		// Samples a point near the left edge at row 230.
		int c = bm.getPixel(2, 230);
		// When that point is whitish (red and blue both above 200), the pixel three from the right
		// edge on the same row is read instead.
		return Color.blue(c) > 200 && Color.red(c) > 200 ? Color.red(bm.getPixel(bm.getWidth() - 3, 230)) : Color.red(c);
	}

	/** The camera's stored picture parameters, as its 289 reply to a get request carries them. */
	private static byte[] storedParams(CamObj cam) throws Exception {
		AtomicReference<byte[]> reply = new AtomicReference<byte[]>();
		// Keeps only the 289 reply for DID, so traffic from other devices or of other types does
		// not fill the reference.
		CallbackService.MsgListener l = (did, type, msg, len, x) -> {
			if (DID.equals(did) && type == 289) {
				reply.set(msg);
			}
		};
		CallbackService.regIMsg(l);
		// Registering before the request makes sure a fast reply is not missed.
		cam.getCameraParam();
		assertTrue(AppRunner.waitFor(() -> reply.get() != null, 3000));
		CallbackService.unregIMsg(l);
		return reply.get();
	}

	private static int intAt(byte[] b, int off) {
		// Little-endian 32-bit read: bytes {254, 0, 0, 0} give 254. The top byte is shifted
		// unmasked, but its sign bits fall off the 32-bit int, so the value is the same.
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] << 24);
	}

	private static int drawableRes(ImageView v) {
		// Resource id the view's drawable was inflated from, so icons can be compared by resource
		// rather than by pixels.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static PopupWindow latestPopup() {
		// Latest popup the app showed; popup menus are read through their content view.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void toastIs(Activity a, int res) {
		assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void liveVideoPlaysTapsToggleTheBarsAndLeavingSavesTheListThumbnail() throws Exception {
		TouchedViewActivity live = openLiveView();
		CamObj cam = IpcamClientActivity.camList.get(0);
		// The software bitmap view shows the stream while the GL view stays hidden.
		assertEquals(View.VISIBLE, video(live).getVisibility());
		assertEquals(View.GONE, live.findViewById(R.id.VideoView_GL).getVisibility());
		assertEquals(320, video(live).getLastFrame().getWidth());
		// The progress bar hides on its own once video is flowing, so it is polled rather than
		// read once.
		assertTrue(AppRunner.waitFor(() -> live.progressBar.getVisibility() == View.GONE, 2000));
		assertEquals("Cam0", ((TextView) live.findViewById(R.id.cameraName)).getText().toString());

		View topBar = live.findViewById(R.id.relalayout_view_bar_top);
		assertEquals(View.VISIBLE, topBar.getVisibility());
		// One tap hides the top bar and a second brings it back.
		tap(video(live));
		assertEquals(View.GONE, topBar.getVisibility());
		tap(video(live));
		assertEquals(View.VISIBLE, topBar.getVisibility());
		// Each control of the bars shows its own picture.
		Set<Integer> pictures = new HashSet<Integer>();
		for (int id : new int[] { R.id.preset, R.id.ptz_hori_mirror, R.id.ptz_vert_mirror, R.id.ptz_hori_tour,
				R.id.ptz_vert_tour, R.id.ptz_playmode, R.id.reconnect_video }) {
			pictures.add(drawableRes((ImageView) live.findViewById(id)));
		}
		// Seven controls and seven distinct resources prove that no two share an icon.
		assertEquals(7, pictures.size());

		File thumb = new File(Environment.getExternalStorageDirectory(), "ipcamera/picid/" + DID + ".jpg");
		// Deleting first makes the later length check prove that leaving wrote the thumbnail anew.
		thumb.delete();
		// Back asks for confirmation; only the positive button finishes the screen and stops the
		// camera's video.
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(live.getString(R.string.exit_play_show), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(live.isFinishing());
		assertFalse(cam.isStartVideo());
		// The row is written on the saving thread after the file: wait for the row.
		assertTrue(AppRunner.waitFor(() -> {
			Cursor row = CameraDatabase.getInstance(live).findByDid(DID);
			try {
				return row.moveToFirst() && thumb.getAbsolutePath().equals(row.getString(row.getColumnIndex("filepath")));
			} finally {
				row.close();
			}
		}, 3000));
		// Checked after the row, since the file is written before the row is.
		assertTrue(thumb.length() > 0);
	}

	@Test
	public void aLostLinkShowsTheSpinnerThenTheReconnectButtonWhichRestartsTheVideo() throws Exception {
		TouchedViewActivity live = openLiveView();
		CamObj cam = IpcamClientActivity.camList.get(0);
		click(live, R.id.ptz_takevideo);
		// Recording is started so the test can see that losing the link ends it.
		assertTrue(cam.m_isRecording);

		// The first lost-link code shows the spinner and stops recording.
		SEP2P_AppSDK.loseLink(DID, 4);
		assertTrue(AppRunner.waitFor(() -> live.progressBar.getVisibility() == View.VISIBLE, 2000));
		assertFalse(cam.m_isRecording);

		// The second code replaces the spinner with the reconnect button.
		SEP2P_AppSDK.loseLink(DID, 7);
		View reconnect = live.findViewById(R.id.reconnect_video);
		assertTrue(AppRunner.waitFor(() -> reconnect.getVisibility() == View.VISIBLE, 2000));
		assertEquals(View.GONE, live.progressBar.getVisibility());

		Bitmap before = video(live).getLastFrame();
		click(live, R.id.reconnect_video);
		assertEquals(View.GONE, reconnect.getVisibility());
		// A new frame object, status 11 and a hidden spinner together show the video restarted
		// after the reconnect click.
		assertTrue(AppRunner.waitFor(() -> cam.getStatus() == 11 && video(live).getLastFrame() != before
				&& live.progressBar.getVisibility() == View.GONE, 5000));
	}

	@Test
	public void swipesCruiseAndPresetsMoveTheCamera() throws Exception {
		TouchedViewActivity live = openLiveView();
		TouchedView video = video(live);
		// The simulated camera starts with its marker at the frame centre of a 320-wide picture.
		assertTrue(AppRunner.waitFor(() -> markerNear(video, 160, 120), 2000));

		// A 200-pixel leftward swipe moves the marker 10 pixels right, from (160, 120) to (170,
		// 120); an upward swipe then moves it 10 pixels down.
		fling(video, -200, 0);
		assertTrue(AppRunner.waitFor(() -> markerNear(video, 170, 120), 2000));
		fling(video, 0, -200);
		assertTrue(AppRunner.waitFor(() -> markerNear(video, 170, 130), 2000));

		click(live, R.id.preset);
		// text2 switches the preset popup to its second page, whose first button is pressed with
		// the marker at (170, 130).
		latestPopup().getContentView().findViewById(R.id.text2).performClick();
		live.presetButton1Page2.performClick();

		click(live, R.id.ptz_hori_tour);
		// Horizontal cruise carries the marker past x 190; the second click stops it.
		assertTrue(AppRunner.waitFor(() -> marker(video)[0] > 190, 3000));
		click(live, R.id.ptz_hori_tour);
		AppRunner.settle(300);
		int[] stopped = marker(video);
		AppRunner.settle(300);
		// Two samples 300 ms apart agreeing within 2 pixels show the cruise really stopped.
		assertTrue(markerNear(video, stopped[0], stopped[1]));

		click(live, R.id.preset);
		latestPopup().getContentView().findViewById(R.id.text1).performClick();
		live.presetButton1.performClick();
		// The first button on page one brings the marker back to where it was when the page-two
		// button was pressed.
		assertTrue(AppRunner.waitFor(() -> markerNear(video, 170, 130), 2000));
	}

	@Test
	public void listenAndTalkFollowTheCamerasTalkReply() throws Exception {
		TouchedViewActivity live = openLiveView();
		click(live, R.id.ptz_ctrlaudio);
		// The listen button's icon switches to the audio-on picture.
		assertEquals(R.drawable.ptz_audio_on, drawableRes(live.audioButton));

		click(live, R.id.ptz_ctrltalk);
		// Talk waits for the camera's reply, announced by the talk_success toast.
		assertTrue(AppRunner.waitFor(() -> live.getString(R.string.talk_success).equals(ShadowToast.getTextOfLatestToast()), 2000));
		assertEquals(View.VISIBLE, live.firstTalkLine.getVisibility());
		live.firstTalkButton.performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Holding the talk button for 600 ms advances the talk animation.
		assertTrue(live.animFrame > 0);

		click(live, R.id.ptz_ctrltalk);
		// A second talk click closes talk and hides its line.
		assertEquals(View.GONE, live.firstTalkLine.getVisibility());
		SEP2P_AppSDK.occupyTalk(DID, true);
		click(live, R.id.ptz_ctrltalk);
		// With talk occupied on the camera, the next request is refused with the talk_used toast.
		assertTrue(AppRunner.waitFor(() -> live.getString(R.string.talk_used).equals(ShadowToast.getTextOfLatestToast()), 2000));
	}

	@Test
	public void snapshotAndRecordingWriteFilesAndRecordingBlocksLeaving() throws Exception {
		TouchedViewActivity live = openLiveView();
		click(live, R.id.ptz_takepic);
		toastIs(live, R.string.ptz_takepic_ok);
		File[] pics = new File(Environment.getExternalStorageDirectory(), "IPcamer/pic").listFiles();
		assertEquals(1, pics.length);
		// Snapshot names end with the device id and a trailing 0 before the extension.
		assertTrue(pics[0].getName().endsWith("_" + DID + "_0.jpg"));

		click(live, R.id.ptz_takevideo);
		assertEquals(View.VISIBLE, TouchedViewActivity.videoLuLinear.getVisibility());
		click(live, R.id.ptz_resolution);
		// While recording, changing resolution, pressing back and the top back button are all
		// refused; the screen stays open.
		toastIs(live, R.string.ptz_takevideoing_cut);
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		toastIs(live, R.string.ptz_takevideo_show);
		click(live, R.id.login_top_back);
		assertFalse(live.isFinishing());
		// Lets some recording time pass so the finished file has content.
		AppRunner.settle(500);
		click(live, R.id.ptz_takevideo);
		assertEquals(View.GONE, TouchedViewActivity.videoLuLinear.getVisibility());
		File[] videos = new File(Environment.getExternalStorageDirectory(), "IPcamer/video").listFiles();
		assertEquals(1, videos.length);
		assertTrue(videos[0].getName().endsWith("_" + DID + "_0.mp4"));
		// Stopping writes one mp4 larger than 1000 bytes.
		assertTrue(videos[0].length() > 1000);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(live, R.id.ptz_takepic);
		// With the card gone, a snapshot only shows the SD-card warning.
		toastIs(live, R.string.check_sd_card);
	}

	private static void slide(int value) {
		SeekBar bar = (SeekBar) latestPopup().getContentView().findViewById(R.id.brightseekBar1);
		bar.setProgress(value);
		// setProgress alone only reports a progress change; calling onStopTrackingTouch runs what
		// the screen does when a drag ends.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void pictureSettingsAreStoredByTheCameraAndItsReplyShowsThem() throws Exception {
		TouchedViewActivity live = openLiveView();
		CamObj cam = IpcamClientActivity.camList.get(0);
		// Background red near 64 is the picture at the camera's initial brightness.
		assertTrue(AppRunner.waitFor(() -> Math.abs(backgroundRed(video(live).getLastFrame()) - 64) < 8, 2000));

		click(live, R.id.ptz_resolution);
		latestPopup().getContentView().findViewById(R.id.ptz_resolution_jpeg_qvga).performClick();
		click(live, R.id.ptz_brightness);
		slide(254);
		click(live, R.id.ptz_contrast);
		slide(50);
		click(live, R.id.ptz_hori_mirror);
		click(live, R.id.ptz_vert_mirror);
		click(live, R.id.liebiao);
		latestPopup().getContentView().findViewById(R.id.led_open).performClick();
		// The stored parameters are read back from the camera, not from the screen.
		byte[] p = storedParams(cam);
		assertEquals(1, intAt(p, 0));
		// Offsets 4 and 8 hold the 254 and 50 set with the brightness and contrast sliders;
		// offsets 0, 24 and 28 hold what the resolution, mirror and LED choices left.
		assertEquals(254, intAt(p, 4));
		assertEquals(50, intAt(p, 8));
		assertEquals(3, intAt(p, 24));
		assertEquals(2, intAt(p, 28));
		// At brightness 254 the background red rises to about 127.
		assertTrue(AppRunner.waitFor(() -> Math.abs(backgroundRed(video(live).getLastFrame()) - 127) < 8, 2000));

		// Opened again, the screen shows what the camera's parameter reply says.
		click(live, R.id.login_top_back);
		// Back returns to the camera tab, and the same row opens a second live screen that must
		// rebuild its state from the camera's reply.
		tapRow(((ActivityGroup) AppRunner.controller.get()).getLocalActivityManager().getCurrentActivity(),
				R.id.listviewCamera, 1);
		TouchedViewActivity again = follow(TouchedViewActivity.class);
		ImageButton hori = (ImageButton) again.findViewById(R.id.ptz_hori_mirror);
		ImageButton vert = (ImageButton) again.findViewById(R.id.ptz_vert_mirror);
		// Mirror buttons that are on get a solid 0xFF0044AA background; polled because the reply
		// arrives after the screen opens.
		assertTrue(AppRunner.waitFor(() -> hori.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) hori.getBackground()).getColor() == 0xFF0044AA, 2000));
		assertEquals(0xFF0044AA, ((ColorDrawable) vert.getBackground()).getColor());
		assertEquals(R.drawable.ptz_resolution_qvga, drawableRes((ImageView) again.findViewById(R.id.ptz_resolution)));

		// The default button restores brightness to 128 and sets offset 24 back to 0.
		click(again, R.id.ptz_default_set);
		toastIs(again, R.string.ptz_default_vedio_params);
		p = storedParams(cam);
		assertEquals(128, intAt(p, 4));
		assertEquals(0, intAt(p, 24));
	}

	@Test
	public void theResolutionChoicesFollowTheProductSeries() throws Exception {
		TouchedViewActivity live = openLiveView();
		// Each row gives a series, the 8-byte value videoCharmeter is set to, a choice the popup
		// must contain and one it must not.
		Object[][] cases = {
				{ "L", new byte[] { 4, 2, 0, 0, 0, 0, 0, 0 }, R.id.ptz_resolution_jpeg_qvga, R.id.ptz_resolution_h264_720p },
				{ "M1", new byte[8], R.id.ptz_resolution_h264_720p, R.id.ptz_resolution_h264_1080p },
				{ "M2", new byte[8], R.id.ptz_resolution_h264_qvga, R.id.ptz_resolution_jpeg_qvga },
				{ "X1", new byte[] { 0, 0, 7, 0, 0, 0, 0, 0 }, R.id.ptz_resolution_h264_1296p, R.id.ptz_resolution_h264_qvga },
				{ "X1", new byte[] { 0, 6, 0, 0, 0, 0, 0, 0 }, R.id.ptz_resolution_h264_1080p, R.id.ptz_resolution_h264_qvga },
				{ "X1", new byte[] { 2, 4, 0, 0, 0, 0, 0, 0 }, R.id.ptz_resolution_h264_qvga, R.id.ptz_resolution_h264_1080p },
				{ "X2", new byte[] { 0, 4, 0, 0, 0, 0, 0, 0 }, R.id.ptz_resolution_h264_720p, R.id.ptz_resolution_h264_1080p },
				{ "X2", new byte[] { 0, 6, 0, 0, 0, 0, 0, 0 }, R.id.ptz_resolution_h264_1080p, R.id.ptz_resolution_h264_qvga } };
		for (Object[] c : cases) {
			live.productSeriesStr = (String) c[0];
			live.videoCharmeter = (byte[]) c[1];
			// The popup is built from productSeriesStr and videoCharmeter at click time, so
			// changing the fields between clicks is enough.
			live.findViewById(R.id.ptz_resolution).performClick();
			View menu = latestPopup().getContentView();
			assertNotNull(c[0] + " offers", menu.findViewById((Integer) c[2]));
			assertNull(c[0] + " does not offer", menu.findViewById((Integer) c[3]));
		}
		live.productSeriesStr = "X1";
		live.videoCharmeter = new byte[8];
		live.findViewById(R.id.ptz_resolution).performClick();
		// For X1 with all-zero bytes no resolution popup is created at all.
		assertNull(TouchedViewActivity.resolutionPopup);
	}

	@Test
	public void fourCamerasPlayAtOnceAndADoubleTapOpensOneFullScreen() throws Exception {
		String[] dids = { "AAAA-100001-AAAAA", "BBBB-100002-BBBBB", "CCCC-100003-CCCCC", "DDDD-100004-DDDDD",
				"EEEE-100005-EEEEE" };
		addCameras(dids);
		Activity tab = cameraTab();
		click(tab, R.id.main_more_camera);
		MoreWindowActivity more = follow(MoreWindowActivity.class);
		// The four-window screen waits on its own non-battery list being online.
		assertTrue(AppRunner.waitFor(() -> IpcamClientActivity.nonBatteryCamList.stream().allMatch(c -> c.getStatus() == 11), 5000));
		for (int row = 1; row <= 4; row++) {
			// The first four rows fill the four slots; each slot's placeholder hides once its
			// video shows.
			tapRow(more, R.id.listviewCamera1, row);
		}
		assertTrue(AppRunner.waitFor(() -> {
			for (int i = 0; i < 4; i++) {
				if (more.touchViews[i].getLastFrame() == null || more.slotLayouts[i].getVisibility() != View.GONE
						|| !more.touchViews[i].isShown()) {
					return false;
				}
			}
			return true;
		}, 5000));
		tapRow(more, R.id.listviewCamera1, 5);
		// A fifth camera finds no free slot and gets the no_places_player toast.
		toastIs(more, R.string.no_places_player);

		CamObj second = more.camSlots[1];
		// Tapping a playing camera's row again stops its video and empties its slot, bringing back
		// the placeholder.
		tapRow(more, R.id.listviewCamera1, 2);
		assertNull(more.camSlots[1]);
		assertFalse(second.isStartVideo());
		assertEquals(View.VISIBLE, more.slotLayouts[1].getVisibility());
		doubleTap(more.touchViews[1]);
		// An empty slot answers a double tap with must_play instead of opening anything.
		toastIs(more, R.string.must_play);

		doubleTap(more.touchViews[0]);
		assertTrue(MoreWindowActivity.openedDetail);
		TouchedViewActivity live = follow(TouchedViewActivity.class);
		// camobj_index in the started intent points back into camList at the camera of slot 0.
		assertEquals(dids[0], IpcamClientActivity.camList.get(live.getIntent().getIntExtra("camobj_index", -1)).getDid());
		assertTrue(AppRunner.waitFor(() -> video(live).getLastFrame() != null, 5000));
	}

	@Test
	public void aFourWindowSlotShowsVideoAgainWhenItsCameraComesBackAfterTheNetworkWasLost() throws Exception {
		addCameras(DID);
		click(cameraTab(), R.id.main_more_camera);
		MoreWindowActivity more = follow(MoreWindowActivity.class);
		CamObj cam = IpcamClientActivity.camList.get(0);
		assertTrue(AppRunner.waitFor(() -> cam.getStatus() == 11, 5000));
		tapRow(more, R.id.listviewCamera1, 1);
		assertTrue(AppRunner.waitFor(() -> more.touchViews[0].getLastFrame() != null, 5000));
		// No active network plus the connectivity broadcast is how the app is told the network is
		// gone.
		shadowOf((ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		more.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRunner.settle(100);
		Bitmap before = more.touchViews[0].getLastFrame();
		// Reconnecting the camera must put fresh frames back into the slot without the user
		// tapping it again.
		cam.disconnectDev();
		cam.connectDev();
		assertTrue(AppRunner.waitFor(() -> more.touchViews[0].getLastFrame() != before, 5000));
	}

	@Test
	public void anNvrPlaysItsChannelsAndADoubleTapOpensOneFullScreen() throws Exception {
		addCameras(NVR);
		tapRow(cameraTab(), R.id.listviewCamera, 1);
		MoreChannelViewActivity channels = follow(MoreChannelViewActivity.class);
		assertTrue(AppRunner.waitFor(() -> {
			for (int i = 0; i < 4; i++) {
				if (channels.touchViews[i].getLastFrame() == null || !channels.touchViews[i].isShown()
						|| channels.channelBgLayouts[i].getVisibility() != View.GONE) {
					return false;
				}
			}
			return true;
		}, 5000));
		for (int i = 0; i < 4; i++) {
			// Each channel i has background red 64 + 40 × i within 8, so a channel shown in the
			// wrong window fails.
			assertEquals(64 + 40 * i, backgroundRed(channels.touchViews[i].getLastFrame()), 8);
		}
		// The first window's label is the channel string followed by 1.
		assertEquals(channels.getString(R.string.channel) + 1,
				((TextView) channels.findViewById(R.id.device_img_name1)).getText().toString());

		tapRow(channels, R.id.listviewCamera1, 1);
		// Tapping row 1 stops channel 0, both on the screen and on the NVR's channel object.
		assertFalse(channels.channelPlaying[0]);
		assertFalse(channels.currentCam.m_nvrChannelObj[0].isStartVideo());

		doubleTap(channels.touchViews[1]);
		TouchedViewActivity live = follow(TouchedViewActivity.class);
		// Double-tapping window 1 opens full screen with nfocus 1, and the picture has red 104,
		// channel 1's value.
		assertEquals(1, live.getIntent().getIntExtra("nfocus", -1));
		assertTrue(AppRunner.waitFor(() -> video(live).getLastFrame() != null, 5000));
		assertEquals(104, backgroundRed(video(live).getLastFrame()), 8);
		// Live view of an NVR channel hides cruise and resolution controls.
		assertEquals(View.GONE, live.findViewById(R.id.ptz_hori_tour).getVisibility());
		assertEquals(View.GONE, live.findViewById(R.id.ptz_resolution).getVisibility());
	}
}
