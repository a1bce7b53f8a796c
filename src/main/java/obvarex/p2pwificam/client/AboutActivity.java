/*
 * Shows the P2P API version, the software version and two lists that open the legal and privacy
 * screens. Both version labels also act as hidden database tools, and five taps fire each one.
 * Tapping the software version backs up the camera database to a fixed file in external storage,
 * asking before it overwrites an existing copy. Tapping the API version restores that file over
 * the live database and then ends the process. The two tap counters are static, so they are shared
 * by every instance, and onStop zeroes them.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.MoreListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mymcl1.p2pwificam.client.R;

public class AboutActivity extends BaseActivity {
	private LinearLayout
	iconLayout = null;
	private TextView
	apiVersionView = null;
	private String
	apiVersionText = "";
	public String
	cameraId = "",
	cameraName = "";
	public Button
	cancelButton = null;
	public TextView
	softwareVersionView = null;
	public String
	versionText = "";
	public ListView
	lawContentList = null;
	public List<String>
	lawItems = null;
	public MoreListAdapter
	lawAdapter = null;
	public List<String>
	lawSubtitles = null;
	public ListView
	privacyList = null;
	public List<String>
	privacyItems = null;
	public MoreListAdapter
	privacyAdapter = null;
	/**
	 * Only every fifth tap acts, and each counter goes back to 0 when it fires. Because the
	 * counters are static, taps made on an earlier visit would still count if onStop did not reset
	 * them.
	 */
	private static int
	backupTapCount = 0,
	restoreTapCount = 0;
	/**
	 * Backup and restore both build the same path from this name under the external storage root,
	 * so a restore reads exactly what a backup wrote.
	 */
	private static String
	backupFileName = "db_ismartviewpro";
	
	// message 0 shows apiVersionText in the API version view
	Handler versionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				apiVersionView.setText(apiVersionText);
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android rejects a window feature requested after content has been added, so this call
		// must stay before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题
		// Either camera field is null when the starting intent lacks that extra.
		readCameraExtras();
		setContentView(R.layout.about);
		iconLayout = (LinearLayout)findViewById(R.id.iconImage);
		iconLayout.setBackgroundColor(0);
		apiVersionView = (TextView)findViewById(R.id.api_version);
		apiVersionView.setText(CamObj.getP2PAPIVer());
		// 恢复数据库
		apiVersionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int fileOpRet = 0;
				restoreTapCount ++;
				// For example, taps 1 to 4 return here, and tap 5 passes because 5 % 5 == 0.
				if(restoreTapCount % 5 != 0) {
					return;
				}
				System.out.println("m_nCountRestoreDB=" + restoreTapCount);
				restoreTapCount = 0;
				String
				dstFileName = getApplicationContext().getDatabasePath("p2p_camera_database").getAbsolutePath();
				System.out.println("DB,dst=" + dstFileName);
				String
				srcFileName = Environment.getExternalStorageDirectory() + "/" +
				backupFileName;
				boolean
				bExistSrc = fileExists(srcFileName);
				System.out.println("DB,src=" + srcFileName + ", bExistSrc=" + bExistSrc);
				// Nothing is deleted when there is no backup, so the live database stays
				// untouched.
				if(!bExistSrc) {
					Toast.makeText(AboutActivity.this, "No backup file.", Toast.LENGTH_LONG).show();
					return;
				}
				String
				tmpFileName = dstFileName + ".tmp";
				// Copying to a temporary file first means a failed or partial copy never replaces
				// the live database. The partial temporary file is removed on failure.
				fileOpRet = copyFile(srcFileName, tmpFileName);
				if(fileOpRet != 0) {
					new File(tmpFileName).delete();
					Toast.makeText(AboutActivity.this, "Restore failed.", Toast.LENGTH_LONG).show();
					return;
				}
				boolean
				bDel = getApplicationContext().deleteDatabase("p2p_camera_database");
				System.out.println("DB,bDel=" + bDel);
				// If the old database cannot be deleted, the temporary copy is dropped and the
				// restore stops without a toast.
				if(!bDel) {
					new File(tmpFileName).delete();
					return;
				}
				// Rename is tried first, and a byte copy is the fallback when rename fails. Either
				// way fileOpRet ends up 0 only on success.
				fileOpRet = new File(tmpFileName).renameTo(new File(dstFileName)) ? 0 : copyFile(tmpFileName, dstFileName);
				if(fileOpRet != 0) {
					Toast.makeText(AboutActivity.this, "Restore failed.", Toast.LENGTH_LONG).show();
				}
				if(fileOpRet == 0) {
					Toast.makeText(AboutActivity.this, "restore is ok. app will self-restart.", Toast.LENGTH_LONG).show();
					// The pause gives the toast time to appear, and then System.exit ends the
					// process, so the next start opens the restored file.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					System.exit(0);
				}
			}
		});
		cancelButton = (Button)findViewById(R.id.about_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		softwareVersionView = (TextView)findViewById(R.id.aboutsoftware);
		softwareVersionView.setText(getResources().getString(R.string.softversioncode));
		softwareVersionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int fileOpRet = 0;
				backupTapCount ++;
				if(backupTapCount % 5 != 0) {
					return;
				}
				System.out.println("m_nCountBackDB=" + backupTapCount);
				backupTapCount = 0;
				String
				strSrc = getApplicationContext().getDatabasePath("p2p_camera_database").getAbsolutePath();
				System.out.println("DB,src=" + strSrc);
				String
				strDst = Environment.getExternalStorageDirectory() + "/" +
				backupFileName;
				System.out.println("DB,dst=" + strDst);
				boolean
				bExist = fileExists(strDst);
				// An existing backup is only replaced after the user confirms. Otherwise the copy
				// runs at once, and a failed copy shows no toast.
				if(bExist) {
					System.out.println("DB,dst exist.");
					confirmOverwriteBackup(strSrc, strDst);
				}
				else {
					fileOpRet = copyFile(strSrc, strDst);
					if(fileOpRet == 0) {
						Toast.makeText(AboutActivity.this, "backup is ok", Toast.LENGTH_LONG).show();
					}
					System.out.println("DB,dst don't exist.");
				}
			}
		});
		lawContentList = (ListView)findViewById(R.id.law_content_list);
		lawItems = new ArrayList<String>();
		lawItems.add(getResources().getString(R.string.agb));
		lawItems.add(getResources().getString(R.string.policy));
		lawItems.add(getResources().getString(R.string.impressum));
		// These are three empty subtitles, one per law item. The privacy list reuses them even
		// though it has a single item.
		lawSubtitles = new ArrayList<String>();
		lawSubtitles.add("");
		lawSubtitles.add("");
		lawSubtitles.add("");
		lawAdapter = new MoreListAdapter(this, lawItems, lawSubtitles, false);
		lawContentList.setAdapter(lawAdapter);
		lawContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order in which lawItems were added: terms, policy, then
				// legal notice.
				switch (position) {
				case 0:
					Intent intent0 = new Intent(AboutActivity.this, TermsConditionsActivity.class);
					startActivity(intent0);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				case 1:
					Intent intent1 = new Intent(AboutActivity.this, SafeHomePolicyActivity.class);
					startActivity(intent1);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				case 2:
					Intent intent2 = new Intent(AboutActivity.this, LegalNoticesActivity.class);
					startActivity(intent2);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				}
			}
		});
		privacyList = (ListView)findViewById(R.id.privacy_listview);
		privacyItems = new ArrayList<String>();
		privacyItems.add(getResources().getString(R.string.privacy_police));
		privacyAdapter = new MoreListAdapter(this, privacyItems, lawSubtitles, false);
		privacyList.setAdapter(privacyAdapter);
		privacyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					Intent intent0 = new Intent(AboutActivity.this, SafeHomePolicyActivity.class);
					startActivity(intent0);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				}
			}
		});
	}//onCreate
	
	/**
	 * Reads the camera id and name that the starting intent passed in. Nothing in this class reads
	 * them afterwards.
	 */
	private void readCameraExtras() {
		Intent intent = getIntent();
		cameraId = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
	}
	
	@Override
	protected void onStop() {
		resetCounters();
		super.onStop();
	}
	
	private void resetCounters() {
		backupTapCount = 0;
		restoreTapCount = 0;
	}
	
	/**
	 * Returns false both when the path is missing and when exists() throws, so callers treat an
	 * unreadable path as absent.
	 */
	private boolean fileExists(String strFile) {
		boolean bExist = false;
		try {
			bExist = (new File(strFile)).exists();
		}
		catch(Exception ex) {
			return false;
		}
		if(!bExist) {
			return false;
		}
		return true;
	}
	
	/**
	 * Copies in 1024-byte chunks and returns 0 on success or -1 if opening, reading or writing
	 * fails. The loop ends when read returns 0 or -1. Opening the output truncates or creates the
	 * target, so a copy that fails partway still leaves an incomplete file there.
	 */
	private int copyFile(String strInFileName, String strOutFileName) {
		int nRet = 0;
		InputStream ins = null;
		FileOutputStream fout = null;
		try {
			ins = new FileInputStream(strInFileName);
		}
		catch(Exception ex) {
			System.out.println( ex.toString() );
			return -1;
		}
		try {
			fout = new FileOutputStream(strOutFileName);
		}
		catch(Exception ex) {
			System.out.println( ex.toString() );
			return -1;
		}
		try {
			byte[] bytBuf = new byte[1024];
			int textSize = 0;
			while( (textSize = ins.read(bytBuf)) > 0 ) {
				fout.write(bytBuf, 0, textSize);
			}
			ins.close();
			fout.close();
		}
		catch (Exception ex) {
			System.out.println( ex.toString() );
			return -1;
		}
		// 已执行Copy
		return nRet;
	}// copyFile
	
	/**
	 * Asks before overwriting the backup. The left button only closes the dialog, and the right
	 * button copies over the old file and then closes the dialog.
	 */
	private void confirmOverwriteBackup(final String strSrc, final String strDst) {
		ConfirmDialog.show(this,
			"Tips",
			"Backup file has already existed. Confirm the overwrite file?",
			getResources().getString(R.string.str_cancel),
			getResources().getString(R.string.str_ok),
			new ChoiceCallback() {
			@Override
			public void onLeftClicked() {
				ConfirmDialog.dismiss();
			}
			@Override
			public void onRightClicked() {
				int fileOpRet = copyFile(strSrc, strDst);
				if(fileOpRet == 0) {
					Toast.makeText(AboutActivity.this, "backup is ok", Toast.LENGTH_LONG).show();
				}
				ConfirmDialog.dismiss();
			}
		});
	}// confirmOverwriteBackup
}
