/*
 * Shows a plain list of setting names, one text row per entry of items, recycling rows through a
 * SettingHolder kept in each view's tag.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mymcl1.p2pwificam.client.R;

public class SettingListAdapter2 extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<String> items = new ArrayList();
	public SettingListAdapter2(Context context, List<String> items) {
		super();
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * No item objects or ids are exposed; callers work by position.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		SettingHolder holder = null;
		if (convertView == null) {
			holder = new SettingHolder();
			view = inflater.inflate(R.layout.setting_list_item, null);
			holder.nameView = (TextView) view.findViewById(R.id.settingName);
			holder.iconView = (ImageView)view.findViewById(R.id.settingImg);
			// The holder is stored only when a row is inflated, so recycled rows get it from the
			// tag instead of searching the view again.
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (SettingHolder) view.getTag();
		}
		// Only the name is bound; the icon keeps whatever the layout defines.
		holder.nameView.setText(items.get(position));
		return view;
	}

	public final class SettingHolder {
		public TextView nameView;
		public ImageView iconView;
	}
}
