/*
 * Shows every camera in the shared static IpcamClientActivity.camList as a list row with a
 * checkbox, thumbnail, name, DID, type label, alarm icon and connection status, and also adds,
 * updates and removes cameras in that list and in nonBatteryCamList and pushCamList. Each row's
 * thumbnail depends on device type: type 1 gets an NVR icon labelled with its channel count, type
 * 3 gets a BS icon labelled with its battery pair count, and other types use the in-memory bitmap,
 * then a cached file, then a default image. updateThumbnail stores a bitmap on the camera and
 * writes it as a JPEG whose path goes into CameraDatabase, and loadCachedBitmap reads that path
 * back. getView and the add, remove and update methods synchronize on the adapter instance.
 * notifyCameraStatus sends one broadcast per camera with its current status.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.database.CameraDatabase;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.MoreInformationActivity;

import java.io.File;
import java.io.FileOutputStream;

import mymcl1.p2pwificam.client.R;

public class CameraListAdapter2 extends BaseAdapter {
	private LayoutInflater inflater = null;
	private CameraDatabase database = null;// 数据库
	private Context context = null;
	private IpcamClientActivity activity;
	public boolean isSelectMode = false;
	/**
	 * Changed only by CameraCheckListener: it goes up on each check event and down on each
	 * uncheck, but never below zero.
	 */
	private int selectedCount = 0;

	/**
	 * Set to true by removePushCamera whenever a camera is removed from pushCamList; nothing in
	 * this class clears it.
	 */
	public static boolean needPushUpdate = false;

	public CameraListAdapter2(Context context,IpcamClientActivity activity)
	{
		this.activity=activity;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.database = CameraDatabase.getInstance(this.context);
	}

	@Override
	public int getCount() {
		// The count reads the shared static list directly, so after the list changes the adapter
		// has to be told its data changed before rows update.
		return IpcamClientActivity.camList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the camera; getCamera and getCameraAt return the
		// CamObj.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Holds the same monitor as addCamera, removeCamera and the other list methods, so a row
		// is not bound while one of them is changing the list.
		synchronized (this) {
			CameraViewHolder cameraViewHolder;

			// A new row is inflated and its view lookups are cached in the tag; a recycled row
			// reuses the holder stored there.
			if (null == convertView) {
				cameraViewHolder = new CameraViewHolder();
				convertView = inflater.inflate(R.layout.camera_list_item, null);
				cameraViewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.camera_list_cbx);
				cameraViewHolder.thumbnail = (ImageView) convertView
						.findViewById(R.id.imgSnapshot);
				cameraViewHolder.nameView = (TextView) convertView
						.findViewById(R.id.cameraDevName);
				cameraViewHolder.idView = (TextView) convertView
						.findViewById(R.id.cameraDevID);
				cameraViewHolder.statusView = (TextView) convertView
						.findViewById(R.id.textPPPPStatus);
				cameraViewHolder.settingButton = (ImageButton) convertView
						.findViewById(R.id.imgBtnPPPPSetting);
				cameraViewHolder.typeView = (TextView) convertView
						.findViewById(R.id.isIpcorNvr);
				cameraViewHolder.alarmView = (ImageView) convertView.findViewById(R.id.imgalarm);
				convertView.setTag(cameraViewHolder);
			} else {
				cameraViewHolder = (CameraViewHolder) convertView.getTag();
			}

			// The new listener is attached before setChecked below, so any change event from
			// binding updates this position's camera and not the camera the recycled row showed
			// before.
			CameraCheckListener listener = new CameraCheckListener(position);
			cameraViewHolder.checkBox.setOnCheckedChangeListener(listener);

			CamObj cam = IpcamClientActivity.camList.get(position);

			if (cam != null) {
				// Only a push flag of 1 shows the alarm icon. Any other value sets it to GONE
				// explicitly, because a recycled row may still show the icon from a previous
				// camera.
				int nPushFlag=cam.getImnPushFuction();
				if (nPushFlag==1) {
					cameraViewHolder.alarmView.setVisibility(View.VISIBLE);
				}
				else {
					cameraViewHolder.alarmView.setVisibility(View.GONE);
				}
				// Setting the box fires CameraCheckListener, so the box and the camera's flag stay
				// in step.
				if (cam.isSelected()) {
					cameraViewHolder.checkBox.setChecked(true);
				} else {
					cameraViewHolder.checkBox.setChecked(false);
				}
				CameraSettingTouchListener setTouchlistener = new CameraSettingTouchListener(
						position);
				cameraViewHolder.settingButton.setOnTouchListener(setTouchlistener);
				
				// The settings icon is decoded and scaled to 80 by 80 pixels on every bind: a
				// 40-pixel-wide source gives a scale of 80 / 40 = 2.0.
				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.main_right_menu);
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				Matrix matrix = new Matrix();
				float scaleWidht = ((float) 80 / width);
				float scaleHeight = ((float) 80 / height);
				matrix.postScale(scaleWidht, scaleHeight);
				Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
				cameraViewHolder.settingButton.setImageBitmap(newbmp);

				cameraViewHolder.nameView.setText(cam.getName());
				cameraViewHolder.idView.setText(cam.getDid());
				// Battery pair count, used only as the label number for type 3 devices.
				int batterynum=cam.getnBatteryCameraPairNum();
				Bitmap bitmap = cam.getBmp();
			
				// Device type decides first: types 1 and 3 always get their labelled icons,
				// whichever bitmap source exists. Only other types fall through to the camera
				// bitmap, then the cached file, then the vidicon default.
				if (null != bitmap) {
					// 加载内存中的图片作为摄像机的预览图
					if(cam.getM_nDeviceType() == 1)
					{
						this.setNvrBackground(cameraViewHolder.thumbnail,cam.getNVRMaxChannelNum());
					}
					else if (cam.getM_nDeviceType() == 3) {
						
						setBsBackground(cameraViewHolder.thumbnail, batterynum);
						
					} else {
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
						cameraViewHolder.thumbnail.setBackgroundDrawable(drawable);
					}
					
				} else {
					// 查询数据库，试图加载本地文件上的图片作为摄像机的预览图
					Bitmap localBitmap = this.loadCachedBitmap(cam.getDid());
					if (localBitmap != null) {
						
						if (cam.getM_nDeviceType() == 1) {
							setNvrBackground(cameraViewHolder.thumbnail, cam.getNVRMaxChannelNum());
						}
						else if (cam.getM_nDeviceType() == 3) {
							
							setBsBackground(cameraViewHolder.thumbnail, batterynum);
							
						} else {
							
							BitmapDrawable drawable = new BitmapDrawable(localBitmap);
							cameraViewHolder.thumbnail.setBackgroundDrawable(drawable);
						}
						
					} else {
						// 都加载不出来，则用默认的图片作为本地摄像机的预览图
						if (cam.getM_nDeviceType() == 1) {
							setNvrBackground(cameraViewHolder.thumbnail, cam.getNVRMaxChannelNum());
						}
						else if (cam.getM_nDeviceType() == 3) {
							
							setBsBackground(cameraViewHolder.thumbnail, batterynum);
							
						}
						else {
							Bitmap imgdefaut = BitmapFactory.decodeResource(context.getResources(),
									R.drawable.vidicon);
							BitmapDrawable drawable = new BitmapDrawable(imgdefaut);
							cameraViewHolder.thumbnail.setBackgroundDrawable(drawable);
						}
					}
				}
				
				// On every touch event this passes the camera's status to
				// IpcamClientActivity.setMode. Returning false leaves the event free for normal
				// row click handling.
				convertView.setOnTouchListener(new CameraItemTouchListener(position));
				
				int state = cam.getStatus();
				System.out.println("CameraListAdapter status=" + cam.getDid() + ",=" + state);
				
				
				int deviceType = cam.getM_nDeviceType();
				
				
				// Status 0, status 2 and any value without a case keep the connecting text. This
				// includes 0xFFFFFF, which addCamera and updateCamera set. For example, 11 shows
				// online and 9 shows connecting.
				int resId = R.string.pppp_status_connecting;
				if (state != 0) {
					switch (state) {
					case 2:// 连接中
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
					case 11:// 在线
						resId = R.string.pppp_status_online;
						break;
					}
				}
				// Shows "NVR" only for device type 1; other types get an empty label.
				cameraViewHolder.typeView.setText(getDeviceTypeName(deviceType));
				cameraViewHolder.statusView.setText(resId);
				System.out.println("CameraListAdapter status=" + cam.getDid() + ",=" + resId);
			}

		}
		return convertView;
	}
	
	/**
	 * The label is the channel count: 4 channels draws "NVR:4" in red near the top right of the
	 * NVR icon.
	 */
	public void setNvrBackground(ImageView thumbnail, int num){
		Bitmap defautBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.nvr_icon_android);
		defautBitmap = drawLabel(defautBitmap, String.format("NVR:%d", num));
		BitmapDrawable drawable = new BitmapDrawable(defautBitmap);
		thumbnail.setBackgroundDrawable(drawable);
	}
	
	/**
	 * The label is the battery pair count, so 2 draws "BS:2" on the BS icon.
	 */
	public void setBsBackground(ImageView thumbnail, int num){
		Bitmap defautBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bs_skipimg);
		defautBitmap = drawLabel(defautBitmap, String.format("BS:%d", num));
		BitmapDrawable drawable = new BitmapDrawable(defautBitmap);
		thumbnail.setBackgroundDrawable(drawable);
	}

	// 在图标右上方绘制红色标签文字
	private Bitmap drawLabel(Bitmap source, String label) {
		// The text starts 130 pixels left of the right edge with its baseline 44 pixels down. On a
		// 200-pixel-wide icon it starts at x = 70; on icons narrower than 130 pixels it starts
		// left of the bitmap and is clipped.
		int width = source.getWidth();
		// Drawing goes onto a new mutable ARGB_8888 copy, because a Canvas needs a mutable bitmap
		// and decodeResource does not promise one.
		Bitmap labeled = Bitmap.createBitmap(width, source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(labeled);
		Paint paint = new Paint();
		canvas.drawBitmap(source, 0, 0, paint);
		paint.setColor(Color.RED);
		paint.setFakeBoldText(true);
		paint.setTextSize(40);
		canvas.drawText(label, width - 130, 44, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return labeled;
	}

	/**
	 * Counts the selected flags in the list itself, so the result covers cameras whose rows are
	 * not currently shown.
	 */
	public int getSelectedCount() {
		int count = 0;
		for (CamObj cam : IpcamClientActivity.camList) {
			if (cam.isSelected())
				count++;
		}
		return count;
	}

	/**
	 * Keeps the camera's selected flag in step with the checkbox; getSelectedCount counts the flags.
	 */
	private class CameraCheckListener implements
			CheckBox.OnCheckedChangeListener {
		private int position;

		public CameraCheckListener(int pos) {
			this.position = pos;
		}

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// The position was fixed when getView created this listener, and the flag is set on
			// whatever camera is at that index now.
			CamObj cam = IpcamClientActivity.camList.get(position);
			if (isChecked) {
				selectedCount += 1;
				cam.setSelected(true);
			} else {
				// The floor keeps the counter from going negative when uncheck events outnumber
				// check events.
				if (selectedCount > 0) {
					selectedCount -= 1;
				}
				cam.setSelected(false);
			}
		}

	}

	private class CameraItemTouchListener implements View.OnTouchListener {

		private int position;

		public CameraItemTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			
			// Skips the lookup when the list is empty; otherwise the touched camera's status
			// becomes the activity's mode.
			if (IpcamClientActivity.camList.size() > 0)
			{
				int st = IpcamClientActivity.camList.get(position).getStatus();
				IpcamClientActivity.setMode(st);
			}
			
			return false;
		}
	}

	private class CameraSettingTouchListener implements View.OnTouchListener {

		private int position;

		public CameraSettingTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			
			// Only ACTION_DOWN opens the editor, so one press opens it once and not again on move
			// or up events. Returning false still lets the button handle the touch.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				activity.openEditCamera(position);
			}
			

			return false;
		}
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	public class CameraViewHolder {
		public ImageView thumbnail;
		public TextView nameView;
		public TextView idView;
		public TextView statusView;
		public ImageButton settingButton;
		public TextView typeView;
		public CheckBox checkBox;
		public ImageView alarmView;
	}

	/**
	 * Reads the "filepath" column of the first row that matches the DID and closes the cursor
	 * before decoding. Returns null when there is no row, or when BitmapFactory cannot decode the
	 * file.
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

	public CamObj getCamera(int position) {
		CamObj cam = IpcamClientActivity.camList.get(position);
		return cam;
	}

	/**
	 * Returns null and leaves the list unchanged when the DID is already present. Otherwise it
	 * builds the camera with mode -1 and appends it. A pushFlag that is not a number throws
	 * NumberFormatException before anything is added.
	 */
	public CamObj addCamera(long dbId, String camName, String did,
			String username, String pwd,int deviceType, int nMaxChannel, String pushFlag, int videoReso) {

		if (!this.isNewDid(did)) {
			return null;
		}

		CamObj cam = new CamObj(context);
		cam.setDBId(dbId);
		cam.setName(camName);
		cam.setDid(did);
		cam.setUser(username);
		cam.setPwd(pwd);
		cam.setM_nDeviceType(deviceType);
		cam.setnMaxChannel(nMaxChannel);
		cam.setMode(-1);
		// 0xFFFFFF has no case in getView, so this adapter shows connecting text; the More
		// adapters map it to unknown.
		cam.setStatus(0xFFFFFF);//16777215
		// "1" turns on the alarm icon in getView; any other number hides it.
		cam.setImnPushFuction(Integer.parseInt(pushFlag));
		cam.setnVideoReso(videoReso);

		synchronized (this) {

			IpcamClientActivity.camList.add(cam);
			// The NVR channel list is created inside the same lock as the add, so it exists before
			// getView can bind the new row.
			if (deviceType == 1) {
				// NVR摄像视图的时候，应该创建通道列表
				cam.createNVRObjList();

			}

		}
		return cam;
	}

	/**
	 * Only the first camera with a matching DID is removed. Returning right after the remove means
	 * the loop never reads past the shortened list.
	 */
	public boolean removeCamera(String did) {
		synchronized (this) {
			int count = IpcamClientActivity.camList.size();
			for (int idx = 0; idx < count; idx++) {
				CamObj cam = IpcamClientActivity.camList.get(idx);
				if (cam.getDid().equals(did)) {
					IpcamClientActivity.camList.remove(idx);
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Works like removeCamera, but on nonBatteryCamList; returns false when no entry matches.
	 */
	public boolean removeMoreCamera(String did) {
		synchronized (this) {
			int count = IpcamClientActivity.nonBatteryCamList.size();
			for (int idx = 0; idx < count; idx++) {
				CamObj cam = IpcamClientActivity.nonBatteryCamList.get(idx);
				if (cam.getDid().equals(did)) {
					IpcamClientActivity.nonBatteryCamList.remove(idx);
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * For the first entry whose DID matches, this may unsubscribe its push token, then removes the
	 * entry and flags needPushUpdate. If the camera had been pushed, it also records a lower
	 * selection count. For example, push_selectNum 3 writes del_push_selectNum 2, and the
	 * information screen shows "2".
	 */
	public boolean removePushCamera(String did) {

		synchronized (this) {
			int count = IpcamClientActivity.pushCamList.size();

			for (int idx = 0; idx < count; idx++) {
				String deviceId = IpcamClientActivity.pushCamList.get(idx).getDid();
				if (deviceId.equals(did)) {

					// 解除绑定
					if (IpcamClientActivity.pushCamList.get(idx).getpTokenPublished() != null) {
						if (deviceId != null && CamObj.GCMTOKEN != null && !"".equals(CamObj.GCMTOKEN)) {
							com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic("iSmartViewPro");
							CamObj.imn_api.IMN_UnSubscribe(deviceId, CamObj.GCMTOKEN,
									IpcamClientActivity.pushCamList.get(idx).getpTokenPublished(), 0xffff);
							System.out.println("GCM delete bean.did=" + deviceId + ",bean.token="
									+ IpcamClientActivity.pushCamList.get(idx).getpTokenPublished() + ",disunsubscribe");
						}
					}
					IpcamClientActivity.pushCamList.remove(idx);

					needPushUpdate = true;
					// The preference file name comes from CameraListAdapter, so these keys are
					// shared with that adapter.
					SharedPreferences sharedPrefs = context.getSharedPreferences(CameraListAdapter.sharePrefsName, Context.MODE_APPEND);
					int isPushLastState = sharedPrefs.getInt(deviceId + "share_push_info", 0);
					// The value is read from push_selectNum, but the decremented value is written
					// to del_push_selectNum, and del_get_ipush is reset to 0.
					if (isPushLastState == 1) // 删除的是推送过的摄像机
					{
						int templen = sharedPrefs.getInt("push_selectNum", 0);
						templen -= 1;
						SharedPreferences.Editor prefsPrivateEditor = sharedPrefs.edit();
						prefsPrivateEditor.putInt("del_push_selectNum", templen);
						prefsPrivateEditor.putInt("del_get_ipush", 0);
						prefsPrivateEditor.commit();
						MoreInformationActivity.selectedNumView.setText(templen + "");

					}

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finds the camera by its old DID and overwrites its name, DID and credentials. Resetting the
	 * status to 0xFFFFFF makes the row show connecting until a new status arrives. Returns false
	 * if no camera has oldDid.
	 */
	public boolean updateCamera(String oldDid, String camName, String did,
			String username, String pwd) {

		synchronized (this) {
			int count = IpcamClientActivity.camList.size();
			for (int idx = 0; idx < count; idx++) {
				CamObj cam = IpcamClientActivity.camList.get(idx);
				if (oldDid.equals(cam.getDid())) {
					cam.setName(camName);
					cam.setDid(did);
					cam.setUser(username);
					cam.setPwd(pwd);
					cam.setStatus(0xFFFFFF);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sets the bitmap on the first camera whose DID matches and writes it to disk while the lock
	 * is still held. Returns false and saves nothing when the DID is not in the list.
	 */
	public boolean updateThumbnail(String did, Bitmap bmp) {
		synchronized (this) {
			int count = IpcamClientActivity.camList.size();
			for (int idx = 0; idx < count; idx++) {
				CamObj cam = IpcamClientActivity.camList.get(idx);
				if (cam.getDid().equals(did)) {
					cam.setBmp(bmp);

					this.saveThumbnail(did, bmp);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Linear scan by DID; addCamera uses this to reject duplicates.
	 */
	public boolean isNewDid(String did) {
		synchronized (this) {
			int count = IpcamClientActivity.camList.size();
			for (int idx = 0; idx < count; idx++) {
				CamObj cam = IpcamClientActivity.camList.get(idx);
				if (cam.getDid().equals(did)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns null only when the list is empty; any other position goes straight to the list.
	 */
	public CamObj getCameraAt(int position) {
		synchronized (this) {
			if (IpcamClientActivity.camList.size() <= 0) {
				return null;
			}
			return IpcamClientActivity.camList.get(position);
		}

	}

	/**
	 * Sends one "camera_status_change" broadcast per camera, in list order, carrying "cameraid"
	 * and "pppp_status".
	 */
	public void notifyCameraStatus() {

		int size = IpcamClientActivity.camList.size();

		for (int i = 0; i < size; i++) {
			CamObj cam = IpcamClientActivity.camList.get(i);

			int status = cam.getStatus();
			String did = cam.getDid();

			Intent intent = new Intent("camera_status_change");
			intent.putExtra("cameraid", did);
			intent.putExtra("pppp_status", status);
			context.sendBroadcast(intent);

		}

	}

	/**
	 * Writes ipcamera/picid/<did>.jpg under external storage at JPEG quality 80, replacing any
	 * earlier file. The path is stored only when the database has no row for the DID yet; the path
	 * is the same every time, so an existing row stays valid. Exceptions are printed and
	 * swallowed.
	 */
	private void saveThumbnail(String did, Bitmap bitmap) {
		FileOutputStream fos;
		File file = new File(Environment.getExternalStorageDirectory(),
				"ipcamera/picid");
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			File f = new File(file, did + ".jpg");
			fos = new FileOutputStream(f);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
				fos.flush();

				Cursor cursor = database.findByDid(did);
				int size = cursor.getCount();
				if (size <= 0) {
					String path = f.getAbsolutePath();
					database.saveThumbnailPath(did, path);
				}
				cursor.close();

				// The stream is closed only after a successful compress.
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns "NVR" for type 1 and an empty string for every other type.
	 */
	public String getDeviceTypeName(int type) {
		String typeName = "";
		if (type == 1) {
			typeName = "NVR";
		}

		return typeName;
	}
}
