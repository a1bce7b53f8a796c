/*
 * Shows the stored alarm log of one camera, named by the "cameraid" and "camera_name" extras, and
 * lets the user delete entries by long-pressing them. reloadLogs is the single path that refills
 * the adapter from CameraDatabase. While doing so it trims the stored log to 30 rows and switches
 * between the list and the empty-log view. It runs on creation, on a new intent, on an
 * "alarm_log_action" broadcast and after each confirmed deletion. On destroy the activity
 * unregisters its receiver and cancels notification id 0.
 */
package obvarex.p2pwificam.client;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import obvarex.p2pipcam.adapter.AlarmLogAdapter;
import obvarex.p2pipcam.bean.AlarmLogBean;
import obvarex.p2pipcam.database.CameraDatabase;
import mymcl1.p2pwificam.client.R;

/**
 * This class provides the user to view alarm logs
 */
public class AlarmLogActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * back Button
	 */
	private Button backButton = null;
	/**
	 * alarm log list
	 */
	private ListView logList = null;
	/**
	 * database handler
	 */
	public CameraDatabase logDatabase = null;
	/**
	 * alarm log adapter
	 */
	public AlarmLogAdapter logAdapter = null;
	/**
	 * update ui
	 */
	public AlarmLogBroad logReceiver = null;

	/**
	 * camera id
	 */
	private String cameraId = "";

	/**
	 * camera name
	 */
	private String cameraName = "";

	/**
	 * no alarm log at all
	 */
	private TextView noLogView = null;

	/**
	 * selected time in detail
	 */
	private String selectedTime = "";

	/**
	 * selected content
	 */
	public String selectedContent = "";

	/**
	 * Filled from Build.MANUFACTURER in onCreate and compared case-insensitively when the back
	 * button is clicked.
	 */
	public String manufacturer = "";

	/**
	 * Created on the main thread, so messages with what == 0 refresh the adapter there.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				logAdapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Create and initialize the view
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmlog);
		
		initViews();
		manufacturer = Build.MANUFACTURER;
		bindListeners();
        
		// The database and adapter must exist, and the views must be found, before
		// loadIntentExtras runs, because it queries the database and fills the list.
		logDatabase = CameraDatabase.getInstance(this);
		logAdapter = new AlarmLogAdapter(this);
		logList.setAdapter(logAdapter);
		
		loadIntentExtras();
		
		// This repeats reloadLogs' visibility choice for the case of a null cursor, where
		// reloadLogs leaves visibility untouched. The cleared adapter then has a count of 0, so
		// the empty-log view is shown.
		if (logAdapter.getCount() > 0) {
			logList.setVisibility(View.VISIBLE);
			noLogView.setVisibility(View.GONE);
		} else {
			logList.setVisibility(View.GONE);
			noLogView.setVisibility(View.VISIBLE);
		}
		logReceiver = new AlarmLogBroad();
		IntentFilter camerafilter = new IntentFilter();
		camerafilter.addAction("alarm_log_action");
		registerReceiver(logReceiver, camerafilter);

		logList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View view,
					int pos, long id) {
				// Entries are read from the static AlarmLogAdapter.logs by the pressed position.
				// This assumes that list is in the same order as the rows on screen.
				selectedTime = AlarmLogAdapter.logs.get(pos).getCreateTime();
				selectedContent = AlarmLogAdapter.logs.get(pos).getContent();

				ConfirmDialog.show(AlarmLogActivity.this, getResources().getString(R.string.del_alert),
						getResources().getString(R.string.del_alert), getResources().getString(R.string.str_cancel), getResources().getString(R.string.str_ok),
						new ChoiceCallback() {

							@Override
							public void onRightClicked() {
								// The row is chosen by camera id and creation time only; the
								// content is not used. The list is then rebuilt from the database.
								logDatabase.deleteAlarmLog(cameraId,
										selectedTime);
								reloadLogs();
								ConfirmDialog.dismiss();
							}

							@Override
							public void onLeftClicked() {
								ConfirmDialog.dismiss();
							}
						});

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

	}

	private void loadIntentExtras() {
		Intent intent = getIntent();
		cameraId = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");

		// This must run after cameraId and cameraName are set, because the query and each bean use
		// them.
		reloadLogs();
	}

	/**
	 * Clears the adapter, then walks the cursor and counts rows. The first 30 rows the query
	 * returns become beans, and every later row is deleted from the database by its creation time.
	 * For example, 45 stored rows give 30 shown and 15 deleted, so the log is trimmed every time
	 * it is loaded. A null cursor leaves the adapter empty.
	 */
	public void reloadLogs() {
		logAdapter.clearLogs();
		Cursor cursor = logDatabase.queryAlarmLogs(cameraId);
		if (cursor != null) {
			int count = 0;
			while (cursor.moveToNext()) {
				count = count + 1;
				// keep the 30 newest entries, delete the rest
				if (count <= 30) {
					String savetime = cursor.getString(cursor
							.getColumnIndex("createtime"));
					String content = cursor.getString(cursor
							.getColumnIndex("content"));
					AlarmLogBean logBean = new AlarmLogBean();
					logBean.setContent(content);
					logBean.setCreateTime(savetime);
					logBean.setCameraName(cameraName);
					logAdapter.addLog(logBean);
				} else {
					String savetime = cursor.getString(cursor
							.getColumnIndex("createtime"));
					cursor.getString(cursor
							.getColumnIndex("content"));
					logDatabase.deleteAlarmLog(cameraId,
							savetime);
				}

			}
			// The cursor is closed before the adapter refresh, once every row has been read.
			cursor.close();
			logAdapter.notifyDataSetChanged();
			logList.setVisibility(logAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
			noLogView.setVisibility(logAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * bind event listeners
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);
	}
	
	/**
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads the list when another intent is delivered to this running activity.
		loadIntentExtras();
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		logAdapter = null;
		if (logReceiver != null) {
			unregisterReceiver(logReceiver);
		}
        NotificationManager mNotificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted with id 0.
        mNotificationManager.cancel(0);
	}

	/**
	 * Initialize each component
	 */
	private void initViews() {
		backButton = (Button) findViewById(R.id.back);


		logList = (ListView) findViewById(R.id.listView1);
		noLogView = (TextView) findViewById(R.id.no_log);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			// Sets MainActivity.globalState to 0 before leaving.
			MainActivity.globalState = 0;
			if (manufacturer.equalsIgnoreCase("Xiaomi")||manufacturer.equalsIgnoreCase("sony")) {
				finish();
			} else if (manufacturer.equalsIgnoreCase("samsung")) {
				finish();
			} else {
				finish();
			}
			// Slides this screen out to the right, the reverse of the in-from-right entry used
			// when AlarmActivity opens it.
			overridePendingTransition(R.anim.out_to_right,
					R.anim.in_from_left);
		}
	}

	public class AlarmLogBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter registers only this action, so any other intent is ignored.
			if (action.equals("alarm_log_action")) {
				reloadLogs();
			}
		}
	}
}
