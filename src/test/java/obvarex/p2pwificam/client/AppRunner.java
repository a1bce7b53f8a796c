package obvarex.p2pwificam.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.p2p.SEP2P_AppSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/** Test-side host work: launches the app as Android does, creates the service it starts, lets the main looper run. */
public final class AppRunner {
	/** The launched MainActivity's controller, for driving its lifecycle. */
	public static ActivityController<? extends Activity> controller;

	/**
	 * Only static helpers; nothing creates an instance.
	 */
	private AppRunner() {
	}

	/**
	 * Forgets what an earlier test left in static fields, as a fresh app process would: the camera
	 * lists, the database instance and the callback registrations.
	 */
	public static void freshProcess() throws Exception {
		// Static fields keep their values from one test to the next in the same JVM, so each is
		// reset here before a test launches the app.
		IpcamClientActivity.camList = null;
		IpcamClientActivity.nonBatteryCamList = null;
		IpcamClientActivity.pushCamList = null;
		setStatic(obvarex.p2pipcam.database.CameraDatabase.class, "instance", null);
		setStatic(ConfirmDialog.class, "dialog", null);
		// The listener lists are emptied in place rather than replaced, so code that already holds
		// a list keeps seeing the same object.
		for (String list : new String[] { "m_listIMsg", "m_listIStream" }) {
			Field f = CallbackService.class.getDeclaredField(list);
			f.setAccessible(true);
			((java.util.List<?>) f.get(null)).clear();
		}
		CallbackService.setLANSearchInterface(null);
		// The simulated cameras start as they left the factory, with nothing streaming.
		final Map<?, ?> devices = (Map<?, ?>) getStatic(SEP2P_AppSDK.class, "devices");
		final Set<?> joined = (Set<?>) getStatic(SEP2P_AppSDK.class, "joinedLan");
		((ExecutorService) getStatic(SEP2P_AppSDK.class, "thread")).submit(() -> {
			for (Object d : devices.values()) {
				// getDeclaredMethod finds stopAll only when it is declared on the device's own
				// runtime class, not when it is inherited.
				Method stop = d.getClass().getDeclaredMethod("stopAll");
				stop.setAccessible(true);
				stop.invoke(d);
			}
			// Devices are stopped first and forgotten after, so none is dropped while it still
			// streams.
			devices.clear();
			joined.clear();
			return null;
		}).get();
	}

	/**
	 * Reads a static field of c by name; a renamed field fails with NoSuchFieldException.
	 */
	private static Object getStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * Writes a static field; the null receiver works only because the field is static.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Resolves the manifest's MAIN/LAUNCHER activity, starts it with the given extras and creates CallbackService. */
	public static Activity launch(Intent extras) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits the lookup to this app's manifest. If no launcher activity resolves,
		// info is null and the next line throws.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, info.activityInfo.name);
		// Only the extras of the given intent are copied; its action, data and component are
		// ignored. A null intent means no extras.
		if (extras != null && extras.getExtras() != null) {
			main.putExtras(extras.getExtras());
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		// setup() runs create, start, postCreate, resume and makes the window visible.
		controller = Robolectric.buildActivity(c, main).setup();
		// This comes after setup, because the service starts issued during onCreate are recorded
		// only by then.
		startServices();
		return controller.get();
	}

	/** Robolectric records startService; create CallbackService where Android would. */
	public static void startServices() {
		Intent started;
		// Drains the recorded starts. Other services are consumed without being created, and
		// CallbackService only gets onCreate, not onStartCommand.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (CallbackService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(CallbackService.class, started).create();
			}
		}
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		// The deadline uses wall-clock time. The looper is idled at least once even for 0 ms, and
		// the condition is checked after each idle. For 3000 ms that is about 150 rounds of 20 ms
		// sleeps, plus idle time.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// The sleep lets SDK threads post their replies to the main looper between idles.
			Thread.sleep(20);
		}
	}

	/** Lets replies from the camera stand-in arrive for the given time. */
	public static void settle(long millis) throws InterruptedException {
		// The condition is never true, so this always runs the full time and its false result is
		// dropped.
		waitFor(() -> false, millis);
	}

	/** Texts of the shown TextViews (buttons and edit fields included) under the view. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE hides its whole subtree, so its children are skipped with it.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Empty texts are left out, so the list holds only words a user could see.
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Lays the window out at the display size and draws it into a PNG file. */
	public static File screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY specs force the decor view to the full display size. Without measure and layout,
		// draw would paint a zero-sized view.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The result of mkdirs is not checked. A file with no parent directory throws here.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Stands in for the phone's gallery: content://pictures/<file path> answers that path in the DATA column. */
	public static class Pictures extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { uri.getPath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report 0 rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Installs the gallery stand-in (content://pictures/...) and lets the QR scanner's beep load. */
	public static void installGallery() {
		// The provider is registered under the authority "pictures", the host of the URIs that
		// query answers.
		Robolectric.setupContentProvider(Pictures.class, "pictures");
		// Every source gets an empty MediaInfo, so preparing any sound in ShadowMediaPlayer finds
		// media info instead of failing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}
}
