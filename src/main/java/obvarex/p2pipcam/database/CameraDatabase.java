/*
 * Keeps four independent tables keyed by the text column did. The tables hold cameras, one
 * thumbnail path per camera, alarm log entries and saved picture and video files. Every write
 * opens the writable database; every query hands back a Cursor that the caller must close. Rows
 * are matched on did, so each update or delete touches all rows with that value.
 */
package obvarex.p2pipcam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database "p2p_camera_database": the camera list, each camera's thumbnail path, the
 * alarm log and the local picture/video file records. One shared instance per process.
 */
public class CameraDatabase extends SQLiteOpenHelper {

	private static final String DB_NAME = "p2p_camera_database";
	/**
	 * Raising this makes Android run onUpgrade on existing installs instead of onCreate.
	 */
	private static final int DB_VERSION = 1;

	private static final String TABLE_CAMERA = "camera";
	private static final String TABLE_THUMBNAIL = "thumbnail";
	private static final String TABLE_ALARM_LOG = "alarmlog";
	private static final String TABLE_FILE = "localfile";

	/**
	 * Created lazily by getInstance; the synchronized method keeps two threads from building two
	 * helpers.
	 */
	private static CameraDatabase instance = null;

	public static synchronized CameraDatabase getInstance(Context context) {
		if (instance == null) {
			// Holds the application context, so the shared helper does not keep the calling
			// activity alive.
			instance = new CameraDatabase(context.getApplicationContext());
		}
		return instance;
	}

	private CameraDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order is read by index in IpcamClientActivity: 0 id, 1 name, 2 did, 3 user,
		// 4 pwd, 5 podevice (device type), 6 mode (max channels), 7 snapshot (push flag),
		// 8 sub (video resolution).
		db.execSQL("CREATE TABLE " + TABLE_CAMERA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " name TEXT, did TEXT, user TEXT, pwd TEXT, podevice INTEGER, mode INTEGER,"
				+ " snapshot TEXT, sub INTEGER, status INTEGER DEFAULT 0)");
		// saveThumbnailPath keeps one row per did here.
		db.execSQL("CREATE TABLE " + TABLE_THUMBNAIL
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, filepath TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_ALARM_LOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " did TEXT, content TEXT, createtime TEXT)");
		// type holds "picture" or "video", as used by the queries below.
		db.execSQL("CREATE TABLE " + TABLE_FILE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " did TEXT, filepath TEXT, type TEXT, channel INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// ---- cameras

	public long insertCamera(String name, String did, String user, String pwd, int podevice,
			int mode, String snapshot, int sub) {
		// status is left to its default of 0. The returned row id is -1 if the insert fails.
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("did", did);
		values.put("user", user);
		values.put("pwd", pwd);
		values.put("podevice", podevice);
		values.put("mode", mode);
		values.put("snapshot", snapshot);
		values.put("sub", sub);
		return getWritableDatabase().insert(TABLE_CAMERA, null, values);
	}

	public Cursor queryAllCameras() {
		// The selected columns follow the index list in onCreate, without status. Ordering by _id
		// returns cameras in the order they were added.
		return getReadableDatabase().rawQuery("SELECT _id, name, did, user, pwd, podevice, mode,"
				+ " snapshot, sub FROM " + TABLE_CAMERA + " ORDER BY _id", null);
	}

	/** Rewrites the row of oldDid with the new name, DID and credentials. */
	public boolean updateCamera(String oldDid, String name, String did, String user, String pwd) {
		// Returns true when at least one row with oldDid was changed, and false when none matched.
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("did", did);
		values.put("user", user);
		values.put("pwd", pwd);
		return getWritableDatabase().update(TABLE_CAMERA, values, "did=?",
				new String[] { oldDid }) > 0;
	}

	/**
	 * Changes only the credentials, for every row with this did.
	 */
	public void updateCameraUser(String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put("user", user);
		values.put("pwd", pwd);
		getWritableDatabase().update(TABLE_CAMERA, values, "did=?", new String[] { did });
	}

	/**
	 * Only this method writes status; queryAllCameras does not read it back.
	 */
	public void updateCameraStatus(String did, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update(TABLE_CAMERA, values, "did=?", new String[] { did });
	}

	/**
	 * Writes the resolution into the sub column.
	 */
	public void saveResolution(String did, int resolution) {
		ContentValues values = new ContentValues();
		values.put("sub", resolution);
		getWritableDatabase().update(TABLE_CAMERA, values, "did=?", new String[] { did });
	}

	/**
	 * Removes only the camera row; the other tables keep their rows for this did.
	 */
	public boolean deleteCamera(String did) {
		return getWritableDatabase().delete(TABLE_CAMERA, "did=?", new String[] { did }) > 0;
	}

	// ---- thumbnails (column "filepath")

	public Cursor findByDid(String did) {
		// Rows of the thumbnail table for one camera.
		return getReadableDatabase().query(TABLE_THUMBNAIL, new String[] { "_id", "did", "filepath" },
				"did=?", new String[] { did }, null, null, null);
	}

	/** Stores the DID's thumbnail path, replacing the earlier one. */
	public void saveThumbnailPath(String did, String path) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("filepath", path);
		// Update first, and insert only when no row matched. This keeps a single row per did, e.g.
		// a second save for the same camera overwrites the path.
		if (db.update(TABLE_THUMBNAIL, values, "did=?", new String[] { did }) == 0) {
			db.insert(TABLE_THUMBNAIL, null, values);
		}
	}

