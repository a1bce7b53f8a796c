/*
 * Backs a list of alarm log rows, one per AlarmLogBean, showing its content and its creation time.
 * The entries sit in one static list shared by every instance, so constructing a new adapter
 * empties whatever an earlier one held. Neither addLog nor clearLogs calls notifyDataSetChanged,
 * so the caller must refresh the list itself.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obvarex.p2pipcam.bean.AlarmLogBean;

import mymcl1.p2pwificam.client.R;

/**
 * Rows of one camera's alarm log: the alarm text and its time. The entries are static so the
 * log screen can read the pressed one by position.
 */
public class AlarmLogAdapter extends BaseAdapter {

	public static List<AlarmLogBean> logs = new ArrayList<AlarmLogBean>();
	private LayoutInflater inflater;

	public AlarmLogAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Because the list is static, clearing it here drops the entries a previous screen left
		// behind.
		logs.clear();
	}

	public void addLog(AlarmLogBean log) {
		logs.add(log);
	}

	public void clearLogs() {
		logs.clear();
	}

	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public Object getItem(int position) {
		return logs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the rows carry no stable id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered. Both text views are overwritten
		// below either way, so no stale text is left.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.alarm_log_listitem, null);
		}
		AlarmLogBean log = logs.get(position);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(log.getContent());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(log.getCreateTime());
		return convertView;
	}
}
