/*
 * Backs a thumbnail grid with picture file paths and shows only a growing prefix of them. Each
 * cell is a square ImageView a quarter of the screen wide. Its bitmap is decoded at reduced size
 * on every getView call, including for reused cells.
 */
package obvarex.p2pwificam.client.other;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Thumbnail grid over picture paths; only the first loadedCount pictures are shown, and the
 * screen raises loadedCount by 20 per "load more".
 */
public class PictureAdapter extends BaseAdapter {

	public int loadedCount;
	private Context context;
	private List<String> paths;

	public PictureAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
		// Starts at 20, or at the path count when there are fewer paths.
		this.loadedCount = Math.min(20, paths.size());
	}

	@Override
	public int getCount() {
		// Clamps again because the caller may raise loadedCount past the end: 35 paths with
		// loadedCount 40 give 35 cells.
		return Math.min(loadedCount, paths.size());
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			// A 720-pixel-wide screen, for example, gives 180-pixel squares.
			int side = context.getResources().getDisplayMetrics().widthPixels / 4;
			imageView.setLayoutParams(new AbsListView.LayoutParams(side, side));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at one eighth of each side, so 4000 by 3000 becomes 500 by 375. A file that
		// cannot be decoded gives null and an empty cell.
		opts.inSampleSize = 8;
		imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), opts));
		return imageView;
	}
}
