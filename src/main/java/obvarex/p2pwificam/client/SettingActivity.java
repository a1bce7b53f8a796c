/*
 * Builds the settings menu for one camera, chosen by its position in IpcamClientActivity.camList,
 * and opens a settings screen for each tapped row, passing the same "camobj_index" on. Four lists
 * are filled: the main menu, an info list that starts empty, a reboot list and a restore-factory
 * list. Product series "L" drops the device-info row and "M1" drops the reboot row. Reboot and
 * restore ask for confirmation and then call the camera directly. A successful restore broadcasts
 * "myback", which the FinishReceiver registered in onStart answers by closing this screen, as does
 * any other registered receiver for that action.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.SettingListAdapter2;
import obvarex.p2pipcam.adapter.SettingListAdapter3;

import java.util.ArrayList;
import java.util.List;

import mymcl1.p2pwificam.client.R;

public class SettingActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	public static String emptyString = "";
	private ListView rebootListView;
	private List<String> rebootItems;
	public ListView restoreFactoryListView;
	public List<String> restoreItems;
	private List<String> settingItems;
	private List<String> infoItems;
	private ListView infoListView = null;
	/** 保存所有 选项 的列表 */

	private ListView settingListView = null;

	/**
	 * These values are row positions and must follow the order in which initLists adds items:
	 * wifi, user, time, alarm, ftp, mail, sdcard, other, maintenance, device info. That is why
	 * time is 2 and alarm is 3.
	 */
	private final int menuWifi = 0;
	private final int menuUser = 1;
	private final int menuAlarm = 3;
	private final int menuTime = 2;
	private final int menuMail = 5;
	private final int menuFtp = 4;
	private final int menuSdCard = 6;
	private final int menuOther = 7;
	private final int menuMaintenance = 8;
	private final int menuDeviceInfo = 9;

	private final int menuReserved10 = 10;
	public final int menuReserved11 = 11;
	public final int menuReserved12 = 12;
	

	private TextView titleTextView = null; // 界面标题

	private Button backButton = null; // 返回按钮

	private FinishReceiver finishReceiver = null;

	public String defaultText = "";

	/**
	 * -1 means no camera was given; it stays -1 and camera stays null when the extra is absent.
	 */
	private int cameraIndex = -1;
	private CamObj camera = null;
	private String pendingString = null;

	/**
	 * A value of 3 selects the battery-camera title in onCreate; any other value gives the plain
	 * settings title.
	 */
	public int settingMode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadCamera must run before initLists, which reads the camera's product series to decide
		// which rows to show.
		loadCamera();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		initLists();

		bindViews();

		// The main menu uses SettingListAdapter3, while the info, reboot and restore lists below
		// use SettingListAdapter2.
		SettingListAdapter3 stAdapter = new SettingListAdapter3(this, settingItems);
		settingListView.setAdapter(stAdapter);
		settingListView.setOnItemClickListener(this);
		if (settingMode == 3){//电池摄像头设置标题
			titleTextView.setText(getResources().getString(R.string.bs_setting));
		} else {
			titleTextView.setText(getResources().getString(R.string.setting));
		}
		
		SettingListAdapter2 adapter = new SettingListAdapter2(this, infoItems);
		infoListView.setAdapter(adapter);
		rebootListView.setAdapter(new SettingListAdapter2(this, rebootItems));
		restoreFactoryListView.setAdapter(new SettingListAdapter2(this, restoreItems));
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The null check keeps a repeated onStart, such as on returning from a child screen, from
		// registering a second receiver; the one receiver stays registered until onDestroy.
		if(null==finishReceiver){
			finishReceiver = new FinishReceiver();
			final IntentFilter filter = new IntentFilter();
			filter.addAction("myback");
			registerReceiver(finishReceiver, filter);	
		}
	}
	
	private void loadCamera() {
		Intent intent = this.getIntent();
		cameraIndex = intent.getIntExtra("camobj_index", -1);
		// The camera is looked up only for a non-negative index and a non-empty list; otherwise
		// camera stays null and later camera-dependent rows behave as described where they are
		// used.
		if (cameraIndex >= 0 && IpcamClientActivity.camList.size() > 0) {
			camera = IpcamClientActivity.camList.get(cameraIndex);
			camera.getCameraParam();
			camera.getM_nDeviceType();
		}
	}
	private void initLists() {
		// Defaults to empty so the equals checks below still work with no camera; "" matches
		// neither "L" nor "M1", so every row is shown.
		String productSeriesStr = "";
		if (camera != null)
			productSeriesStr = camera.getProductSeriesStr();
		settingItems = new ArrayList<String>();
		Resources res = getResources();
		settingItems.add(res.getString(R.string.setting_wifi));
		settingItems.add(res.getString(R.string.user_manager));
		settingItems.add(res.getString(R.string.setting_time));
		settingItems.add(res.getString(R.string.setting_alerm));
		settingItems.add(res.getString(R.string.setting_ftp));
		settingItems.add(res.getString(R.string.setting_mail));
		settingItems.add(res.getString(R.string.setting_sdcard));
		settingItems.add(res.getString(R.string.other_setting));

		settingItems.add(getResources().getString(R.string.device_maintenance)); //维护
		
		// For series "L" the menu has nine rows, positions 0 to 8, so menuDeviceInfo (9) can never
		// be reached from this list.
		if(!productSeriesStr.equals("L"))
			settingItems.add(getResources().getString(R.string.device_info));
		
		// Left empty here, so infoListView shows no rows unless items are added elsewhere.
		infoItems = new ArrayList<String>();

		rebootItems = new ArrayList<String>();
		restoreItems = new ArrayList<String>();

		// For series "M1" the reboot list stays empty, so no reboot row appears.
		if(!productSeriesStr.equals("M1"))
			rebootItems.add(res.getString(R.string.reboot_device));
		restoreItems.add(getResources().getString(R.string.restore_to_default));
	}

	private void bindViews() {

		settingListView = (ListView) findViewById(R.id.settinglist);
		infoListView = (ListView) findViewById(R.id.infolistview);
		titleTextView = (TextView) findViewById(R.id.tv_camera_setting);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		// Any row in the info list opens DeviceInfoActivity, whatever its position.
		infoListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SettingActivity.this,
						DeviceInfoActivity.class);
				intent.putExtra("camobj_index", cameraIndex);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		rebootListView = (ListView) findViewById(R.id.rebootlistview);
		rebootListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AlertDialog.Builder builder;
				// The themed AlertDialog.Builder constructor exists only from API 11, so older
				// devices use the plain one.
				if (Build.VERSION.SDK_INT < 11)
					builder = new AlertDialog.Builder(SettingActivity.this);
				else
					builder = new AlertDialog.Builder(SettingActivity.this,
							AlertDialog.THEME_TRADITIONAL);

				builder.setTitle(getResources().getString(
						R.string.is_reboot_device));
				builder.setPositiveButton(
						getResources().getString(R.string.str_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// With no camera loaded, OK does nothing. A return of 0 from
								// setRebootDevice counts as success and closes this screen; any
								// other value only shows a failure toast.
								if (camera != null) {
									if (camera.setRebootDevice() == 0) {
										showToast(R.string.reboot_device_success);
										finish();
										overridePendingTransition(
												R.anim.in_from_right,
												R.anim.out_to_left);
									} else {
										showToast(R.string.reboot_device_fail);
									}
								}
							}
						});
				builder.setNegativeButton(
						getResources().getString(R.string.str_cancel), null);
				builder.show();
			}
		});

		restoreFactoryListView = (ListView) findViewById(R.id.restore_factory_listview);
		restoreFactoryListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				confirmRestoreFactory();
			}
		});	
	}
	
	public void confirmRestoreFactory() {		
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT < 11)
			builder = new AlertDialog.Builder(SettingActivity.this);
		else
			builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_TRADITIONAL);
		// The confirmation text joins three string resources with line breaks.
		builder.setMessage(getResources().getString(R.string.whether_maintenance1) + "\n" + getResources().getString(R.string.whether_maintenance2) + "\n" + getResources().getString(R.string.whether_maintenance3) );
		builder.setPositiveButton(
				getResources().getString(R.string.str_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A return of 0 from setRestoreFactory counts as success; on any other
						// value the screen stays open and shows a failure toast.
						if(camera.setRestoreFactory()==0){
							showToast(R.string.restore_default_success);
							//发送广播，关闭监听该广播的界面
							Intent ibc = new Intent("myback");
							// The broadcast also reaches this activity's own FinishReceiver, as
							// well as any other screen registered for "myback".
							SettingActivity.this.sendBroadcast(ibc);
							
							finish();
							overridePendingTransition(R.anim.out_to_right,
									R.anim.in_from_left);
						}else{
							showToast(R.string.restore_default_fail);
						}
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.str_cancel), null);
		builder.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		// The row position is compared against the menu constants, so every screen opened here
		// gets the same camobj_index.
		switch (position) {
		// 参数全部传camera的index
		case menuWifi:
			intent = new Intent(SettingActivity.this, SettingWifiActivity.class);
			intent.putExtra("camobj_index", cameraIndex);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case menuUser:
			intent = new Intent(SettingActivity.this, UserListActivity.class);
			intent.putExtra("camobj_index", cameraIndex);
			startActivity(intent);

			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case menuAlarm:
			intent = new Intent(SettingActivity.this,
					SettingAlarmActivity.class);
			intent.putExtra("camobj_index", cameraIndex);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case menuTime:
			intent = new Intent(SettingActivity.this,
					SettingDateActivity.class);
			intent.putExtra("camobj_index", cameraIndex);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case menuFtp:
			intent = new Intent(SettingActivity.this, SettingFtpActivity.class);
			intent.putExtra("camobj_index", cameraIndex);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case menuMail:
			intent = new Intent(SettingActivity.this,
					SettingMailActivity.class);
			intent.putExtra("camobj_index", cameraIndex);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case menuSdCard:
			intent = new Intent(SettingActivity.this,
					SettingSDCardActivity.class);
			intent.putExtra("camobj_index", cameraIndex);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case menuMaintenance:
			intent = new Intent(SettingActivity.this,
					MaintenanceActivity.class);
			intent.putExtra("camobj_index", cameraIndex);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case menuDeviceInfo:
			intent = new Intent(SettingActivity.this,
					DeviceInfoActivity.class);
			intent.putExtra("camobj_index", cameraIndex);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case menuOther:
			intent = new Intent(SettingActivity.this,
					OtherSettingActivity.class);
			intent.putExtra("camobj_index", cameraIndex);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// Positions without a matching constant, including 10 to 12, open nothing.
		default:
			break;
		}
	}

	// 点击 返回 的 动画
	@Override
	public void onClick(View v) {
		// Closes the screen with the slide-back animation, the reverse of the one used when
		// opening child screens.
		finish();
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the menu list after the superclass teardown and drops the reference.
		settingItems.clear();
		settingItems = null;
		// Undoes the registration made once in onStart.
		if(null!=finishReceiver)
			unregisterReceiver(finishReceiver);
	}

	/**
	 * Closes this screen whenever a "myback" broadcast arrives while it is registered, between
	 * onStart and onDestroy.
	 */
	class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("myback".equals(intent.getAction())) {
				SettingActivity.this.finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		}
	} 
}
