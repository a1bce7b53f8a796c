package obvarex.p2pipcam.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import obvarex.p2pipcam.database.CameraDatabase;

import mymcl1.p2pwificam.client.R;

/**
 * Thumbnail grid of one camera's local files. Each item is a map with "path", "status" (0, or 1
 * when selected) and "bitmap". Mode 0 (videos) lists the camera's video records from the
 * database; mode 1 (pictures) starts empty and is filled through addBitmap.
 */
public class LocalVideoGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private String did;
	private int mode = 0;
	private int numColumns = 3;
	/**
	 * Map values are a String "path", an Integer "status" and an optional Bitmap "bitmap".
	 * getView, deleteSelected and shareSelected cast "status" to Integer, so it must always be
	 * present.
	 */
	private ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	public LocalVideoGridAdapter(Context context, String did) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.did = did;
		loadVideos();
	}

	private void loadVideos() {
		// Fills the grid from the database on the calling thread. The cursor is read to its end
		// and then closed.
		Cursor cursor = CameraDatabase.getInstance(context).queryVideos(did);
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", cursor.getString(cursor.getColumnIndex("filepath")));
			map.put("status", 0);
			items.add(map);
		}
		cursor.close();
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Any change of mode drops the current items. Mode 1 stays empty until addBitmap posts new
		// ones.
		items.clear();
		if (mode == 0) {
			loadVideos();
		}
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

	public ArrayList<Map<String, Object>> getItems() {
		return items;
	}

	/**
	 * Callable from any thread. The item is not in the grid until the posted runnable runs on the
	 * main thread.
	 */
	public void addBitmap(Bitmap bitmap, String path, int status) {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("path", path);
		map.put("status", status);
		map.put("bitmap", bitmap);
		// Pictures are decoded on a worker thread; the grid's items change on the main thread,
		// ahead of the refresh the worker asks for next.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				items.add(map);
			}
		});
	}

	/**
	 * Deletes the selected files (and, for videos, their database records) and drops them from
	 * the grid on the main thread, as addBitmap adds; returns the remaining items.
	 */
	public ArrayList<Map<String, Object>> deleteSelected() {
		// Works on a copy, so the list the grid is reading is never changed while files are
		// deleted.
		final ArrayList<Map<String, Object>> remaining = new ArrayList<Map<String, Object>>(items);
		Iterator<Map<String, Object>> it = remaining.iterator();
		while (it.hasNext()) {
			Map<String, Object> map = it.next();
			if (((Integer) map.get("status")).intValue() != 1)
				continue;
			String path = (String) map.get("path");
			// The file is deleted first, and in mode 0 its video record follows. The item leaves
			// the grid either way.
			new File(path).delete();
			if (mode == 0) {
				CameraDatabase.getInstance(context).deleteRecord(did, path, "video", 0);
			}
			it.remove();
		}
		// On the main thread the swap happens at once. From a worker it is posted, so the returned
		// list can be ahead of getCount until the post runs.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			items = remaining;
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					items = remaining;
				}
			});
		}
		return remaining;
	}

	/**
	 * Offers the selected files to other apps, then clears the selection; returns all items.
	 */
	public ArrayList<Map<String, Object>> shareSelected() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (Map<String, Object> map : items) {
			if (((Integer) map.get("status")).intValue() == 1) {
				uris.add(Uri.fromFile(new File((String) map.get("path"))));
				// Clears the selection while collecting, so the grid shows nothing selected
				// afterwards even if nothing was sent.
				map.put("status", 0);
			}
		}
		if (uris.size() > 0) {
			Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
			send.setType(mode == 1 ? "image/*" : "video/*");
			send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			Intent chooser = Intent.createChooser(send, null);
			if (!(context instanceof Activity)) {
				// Starting an activity from a context that is not an Activity needs a new task.
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(chooser);
		}
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_grid_item, null);
		}
		Map<String, Object> map = items.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.grid_item_img);
		// Cells are one column wide at a 4:3 ratio. A 1080 px screen with 3 columns gives 360 px,
		// so the cell is 270 px high.
		int width = context.getResources().getDisplayMetrics().widthPixels / numColumns;
		image.getLayoutParams().height = width * 3 / 4;
		// A video thumbnail is made once and kept in the map. A null result is stored as well, so
		// it is not retried.
		if (!map.containsKey("bitmap") && mode == 0) {
			map.put("bitmap", ThumbnailUtils.createVideoThumbnail((String) map.get("path"),
					MediaStore.Images.Thumbnails.MINI_KIND));
		}
		image.setImageBitmap((Bitmap) map.get("bitmap"));
		CheckBox check = (CheckBox) convertView.findViewById(R.id.grid_item_check);
		boolean selected = ((Integer) map.get("status")).intValue() == 1;
		check.setChecked(selected);
		// The check box is shown only for selected items. Both states are set because views are
		// recycled.
		check.setVisibility(selected ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
