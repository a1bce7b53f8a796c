/*
 * Shows local recorded video files handed over by the launching screen, lets the user delete a
 * file by swiping its row, and opens a tapped file in either the app's own player or an external
 * viewer. The list arrives as a serialized array of MovieInfo objects copied into videoList, the
 * one list that the adapter, both delete tasks and the click handler all index by position. A
 * swipe delete removes the file on a background thread, then removes the entry and attaches a new
 * adapter on the UI thread. A tap probes the file's video codec through SE_MP4 to pick the player.
 */
package obvarex.p2pwificam.client.other;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.example.samplesep2p_appsdk.CamObj;
import com.utility.FILE_INFO;
import com.utility.SE_MP4;

import obvarex.p2pipcam.adapter.LocalVideoAdapter;
import obvarex.p2pipcam.bean.MovieInfo;
import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.ShowLocalVideoActivity;
import obvarex.p2pwificam.listview.XPageListView;

import java.io.File;
import java.util.ArrayList;

import mymcl1.p2pwificam.client.R;

public class AllRemoteCheckActivity extends BaseActivity
{
	public static String emptyText = "";
	public Button backButton = null;
	public TextView titleView = null;
	public SwipeMenuListView listView = null;
	public ArrayList<MovieInfo> videoList = null;
	public LocalVideoAdapter adapter = null;
	/**
	 * Menu info of the last context-menu selection; the background delete task reads its position
	 * to find the file.
	 */
	public AdapterView.AdapterContextMenuInfo contextMenuInfo = null;
	/**
	 * Comes from the "zhaogeng" extra (default 0) and is passed to every adapter built here except
	 * the one after a swipe delete.
	 */
	public int startPosition = 0;
	public Button dateSearchButton = null;
	/**
	 * Row chosen in the swipe menu; the delete task reads it to find the file and list entry, and
	 * it becomes the adapter's position argument afterwards.
	 */
	public int selectedPosition;
	/**
	 * Scales by the display density, so at density 2.0 the 80 dp swipe button becomes 160 px; the
	 * cast drops any fraction.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics());

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= 24) { 
	        StrictMode.VmPolicy.Builder localBuilder = new StrictMode.VmPolicy.Builder();
	        StrictMode.setVmPolicy(localBuilder.build());
	    }
		setContentView(R.layout.sdcard_video);
		titleView = (TextView) findViewById(R.id.takepic_title);
		titleView.setText(getResources().getString(R.string.local_record));
		backButton = (Button) findViewById(R.id.back);
		dateSearchButton = (Button) findViewById(R.id.datesearch);
		dateSearchButton.setVisibility(View.INVISIBLE);
		listView = (SwipeMenuListView) findViewById(R.id.loaded_act_listview);
		XPageListView pageListView = (XPageListView) findViewById(R.id.loaded_page_listview);
		pageListView.setVisibility(View.GONE);

		videoList = new ArrayList<MovieInfo>();
		Intent intent = getIntent();
		startPosition = intent.getIntExtra("zhaogeng", 0);
		// A missing "zhaoxing" extra leaves the list empty; each element must be a MovieInfo or
		// the cast below throws ClassCastException.
		Object[] paths = (Object[]) intent.getSerializableExtra("zhaoxing");
		if (paths != null)
		{
			for (int i = 0; i < paths.length; i++)
			{
				MovieInfo info = (MovieInfo) paths[i];
				videoList.add(info);
			}
		}
		// An empty list hides the view and shows a toast, but the adapter is still built and
		// attached below.
		if (videoList.size() == 0)
		{
			listView.setVisibility(View.GONE);
			showToast(R.string.no_videoing_file);
		}
		adapter = new LocalVideoAdapter(this, videoList, startPosition);
		listView.setAdapter(adapter);
		// Each row gets one swipe button, so the click listener treats any menu click as a delete
		// without checking the index.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				openItem.setWidth(dpToPx(80));
				openItem.setIcon(R.drawable.ic_delete);

				menu.addMenuItem(openItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				selectedPosition=position;
				CamObj.checkSDStatu=1;
				new AsyncTask<Void, Void, Boolean>()
				{
					@Override
					protected Boolean doInBackground(Void... params)
					{
						// Only the file is deleted off the UI thread; videoList, which the adapter
						// reads, is changed in onPostExecute.
						File file = new File(videoList.get(selectedPosition).getFilePath());
						// When delete() returns false the list stays unchanged and onPostExecute
						// removes nothing.
						if (file.delete())
						{
							System.out.println("zhangyan info_position=" + selectedPosition+",apkfilepath="+videoList.get(selectedPosition).getFilePath()+",arg2="+index);
							return true;
						}
						return false;
					}
					@Override
					protected void onPostExecute(Boolean deleted)
					{
						// The entry is removed here on the UI thread, after the background delete,
						// so the adapter's list never changes while it draws.
						if (deleted)
							videoList.remove(selectedPosition);
						onDeleteFinished(null);
					}
					protected void onDeleteFinished(Void res)
					{
						CamObj.checkSDStatu = 1;
						adapter = new LocalVideoAdapter(AllRemoteCheckActivity.this,videoList, selectedPosition);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						showToast(R.string.delect_sucss);
					}

				}.execute();

			
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				videoList.get(position).getFileName();
				final String filePath = videoList.get(position).getFilePath();
				String bpath =  "file://" + filePath;
				System.out.println("bpath="+bpath);
				
				// Stays -1 unless the reader is created and the file opens, so any failed step
				// sends the file to the external viewer.
				int nCodecID = -1;
				// One-element array used as an out-parameter through which SEMP4Read_Create
				// returns the reader handle.
				int[] v_pMp4 = new int[1];
				v_pMp4[0] = -1;
				if (SE_MP4.SEMP4Read_Create(v_pMp4) >= 0)
				{
					FILE_INFO struInfo = new FILE_INFO();
					if (SE_MP4.SEMP4Read_OpenMp4File(v_pMp4[0], filePath, struInfo) >= 0)
					{
						nCodecID = struInfo.getVideoAVCodecID();
						struInfo.getAudioAVCodecID();
					}
					// Close runs only when the reader was created, whether or not the open
					// succeeded; Destroy runs in every case.
					SE_MP4.SEMP4Read_CloseMp4File(v_pMp4[0]);
				}
				SE_MP4.SEMP4Read_Destroy(v_pMp4);
				// A video codec ID of 1 goes to the in-app player; every other value, including
				// -1, goes to ACTION_VIEW as video/mp4.
				boolean bH264 = nCodecID == 1;
				
				if(bH264){
					Intent intent = new Intent(AllRemoteCheckActivity.this, ShowLocalVideoActivity.class);
					intent.putExtra("local_file_cur_pos", position);
					// The whole list is passed with the tapped position so the player can locate
					// the file among the others.
					intent.putExtra("local_movieInfos", videoList);
					startActivity(intent);
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(bpath), "video/mp4");
					startActivity(intent);
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				// Set right after finish() so the exit uses the slide animations instead of the
				// default.
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getResources().getString(R.string.exit_show));
		// Adds items with IDs 2 and 7; onContextItemSelected handles only ID 2.
		menu.add(0, 2, 0, getResources().getString(R.string.exit_qu));
		menu.add(0, 7, 0, getResources().getString(R.string.exit_qu_show));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 2:
			contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			CamObj.checkSDStatu = 1;
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// On this path the entry is removed from videoList inside doInBackground when
					// the file delete succeeds.
					File file = new File(videoList.get(contextMenuInfo.position).getFilePath());
					if (file.delete()) {
						videoList.remove(contextMenuInfo.position);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void res) {

					onDeleteFinished(res);
				}

				protected void onDeleteFinished(Void res) {

					CamObj.checkSDStatu = 1;
					showToast(R.string.delect_sucss);
					// The rebuilt adapter gets startPosition, whereas the swipe path passes the
					// deleted row's position.
					adapter = new LocalVideoAdapter(AllRemoteCheckActivity.this, videoList, startPosition);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				}
			}.execute();
			break;

		default:
			break;
		}
		// Returns false for every item, including ID 2.
		return false;
	}
}
