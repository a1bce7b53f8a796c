/*
 * Lists cameras found by a device search, one row per camera showing its name and id. Each camera
 * is a map with the keys camera_mac, camera_name, cameraid and device_type. addDevice builds the
 * map and turns away a cameraid already present, getView reads the name and id back, and getDevice
 * hands the whole map to the caller. Neither addDevice nor clear refreshes the list, so the caller
 * has to call notifyDataSetChanged after changing the items.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mymcl1.p2pwificam.client.R;

/**
 * 搜索设备得到的Camera列表
 */

public class SearchDeviceAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * Rows are kept in insertion order, and the position given to getView and getDevice indexes
     * straight into this list.
     */
    private List<Map<String, Object>> items = new ArrayList<>();

    public SearchDeviceAdapter(Context context) {
        this.context = context;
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

        SearchDeviceHolder holder;

        // A recycled row already carries its holder in its tag, so the view lookups run only when
        // a row is first inflated.
        if (convertView == null) {
            holder = new SearchDeviceHolder();
            convertView = inflater.inflate(R.layout.search_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.searchDevName);//名字
            holder.idView = (TextView) convertView.findViewById(R.id.searchDevID);//did号
            convertView.setTag(holder);
        } else {
            holder = (SearchDeviceHolder) convertView.getTag();
        }

        convertView.setBackgroundResource(R.drawable.listitem_pressed_selector);
        holder.nameView.setText((String) items.get(position).get("camera_name"));
        holder.idView.setText((String) items.get(position).get("cameraid"));

        return convertView;
    }


    public boolean addDevice(String cameraMac, String cameraName,
                             String camreaId, int device_type) {
        // Duplicates are dropped: a second call with cameraid "A" returns false and the list size
        // stays the same.
        if (!isNewCameraId(camreaId))
            return false;
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("camera_mac", cameraMac);
        hashMap.put("camera_name", cameraName);
        hashMap.put("cameraid", camreaId);
        hashMap.put("device_type", device_type);
        items.add(hashMap);
        return true;
    }

    // true if no item with this camera id is in the list yet
    private boolean isNewCameraId(String cameraId) {
        // Linear scan over every item; cameraId must not be null because equals is called on it.
        int i = 0;
        int len = items.size();

        while (i < len) {
            if (cameraId.equals(items.get(i).get("cameraid"))) {
                return false;
            }

            ++i;

        }

        return true;
    }

    public Map<String, Object> getDevice(int position) {
        if (position > items.size()) {
            return null;
        }

        return items.get(position);
    }

    public void clear() {
        items.clear();
    }

    public final class SearchDeviceHolder {
        public TextView nameView;
        public TextView idView;
    }

}
