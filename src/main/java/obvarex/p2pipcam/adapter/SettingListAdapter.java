/*
 * Builds setting rows from a list of titles and a parallel array of icon resource ids. The row
 * count comes from the titles alone, and the icon at the same index is applied when one exists.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mymcl1.p2pwificam.client.R;

/**
 * Setting rows with a title and the icon of the same position.
 */
public class SettingListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> titles;
	private int[] iconIds;

	public SettingListAdapter(Context context, List<String> titles, int[] iconIds) {
		this.inflater = LayoutInflater.from(context);
		this.titles = titles;
		this.iconIds = iconIds;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered. The title is overwritten on
		// every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.setting_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.settingName)).setText(titles.get(position));
		ImageView icon = (ImageView) convertView.findViewById(R.id.settingImg);
		// Rows past the end of the icon array get no setImageResource call and keep whatever image
		// the layout or a recycled row had. With 5 titles and 4 icons, position 4 is left as is.
		if (position < iconIds.length) {
			icon.setImageResource(iconIds[position]);
		}
		return convertView;
	}
}
