/*
 * Lists Wi-Fi networks by SSID in a rounded list where the first and last rows get corner
 * backgrounds. The adapter owns its list; addWifi and clear change it without refreshing, so the
 * caller has to call notifyDataSetChanged afterwards.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obvarex.p2pipcam.bean.WifiItem;

import java.util.ArrayList;

import mymcl1.p2pwificam.client.R;

public class WifiListAdapter extends BaseAdapter {
	
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<WifiItem> wifiList = null;
	/**
	 * Shared by all rows and reassigned on each getView.
	 */
	private WifiViewHolder holder = null;

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return wifiList.get(position);
	}

	@Override
	public int getCount() {
		return wifiList.size();
	}
	
	public WifiListAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.wifiList = new ArrayList<WifiItem>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_wifi_dialog_item, null);
			
			holder = new WifiViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.search_wifi_name);//名字
			convertView.setTag(holder);
		}else{
			holder = (WifiViewHolder) convertView.getTag();
		}
		
		// The background depends on position. With three networks, row 0 gets the top corner
		// selector, row 2 the bottom one and row 1 the plain one. With a single network, row 0
		// matches the position 0 test first and gets the top corner selector.
		if(wifiList.size() == 0){
			convertView.setBackgroundResource(R.drawable.listitem_one_pressed_selector);
		}else if(position == 0){
			convertView.setBackgroundResource(R.drawable.listitem_pressed_top_corner_selector);
		}else if (position == wifiList.size() - 1) {
			convertView.setBackgroundResource(R.drawable.listitem_pressed_bottom_corner_selector);
	    }else{
	    	convertView.setBackgroundResource(R.drawable.listitem_pressed_selector);
	    }

		WifiItem wifiItem = wifiList.get(position);
		holder.nameView.setText(wifiItem.getSsid());
		
		return convertView;
	}
	
	public void addWifi(WifiItem wifi) {
		wifiList.add(wifi);
	}

	public void clear() {
		wifiList.clear();
	}

	/**
	 * Same as getItem but typed; the position must be inside the list or get throws.
	 */
	public WifiItem getWifi(int position) {
		return wifiList.get(position);
	}
	
	private class WifiViewHolder{
		TextView nameView;
	}

}
