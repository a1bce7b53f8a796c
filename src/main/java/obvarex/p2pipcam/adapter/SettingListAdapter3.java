/*
 * Shows a list of setting names, one text row per string in a list handed in by the caller. The
 * list reference is kept as given, so additions or removals the caller makes show up once the list
 * is notified.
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

public class SettingListAdapter3 extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private List<String> items = new ArrayList<String>();

    public SettingListAdapter3(Context context, List<String> items) {
        super();
        this.context = context;
        // The caller's list replaces the empty default, so the count and the rows follow that
        // object.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SettingViewHolder holder;
        if (convertView == null) {
            holder = new SettingViewHolder();

            convertView = inflater.inflate(R.layout.setting_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.settingName);//名字
            // The icon view is kept in the holder, but getView sets only the text, so the icon is
            // whatever the layout defines.
            holder.iconView = (ImageView) convertView.findViewById(R.id.settingImg);//图片

            convertView.setTag(holder);

        } else {
            holder = (SettingViewHolder) convertView.getTag();
        }

        holder.nameView.setText(items.get(position));

        return convertView;
    }

    public final class SettingViewHolder {
        public TextView nameView;
        public ImageView iconView;
    }

}
