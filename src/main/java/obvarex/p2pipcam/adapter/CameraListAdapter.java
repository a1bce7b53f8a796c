/*
 * Fills a list of push-notification cameras from IpcamClientActivity.pushCamList, showing each
 * one's name, id, snapshot or NVR icon, and connection status label. Each row's checkbox state is
 * read from and written back to a SharedPreferences file keyed by camera id. The number of cameras
 * marked for push is kept in pushSelectNum, saved to the same file and shown in
 * MoreInformationActivity.selectedNumView. A snapshot comes first from the camera's in-memory
 * bitmap, then from a file path stored in CameraDatabase, then from a bundled drawable. The status
 * code sets both the label text and whether the checkbox can be toggled, so only online cameras
 * can be picked.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.MoreInformationActivity;

import mymcl1.p2pwificam.client.R;

public class CameraListAdapter extends BaseAdapter {
	private IpcamClientActivity activity;
	private LayoutInflater inflater = null;
	private CameraDatabase dbHelper = null;
	private Context context = null;
	public boolean loaded = false;
	/**
	 * Last known size of pushCamList; it starts at 0 and keeps its previous value while the list
	 * is null.
	 */
	public int count;
	private int checkedCount = 0;

	/**
	 * Name of the preferences file that holds the per-camera push flags and the selected count.
	 */
	public static String sharePrefsName = "share_push_info";
	/**
	 * Count of cameras marked for push; getView reloads it from preferences and the row checkbox
	 * listener adjusts it.
	 */
	public int pushSelectNum = 0;
	/**
	 * The flag last written for a camera's push key: 1 when checked, 0 when not.
	 */
	public int pushFlag = 0;

	/**
	 * Opens the edit screen for its position on touch down and returns false, so the touch is not
	 * consumed.
	 */
	private class ItemPressListener implements View.OnTouchListener {
		private int position;

		public ItemPressListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				activity.openEditCamera(position);
			}
			return false;
		}
	}

	public CameraListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		dbHelper = CameraDatabase.getInstance(this.context);

	}

	@Override
	public int getCount() {
		if (IpcamClientActivity.pushCamList!=null) {
			count = IpcamClientActivity.pushCamList.size();
		}
		return count;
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

		// Binds rows one at a time on this adapter instance.
		synchronized (this) {
			final CameraListHolder holder;

			if (convertView == null) {
				holder = new CameraListHolder();

				convertView = inflater.inflate(R.layout.camera_imn_list_item,
						null);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.camera_list_cbx);
				holder.snapshot = (ImageView) convertView
						.findViewById(R.id.imgSnapshot);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.cameraDevName);
				holder.idView = (TextView) convertView
						.findViewById(R.id.cameraDevID);
				holder.statusView = (TextView) convertView
						.findViewById(R.id.textPPPPStatus);
				convertView.setTag(holder);
			} else {
				holder = (CameraListHolder) convertView.getTag();
			}
			// The setChecked calls below fire this PushCheckListener when they change the box's
			// state, because the anonymous listener replaces it only afterwards, so restoring a
			// stored state also updates checkedCount and the camera's bPushSelected flag.
			PushCheckListener checkListener = new PushCheckListener(position);
			holder.checkBox.setOnCheckedChangeListener(checkListener);
			final CamObj cam = IpcamClientActivity.pushCamList.get(position);

			// Each camera's flag key is its id followed by share_push_info; an absent key reads as
			// 0, which shows the box unchecked.
			SharedPreferences sharedPreferences = context.getSharedPreferences(sharePrefsName, Context.MODE_APPEND);
			int ipush = sharedPreferences.getInt(cam.getDid() + "share_push_info", 0);
			pushSelectNum = sharedPreferences.getInt("push_selectNum", 0);
			// While CameraListAdapter2.needPushUpdate is set, the flag and the count come from the
			// del_ keys instead, and since that flag key holds no id, every row shows the same
			// stored value.
			if (CameraListAdapter2.needPushUpdate) {
				ipush = sharedPreferences.getInt("del_get_ipush", 0);
				pushSelectNum = sharedPreferences.getInt("del_push_selectNum", 0);
			}
			MoreInformationActivity.selectedNumView.setText(pushSelectNum+"");
			if (ipush == 1) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Checking caps the count at the list size: with 3 cameras a count of 3
						// stays 3 and a count of 2 becomes 3. Unchecking resets a negative count
						// to 0 and otherwise lowers it by one.
						if (pushSelectNum >= IpcamClientActivity.pushCamList.size()) {
							pushSelectNum = IpcamClientActivity.pushCamList.size();
						} else {
							pushSelectNum++;
						}
						pushFlag = 1;
						cam.set_push_info(1);
					} else {
						if (pushSelectNum < 0) {
							pushSelectNum = 0;
						} else {
							pushSelectNum--;
						}
						pushFlag = 0;
						cam.set_push_info(0);
					}
					// Writes the camera's flag and the count synchronously with commit, then
					// refreshes the count shown on screen.
					SharedPreferences sharedPreferences = context.getSharedPreferences(sharePrefsName, Context.MODE_APPEND);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt(cam.getDid() + "share_push_info", pushFlag);
					editor.putInt("push_selectNum", pushSelectNum);
					editor.commit();
					MoreInformationActivity.selectedNumView.setText(pushSelectNum+"");
				}
			});
			ItemPressListener itemPressListener = new ItemPressListener(
					position);
			Bitmap SetBtnBmp = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.main_right_menu);
			int size = 40;
			float w = SetBtnBmp.getWidth();
			float h = SetBtnBmp.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(size / w, size / h);

			SetBtnBmp = Bitmap.createBitmap(SetBtnBmp, 0, 0, (int) w, (int) h,
					matrix, true);

			holder.nameView.setText(cam.getName());
			holder.idView.setText(cam.getDid());

			// Device type 1 always shows the NVR icon with its channel count, whichever branch is
			// taken; other types use the in-memory snapshot, then the stored one, then the vidicon
			// drawable.
			Bitmap snapshot = cam.getBmp();
			if (snapshot != null) {
				if (cam.getM_nDeviceType() == 1) {
					setNvrIcon(holder.snapshot, cam.getNVRMaxChannelNum());
				} else {
					BitmapDrawable bd = new BitmapDrawable(snapshot);
					holder.snapshot.setBackgroundDrawable(bd);
				}

			} else {

				Bitmap bmp = loadSnapshot(cam.getDid());
				if (bmp != null) {
					if (cam.getM_nDeviceType() == 1) {
						setNvrIcon(holder.snapshot, cam.getNVRMaxChannelNum());
					} else {
						BitmapDrawable bd = new BitmapDrawable(bmp);
						holder.snapshot.setBackgroundDrawable(bd);
					}

				} else {
					if (cam.getM_nDeviceType() == 1) {
						setNvrIcon(holder.snapshot, cam.getNVRMaxChannelNum());
					} else {
						Bitmap SnapshotBmp = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.vidicon);
						BitmapDrawable bd = new BitmapDrawable(SnapshotBmp);
						holder.snapshot.setBackgroundDrawable(bd);
					}
				}
			}
			// Touching anywhere on the row passes that camera's status to
			// IpcamClientActivity.setMode.
			convertView
					.setOnTouchListener(new StatusTouchListener(position));
			Integer pppp_status = cam.getStatus();

			cam.getM_nDeviceType();
			// Label kept for code 0 and for any code without a case of its own.
			int status = R.string.pppp_status_connecting;

			// Only status 11 enables the checkbox, and every other code, including those without a
			// case, disables it; because each branch sets the enabled state, a recycled row never
			// keeps a stale one.
			switch (pppp_status) {

			case 0:
				holder.checkBox.setEnabled(false);
				break;
			case 2:
				status = R.string.pppp_status_connecting;
				holder.checkBox.setEnabled(false);
				break;
			case 3:
				status = R.string.pppp_status_connect_failed;
				holder.checkBox.setEnabled(false);
				break;
			case 4:
				status = R.string.pppp_status_disconnect;
				holder.checkBox.setEnabled(false);
				break;
			case 5:
				status = R.string.pppp_status_invalid_id;
				holder.checkBox.setEnabled(false);
				break;
			case 6:
				status = R.string.device_not_on_line;
				holder.checkBox.setEnabled(false);
				break;
			case 7:
				status = R.string.pppp_status_connect_timeout;
				holder.checkBox.setEnabled(false);
				break;
			case 8:
				status = R.string.pppp_status_connect_log_errer;
				holder.checkBox.setEnabled(false);
				break;
			case 10:
				status = R.string.pppp_status_exceedmaxuser;
				holder.checkBox.setEnabled(false);
				break;
			case 11:
				status = R.string.pppp_status_online;
				holder.checkBox.setEnabled(true);
				break;
			case 16777215:
				status = R.string.pppp_status_unknown;
				holder.checkBox.setEnabled(false);
				break;

			default:
				holder.checkBox.setEnabled(false);
				status = R.string.pppp_status_connecting;
				break;
			}

			holder.statusView.setText(status);
		}
		return convertView;
	}

	/**
	 * Cached child views of one row, stored as the row view's tag so a recycled row skips
	 * findViewById.
	 */
	public final class CameraListHolder {

        public TextView nameView;
        public TextView idView;
        public TextView statusView;
		public ImageView snapshot;
		public CheckBox checkBox;
	}

	/**
	 * Decodes the NVR drawable, stamps "NVR:" and the channel count onto a copy, and sets it as
	 * the view's background; 4 channels gives the label NVR:4.
	 */
	public void setNvrIcon(ImageView view, int channelNum) {
		Bitmap vidicon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.nvr_icon_android);
		Bitmap labeledVidicon = drawLabel(vidicon,
				String.format("NVR:%d", channelNum));
		BitmapDrawable bd = new BitmapDrawable(labeledVidicon);
		view.setBackgroundDrawable(bd);
	}

	/**
	 * Takes the image path from the filepath column of the first database row for this id and
	 * decodes that file; returns null when no row exists or decodeFile cannot read the file.
	 */
	private Bitmap loadSnapshot(String did) {
		Bitmap bmp = null;
		Cursor cursor = dbHelper.findByDid(did);
		String imgPath = null;
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			imgPath = cursor.getString(cursor.getColumnIndex("filepath"));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (imgPath != null) {
			bmp = BitmapFactory.decodeFile(imgPath);
		}
		return bmp;
	}

	private class StatusTouchListener implements View.OnTouchListener {
		private int position;

		public StatusTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Reads the camera at the bind-time position on every touch event, not only on down,
			// and returns false so the touch is not consumed.
			CamObj cam = IpcamClientActivity.pushCamList.get(position);
			IpcamClientActivity.setMode(cam.getStatus());
			return false;
		}
	}

	/**
	 * Keeps checkedCount and the camera's bPushSelected flag in step with the checkbox, and the
	 * count never goes below 0.
	 */
	private class PushCheckListener implements CompoundButton.OnCheckedChangeListener {

		private int position;

		public PushCheckListener(int pos) {
			position = pos;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			final CamObj cam = IpcamClientActivity.pushCamList
					.get(position);
			if (isChecked) {
				checkedCount++;
				cam.setbPushSelected(true);

			} else {
				if (checkedCount > 0)
					checkedCount--;
				int temp = -1;
				cam.setbPushSelected(false);
			}
		}

	}

	/**
	 * Draws the source onto a new ARGB_8888 bitmap of the same size, then writes the text in bold
	 * red at size 40 with its left edge 130px in from the right border and its baseline 44px from
	 * the top; on a 200px-wide icon the text starts at x=70.
	 */
	private Bitmap drawLabel(Bitmap srcBmp, String text) {

		int width = srcBmp.getWidth();
		int height = srcBmp.getHeight();
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		canvas.drawBitmap(srcBmp, 0, 0, paint);
		paint.setColor(Color.RED);
		paint.setFakeBoldText(true);
		paint.setTextSize(40);
		canvas.drawText(text, width - 130, 44, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmp;
	}

}
