/*
 * Lists the pictures found under IPcamer/pic on external storage in a pull-to-refresh grid.
 * LoadPicturesTask scans the folder off the UI thread, then sets up the adapter, the count and the
 * static pictureInfos list. A tap opens ShowLocalPictureActivity with that list and the tapped
 * position, and a long press offers deletion. Pulling the grid runs LoadMoreTask, which raises how
 * many items the adapter shows. picturePaths and pictureInfos must stay index-aligned, because
 * taps and deletes both rely on it.
 */
package obvarex.p2pwificam.client.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.ShowLocalPictureActivity;
import obvarex.p2pwificam.gridview.OnRefreshListener;
import obvarex.p2pwificam.gridview.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mymcl1.p2pwificam.client.R;

/** 
 * 描述：查看所有照片的类
 */
public class AllPicterCheckActivity extends BaseActivity {

	/**
	 * Static, so it outlives this activity and is replaced on each load. Each entry holds a "path"
	 * and a "status" of 0.
	 */
	private static ArrayList<Map<String, Object>> pictureInfos;

	private GridView gridView = null;
	private List<String> picturePaths = null;
	private ProgressDialog loadingDialog = null;
	private PictureAdapter adapter = null;
	private ProgressBar progressBar = null;
	private Button backButton = null;
	private AdapterView.AdapterContextMenuInfo contextMenu = null;
	private TextView countText = null;
	private PullToRefreshGridView refreshGrid = null;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sdcard_picter);
		refreshGrid = (PullToRefreshGridView) findViewById(R.id.sdcard_gridview);
		gridView = (GridView) refreshGrid.getRefreshableView();
		progressBar = (ProgressBar) findViewById(R.id.pict_progressBar1);
		backButton = (Button) findViewById(R.id.back);
		countText = (TextView) findViewById(R.id.picter_sum);
		
		// 异步加载图片
		new LoadPicturesTask().execute();

		// gridview选中图片展示大图
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(AllPicterCheckActivity.this,
						ShowLocalPictureActivity.class);
				// The viewer gets an empty did and date, the whole picture list, and the label for
				// all local pictures as the camera name.
				intent.putExtra("did", "");
				intent.putExtra("list", pictureInfos);
				intent.putExtra("date", "");
				intent.putExtra("position", position);
				intent.putExtra(
						"camera_name",
						AllPicterCheckActivity.this.getResources().getString(
								R.string.local_all_picture_all));
				startActivityForResult(intent, 1);

			}
		});
		backButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				AllPicterCheckActivity.this.finish();
				AllPicterCheckActivity.this.overridePendingTransition(
						R.anim.out_to_right, R.anim.in_from_left);
			}
		});

		// Long presses on grid items open the menu built in onCreateContextMenu.
		registerForContextMenu(gridView);

		refreshGrid
				.setOnRefreshListener(new OnRefreshListener.SimpleRefreshListener() {
					@Override
					public void onRefresh() {
							new LoadMoreTask().execute();
					}
				});

	}

	/**
	 * 填充图片集
	 */
	private void buildPictureInfos() {
		// A fresh list replaces the old one, filled in the same order as picturePaths, so grid
		// positions index both lists alike.
		pictureInfos = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < picturePaths.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", picturePaths.get(i));
			map.put("status", 0);
			pictureInfos.add(map);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getResources().getString(R.string.exit_show));
		// Item id 2 is the delete choice handled in onContextItemSelected.
		menu.add(0, 2, 0, getResources().getString(R.string.exit_qu));
		menu.add(0, 7, 0, getResources().getString(R.string.exit_qu_show));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only id 2 acts here, and the method returns false in every case.
		if (item.getItemId() == 2) {
			this.contextMenu = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// The position comes from the long-pressed grid item and indexes picturePaths
			// directly.
			final String path = picturePaths.get(contextMenu.position);
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The path is captured when the item is chosen, so later selections do not
					// change which file this task deletes.
					File file = new File(path);
					file.delete();
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					onDeleteFinished(result);
				}
				protected void onDeleteFinished(Void result) {
					// Both lists are changed on the UI thread, where the adapter reads them;
					// picturePaths and pictureInfos stay in step because both are built in the
					// same order from the scan.
					int index = picturePaths.indexOf(path);
					if (index >= 0) {
						pictureInfos.remove(index);
						picturePaths.remove(index);
					}
					adapter = new PictureAdapter(
							AllPicterCheckActivity.this, picturePaths);
					gridView.setAdapter(adapter);
					countText.setText(picturePaths.size() + "");
					AllPicterCheckActivity.this
					.showToast(R.string.delect_sucss);
				};
			}.execute();
		}
		return false;
	}
	// 异步加载照片
	class LoadPicturesTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {						//加载所有图片
			// The folder is the external storage root followed by "/IPcamer/pic".
			PictureScanner scanner = new PictureScanner(
					Environment.getExternalStorageDirectory() + "/IPcamer/pic");
			// Assigned on the worker thread; the UI reads it only after onPostExecute runs.
			picturePaths = scanner.scanPictures();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onPicturesLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new ProgressDialog(AllPicterCheckActivity.this);
			loadingDialog.setMessage(getResources().getString(
					R.string.local_all_picture_loading));
			loadingDialog.show();
		}

		protected void onPicturesLoaded(Void result) {
			super.onPostExecute(result);
			adapter = new PictureAdapter(AllPicterCheckActivity.this,
					picturePaths);
			gridView.setAdapter(adapter);
			gridView.setSelector(R.drawable.grid_select_no);
			countText.setVisibility(View.VISIBLE);
			countText.setText(picturePaths.size() + "");
			loadingDialog.cancel();
			// Built after the adapter from the same scanned list, so each grid position maps to
			// the matching entry.
			buildPictureInfos();
			progressBar.setVisibility(View.GONE);
			// 无图片时提示
				if (picturePaths.size() == 0)
					showToast(R.string.local_all_picture_nopic);
		}
	};


	/**
	 * 加载更多数据
	 */
	private class LoadMoreTask extends
			AsyncTask<Void, Void, Void> {

		@Override																					//增加已加载的图片数量
		protected Void doInBackground(Void... params) {
			// Raises the shown count by 20 while at least 20 more remain, and otherwise jumps to
			// the total. With 50 paths, 20 becomes 40, then 40 becomes 50, and later pulls keep it
			// at 50.
			if (adapter.loadedCount <= picturePaths.size()
					- 20) {
				adapter.loadedCount += 20;
			} else if (20 > picturePaths.size()
					- adapter.loadedCount) {
				adapter.loadedCount = picturePaths.size();
			}
			try {
				// A one-second pause before the refresh completes.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onLoadFinished(result);
		}

		protected void onLoadFinished(Void result) {
			// 调用adapter 刷新
			if (picturePaths.size() == adapter.loadedCount) {
				showToast(R.string.local_all_picture_loadsucess);
			}
			adapter.notifyDataSetChanged();
			refreshGrid.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