	// ---- alarm log (columns "did", "content", "createtime")

	public void insertAlarmLog(String did, String content, String createTime) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("content", content);
		values.put("createtime", createTime);
		// The same did and time may be stored twice; deleteAlarmLog would then remove both.
		getWritableDatabase().insert(TABLE_ALARM_LOG, null, values);
	}

	/** One camera's alarm log rows, newest first: 0 _id, 1 did, 2 content, 3 createtime. */
	public Cursor queryAlarmLogs(String did) {
		// createtime is compared as text, and equal times fall back to the newest _id first.
		return getReadableDatabase().rawQuery("SELECT _id, did, content, createtime FROM "
				+ TABLE_ALARM_LOG + " WHERE did=? ORDER BY createtime DESC, _id DESC",
				new String[] { did });
	}

	public void deleteAlarmLog(String did, String createTime) {
		// Deletes every log row of this camera with exactly this time string.
		getWritableDatabase().delete(TABLE_ALARM_LOG, "did=? AND createtime=?",
				new String[] { did, createTime });
	}

	// ---- local picture and video files (column "filepath"; type "picture" or "video")

	public Cursor queryPictures(String did, int channel) {
		// Pictures are filtered by channel too. They are sorted on the path text, descending.
		return getReadableDatabase().query(TABLE_FILE, new String[] { "_id", "did", "filepath", "channel" },
				"did=? AND type='picture' AND channel=?",
				new String[] { did, String.valueOf(channel) }, null, null, "filepath DESC");
	}

	/**
	 * Videos of every channel, sorted on the path text, descending.
	 */
	public Cursor queryVideos(String did) {
		return getReadableDatabase().query(TABLE_FILE, new String[] { "_id", "did", "filepath", "channel" },
				"did=? AND type='video'", new String[] { did }, null, null, "filepath DESC");
	}

	/** Records a file the app saved (CamObj's snapshots and recordings). */
	public void insertRecord(String did, String filepath, String type, int channel) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("filepath", filepath);
		values.put("type", type);
		values.put("channel", channel);
		getWritableDatabase().insert(TABLE_FILE, null, values);
	}

	/** Deletes the record of one file; returns the number of rows removed. */
	public int deleteRecord(String did, String filepath, String type, int channel) {
		// All four values must match a row for it to be deleted.
		return getWritableDatabase().delete(TABLE_FILE, "did=? AND filepath=? AND type=? AND channel=?",
				new String[] { did, filepath, type, String.valueOf(channel) });
	}
}
