/*
 * Lists one camera's recording files. The list is looked up on every call through the camera's
 * index in IpcamClientActivity.camList instead of being stored, so the rows follow whatever the
 * camera's record list holds at that moment. Each row shows the file name and its length as
 * minutes:seconds, and the row at selectedPosition gets a tinted background. setSelectedPosition
 * only stores the index, so the caller must refresh the list to show the change.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import java.util.List;

import obvarex.p2pipcam.bean.RecFileInfo;
import obvarex.p2pwificam.client.IpcamClientActivity;

import mymcl1.p2pwificam.client.R;

/**
 * The recordings the camera has reported so far (CamObj.getRecFileInfoList), one row each with
 * file name and length; the selected row (the one being played) is highlighted.
 */
public class RemoteRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int camIndex;
	private int selectedPosition;

	public RemoteRecordAdapter(Context context, int camIndex, int selectedPosition) {
		this.inflater = LayoutInflater.from(context);
		this.camIndex = camIndex;
		this.selectedPosition = selectedPosition;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	private List<RecFileInfo> records() {
		// An index outside camList yields null. getCount turns that into zero rows, so the list
		// requests no positions from getView.
		if (camIndex < 0 || camIndex >= IpcamClientActivity.camList.size())
			return null;
		CamObj cam = IpcamClientActivity.camList.get(camIndex);
		return cam.getRecFileInfoList();
	}

	@Override
	public int getCount() {
		List<RecFileInfo> list = records();
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return records().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.remote_record_listitem, null);
		}
		RecFileInfo info = records().get(position);
		// The duration is in seconds: 125 gives 02:05. Minutes are not carried into hours, so 3725
		// gives 62:05.
		int seconds = info.getDuration();
		((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getFileName());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(
				String.format("%02d:%02d", seconds / 60, seconds % 60));
		// The selected row gets an opaque tint and every other row full transparency. Both
		// branches set a colour, so a recycled row never keeps an old highlight.
		convertView.setBackgroundColor(position == selectedPosition ? 0xFFCCEFE6 : 0x00000000);
		return convertView;
	}
}
