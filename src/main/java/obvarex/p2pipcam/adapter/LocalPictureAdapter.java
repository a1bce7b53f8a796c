/*
 * Shows local picture groups as a list. items gives the order of group keys, and groups maps each
 * key to its file paths; the first path of each group becomes the row thumbnail. The constructor
 * starts a background thread that decodes and scales those thumbnails into bitmapCache. That
 * thread posts a message after each thumbnail and a final message when done, and the handler
 * refreshes the list on every message. getView hides a row's progress bar once its thumbnail is
 * cached or the final message has arrived.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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

public class LocalPictureAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Map<String, ArrayList<String>> groups;
	private List<String> items ;
	
	private int selectedPos = 0;
	
	private int thumbSize;

	private LocalPictureHolder holder = null;
	private HashMap<String, Bitmap> bitmapCache = null;
	private boolean thumbsReady = false;
	public LocalPictureAdapter(Context context, List<String> items,Map<String, ArrayList<String>> groups,int thumbSize) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.groups = groups;
		this.thumbSize = thumbSize;
		this.bitmapCache = new HashMap<String, Bitmap>();
		// Loading starts as soon as the adapter exists, so items and groups must already be filled
		// when it is constructed.
		loadThumbnails();
	}
	public void loadThumbnails(){
		new Thread(){
			public void run() {
				int itemCount = items.size();
				// With no items the thread ends before sending message 2, so thumbsReady stays
				// false.
				if(itemCount <= 0) return;
				for (int i = 0; i < itemCount; i++) {
					String key = items.get(i);
					List<String> itemList = groups.get(key);
					// Each key must map to a non-empty list, or the worker thread throws here. A
					// file that cannot be decoded is skipped, and its row keeps its progress bar
					// until message 2 arrives.
					Bitmap bitmap = BitmapFactory.decodeFile(itemList.get(0));
					if(bitmap == null) continue;
					Matrix matrix = new Matrix();
					// Width and height are scaled separately to thumbSize, so the aspect ratio is
					// not kept. For example, a 400x300 image with thumbSize 100 scales by 0.25 and
					// about 0.333, giving 100x100.
					matrix.postScale((float)thumbSize/bitmap.getWidth(), (float)thumbSize/bitmap.getHeight());
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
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

	private class LocalPictureHolder {
		ImageView image;
		TextView timeView;
		TextView sumView;
		ProgressBar progress;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.localpicture_listitem, null);
			holder = new LocalPictureHolder();
			holder.image = (ImageView)convertView.findViewById(R.id.img);
			holder.sumView = (TextView)convertView.findViewById(R.id.sum);
			holder.timeView = (TextView)convertView.findViewById(R.id.time);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.progressBar1);
			convertView.setTag(holder);
		  } else 
			holder = (LocalPictureHolder)convertView.getTag();
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(thumbSize, thumbSize);
		holder.image.setLayoutParams(params);
		
		String key = items.get(position);
		List<String > list = groups.get(key);
		holder.timeView.setText(key);
		holder.sumView.setText(list.size()+"");
		Bitmap bitmap = bitmapCache.get(key);
		if(bitmap != null){
			holder.progress.setVisibility(View.GONE);
			holder.image.setImageBitmap(bitmap);
		}
		if(thumbsReady) holder.progress.setVisibility(View.GONE);
		return convertView;
	}
	
	public void setSelectedPos(int position){
		this.selectedPos = position;
	}

	/**
	 * Created on the thread that constructs the adapter, so messages are handled there. Message 1
	 * only refreshes the list; message 2 also sets thumbsReady before refreshing.
	 */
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

	public void setThumbsReady(boolean value){
		this.thumbsReady = value;
	}
	
	/**
	 * Only swaps the reference: thumbnails are not reloaded and the list is not refreshed here, so
	 * callers run loadThumbnails and notifyDataSetChanged as needed.
	 */
	public void setItems(List<String> items) {
		this.items = items;
	}

	public void setGroups(Map<String, ArrayList<String>> groups) {
		this.groups = groups;
	}
}
