/*
 * Shows one row per camera in the list passed to the constructor: its name, its DID and a status
 * text chosen from the camera's status code. The adapter keeps the caller's list reference rather
 * than a copy, so changes the caller makes appear on the next refresh. getCamera returns the same
 * CamObj as getItem without the cast.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import java.util.ArrayList;

import mymcl1.p2pwificam.client.R;

/**
 * Camera rows of the alarm tab: name, DID and connection status, over the shared camera list.
 */
public class CameraAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<CamObj> cameras;

	public CameraAdapter(Context context, ArrayList<CamObj> cameras) {
		this.inflater = LayoutInflater.from(context);
		this.cameras = cameras;
	}

	public CamObj getCamera(int position) {
		return cameras.get(position);
	}

	@Override
	public int getCount() {
		return cameras.size();
	}

	@Override
	public Object getItem(int position) {
		return cameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.alarm_camera_listitem, null);
		}
		CamObj cam = cameras.get(position);
		((TextView) convertView.findViewById(R.id.cameraDevName)).setText(cam.getName());
		((TextView) convertView.findViewById(R.id.cameraDevID)).setText(cam.getDid());
		((TextView) convertView.findViewById(R.id.textPPPPStatus)).setText(statusText(cam.getStatus()));
		return convertView;
	}

	/**
	 * Maps a status code to a string resource id, which setText(int) resolves. Codes 3 to 8, 10,
	 * 11 and 0xFFFFFF each have their own text. Any other value, for example 0, 1, 2 or 9, falls
	 * to default and shows the connecting text.
	 */
	private int statusText(int status) {
		switch (status) {
		case 3:
			return R.string.pppp_status_connect_failed;
		case 4:
			return R.string.pppp_status_disconnect;
		case 5:
			return R.string.pppp_status_invalid_id;
		case 6:
			return R.string.device_not_on_line;
		case 7:
			return R.string.pppp_status_connect_timeout;
		case 8:
			return R.string.pppp_status_connect_log_errer;
		case 10:
			return R.string.pppp_status_exceedmaxuser;
		case 11:
			return R.string.pppp_status_online;
		case 0xFFFFFF:
			return R.string.pppp_status_unknown;
		default:
			return R.string.pppp_status_connecting;
		}
	}
}
