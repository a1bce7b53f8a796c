package obvarex.p2pwificam.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.samplesep2p_appsdk.CamObj;

import java.util.Date;

import obvarex.p2pipcam.adapter.CameraAdapter;
import mymcl1.p2pwificam.client.R;

/**
 * Alarm Information Activity 
 */
public class AlarmActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * camera list for alarm information
	 */
	public static CameraAdapter alarmAdapter = null;
	
	/**
	 * show alarm list view
	 */
	private ListView alarmList = null;
	
	/**
	 * broad cast receiver
	 */
	private CameraStatusReceiver receiver = null;
	
	/**
	 * 0 before the first back press, 1 after it
	 */
	private int backState = 0;
	
	/**
	 * seconds of the first back press
	 */
	private int firstBackSeconds = 0;
	
	/**
	 * seconds of the second back press
	 */
	private int secondBackSeconds = 0;
	/**
	 * Create and initialize the view
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmactivity);
		initViews();
		
		// The adapter is built only when the push list exists, but it shows camList; if
		// pushCamList is null the adapter stays as before, possibly null.
		if(IpcamClientActivity.pushCamList != null){
			alarmAdapter = new CameraAdapter(this, IpcamClientActivity.camList);
		}
		alarmList.setAdapter(alarmAdapter);
		alarmList.setOnItemClickListener(this);
		
		receiver = new CameraStatusReceiver();
		IntentFilter statusFilter = new IntentFilter(
				"camera_status_change");
		statusFilter.addAction("del_add_modify_camera");
		// Refreshes the list when a camera's status changes or a camera is added, removed or
		// modified.
		registerReceiver(receiver, statusFilter);
	}
	
	/**
	 * Initialize each component
	 */
	private void initViews() {
		this.alarmList = (ListView) this.findViewById(R.id.listview);
	}

	/**
	 * Click listener for list view
	 * @param parent object of parent view
	 * @param view current view
	 * @param position position of click
	 * @param id id of click
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CamObj camobj = alarmAdapter.getCamera(position);
		String cid = camobj.getDid();
		String cname = camobj.getName();
		Intent intent = new Intent(AlarmActivity.this, AlarmLogActivity.class);
		intent.putExtra("cameraid", cid);
		intent.putExtra("camera_name", cname);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Broadcast receiver
	 *
	 */
	private class CameraStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {			
			String action = intent.getAction();			
			if("camera_status_change".equals(action)) {
				alarmAdapter.notifyDataSetChanged();
			}
			if ("del_add_modify_camera".equals(action)) {
				int type = intent.getIntExtra("type", 0);
				// Every add/delete/modify type is handled the same way, by the refresh below.
				switch (type) {
				case 1:
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					break;
				}

				alarmAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        	showExitDialog(this);
		} else if(keyCode == KeyEvent.KEYCODE_BACK){ 
			
			// Back press twice to exit: the first press shows a hint, the second within three
			// seconds broadcasts "back".
			Date date = new Date();
			if(backState == 0){
				firstBackSeconds = (int) (date.getTime() / 1000);
				backState = 1;
				showToast(R.string.main_show_back);
			}else if(backState == 1){
				secondBackSeconds = (int) (date.getTime() / 1000);
				if(secondBackSeconds - firstBackSeconds <=3){
					sendBroadcast(new Intent("back"));
					backState = 0;
				}else{
					// A late second press restarts the wait from itself.
					backState = 1;
					firstBackSeconds = secondBackSeconds;
					showToast(R.string.main_show_back);
				}
			}
			
			return true; 
		}

        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
