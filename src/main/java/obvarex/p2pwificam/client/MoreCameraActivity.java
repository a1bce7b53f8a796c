package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import obvarex.p2pipcam.adapter.MoreListAdapter;

import java.util.ArrayList;
import java.util.List;

import mymcl1.p2pwificam.client.R;

public class MoreCameraActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Static and shared: readLocalVersion sets it, and the version entry in onItemClick reads it.
	 */
	public static String localVersion = "";
	/**
	 * Set in onCreate before readLocalVersion, which looks the package up by this static value
	 * rather than by its context argument.
	 */
	public static String packageName = "";

	private ListView listView = null;
	private List<String> titles = null;
	private List<String> subtitles = null;

	public String storeUrl = "";
	private String response = "";

	/**
	 * fetchServerVersion writes it on the background thread and onItemClick reads it on the UI
	 * thread. It stays null until a fetch finds the marker.
	 */
	public String serverVersion = null;

	public TextView statusView = null;
	private String pendingText = "";

	public int spareA = 0, spareB = 0, spareC = 0;

	public MoreListAdapter listAdapter = null;

	public TextView headerTitle = null;
	public android.widget.Button cancelButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.more_camera);

		headerTitle = (TextView) findViewById(R.id.textview_add_camera);
		headerTitle.setText(getResources().getString(R.string.about));

		initLists();

		listView = (ListView) findViewById(R.id.more_camera_list);
		// The lists' order fixes the positions that onItemClick handles: 0 is rate, 1 is the
		// version check and 2 is about.
		listAdapter = new MoreListAdapter(this, titles, subtitles, false);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		cancelButton = (android.widget.Button) findViewById(R.id.more_camera_cancel);
		cancelButton.setVisibility(android.view.View.VISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Must be set before readLocalVersion runs below, because it reads this static field.
		packageName = this.getPackageName();
		// The store address is a setting (system property "store.url"), so a run can point it at
		// another server.
		storeUrl = System.getProperty("store.url", "https://play.google.com/store/apps/details?id=")
				+ packageName;
		System.out.println("MoreCameraActivity.java, loadUrl=" + storeUrl);

		MoreCameraActivity.readLocalVersion(this);

		VersionCheckTask versionCheckTask = new VersionCheckTask();
		versionCheckTask.execute();
	}

	private void initLists() {
		titles = new ArrayList<String>();
		subtitles = new ArrayList<String>();

		Resources res = getResources();
		String str = res.getString(R.string.to_score);
		titles.add(str);

		str = res.getString(R.string.check_new_version);
		titles.add(str);

		str = res.getString(R.string.string_about);
		titles.add(str);

		// One empty subtitle per title keeps both lists the same length for the adapter.
		subtitles.add("");
		subtitles.add("");
		subtitles.add("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		titles.clear();
		titles = null;

	}

	public static String readLocalVersion( Context context ) {

		PackageManager manager = context.getPackageManager();
		try {
			// On NameNotFoundException the stack trace is printed and localVersion keeps its
			// previous value, which is the empty string on first use.
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			localVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException  e) {
			e.printStackTrace();
		}
		return localVersion;
	}

	/**
	 * Runs on the background thread. Any failure, including a page with too few characters after
	 * the marker, is caught and leaves serverVersion unchanged.
	 */
	public String fetchServerVersion() {

		try {
			response = HttpTextFetcher.fetch(storeUrl);

			// the version text is read at a fixed offset after the "softwareVersion" marker
			if (response.indexOf("softwareVersion") != -1) {
				// Takes the five characters starting 18 past the start of the marker and trims
				// them. For example, a marker at index 100 gives the characters at 118 through
				// 122.
				serverVersion = response.substring((response.indexOf("softwareVersion") + 18),
						(response.indexOf("softwareVersion") + 23)).trim();
				System.out.println("MoreCameraActivity getServerVersionCode()" +
						" serverVersionCode"
					+ serverVersion);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverVersion;
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		
		switch (position) {
		
		case 0:
			try {
				// Any failure to start the market view, for example when no app handles the
				// intent, is caught and only printed.
				Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case 1:
			if (serverVersion != null && localVersion != null) {
				
				// Both strings drop their first four characters and parse the rest as integers.
				// For example, "1.0.25" becomes 25.
				// A string that is too short or does not parse shows end_update.
				boolean needUpgrade = false;
				try {
					String serverVersionInt = serverVersion.substring(4);
					String localVersionInt = localVersion.substring(4);
					needUpgrade = (Integer.parseInt(serverVersionInt) > Integer
							.parseInt(localVersionInt)) ? true : false;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (needUpgrade) {
					AlertDialog.Builder alertBuilder;
					if (android.os.Build.VERSION.SDK_INT < 11) {
						alertBuilder = new AlertDialog.Builder(this);
					} else {
						alertBuilder = new AlertDialog.Builder(this,
								AlertDialog.THEME_TRADITIONAL);
					}
					alertBuilder
							.setTitle(getResources().getString(R.string.software_upgrading))
							.setMessage(
									getResources()
											.getString(
													R.string.upgrading_msg)
											+ serverVersion
											+ ","
											+ getResources().getString(
													R.string.download_now))
							.setPositiveButton(
									getResources().getString(R.string.str_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialogInterface,
												int which) {
											Uri uri = Uri.parse("market://details?id="
													+ getPackageName());
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										}
									})
							.setNegativeButton(
									getResources().getString(R.string.str_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialogInterface,
												int which) {
											dialogInterface.dismiss();
										}
									});
					alertBuilder.create().show();
				} else {
					showToast(R.string.end_update);
				}

				break;

			} else {
				// Reached when either version is still null, for example before the background
				// fetch has finished.
				showToast(getResources().getString(R.string.end_update));
			}
			break;

		case 2:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}

	/**
	 * A raw AsyncTask in which only doInBackground does any work, and its result is discarded. The
	 * field that it fills is read later by onItemClick.
	 */
	public class VersionCheckTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			MoreCameraActivity.this.fetchServerVersion();
			return null;
		}

		@Override
		protected void onPostExecute(Object s) {
			super.onPostExecute(s);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key shows the exit dialog and then still falls through to the default
			// handling.
			showExitDialog(this);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes only this screen and consumes the key.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
