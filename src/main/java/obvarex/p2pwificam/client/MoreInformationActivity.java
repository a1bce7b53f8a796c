/*
 * Menu screen with about, help and exit rows, a one-row Wi-Fi configuration list, a hidden
 * alarm-receive list and a collapsible list of push cameras. onCreate registers this activity as
 * listener on every camera in IpcamClientActivity.pushCamList and asks each one to connect.
 * Message 256 from any camera is routed through uiHandler to refresh the device list. onResume
 * rereads the selected count from shared preferences and shows the total count from pushCamList.
 * onDestroy removes the listener registrations made in onCreate.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;

import obvarex.p2pipcam.adapter.CameraListAdapter;
import obvarex.p2pipcam.adapter.CameraListAdapter2;
import obvarex.p2pipcam.adapter.MoreListAdapter;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import java.util.ArrayList;
import java.util.List;

import mymcl1.p2pwificam.client.R;

@SuppressWarnings("unused")
public class MoreInformationActivity extends BaseActivity implements  IAVListener  {
	private ListView moreCameraList = null;
	Button cancelButton = null;
	private ListView wifiCameraList = null;
	private MoreListAdapter wifiAdapter = null;
	private ListView receiveWifiList = null;
	private MoreListAdapter receiveWifiAdapter = null;
	private ListView deviceListView = null;
	ImageButton arrowButton;
	private List<String> menuLabels;
	private List<String> menuDetails;
	private List<String> wifiLabels;
	private List<String> receiveLabels;
	public LinearLayout devPushLayout;
	LinearLayout pushLineLayout;
	/**
	 * These adapters and text views are static, so each new instance of this activity overwrites
	 * them.
	 */
	public static CameraListAdapter deviceAdapter ;
	public static MoreListAdapter menuAdapter;
	/**
	 * Tracks whether the device list is open; tapping devPushLayout flips it along with the arrow
	 * image.
	 */
	boolean devListExpanded = false;
	public static TextView selectedNumView;
	public static TextView totalNumView;

	@Override
	protected void onDestroy() {
		// Undoes the registration made on each push camera in onCreate.
		for(CamObj c : IpcamClientActivity.pushCamList){
			c.unregAVListener(this);
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The selected count comes from push_selectNum, default 0. When
		// CameraListAdapter2.needPushUpdate is set, del_push_selectNum overrides it, so push 3 and
		// del 1 with the flag set shows 1.
		deviceAdapter.notifyDataSetChanged(); 
		totalNumView.setText(""+IpcamClientActivity.pushCamList.size());
		SharedPreferences  sp=getSharedPreferences(CameraListAdapter.sharePrefsName, Context.MODE_APPEND);
		int num=sp.getInt("push_selectNum", 0);
		selectedNumView.setText(num+"");
		if(CameraListAdapter2.needPushUpdate){
			int num2=sp.getInt("del_push_selectNum", 0);
			selectedNumView.setText(num2+"");
		}
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_camera);
		System.out.println("infor onCreate");
		// initLists must run after setContentView because it also looks up the selectNum and
		// totalNum views.
		initLists();
		cancelButton = (Button) findViewById(R.id.more_camera_cancel);
		cancelButton.setVisibility(View.GONE);
		moreCameraList = (ListView) findViewById(R.id.more_camera_list);
		wifiCameraList = (ListView) findViewById(R.id.wifi_camera_list);
		// The Wi-Fi and receive adapters share menuDetails and differ only in their last flag,
		// which is true for the receive list.
		wifiAdapter = new MoreListAdapter(this, wifiLabels, menuDetails,false);
		receiveWifiList = (ListView) findViewById(R.id.receive_wifi_camera_list);
		receiveWifiAdapter = new MoreListAdapter(this, receiveLabels, menuDetails,true);
		receiveWifiList.setAdapter(receiveWifiAdapter);
		// The receive list and the push line start hidden.
		receiveWifiList.setVisibility(View.GONE);
		pushLineLayout = (LinearLayout) findViewById(R.id.imn_push_line);
		pushLineLayout.setVisibility(View.GONE);

		deviceListView = (ListView)findViewById(R.id.listviewCamera);
		arrowButton = (ImageButton)findViewById(R.id.arrowup_down);
		deviceAdapter = new CameraListAdapter(MoreInformationActivity.this);
		deviceListView.setAdapter(deviceAdapter);
		deviceAdapter.notifyDataSetChanged(); 
		// The device list starts collapsed, matching the arrowup image and devListExpanded being
		// false.
		deviceListView.setVisibility(View.GONE);
		arrowButton.setBackgroundResource(R.drawable.arrowup);

		devPushLayout = (LinearLayout)findViewById(R.id.dev_push_line);
		devPushLayout.setVisibility(View.GONE);
		devPushLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(devListExpanded){
					devListExpanded = false;
					arrowButton.setBackgroundResource(R.drawable.arrowup);
					deviceListView.setVisibility(View.GONE);
				}else{
					devListExpanded = true;
					arrowButton.setBackgroundResource(R.drawable.arrowdown);
					deviceListView.setVisibility(View.VISIBLE);
				}

			}

		});

		// Listeners are registered before connecting, so messages raised during the connection
		// attempts reach updateMsg.
		for(CamObj c:IpcamClientActivity.pushCamList){
			c.regAVListener(this);
		}
		connectAllDevices();
		menuAdapter = new MoreListAdapter(this, menuLabels, menuDetails,false);
		moreCameraList.setAdapter(menuAdapter);
		moreCameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 opens MoreCameraActivity, row 1 opens a fixed web address with
				// ACTION_VIEW, and row 2 asks before exiting; any other position does nothing.
				switch (position) {
				case 0:
					Intent intent = new Intent(MoreInformationActivity.this,MoreCameraActivity.class);
					startActivity(intent);
					break;
				case 1:
					Uri uri = Uri.parse("http://www.camera-vendor.example");  
					Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					startActivity(it);
					break;
				case 2:
					showExitDialog();
					break;
				}
			}
		});
		
		wifiCameraList.setAdapter(wifiAdapter);
		wifiCameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Only the first row, key configuration, responds to taps.
				if(position==0){
					Intent intent = new Intent(MoreInformationActivity.this,ConfigureWifiActivity.class);
					startActivity(intent);}
				}
		}); 
		
	}
	protected void connectAllDevices() {
		for(CamObj obj : IpcamClientActivity.pushCamList){
			// currentTimeMillis modulo 100 plus 10 gives a pause of 10 to 109 ms before each
			// connect. A clock ending in 47 gives 57 ms. The sleep runs on the calling thread, and
			// an interruption is ignored.
			long delayedTime = System.currentTimeMillis() % 100 + 10;
			try{
				Thread.sleep(delayedTime);
			}catch(Exception e){}
			obj.connectDev();
			System.out.println("connectAll] obj.toString()="+obj.toString());
		}

	}
	private void initLists(){
		// The three menu labels pair by index with three empty detail strings.
		menuLabels = new ArrayList<String>();
		menuDetails = new ArrayList<String>();
		wifiLabels = new ArrayList<String>();
		Resources res = getResources();
		menuLabels.add(res.getString(R.string.about));
		menuLabels.add(res.getString(R.string.help));
		menuLabels.add(res.getString(R.string.exit)); 
		wifiLabels.add(getResources().getString(R.string.key_configuration));
		menuDetails.add("");
		menuDetails.add("");
		menuDetails.add("");
		receiveLabels = new ArrayList<String>();
		receiveLabels.add(getResources().getString(R.string.main_receive_baojing));
		selectedNumView = (TextView)findViewById(R.id.selectNum);
		totalNumView = (TextView)findViewById(R.id.totalNum);
	}
	private void showExitDialog(){
		// Below API 11 the plain builder is used, while API 11 and up pass THEME_TRADITIONAL. Both
		// branches build the same title, for example the app name, a space, the exit string and
		// "?". Cancel has no listener and only dismisses the dialog.
		if (Build.VERSION.SDK_INT<11) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MoreInformationActivity.this);
			builder.setIcon(R.drawable.app);
			builder.setTitle(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.exit)+"?");
			builder.setNegativeButton(R.string.str_cancel, null);
			builder.setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					// loadingRecords is set before finishing, both here and in the API 11+ branch.
					AllVideoCheckActivity.loadingRecords=true;
					MoreInformationActivity.this.finish();
				}
			});
			builder.show();
		}else {
			AlertDialog.Builder	builder = new AlertDialog.Builder(MoreInformationActivity.this,AlertDialog.THEME_TRADITIONAL);
			builder.setIcon(R.drawable.app);
			builder.setTitle(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.exit)+"?");
			builder.setNegativeButton(R.string.str_cancel, null);
			builder.setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					AllVideoCheckActivity.loadingRecords=true;
					MoreInformationActivity.this.finish();
				}
			});
			builder.show();
		}
	}
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Message 256 refreshes the device list, and other codes are ignored.
			case 256:
				deviceAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	@Override
	public void updateFrameInfo(Object camera, int nReserved1, int nReserved2) {
	}
	@Override
	public void updateMsg(Object camera, int msgType, byte[] pMsg, int nLen, int nSeret) {
		// Only msgType 256 is posted, with the camera attached as the message object.
		if(msgType == 256){
		Message msg = uiHandler.obtainMessage();
		msg.what = msgType;
		msg.obj = (CamObj)camera;
		uiHandler.sendMessage(msg);
	}
}
/**
 * No video is drawn on this screen, so the frame callbacks do nothing.
 */
@Override
public void updateBmpFrame(Object camera, byte[] rgb, Bitmap bmp) {
}
	@Override
	public void updateFrameTimestamp(Object camera, long sec, long usec,int value) {
	}
 
}
