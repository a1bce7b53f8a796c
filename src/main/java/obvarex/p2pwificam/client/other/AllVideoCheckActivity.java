/*
 * Searches the remote recordings on one camera and shows them a page at a time. onCreate looks up
 * the camera in IpcamClientActivity.camList by the intent's index, registers this activity as its
 * AV listener, and asks for the days with recordings in the current month and the first page of
 * today's files. updateMsg turns each reply into a numbered message for messageHandler, which
 * refreshes the adapter and sets allLoaded and canLoadMore; those flags decide whether onLoadMore
 * starts a LoadRecordTask for the next page. The date button opens CalendarActivity with the
 * collected day list, going through a channel-picker popup first for device type 1. onDestroy
 * unregisters the listener.
 */
package obvarex.p2pwificam.client.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP;

import obvarex.p2pipcam.adapter.RemoteRecordAdapter;
import obvarex.p2pipcam.calendar.CalendarActivity;
import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.VideoPlayBackActivity;
import obvarex.p2pwificam.listview.XPageListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mymcl1.p2pwificam.client.R;

public class AllVideoCheckActivity extends BaseActivity implements IAVListener,XPageListView.PageLoadListener {
	/**
	 * Static, filled by getToday during onCreate and passed to CalendarActivity as extras.
	 */
	public static int currentYear = -1, currentMonth = -1, currentDay = -1;
	/**
	 * Stays -1 until onCreate sets 3 for devices whose type is not 1; LoadRecordTask sends it with
	 * each later page request.
	 */
	public static int recordType = -1;
	public static boolean loadingRecords;
	public static boolean isExit;
	private Button backButton = null;
	private TextView titleView = null;
	private XPageListView pageListView = null;
	private Button dateSearchButton = null;
	private AdapterView.AdapterContextMenuInfo contextMenuInfo = null;
	private int selectedIndex = 0;
	public static RemoteRecordAdapter recordAdapter;
	/**
	 * Null until handler message 2 arrives, so a calendar opened earlier receives a null
	 * "datelist" extra.
	 */
	public List<String> recordDateList;
	/**
	 * -1 when the intent has no "camobj_index"; camObj then stays null and the date button and
	 * initial requests do nothing.
	 */
	private int camObjIndex = -1;
	private CamObj camObj = null;
	private String deviceId = "";
	public String deviceName = "";
	public String dateString = "";
	public int pageIndex = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sdcard_video);
		loadCamObjFromIntent();
		getToday();
		titleView = (TextView) findViewById(R.id.takepic_title);
		titleView.setText(deviceName);
		backButton = (Button) findViewById(R.id.back);
		pageListView = (XPageListView) findViewById(R.id.loaded_page_listview);
		SwipeMenuListView listView = (SwipeMenuListView) findViewById(R.id.loaded_act_listview);
		listView.setVisibility(View.GONE);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.search_video_file));
		progressDialog.show();
		dateSearchButton = (Button) findViewById(R.id.datesearch);
		dateSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the highlighted row before leaving this screen.
				if(recordAdapter!=null){
					recordAdapter.setSelectedPosition(-1);
					recordAdapter.notifyDataSetInvalidated();
				}
				if(camObj == null){
					return;
				}
				// Device type 1 picks a recording channel in a popup first; every other type goes
				// straight to the calendar.
				if(camObj.getM_nDeviceType() != 1){
					Intent intent = new Intent(AllVideoCheckActivity.this, CalendarActivity.class);
					intent.putExtra("camobj_index", camObjIndex);
					intent.putExtra("datelist", (Serializable) recordDateList);
					intent.putExtra("currentday", currentDay);
					intent.putExtra("currentmonth", currentMonth);
					intent.putExtra("currentyear", currentYear);
					startActivity(intent);
				}else{

				showDatePopup(v);
				// The buttons are looked up after showDatePopup because that call inflates a new
				// popupView whenever datePopup was null, for example after a dismiss.
				channelButton1 = (Button) popupView.findViewById(R.id.recordchannel1);
				channelButton2 = (Button) popupView.findViewById(R.id.recordchannel2);
				channelButton3 = (Button) popupView.findViewById(R.id.recordchannel3);
				channelButton4 = (Button) popupView.findViewById(R.id.recordchannel4);
				channelButton1.setText(getResources().getString(R.string.channel) + "1");
				channelButton2.setText(getResources().getString(R.string.channel) + "2");
				channelButton3.setText(getResources().getString(R.string.channel) + "3");
				channelButton4.setText(getResources().getString(R.string.channel) + "4");
				// Channel buttons 1 and 2 store channel 0 or 1 and open the calendar with it in
				// the "recordChannel" extra.
				channelButton1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						recordChannel = 0;
						dismissDatePopup();
						Intent intent = new Intent(AllVideoCheckActivity.this, CalendarActivity.class);
						intent.putExtra("camobj_index", camObjIndex);
						intent.putExtra("datelist", (Serializable) recordDateList);
						intent.putExtra("currentday", currentDay);
						intent.putExtra("currentmonth", currentMonth);
						intent.putExtra("currentyear", currentYear);
						intent.putExtra("recordChannel", recordChannel);
						startActivity(intent);
					}
				});
				channelButton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						recordChannel = 1;
						dismissDatePopup();
						Intent intent = new Intent(AllVideoCheckActivity.this, CalendarActivity.class);
						intent.putExtra("camobj_index", camObjIndex);
						intent.putExtra("datelist", (Serializable) recordDateList);
						intent.putExtra("currentday", currentDay);
						intent.putExtra("currentmonth", currentMonth);
						intent.putExtra("currentyear", currentYear);
						intent.putExtra("recordChannel", recordChannel);
						startActivity(intent);
					}
				});
				// Buttons 3 and 4 only store channel 2 or 3 and close the popup.
				channelButton3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						recordChannel = 2;
						dismissDatePopup();

					}
				});
				channelButton4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						recordChannel = 3;
						dismissDatePopup();
					}
				});
			}
			}
		});
		
		if(camObj != null){ 
			// No record request is sent for device type 1, so the spinner is closed at once.
			if(camObj.getM_nDeviceType() == 1 ){
				progressDialog.dismiss();
			}else{
				// Registered so replies reach updateMsg; onDestroy unregisters.
				camObj.regAVListener(this);
				recordType=3;
				// The year is padded to four digits and the month to two, so month 7 becomes "07"
				// and the six-digit yyyymm string parses to an int.
				int datemonth= Integer.parseInt(String.format("%04d%02d",  currentYear, currentMonth));			
				
				System.out.println("juju, onCreate] "+datemonth+",getNowTime()="+getToday()+",m_nRecType="+recordType);
				camObj.getRemote_rec_day_by_yyyymm(datemonth,3);
				// Reset to 2 so the toast for the first reply, which shows pageNumber - 1, reads
				// page 1.
				pageNumber=2;
				// The first request passes today's yyyymmdd and true; later page requests pass -1
				// and false.
				camObj.getRemote_rec_file_by_yyyymmdd(getToday(), recordType,true); 
			}
		}
		recordAdapter = new RemoteRecordAdapter(this, camObjIndex, 0);
		pageListView.setAdapter(recordAdapter);
		pageListView.setPageLoadListener(this, false);
		pageListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(AllVideoCheckActivity.this, VideoPlayBackActivity.class);
				intent.putExtra("playrecposition", arg2);
				intent.putExtra("camobj_index", camObjIndex);
				recordAdapter.setSelectedPosition(arg2);
				recordAdapter.notifyDataSetChanged();
				startActivity(intent);
			}
		});
		// Closes the screen with the slide-out animation.
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});

	}

	private PopupWindow datePopup;
	private int popupWidth;
	private int popupHeight;
	View popupView;

	/**
	 * Built on first use at a third of the screen width and a quarter of its height, and shown
	 * below the anchor shifted right by width/40; on a 1080 px wide screen that is 360 px wide
	 * with a 27 px offset.
	 */
	private void showDatePopup(View container) {
		if (datePopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			popupView = inflater.inflate(R.layout.recordsearchpopup, null);
			popupWidth = getWindowManager().getDefaultDisplay().getWidth();
			popupHeight = getWindowManager().getDefaultDisplay().getHeight();
			datePopup = new PopupWindow(popupView, popupWidth / 3, popupHeight / 4);
		}
		datePopup.showAsDropDown(container, popupWidth / 40, 0);

	}

	/**
	 * The reference is cleared only when the popup was showing, so the next showDatePopup builds a
	 * fresh popup and view.
	 */
	private void dismissDatePopup() {
		if (datePopup != null) {
			if (datePopup.isShowing()) {
				datePopup.dismiss();
				datePopup = null;
			}
		}
	}

	private int recordChannel = 0;
	private Button channelButton1 = null;
	private Button channelButton2 = null;
	private Button channelButton3 = null;
	private Button channelButton4 = null;
	

	
	/**
	 * Only a non-negative index with a non-empty camList sets camObj, deviceId and deviceName;
	 * otherwise they keep their defaults.
	 */
	private void loadCamObjFromIntent() {
		camObjIndex = getIntent().getIntExtra("camobj_index", -1);
		if (camObjIndex >= 0) {
			if (IpcamClientActivity.camList != null && IpcamClientActivity.camList.size() > 0) {
				camObj = IpcamClientActivity.camList.get(camObjIndex);
				deviceId = camObj.getDid();
				deviceName = camObj.getName();
			}
		}
	}

	
	/**
	 * Formats the current date as yyyyMMdd, splits the eight digits at 4 and 6 into the static
	 * year, month and day fields, and returns the whole string as an int.
	 */
	public int getToday() {
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		dateString = sdf.format(d);
		currentYear = Integer.parseInt(dateString.substring(0, 4));
		currentMonth = Integer.parseInt(dateString.substring(4, 6));
		currentDay = Integer.parseInt(dateString.substring(6, 8));
		return Integer.parseInt(dateString);
	}

	ProgressDialog progressDialog = null;
	/**
	 * allLoaded becomes true once a reply marks the listing complete; canLoadMore is false while a
	 * page request is pending.
	 */
	public  boolean allLoaded = false;
	public  boolean canLoadMore = false;
	String[] recordDays;

	/**
	 * Ignored while canLoadMore is false, so one pending page request blocks another.
	 */
	@Override
	public void onLoadMore() {

		if (canLoadMore) {
			new LoadRecordTask().execute();
		}
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Ends the list view's refresh and load-more indicators after a reply.
	 */
	public void refreshList() {
		pageListView.stopRefresh();
		pageListView.stopLoadMore();
	}

	@Override
	protected void onDestroy() {
		if(camObj != null){
		camObj.unregAVListener(this);
		}
		System.out.println("juju,AllVideoCheckActivity.onDestroy()] m_nRecType="+recordType);
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onDestroy();
	}

	/**
	 * Static page counter; LoadRecordTask adds one per request and the page toast shows pageNumber
	 * - 1.
	 */
	public static int pageNumber = 2;
	private LoadRecordTask loadTask = null;
	/**
	 * Created on the thread that builds the activity, so message handling and adapter updates run
	 * there rather than in updateMsg's caller. Message 1 means a page arrived, 2 means the month's
	 * day list arrived, and 3 means the listing is complete.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				recordAdapter.notifyDataSetChanged();
				if (recordAdapter.getCount() == 0) {
					showToast(R.string.no_videoing_file);
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.loadingdi) + " " + (pageNumber - 1) + " "
									+ getResources().getString(R.string.page),
							Toast.LENGTH_SHORT).show();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				refreshList();
				// After a page arrives, more pages may be requested.
				allLoaded = false;
				canLoadMore = true;
				System.out.println("AllVideoCheckActivity]updateMsg,SEP2P_MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP");

				break;
			case 2:
				// Arrays.asList gives a fixed-size list backed by recordDays; it is Serializable,
				// which the "datelist" extra relies on.
				recordDateList = Arrays.asList(recordDays);
				System.out.println("allvideocheckactivity size--" + recordDateList.size());
				break;
			case 3:
				System.out.println("listadapter end");
				recordAdapter.notifyDataSetChanged();
				if (progressDialog != null) {
					progressDialog.dismiss();
					refreshList();
					// Setting allLoaded stops LoadRecordTask from sending further requests; the
					// completion toast appears only here.
					allLoaded = true;
					canLoadMore = true;
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.load_complete),
							Toast.LENGTH_SHORT).show();
				}
			}

		};
	};

	private Timer refreshTimer = null;
	private TimerTask refreshTask = null;

	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			System.out.println("firstVisibleItem=" + firstVisibleItem + ", visibleItemCount=" + visibleItemCount + ",totalItemCount=" + totalItemCount);
			if (visibleItemCount == 0) {
				return;
			}
			// reached the end of the list: request the next page
			if (firstVisibleItem + visibleItemCount == totalItemCount && !allLoaded) {
				camObj.getRemote_rec_file_by_yyyymmdd(-1, recordType, false);
				progressDialog.show();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};

	/**
	 * Requests the next page off the UI thread, unless everything is loaded.
	 */
	public class LoadRecordTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... arg0) {
			if (!allLoaded) {
				// Cleared before the request so onLoadMore starts no second task until handler
				// message 1 or 3 sets it again.
				canLoadMore = false;
				camObj.getRemote_rec_file_by_yyyymmdd(-1,recordType,false);
				pageNumber += 1;
				try {
					// Waits 3 seconds on this background thread before onPostExecute runs.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}

		/**
		 * The dialog is closed here only once everything is loaded; otherwise handler message 1
		 * closes it when the page arrives.
		 */
		protected void onPostExecute(Object result) {
			System.out.println("AllVideoCheckActivity myasynctask");
			if (allLoaded) {
				refreshList();
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Handles two reply codes: 425 posts message 1, or message 3 when sessionID is -1, which marks
	 * the listing complete; 423 parses the month's record days and posts message 2.
	 */
	public void updateMsg(Object obj, int what, byte[] bytes, int sessionID, int nIndex) {
		System.out.println("updateMsg nMsgSize=" +sessionID);
		// remote record file list response
		if(what == 425 ){
			System.out.println("listadpter count4=" +sessionID);
	if (sessionID != -1) {
					                  
		messageHandler.sendEmptyMessage(1);
	} else {
					
	       messageHandler.sendEmptyMessage(3);
	}

	}  // days with records in a month
	if (what == 423) {
				MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP cmdRsp = new MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(bytes);
				// The day list is split on commas, and the handler wraps it as recordDateList.
				recordDays = cmdRsp.getnChDay().split(",");
				messageHandler.sendEmptyMessage(2);
				System.out.println("AllVideo day_by_moth"+cmdRsp.getnChDay());
			}
	}

	/**
	 * The frame callbacks of IAVListener do nothing here; only updateMsg is used.
	 */
	@Override
	public void updateFrameInfo(Object obj, int nTimeStamp, int arg0) {
	}

	@Override
	public void updateBmpFrame(Object obj, byte bmpBytes[], Bitmap bmp) {
	}

	@Override
	public void updateFrameTimestamp(Object arg0, long arg1, long arg2, int arg3) {
		
	}

}
