/*
 * Shows the pictures from the grid screen one at a time in a swipeable gallery, starting at the
 * position passed in the intent. Each time the selection changes, the time parsed from the file
 * name is shown, next to the passed date (or today's date) and the device id. Back, by button or
 * key, returns result code 1 with a "dellist" extra of paths. Touches forwarded from the gallery
 * flip isClick on short taps, and hiddenHandler clears it 1.5 seconds after creation. The list,
 * the screen size and the listener are all held in static fields.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obvarex.p2pipcam.adapter.PictureGalleryAdapter;
import obvarex.p2pipcam.customComponent.MyGallery;
import obvarex.p2pipcam.database.CameraDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import mymcl1.p2pwificam.client.R;

public class ShowLocalPictureActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, MyGallery.GalleryTouchListener

{

	/** 屏幕宽度 */
	public static int screenWidth = 0;
	/** 屏幕高度 */
	public static int screenHeight = 0;
	/**
	 * Set by the grid screen through setListener; the interface declares no methods.
	 */
	private static ShowLocalPictureListener listener = null;
	public TextView noPicText;

	/**
	 * 自定义的画廊
	 */
	private MyGallery gallery = null;
	/** 所在位置 */
	private int currentPosition = 0;
	/** 设备 ID */
	public String did = "";
	/** 用来存储被删除文件的路径 */
	private ArrayList<String> delVideoList = null;
	private TextView timeText = null;
	private TextView dateText = null;
	private TextView didText = null;
	public CameraDatabase helper = null;
	/**
	 * Static copy of the picture maps read from the intent; onDestroy clears it and sets it to
	 * null.
	 */
	private static ArrayList<Map<String, Object>> list = null;
	private PictureGalleryAdapter adapter = null;
	private Button backButton = null;
	private TextView titleText = null;

	private float downX = 0;
	private float upX = 0;
	private float downY = 0;
	private float upY = 0;
	/**
	 * Flipped by each short tap that handleTouch detects.
	 */
	private boolean isClick = false;

	private float oldX = 0;
	private float oldY = 0;
	private boolean isZooming = false; // 是否正在缩放
	private float scal = 1.0f;
	private String cameraName = "";
	public RelativeLayout topLayout = null;
	public RelativeLayout bottomLayout = null;
	private String sumPicText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the intent extras before the views are built, because the adapter and setSelection
		// need the list and the position.
		initData();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showlocalpicture);
		// Display size is stored in static fields so that other classes can read it without a
		// reference to this activity.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();

		helper = CameraDatabase.getInstance(this);
		findViews();
		adapter = new PictureGalleryAdapter(this, list);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(this);
		gallery.setOnCreateContextMenuListener(this);
		gallery.setMyTouch(this);
		gallery.setSelection(currentPosition);
		titleText.setText(getResources().getString(R.string.main_pic));
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		// Falls back to today's date, formatted as day/month/four-digit year, when the intent
		// carried no date.
		dateText.setText(this.date != null ? this.date : format.format(date));
		didText.setText(did);
		didText.setVisibility(View.VISIBLE);
		sumPicText = getResources().getString(R.string.sum_pic);
		// Sends message 1, equal to actionUp, so isClick is reset 1.5 seconds after the viewer
		// opens.
		hiddenHandler.sendEmptyMessageDelayed(1, 1500);
		delVideoList = new ArrayList<String>();
	}

	/** 传入的日期 */
	private String date = "";

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			did = intent.getStringExtra("did");
			date = intent.getStringExtra("date");
			cameraName = intent.getStringExtra("camera_name");
			currentPosition = intent.getIntExtra("position", 0);
			list = (ArrayList<Map<String, Object>>) intent
					.getSerializableExtra("list");

		}
	}

	public static void setListener(ShowLocalPictureListener s) {
		listener = s;
	}

	/**
	 * 找到相应的控件
	 */
	private void findViews() {
		gallery = (MyGallery) findViewById(R.id.showlocalpic_gallery);
		timeText = (TextView) findViewById(R.id.takepic_time);
		dateText = (TextView) findViewById(R.id.takepic_date);
		didText = (TextView) findViewById(R.id.takepic_did);
		backButton = (Button) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.takepic_title);
		noPicText = (TextView) findViewById(R.id.localpic_tv_nopic);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.back) {
			Intent intent = new Intent();
			// Returns the deleted-path list to the caller under "dellist", with result code 1.
			intent.putExtra("dellist", delVideoList);
			setResult(1, intent);
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the result is set here; super still handles the key and closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("dellist", delVideoList);
			setResult(1, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 从路径中得到时间
	 */
	private String getTime(String path) {
		String time = "";
		// Takes the file name after the last slash and returns characters 11 to 15 with
		// underscores turned into colons. For example, a name whose characters 11 to 15 are
		// "14_05" gives "14:05". A name shorter than 16 characters throws
		// StringIndexOutOfBoundsException.
		int index = path.lastIndexOf("/");
		String fileName = path.substring(index + 1);
		time = fileName.substring(11, 16);
		time = time.replace("_", ":");
		return time;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Kept so onConfigurationChanged can reselect the same picture after it rebuilds the
		// adapter.
		currentPosition = position;
		if (list != null) {
			String photoName = (String) list.get(position).get("path");
			String time = getTime(photoName);
			timeText.setText(time);

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (list != null) {
			list.clear();
			list = null;
		}
		if (delVideoList != null) {
			delVideoList.clear();
			delVideoList = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A new adapter and all the gallery listeners are set up again, then the current position
		// is restored, so the same picture stays on screen after the configuration change.
		adapter = null;
		adapter = new PictureGalleryAdapter(this, list);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(this);
		gallery.setOnCreateContextMenuListener(this);
		gallery.setMyTouch(this);
		gallery.setSelection(currentPosition);
	}

	@Override
	public void handleTouch(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A touch counts as a tap when both axes moved less than 25 px between the down point
			// and the last move point. For example, down at (100,200) and last move at (110,190)
			// gives 10 and 10, so isClick flips.
			if (Math.abs(downX - upX) < 25 && Math.abs(downY - upY) < 25) {
				if (isClick) {
					isClick = false;
				} else {
					isClick = true;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			upX = event.getX();
			upY = event.getY();
			break;
		}
	}

	public final int actionDown = 0;
	public final int actionUp = 1;
	private Handler hiddenHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Only message 1 (actionUp) resets isClick; other messages are ignored.
			if (msg.what == actionUp) {
				isClick = false;
			}
		}
	};

	public interface ShowLocalPictureListener {
	}

}
