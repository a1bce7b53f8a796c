/*
 * Shows a two-item maintenance list for one camera and runs a reboot or a factory restore after
 * the user confirms in a dialog. The camera is chosen by the "camobj_index" extra, which indexes
 * the shared camera list. loadCamera runs before the layout is built, because the camera's device
 * type picks the reboot label and the restore message. A command that succeeds shows a toast,
 * broadcasts "myback" and closes the screen with a slide animation; one that fails shows a toast
 * and the screen stays open.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.SettingListAdapter3;

import java.util.ArrayList;
import java.util.List;

import mymcl1.p2pwificam.client.R;

public class MaintenanceActivity extends BaseActivity {

	public ListView settingsList = null;
	public SettingListAdapter3 adapter = null;
	public List<String> items = null;

	/**
	 * List positions of the two items. They must match the order in which onCreate adds the items,
	 * and they must stay final with constant values so they can be used as switch case labels.
	 */
	public final int rebootIndex = 0;
	public final int restoreIndex = 1;

	/**
	 * Stays null when the extra is missing or the shared list is empty.
	 */
	public CamObj camera = null;
	
	public Button backButton = null;
	public int cameraIndex;
	/**
	 * Device type 3 uses the reboot_bs label and the camera_restore_tip message; any other value
	 * uses the generic strings.
	 */
	public int deviceType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Must run before the items are built, since deviceType decides the first label.
		loadCamera();

		setContentView(R.layout.maintenance_page);

		settingsList = (ListView) findViewById(R.id.other_listview);

		items = new ArrayList<String>();
		String str = null;
		if (deviceType == 3) {
			str = getResources().getString(R.string.reboot_bs);
		} else {
			str = getResources().getString(R.string.reboot_device);
		}
		items.add(str);

		str = getResources().getString(R.string.restore_to_default);
		items.add(str);

		adapter = new SettingListAdapter3(this, items);
		settingsList.setAdapter(adapter);
		
		backButton = (Button) findViewById(R.id.other_back_btn);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
		settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				switch (pos) {
				case rebootIndex:
					showRebootDialog();
					break;
				case restoreIndex:
					showRestoreDialog();
					break;
				}
			}
		});
	}
	
	private void loadCamera() {
		Intent intent = getIntent();
		
		// The default of -1 is used when the extra is missing, and it skips loading.
		cameraIndex = intent.getIntExtra("camobj_index", -1);
		if (cameraIndex >= 0) {
			if (IpcamClientActivity.camList.size() > 0) {
				camera = IpcamClientActivity.camList.get(cameraIndex);
				deviceType = camera.getM_nDeviceType();
			}
		}
    }

	public void showRebootDialog() {
		AlertDialog.Builder alertBuilder;
		if (android.os.Build.VERSION.SDK_INT < 11) {
			alertBuilder = new AlertDialog.Builder(MaintenanceActivity.this);
		} else {
			alertBuilder = new AlertDialog.Builder(MaintenanceActivity.this,
					AlertDialog.THEME_TRADITIONAL);
		}

		alertBuilder.setTitle(getResources().getString(
				R.string.is_reboot_device));

		alertBuilder.setPositiveButton(
				getResources().getString(R.string.str_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A return of 0 counts as success; any other value is shown as a failure.
						int ret = camera.setRebootDevice();
						if (ret == 0) {
							showToast(R.string.reboot_device_success);
							
							// Only on success is a "myback" broadcast sent before the screen
							// closes.
							Intent intent = new Intent("myback");
							sendBroadcast(intent);
							
							finish();
							overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
						} else {
							showToast(R.string.reboot_device_fail);
						}
					}
				});

		alertBuilder.setNegativeButton(
				getResources().getString(R.string.str_cancel), null);

		alertBuilder.show();
	}

	public void showRestoreDialog() {
		AlertDialog.Builder alertBuilder;
		if (android.os.Build.VERSION.SDK_INT < 11) {
			alertBuilder = new AlertDialog.Builder(MaintenanceActivity.this);
		} else {
			alertBuilder = new AlertDialog.Builder(MaintenanceActivity.this,
					AlertDialog.THEME_TRADITIONAL);
		}

		if (deviceType == 3) {
			String tipsString = getResources().getString(R.string.camera_restore_tip);
			alertBuilder.setMessage(tipsString);
		} else {
			// For device types other than 3, the three message lines are joined with newlines.
			String tipsString = getResources().getString(
					R.string.whether_maintenance1)
					+ "\n"
					+ getResources().getString(R.string.whether_maintenance2)
					+ "\n"
					+ getResources().getString(R.string.whether_maintenance3);
			alertBuilder.setMessage(tipsString);
		}

		alertBuilder.setPositiveButton(
				getResources().getString(R.string.str_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int ret = camera.setRestoreFactory();
						if (ret == 0) {
							showToast(R.string.restore_default_success);
							
							Intent intent = new Intent("myback");
							sendBroadcast(intent);
							
							finish();
							overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
						} else {
							showToast(R.string.restore_default_fail);
						}
					}
				});

		alertBuilder.setNegativeButton(
				getResources().getString(R.string.str_cancel), null);
		alertBuilder.show();
	}

}
