/*
 * Lists local video recordings using the same group model as the picture list: items orders the
 * row keys, and groups maps each key to its file paths. A second constructor builds that model
 * from MovieInfo records, one single-path group per file name, and sizes thumbnails from the
 * screen. Thumbnails are gathered on a background thread into bitmapCache. The handler refreshes
 * the list after each thumbnail and once more at the end. Rows without a cached bitmap keep
 * whatever image their layout or recycled view already holds.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mymcl1.p2pwificam.client.R;
import obvarex.p2pipcam.bean.MovieInfo;

public class LocalVideoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	
	private Map<String,ArrayList<String>> groups;
	private List<String> items;
	private int selectedPos = 0;
	
	private LocalVideoHolder holder = null;
	
	private boolean thumbsReady = false;
	private int thumbSize;
	
	private HashMap<String, Bitmap> bitmapCache = null;
	public LocalVideoAdapter(Context context,List<String> items, Map<String,ArrayList<String>> groups,int thumbSize) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.groups = groups;
		this.thumbSize = thumbSize;
		this.bitmapCache = new HashMap<String, Bitmap>();
		loadThumbnails();
	}
	/**
	 * One row per recording (its name; the group holds its path), starting at startPosition.
	 */
	public LocalVideoAdapter(Context context, ArrayList<MovieInfo> movies, int startPosition) {
		// Thumbnail size is a fifth of the shorter screen side; for example, on a 1080x1920
		// display, 1080 / 5 gives 216 pixels.
		this(context, movieNames(movies), movieGroups(movies), Math.min(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels) / 5);
		this.selectedPos = startPosition;
	}
	private static List<String> movieNames(List<MovieInfo> movies) {
		List<String> names = new ArrayList<String>();
		// Keeps the movies' order, one name per movie, duplicates included.
		for (MovieInfo movie : movies) names.add(movie.getFileName());
		return names;
	}
	private static Map<String,ArrayList<String>> movieGroups(List<MovieInfo> movies) {
		Map<String,ArrayList<String>> groups = new HashMap<String,ArrayList<String>>();
		for (MovieInfo movie : movies) {
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(movie.getFilePath());
			// If two movies share a file name, the later path replaces the earlier one in the map.
			// Both names stay in the list, so both rows show that later group.
			groups.put(movie.getFileName(), paths);
		}
		return groups;
	}
	public void loadThumbnails(){
		new Thread(){
			public void run() {
				int itemCount = items.size();
				// Unlike the picture adapter there is no early return, so an empty list still
				// sends message 2.
				for (int i = 0; i < itemCount; i++) {
					String key = items.get(i);
					List<String> itemList = groups.get(key);
					Bitmap bitmap = loadThumb(itemList.get(0));
					// Null results from loadThumb are stored as well; getView skips them.
					bitmapCache.put(key, bitmap);
					handler.sendEmptyMessage(1);
				}
				handler.sendEmptyMessage(2);
			};
		}.start();
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class LocalVideoHolder {
		ImageView image;
		TextView timeView;
		TextView sumView;
		ImageView playIcon;
		ProgressBar progress;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalVideoHolder videoHolder = null;
		if (convertView == null) {
			// Reuses the picture list layout, which must therefore also contain the playvideo
			// icon.
			convertView = inflater.inflate(R.layout.localpicture_listitem, null);
			videoHolder = new LocalVideoHolder();
			videoHolder.image = (ImageView)convertView.findViewById(R.id.img);
			videoHolder.sumView = (TextView)convertView.findViewById(R.id.sum);
			videoHolder.timeView = (TextView)convertView.findViewById(R.id.time);
			videoHolder.playIcon = (ImageView)convertView.findViewById(R.id.playvideo);
			videoHolder.progress = (ProgressBar)convertView.findViewById(R.id.progressBar1);
			holder = videoHolder;
			convertView.setTag(videoHolder);
		  } else {
			videoHolder = (LocalVideoHolder)convertView.getTag();
			holder = videoHolder;
		  }
		videoHolder.playIcon.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(thumbSize, thumbSize);
		videoHolder.image.setLayoutParams(params);
		// On every bind the progress bar is hidden and the play icon shown, whatever the thumbnail
		// state.
		videoHolder.progress.setVisibility(View.GONE);

		String key = items.get(position);
		List<String> list = groups.get(key);
		videoHolder.timeView.setText(key);
		// With the MovieInfo constructor each group holds one path, so the count reads "1".
		videoHolder.sumView.setText(list.size()+"");
		Bitmap bitmap = bitmapCache.get(key);
		if(bitmap != null) videoHolder.image.setImageBitmap(bitmap);
		return convertView;
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2:
				thumbsReady = true;
				break;
			}
			notifyDataSetChanged();
		};
	};
	
	/**
	 * Thumbnail loading for videos; currently always returns null.
	 */
	private Bitmap loadThumb(String path){
		return null;
	}
	
	/**
	 * Only replaces the reference; callers run loadThumbnails and notifyDataSetChanged to show the
	 * new rows.
	 */
	public void setItems(List<String> items){
		this.items = items;
	}

	public void setGroups(Map<String,ArrayList<String>> groups){
		this.groups = groups;
	}
}
