/*
 * Lists the cameras in IpcamClientActivity.nonBatteryCamList, each row with name, DID, thumbnail
 * and connection status. The thumbnail is a pause image until the camera's video starts. After
 * that it is the in-memory bitmap, then a file whose path comes from CameraDatabase, then a
 * default image. updateStatus changes a camera's status and reports whether it actually changed.
 * getView, updateStatus and getCameraAt synchronize on the adapter instance.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.MoreWindowActivity;

import mymcl1.p2pwificam.client.R;

public class MoreWindowAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private CameraDatabase database = null;// 数据库
	private Context context = null;
	public boolean isSelectMode = false;
	private int selectedCount = 0;
	private MoreWindowActivity activity;

	public boolean isRefreshing = false;

	public MoreWindowAdapter(Context context,MoreWindowActivity activity) {
		this.activity=activity;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.database = CameraDatabase.getInstance(this.context);
	}

	@Override
	public int getCount() {
		// Row count follows the shared static list, so the adapter has to be told its data changed
		// after that list is edited.
		return IpcamClientActivity.nonBatteryCamList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the camera; getCameraAt returns the CamObj.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Same monitor as updateStatus and getCameraAt, so a status write through those methods
		// does not interleave with binding a row.
		synchronized (this) {

			
			MoreCameraViewHolder itemViewHolder;

			// A new row is inflated and its view lookups are cached in the tag; a recycled row
			// reuses its holder.
			if (null == convertView) {
				itemViewHolder = new MoreCameraViewHolder();
				convertView = inflater.inflate(R.layout.camera_more_item, null);
				itemViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.camera_list_cbx);
				itemViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imgSnapshot);
				itemViewHolder.nameView = (TextView) convertView.findViewById(R.id.cameraDevName);
				itemViewHolder.idView = (TextView) convertView.findViewById(R.id.cameraDevID);
				itemViewHolder.statusView = (TextView) convertView.findViewById(R.id.textPPPPStatus);
				itemViewHolder.settingButton = (ImageButton) convertView.findViewById(R.id.imgBtnPPPPSetting);
				convertView.setTag(itemViewHolder);
			} else {
				itemViewHolder = (MoreCameraViewHolder) convertView.getTag();
			}
			
			 CamObj bean =
			 IpcamClientActivity.nonBatteryCamList.get(position);

			itemViewHolder.nameView.setText(bean.getName());
			itemViewHolder.idView.setText(bean.getDid());
			Bitmap bitmap = bean.getBmp();
			System.out.println("CameraMoreAdapter:"+bean.isStartVideo()+"-Connected:"+bean.isConnected());
			
			
			// Whether video has started decides first: a camera that is not started shows the
			// pause image even when a bitmap is cached.
			if (!bean.isStartVideo()) {
				itemViewHolder.thumbnail.setBackgroundResource(R.drawable.video_play_pause_normal);
			} else {
				if (null != bitmap) {
					// 加载内存中的图片作为摄像机的预览图
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					itemViewHolder.thumbnail.setBackgroundDrawable(drawable);
				} else {
					// 查询数据库，试图加载本地文件上的图片作为摄像机的预览图
					Bitmap localBitmap = this.loadCachedBitmap(bean.getDid());
					if (localBitmap != null) {
						BitmapDrawable drawable = new BitmapDrawable(localBitmap);
						itemViewHolder.thumbnail.setBackgroundDrawable(drawable);
					} else {
						// 都加载不出来，则用默认的图片作为本地摄像机的预览图
						itemViewHolder.thumbnail.setBackgroundResource(R.drawable.vidicon);
					}
				}
			}

			// 0xFFFFFF shows unknown, while 0, 2 and any value without a case keep connecting. For
			// example, 11 shows online and 4 shows disconnected.
			int connectStatus = bean.getStatus();
			int resId = R.string.pppp_status_connecting;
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
			case 10://  ERROR_PPPP_EXCEED_MAX_USER
				resId = R.string.pppp_status_exceedmaxuser;
				break;
			case 11:
				resId = R.string.pppp_status_online;
				break;
			case 0xFFFFFF:
				resId = R.string.pppp_status_unknown;
			}
			itemViewHolder.statusView.setText(resId);
			
		}
		return convertView;
	}

	public final class MoreCameraViewHolder {
		public ImageView thumbnail;
		public TextView nameView;
		public TextView idView;
		public TextView statusView;
		public ImageButton settingButton;
		public CheckBox checkBox;
	}

	/**
	 * Reads the "filepath" column of the first row that matches the DID and closes the cursor
	 * before decoding. Returns null when there is no row or the file cannot be decoded.
	 */
	private Bitmap loadCachedBitmap(String did) {
		String imgPath = null;
		Cursor imgCursor = database.findByDid(did);
		if (imgCursor.getCount() > 0) {
			imgCursor.moveToNext();
			imgPath = imgCursor.getString(imgCursor.getColumnIndex("filepath"));
		}
		if (imgCursor != null) {
			imgCursor.close();
			imgCursor = null;
		}
		if (null != imgPath) {
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
			return bitmap;
		}

		return null;
	}

	/**
	 * Changes the first camera with a matching DID. Returns true only when the new status differs
	 * and is stored: 2 to 11 returns true, 11 to 11 returns false, and an unknown DID returns
	 * false. Callers can use this to redraw only on a real change.
	 */
	public boolean updateStatus(String did, int status) {

		synchronized (this) {

			int count = IpcamClientActivity.nonBatteryCamList.size();

			for (int idx = 0; idx < count; idx++) {

				CamObj cam = IpcamClientActivity.nonBatteryCamList.get(idx);
				if (did.equals(cam.getDid())) {
					int mystat = cam.getStatus();

					if (mystat == status)
						return false;

					cam.setStatus(status);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null when the position is at or past the end of the list, including every position
	 * when the list is empty.
	 */
	public CamObj getCameraAt(int position) {

		synchronized (this) {
			if (position >= IpcamClientActivity.nonBatteryCamList.size()) {
				return null;
			}

			return IpcamClientActivity.nonBatteryCamList.get(position);
		}
	}
}
