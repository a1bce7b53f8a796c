/*
 * Shows four fixed rows for the NVR channels of the activity's currentCam, which is captured once
 * at construction. Each row has the label "channel" plus its number and a pause image until that
 * channel's video starts. After that it shows the vidicon image. Every row also shows the same
 * device-wide connection status and DID. currentCam has to be set before the adapter is built, and
 * its m_nvrChannelObj needs at least four entries.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pwificam.client.MoreChannelViewActivity;

import mymcl1.p2pwificam.client.R;

public class MoreChannelAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private CameraDatabase database = null;// 数据库
	private Context context = null;
	/**
	 * Row labels by position: row 0 shows 1 and row 3 shows 4.
	 */
	public int[] channelNumbers = { 1, 2, 3, 4 };
	CamObj camera = null;
	private MoreChannelViewActivity activity;

	public MoreChannelAdapter(Context context,MoreChannelViewActivity activity) {
		this.activity=activity;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.database = CameraDatabase.getInstance(this.context);
		// Captured once, so a later change to the activity's currentCam does not reach this
		// adapter.
		camera = activity.currentCam;
	}

	@Override
	public int getCount() {
		// Fixed at four rows, matching the four entries of channelNumbers, however many channels
		// the camera reports.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		synchronized (this) {

			ChannelViewHolder channelViewHolder;

			if (null == convertView) {
				channelViewHolder = new ChannelViewHolder();
				convertView = inflater.inflate(R.layout.camera_more_channel_view, null);
				channelViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.morechannelimgSnapshot);
				channelViewHolder.nameView = (TextView) convertView.findViewById(R.id.morechannelcameraDevName);
				channelViewHolder.statusView = (TextView) convertView.findViewById(R.id.morechannelcameraStatus);
				channelViewHolder.idView = (TextView) convertView.findViewById(R.id.morechannelcameraID);

				convertView.setTag(channelViewHolder);
			} else {
				channelViewHolder = (ChannelViewHolder) convertView.getTag();
			}
			channelViewHolder.nameView.setText(context.getResources().getString(R.string.channel) + channelNumbers[position]);

			// m_nvrChannelObj is indexed by row position, so it needs at least four elements.
			if (!camera.m_nvrChannelObj[position].isStartVideo()) {
				channelViewHolder.thumbnail.setBackgroundResource(R.drawable.video_play_pause_normal);
			} else {
				channelViewHolder.thumbnail.setBackgroundResource(R.drawable.vidicon);
			}

			// The status belongs to the whole device, so every channel row shows the same text.
			int connectStatus = camera.getStatus();
			int resId = R.string.pppp_status_connecting;
			// 0xFFFFFF shows unknown, while 0, 2 and any value without a case keep connecting. For
			// example, 7 shows timeout and 9 shows connecting.
			switch (connectStatus) {
			case 0:
				break;
			case 2:
				break;
			case 3:
				resId = R.string.pppp_status_connect_failed;
				break;
			case 4:
				resId = R.string.pppp_status_disconnect;
				break;
			case 5:
				resId = R.string.pppp_status_invalid_id;
				break;
			case 6:
				resId = R.string.device_not_on_line;
				break;
			case 7:
				resId = R.string.pppp_status_connect_timeout;
				break;
			case 8:
				resId = R.string.pppp_status_connect_log_errer;
				break;
			case 10://ERROR_PPPP_EXCEED_MAX_USER
				resId = R.string.pppp_status_exceedmaxuser;
				break;
			case 11:
				resId = R.string.pppp_status_online;
				break;
			case 0xFFFFFF:
				resId = R.string.pppp_status_unknown;
			}
			channelViewHolder.statusView.setText(resId);
			channelViewHolder.idView.setText(camera.getDid());

		}
		return convertView;
	}

	public final class ChannelViewHolder {
		public ImageView thumbnail;
		public TextView nameView;
		public TextView idView;
		public TextView statusView;
	}
}
