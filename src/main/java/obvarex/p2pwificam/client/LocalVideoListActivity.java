/*
 * Lists a camera's recorded videos grouped by day, one row per day, and opens the grid screen for
 * the tapped day. loadVideos fills dates and groupsPaths from a database query, and the adapter is
 * built on those same two collections. onCreate loads once; each later onStart reloads, hands the
 * lists back to the adapter and reloads thumbnails, so deletions made on the grid screen appear on
 * return.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.LocalVideoAdapter;
import obvarex.p2pipcam.database.CameraDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mymcl1.p2pwificam.client.R;

public class LocalVideoListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private String logTag = "LocalVideoListActivity";
	private	String 	cameraId = "";
	private String cameraname = "";
	private CameraDatabase dbHelper = null;
	private List<String> dates = null;
	private Map<String, ArrayList<String>> groupsPaths = null;
	private ListView listv				= null;
	private TextView tv_nopic			= null;
	private TextView select_sum			= null;
	private Button backbtn				= null;
	private int screenSize;
	private boolean initialized 	= false;
	private LocalVideoAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		readIntent();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int wid = CamObj.m_nScreenWidth ;
		int heigh = CamObj.m_nScreenHeigh;
		// Takes the shorter screen side; the adapter gets a fifth of it, for example 720 by 1280
		// gives 720 and then 144.
		this.screenSize = wid > heigh? heigh:wid;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_picture);
		this.dbHelper = CameraDatabase.getInstance(LocalVideoListActivity.this);
		dates = new ArrayList<String>();
		groupsPaths = new HashMap<String, ArrayList<String>>();
		initViews();
		loadVideos();
		this.adapter = new LocalVideoAdapter(this,this.dates,this.groupsPaths,screenSize / 5);
		this.listv.setAdapter(this.adapter);
		
		this.listv.setOnItemClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The first start follows onCreate's load, so only later starts reload.
		if(!initialized)
			initialized = true;
		else{
			loadVideos();
			this.adapter.setItems(this.dates);
			this.adapter.setGroups(this.groupsPaths);
			adapter.loadThumbnails();
		}
		
		// With no days, the list is hidden and the no-video text shown.
		if(dates.size() > 0)
			tv_nopic.setVisibility(View.GONE);
		else
		{
			listv.setVisibility(View.GONE);
			tv_nopic.setVisibility(View.VISIBLE);
			tv_nopic.setText(getResources().getString(R.string.no_video));
		}
	}

	private void initViews()
	{
		TextView titleTv = (TextView)findViewById(R.id.tv_title);//显示摄像机名
		titleTv.setText(cameraname);
		this.listv =(ListView)findViewById(R.id.localpic_listview);
		this.tv_nopic   = (TextView)findViewById(R.id.localpic_tv_nopic);
		this.select_sum = (TextView)findViewById(R.id.tv_camera_setting);
		backbtn = (Button)findViewById(R.id.back);
		backbtn.setOnClickListener(this);
	}
	
	private void loadVideos()
	{
		this.dates.clear();
		this.groupsPaths.clear();
		// Records whose file no longer exists are deleted from the database and skipped. The rest
		// are grouped under the first ten characters of the file name after the last '/', which
		// must be at least ten long or substring throws.
		Cursor cursor = dbHelper.queryVideos(this.cameraId);
		while(cursor.moveToNext()){
			String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
			try {
				File file = new File(filepath);
				if(file == null || !file.exists()){
					int delResult = dbHelper.deleteRecord(this.cameraId, filepath,"video" ,0);
					System.out.println("localvideo delResult" + delResult);
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String temp = filepath.substring(filepath.lastIndexOf("/")+1);
			String date = temp.substring(0, 10);
			Log.d("tag", "date:" + date);
			// dates holds each key once, in first-seen order, and groupsPaths maps it to its paths
			// in cursor order.
			if(!this.dates.contains(date))
			{
				this.dates.add(date);
				ArrayList<String> videos = new ArrayList<String>();
				videos.add(filepath);
				this.groupsPaths.put(date, videos);
			}else{
				ArrayList<String> videos = this.groupsPaths.get(date);
				videos.add(filepath);
			}
		}
		cursor.close();
		// Comparing o2 to o1 reverses natural string order, so larger keys come first; for
		// example, "k1" and "k2" sort as "k2", "k1".
		Comparator<String> comp = new Comparator<String>(){
			public int compare(String o1,String o2)///按时间降序,从现在的时间排到过去
			{
				String longFormat = o1;
				String shortFormat = o2;
				
				return shortFormat.compareTo(longFormat);
			}
		};
		Collections.sort(this.dates,comp);
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		}
	}

	protected void onPause()
	{
		super.onPause();
	}
	
	private void readIntent()
	{
		Intent intent = getIntent();
		
		cameraId = intent.getStringExtra("cameraid");
		cameraname = intent.getStringExtra("camera_name");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// The extra keys match what the grid screen reads: "did", "list", "date" and
		// "camera_name".
		String date = this.dates.get(position);
		ArrayList<String> paths = this.groupsPaths.get(date);
		
		Intent i = new Intent(this,LocalVideoGridActivity.class);
		i.putExtra("did", this.cameraId);
		i.putExtra("list", paths);
		i.putExtra("date", date);
		i.putExtra("camera_name", cameraname);
		startActivity(i);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		this.dates.clear();
		this.dates = null;
		this.groupsPaths.clear();
		this.groupsPaths = null;
	}

}
