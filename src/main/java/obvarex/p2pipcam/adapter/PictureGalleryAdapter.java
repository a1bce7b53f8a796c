/*
 * Supplies one full-screen ImageView per list item and decodes the file at the item's "path" every
 * time a view is requested. It first reads only the image bounds. It then picks a power-of-two
 * sample size that keeps the decoded bitmap at least screen-sized in both dimensions, which holds
 * memory near screen size for large photos.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Full-screen pictures for the gallery viewer; each item's "path" is decoded scaled to the screen.
 */
public class PictureGalleryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map<String, Object>> items;

	public PictureGalleryAdapter(Context context, ArrayList<Map<String, Object>> items) {
		this.context = context;
		this.items = items;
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
		ImageView imageView;
		// A recycled view is reused only if it is an ImageView; anything else is replaced with a
		// new one that fills its parent.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		String path = (String) items.get(position).get("path");
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating any pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while halving once more would still cover the screen in both
		// dimensions. For a 4000x6000 file on a 1080x1920 screen, 2000 >= 1080 and 3000 >= 1920
		// give sample 2. Then 1000 < 1080 stops the loop, and the result is decoded at 2000x3000.
		while (opts.outWidth / (sample * 2) >= dm.widthPixels && opts.outHeight / (sample * 2) >= dm.heightPixels) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		imageView.setImageBitmap(BitmapFactory.decodeFile(path, opts));
		return imageView;
	}
}
