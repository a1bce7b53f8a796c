/*
 * Offers a two-row menu, FTP or mail settings, for the camera whose list index arrives as
 * "camobj_index", and opens the chosen screen with that same index. loadCamera runs before the
 * layout is set. bindViews then builds the list in the order FTP, mail, which the itemFtp and
 * itemMail positions must match.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.SettingListAdapter2;

import java.util.ArrayList;
import java.util.List;

import mymcl1.p2pwificam.client.R;

public class SettingFTPorEmailActivity extends BaseActivity {
	private Button cancelButton = null;
	public ListView ftpEmailListView = null;
	public SettingListAdapter2 ftpEmailAdapter = null;
	public List<String> ftpEmailItems = null;

	/**
	 * Row positions: FTP is added first (0) and mail second (1) in bindViews.
	 */
	private final int itemMail = 1;
	private final int itemFtp = 0;

	/**
	 * Stays -1 when the extra is missing, and -1 is then forwarded to the child screens.
	 */
	private int cameraIndex = -1;
	private CamObj camera = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadCamera();
		setContentView(R.layout.settingftporemail);
		bindViews();
	}

	public void bindViews() {
		cancelButton = (Button) findViewById(R.id.setting_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ftpEmailListView = (ListView) findViewById(R.id.ftpemaillistview);
		ftpEmailItems = new ArrayList<String>();
		ftpEmailItems.add(getResources().getString(R.string.setting_ftp));
		ftpEmailItems.add(getResources().getString(R.string.setting_mail));
		ftpEmailAdapter = new SettingListAdapter2(SettingFTPorEmailActivity.this, ftpEmailItems);
		ftpEmailListView.setAdapter(ftpEmailAdapter);
		ftpEmailListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// The list has only two rows, so positions 0 and 1 are the only ones handled.
				switch (position) {
				case itemFtp:
					intent = new Intent(SettingFTPorEmailActivity.this, SettingFtpActivity.class);
					intent.putExtra("camobj_index", cameraIndex);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				case itemMail:
					intent = new Intent(SettingFTPorEmailActivity.this, SettingMailActivity.class);
					intent.putExtra("camobj_index", cameraIndex);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				}
			}
		});
	}

	private void loadCamera() {
		Intent intent = SettingFTPorEmailActivity.this.getIntent();
		cameraIndex = intent.getIntExtra("camobj_index", -1);
		// The lookup needs a non-negative index and a non-empty list; otherwise camera stays null,
		// and the child screens still receive the raw index.
		if (cameraIndex >= 0 && IpcamClientActivity.camList.size() > 0) {
			camera = IpcamClientActivity.camList.get(cameraIndex);
		}
	}
}
