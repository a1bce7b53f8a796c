/*
 * Shows a camera's locally saved pictures as a thumbnail grid and lets the user select, delete or
 * share them. The picture paths arrive in the launching intent; initData turns them into the
 * static list of path/status maps, and MyThread decodes scaled thumbnails into the adapter in the
 * background. Selection state is kept twice, in the adapter's items and in the static list,
 * matched by index, and every toggle updates both. A plain tap outside selection mode opens
 * ShowLocalPictureActivity on the static list. A long press enters selection mode, and the mode
 * ends whenever no item is left selected.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obvarex.p2pipcam.adapter.LocalVideoGridAdapter;
import obvarex.p2pipcam.database.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mymcl1.p2pwificam.client.R;

public class ShowLocalPicGridActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		ShowLocalPictureActivity.ShowLocalPictureListener {

	/** 所有图片及其选中状态，与适配器中的列表一一对应 */
	public static ArrayList<Map<String, Object>> list;

	/**
	 * 图片文件的路径
	 */
	private ArrayList<String> pathList = null;
	private Button backButton = null;
	private TextView timeText = null;
	private TextView selectSumText = null;
	private TextView noPicText = null;
	private GridView gridView = null;
	private String cameraName = "";

	private Button selectAllButton = null;
	private Button selectReverseButton = null;
	private Button deleteButton = null;
	private Button shareButton = null;

	private Button editButton = null;
	private LinearLayout bottomLayout = null;
	/**
	 * True while selection mode is on; the bottom action bar is shown only in this mode.
	 */
	private boolean isShowSelect = false;
	/**
	 * Number of items whose status is 1; it is shown in selectSumText.
	 */
	private int selectSum;
	/**
	 * Position of the last long-pressed item, or -1 once the click that follows it has been
	 * consumed.
	 */
	private int clickIndex = -1;
	private LocalVideoGridAdapter adapter;
	private Thread thread = null;
	/**
	 * Items the adapter reports as remaining after a delete; the static list is pruned to match
	 * it.
	 */
	private ArrayList<Map<String, Object>> afterDeleteList = null;

	private ArrayList<Map<String, Object>> sharelist = null;
	private ProgressDialog progressDialog = null;

	private int deleteState = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initData();
		setContentView(R.layout.showlocalpicgrid);

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		if (Build.VERSION.SDK_INT >= 27) {
			builder.detectFileUriExposure();
		}

		findViews();
		setClickListeners();

		adapter = new LocalVideoGridAdapter(this, did);
		adapter.setMode(1);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		// Thumbnails are decoded off the UI thread, so the grid appears at once and fills in as
		// each bitmap is added.
		thread = new MyThread();
		thread.start();
		// Registers this grid in ShowLocalPictureActivity's static listener slot before any viewer
		// is opened.
		ShowLocalPictureActivity.setListener(this);

		// The dialog cannot be cancelled, so the user cannot interact while a delete runs in the
		// background.
		progressDialog = new ProgressDialog(ShowLocalPicGridActivity.this,
				ProgressDialog.THEME_TRADITIONAL);
		progressDialog.setMessage(getResources()
				.getString(R.string.pict_del_show));
		progressDialog.setCancelable(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		timeText.setText(date);
		// The list was built from the intent in onCreate, so an empty path list closes the screen
		// as soon as it starts.
		if (list.size() == 0) {
			finish();
		}
	}

	/**
	 * 设置所有按钮的点击事件
	 */
	private void setClickListeners() {
		backButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		selectReverseButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
	}

	/**
	 * 找到相应的控件
	 */
	private void findViews() {
		backButton = (Button) findViewById(R.id.back);
		timeText = (TextView) findViewById(R.id.tv_time);
		selectSumText = (TextView) findViewById(R.id.tv_select_sum);
		gridView = (GridView) findViewById(R.id.gridView1);
		selectAllButton = (Button) findViewById(R.id.selectall);
		selectReverseButton = (Button) findViewById(R.id.selectreverse);
		deleteButton = (Button) findViewById(R.id.delete);
		shareButton = (Button) findViewById(R.id.share);
		// setTextSize with a plain float uses sp, so small screens get 10sp labels on all four
		// action buttons.
		if (DeviceUtils.isSmallScreen(this)) {
			selectAllButton.setTextSize(10.0f);
			selectReverseButton.setTextSize(10.0f);
			deleteButton.setTextSize(10.0f);
			shareButton.setTextSize(10.0f);
		}
		noPicText = (TextView) findViewById(R.id.localpic_tv_nopic);
		editButton = (Button) findViewById(R.id.edit);
		bottomLayout = (LinearLayout) findViewById(R.id.del_bottom_layout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While selecting, the back key clears the selection and leaves selection mode instead of
		// closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowSelect == true) {
			selectSum = 0;
			selectSumText.setVisibility(View.GONE);
			isShowSelect = false;
			bottomLayout.setVisibility(View.GONE);
			ArrayList<Map<String, Object>> list = adapter.getItems();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).put("status", 0);
			}
			adapter.notifyDataSetChanged();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.back:
			// Behaves like the back key: it first leaves selection mode, and it closes the screen
			// only when no selection is active.
			if (isShowSelect) {
				selectSum = 0;
				selectSumText.setVisibility(View.GONE);
				isShowSelect = false;
				bottomLayout.setVisibility(View.GONE);
				ArrayList<Map<String, Object>> list = adapter.getItems();
				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("status", 0);
				}
				adapter.notifyDataSetChanged();
			} else {
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
			break;
		case R.id.selectall:
			ArrayList<Map<String, Object>> list2 = adapter.getItems();
			for (int i = 0; i < list2.size(); i++) {
				Map<String, Object> item = list2.get(i);
				Map<String, Object> item_real = list.get(i);
				// The adapter item and the static-list entry at the same index are both marked,
				// keeping the two copies in step.
				if ((Integer) item.get("status") != 1) {
					item.put("status", 1);
					item_real.put("status", 1);
				}
			}
			selectSum = list2.size();
			selectSumText.setText(String.valueOf(selectSum));
			adapter.notifyDataSetChanged();
			break;
		case R.id.selectreverse:

			ArrayList<Map<String, Object>> list3 = adapter.getItems();
			// Invert: a 0 becomes 1 and is counted, a 1 becomes 0, so selectSum ends as the number
			// of newly selected items. For example, statuses 1,0,0 become 0,1,1 and the count is
			// 2.
			selectSum = 0;
			for (int i = 0; i < list3.size(); i++) {
				Map<String, Object> item = list3.get(i);
				Map<String, Object> item_real = list.get(i);
				switch ((Integer) item.get("status")) {
				case 0:
					selectSum++;
					item_real.put("status", 1);
					item.put("status", 1);
					break;

				case 1:
					item.put("status", 0);
					item_real.put("status", 0);
					break;
				}
			}
			selectSumText.setText(String.valueOf(selectSum));
			adapter.notifyDataSetChanged();
			break;
		case R.id.delete:
			selectSum = 0;
			selectSumText.setVisibility(View.GONE);
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					progressDialog.show();
					selectSum = 0;
					selectSumText.setVisibility(View.GONE);
					super.onPreExecute();

				}

				@Override
				protected Void doInBackground(Void... arg0) {
					// Runs on a worker thread; the adapter returns the items left after removing
					// the selected ones.
					afterDeleteList = adapter.deleteSelected();
					return null;
				}

				@Override
				protected void onPostExecute(Void v) {
					progressDialog.cancel();
					deleteState = 1;
					// The viewer is handed the static list: drop the deleted pictures from it as well.
					java.util.HashSet<Object> kept = new java.util.HashSet<Object>();
					// Builds a set of the paths that survived, so each static entry can be checked
					// in constant time.
					for (Map<String, Object> map : afterDeleteList) kept.add(map.get("path"));
					// Walks backwards so that removing index i does not shift the entries still to
					// be visited.
					for (int i = list.size() - 1; i >= 0; i--) if (!kept.contains(list.get(i).get("path"))) list.remove(i);
					if (afterDeleteList.size() == 0) {
						noPicText.setVisibility(View.VISIBLE);
						isShowSelect = false;
						bottomLayout.setVisibility(View.GONE);
					} else {
						// Selection mode stays open only if some remaining item still has status
						// 1.
						boolean isDone = true;
						for (int i = 0; i < afterDeleteList.size() && isDone; i++) {
							Map<String, Object> map = afterDeleteList.get(i);
							switch ((Integer) map.get("status")) {
							case 1:
								isDone = false;
								break;
							default:
								break;
							}
						}
						if (isDone) {
							isShowSelect = false;
							bottomLayout.setVisibility(View.GONE);
						}
					}

					adapter.notifyDataSetChanged();

					super.onPostExecute(v);

				}
			}.execute();
			break;
		case R.id.share:
			// The share branch uses the same rule as delete: an empty result shows the no-picture
			// text, and no remaining status-1 item ends selection mode.
			sharelist = adapter.shareSelected();
			if (sharelist.size() == 0) {
				noPicText.setVisibility(View.VISIBLE);
				isShowSelect = false;
				bottomLayout.setVisibility(View.GONE);
			} else {
				boolean isDone = true;
				for (int i = 0; i < sharelist.size() && isDone; i++) {
					Map<String, Object> map = sharelist.get(i);
					switch ((Integer) map.get("status")) {
					case 1:
						isDone = false;
						break;
					default:
						break;
					}
				}
				if (isDone) {
					isShowSelect = false;
					bottomLayout.setVisibility(View.GONE);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.edit:
			// Toggles selection mode by hand, swapping the button label between the edit and done
			// strings.
			if (isShowSelect) {
				editButton.setText(getResources().getString(R.string.main_edit));
				bottomLayout.setVisibility(View.GONE);
				isShowSelect = false;
			} else {
				editButton.setText(getResources().getString(R.string.done));
				bottomLayout.setVisibility(View.VISIBLE);
				isShowSelect = true;
			}

			break;
		}

	}

	/** 显示在界面上的时间 */
	private String date = "";

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();

		did = intent.getStringExtra("did");
		date = intent.getStringExtra("date");
		cameraName = intent.getStringExtra("camera_name");
		// Each path becomes a map with "path" and "status" 0 (unselected), in the same order as
		// the intent's list.
		pathList = (ArrayList<String>) intent.getSerializableExtra("list");
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < pathList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", pathList.get(i));
			map.put("status", 0);
			list.add(map);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isShowSelect) {
			// A long press also delivers a click for the same position afterwards; clickIndex
			// swallows that one click so it neither opens the viewer nor toggles the item again.
			if (clickIndex != position) {
				clickIndex = -1;
				Intent intent = new Intent(ShowLocalPicGridActivity.this,
						ShowLocalPictureActivity.class);
				intent.putExtra("did", did);
				intent.putExtra("list", list);
				intent.putExtra("date", date);
				intent.putExtra("position", position);
				intent.putExtra("camera_name", cameraName);
				startActivityForResult(intent, 1);
			} else {
				clickIndex = -1;
			}
		} else {
			if (clickIndex != position) {
				clickIndex = -1;
				ArrayList<Map<String, Object>> list = adapter.getItems();
				Map<String, Object> item = list.get(position);
				// The static list is indexed like the adapter's items, so the same position
				// addresses the same picture in both.
				Map<String, Object> item_real = (Map<String, Object>) ShowLocalPicGridActivity.list
						.get(position);
				if ((Integer) item.get("status") == 0) {
					item.put("status", 1);
					item_real.put("status", 1);
					selectSum++;
				} else {
					selectSum--;
					item.put("status", 0);
					item_real.put("status", 0);
				}
				selectSumText.setText(String.valueOf(selectSum));
				adapter.notifyDataSetChanged();

				// After the toggle, every entry is scanned; if none has status 1, selection mode
				// is closed and the count is hidden.
				boolean isDone = true;
				for (int i = 0; i < ShowLocalPicGridActivity.list.size(); i++) {
					Map<String, Object> map = ShowLocalPicGridActivity.list
							.get(i);
					switch ((Integer) map.get("status")) {
					case 1:
						isDone = false;
						break;

					}
				}
				if (isDone) {
					selectSumText.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					isShowSelect = false;
				}
			} else {
				clickIndex = -1;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Tells MyThread to stop decoding and stop posting refresh messages once the screen is
		// gone.
		isContinue = false;
		super.onDestroy();
	}

	public boolean isContinue = true;
	/**
	 * Created on the main thread, so each message from MyThread refreshes the grid on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		};
	};

	/**
	 * Decodes every path in order, adds each bitmap to the adapter, then asks the handler to
	 * redraw. The loop stops early once isContinue is false.
	 */
	class MyThread extends Thread {

		@Override
		public void run() {
			int i = 0;
			while (i < pathList.size() && isContinue) {
				String path = pathList.get(i);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at 1/8 of each dimension, so a 1920x1080 picture becomes a 240x135
				// thumbnail and uses about 1/64 of the memory.
				options.inSampleSize = 8;
				Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				adapter.addBitmap(bitmap, path, 0);
				if (isContinue) {
					handler.sendEmptyMessage(1);
				}
				i++;
			}

			super.run();

		}
	}

	/**
	 * 设备 ID
	 */
	private String did = "";

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Remembers the position so the click delivered after this long press is ignored by
		// onItemClick.
		clickIndex = position;
		bottomLayout.setVisibility(View.VISIBLE);
		isShowSelect = true;
		ArrayList<Map<String, Object>> list = adapter.getItems();
		Map<String, Object> item_real = (Map<String, Object>) ShowLocalPicGridActivity.list
				.get(position);
		Map<String, Object> item = list.get(position);
		if ((Integer) item.get("status") == 0) {
			selectSum++;
			item.put("status", 1);
			item_real.put("status", 1);
		} else {
			selectSum--;
			item.put("status", 0);
			item_real.put("status", 0);
		}
		// The counter appears with the first long press, and it is hidden again below if this
		// toggle left nothing selected.
		selectSumText.setVisibility(View.VISIBLE);
		selectSumText.setText(String.valueOf(selectSum));
		adapter.notifyDataSetChanged();

		boolean isDone = true;
		for (int i = 0; i < ShowLocalPicGridActivity.list.size(); i++) {
			Map<String, Object> map = ShowLocalPicGridActivity.list.get(i);
			switch ((Integer) map.get("status")) {
			case 1:
				isDone = false;
				break;

			}
		}
		if (isDone) {
			selectSumText.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			isShowSelect = false;
		}
		// Returning false leaves the event unconsumed, which is why the follow-up click arrives
		// and clickIndex is needed.
		return false;
	}

}
