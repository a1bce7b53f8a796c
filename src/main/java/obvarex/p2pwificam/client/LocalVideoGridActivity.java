/*
 * Shows one day's recorded videos for a camera as a two-column grid, opens a tapped video in the
 * player, and offers a long-press delete mode with select-all, invert and delete. The incoming
 * path list becomes paths, a list of maps holding "path" and a 0/1 "status". The adapter's items
 * are copies of those maps in the same order, so every selection change writes status into both
 * lists at the same index. select counts the selected items, isDeleteState decides what a tap
 * does, and whichClick carries a long-pressed position into the click that follows it.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obvarex.p2pipcam.adapter.LocalVideoGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mymcl1.p2pwificam.client.R;

public class LocalVideoGridActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private 	String		cameraId = "";
	private 	String		date = "";
	private ArrayList<String> list_filepath 		= null;
	private ArrayList<Map<String, Object>> paths	= null;
	private Button backbtn				= null;
	private TextView time				= null;
	private TextView select_sum			= null;
	private GridView mgrid				= null;
	private String cameraname			= "";
	private LinearLayout del_bottom_layout	= null;
	private TextView tv_nopic			= null;
	private Button selectall_btn		= null;
	private Button selectreverse_btn	= null;
	private Button delbtn					= null;
	/**
	 * Number of items with status 1, as shown in select_sum; it is kept by increments and
	 * decrements, not recounted.
	 */
	private int select					= 0;
	private boolean isDeleteState		= false;
	/**
	 * Holds -1 when no long press is pending, otherwise the position just long-pressed.
	 */
	private int whichClick 				= -1;
	private LocalVideoGridAdapter adapter 	= null;
	// Refreshes the grid when a message arrives
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			LocalVideoGridActivity.this.adapter.notifyDataSetChanged();
		}
	};
	
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This call must come before setContentView; readIntent also runs before the layout, so
		// paths exists when the adapter is filled below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		readIntent();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showlocalpicgrid);
		findViews();
		setListeners();
		time.setText(date );
		adapter = new LocalVideoGridAdapter(this,this.cameraId);
		// The adapter loads all the camera's videos: keep only this day's, index-aligned with paths.
		adapter.getItems().clear();
		for (Map<String, Object> map : paths) adapter.getItems().add(new HashMap<String, Object>(map));
		adapter.setNumColumns(2);
		this.mgrid.setAdapter(this.adapter);
		mgrid.setOnItemClickListener(this);
		mgrid.setOnItemLongClickListener(this);
		initPlaceholder();
	}

	private void initPlaceholder() {
	}

	protected void onStart() {
		super.onStart();
		// A day with no files closes the screen at once, on the first start as on any later one.
		if(paths.size() == 0){
			finish();
		}
			
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In delete mode, back leaves the mode and unselects the adapter's items instead of
		// closing the activity; the back button does the same in onClick.
		if (keyCode == KeyEvent.KEYCODE_BACK && isDeleteState) {
			select = 0;
			select_sum.setVisibility(View.GONE);
			isDeleteState = false;
			del_bottom_layout.setVisibility(View.GONE);
		
			ArrayList<Map<String, Object>> placeData = this.adapter.getItems();
			for (int i = 0; i < placeData.size(); i++) {
				placeData.get(i).put("status", 0);
			}
			this.adapter.notifyDataSetChanged();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setListeners() {
		backbtn.setOnClickListener(this);
		selectall_btn.setOnClickListener(this);
		selectreverse_btn.setOnClickListener(this);
		delbtn.setOnClickListener(this);
	}

	private void findViews() {
		backbtn 		= (Button) findViewById(R.id.back);
		time 			= (TextView) findViewById(R.id.tv_time);
		select_sum 	= (TextView) findViewById(R.id.tv_select_sum);
		mgrid 		= (GridView) findViewById(R.id.gridView1);
		del_bottom_layout	= (LinearLayout)findViewById(R.id.del_bottom_layout);
		tv_nopic			= (TextView)findViewById(R.id.localpic_tv_nopic);
		tv_nopic.setText(getResources().getString(R.string.no_video));
		selectall_btn 		= (Button)findViewById(R.id.selectall);
		selectreverse_btn	= (Button)findViewById(R.id.selectreverse);
		delbtn				= (Button)findViewById(R.id.delete);
	}

	private void readIntent() {
		Intent intent = getIntent();
		cameraId = intent.getStringExtra("did");
		date	= intent.getStringExtra("date");
		cameraname = intent.getStringExtra("camera_name");
		
		// Each path string becomes a map with status 0, and the incoming list is emptied and
		// dropped once it has been copied.
		this.list_filepath = (ArrayList<String>)intent.getSerializableExtra("list");
		paths = new ArrayList<Map<String, Object>>();
		for(int i = 0;i < this.list_filepath.size();i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", (String)this.list_filepath.get(i));
			map.put("status", 0);
			paths.add(map);
		}
		
		this.list_filepath.clear();
		this.list_filepath = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Outside delete mode, a tap opens the player with the whole day's map list and the index,
		// so the player can step between videos; in delete mode, a tap toggles the item.
		if(!isDeleteState){
			
			if(whichClick != position) /// 判断此项或上一项是否响应长按事件,不能同时触发单、长击事件
			{
				whichClick = -1;
				
				String filepath = (String)paths.get(position).get("path");
				Intent intent = new Intent(LocalVideoGridActivity.this,ShowLocalVideoActivity.class);
				intent.putExtra("filepath", filepath);
				
				intent.putExtra("arrayList", this.paths);
				intent.putExtra("position", position);
				intent.putExtra("camera_name", cameraname);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			else
				whichClick = -1;
		}
		else
		{
			if(whichClick != position){
				whichClick = -1;
				Map<String, Object> map = (Map<String, Object>) this.adapter.getItems().get(position);
				Map<String, Object> map_other = paths.get(position);
				// Toggle: 0 becomes 1 and adds one to select, while 1 becomes 0 and subtracts one.
				if(((Integer)map.get("status")).intValue() == 0)
				{
					select += 1;
					map_other.put("status", 1);
					map.put("status", 1);
				}
				else
				{
					select -= 1;  
					map_other.put("status", 0);
					map.put("status", 0);
				}
				select_sum.setText(select+"");
				this.adapter.notifyDataSetChanged();
				
				// Scan for any item still marked 1; if i reaches the end, none is, and delete mode
				// ends. Example: tapping the only selected item gives select 0 and closes the
				// mode.
				int i;
				for (i = 0;i < this.paths.size();i++){
					Map<String, Object> temp = this.paths.get(i);
					if(((Integer)temp.get("status")).intValue() == 1)
						break;
				}
				if(!(i < this.paths.size()))
				{
					select_sum.setVisibility(View.GONE);
					del_bottom_layout.setVisibility(View.GONE);
					isDeleteState = false;
				}
			}
			else
				whichClick = -1;
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			if(isDeleteState)
			{
				select = 0;
				select_sum.setVisibility(View.GONE);
				isDeleteState = false;
				del_bottom_layout.setVisibility(View.GONE);
			
				ArrayList<Map<String, Object>> placeData = this.adapter.getItems();
				for (int i = 0; i < placeData.size(); i++) {
					placeData.get(i).put("status", 0);
				}
				this.adapter.notifyDataSetChanged();
			}
			else
			{
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
			break;
		case R.id.delete:
			Log.d("tag","delete");
			select = 0;
			select_sum.setVisibility(View.GONE);
			// select resets to 0, and the returned list is treated as the items left in the grid;
			// an empty list shows the no-video text and ends delete mode.
			ArrayList<Map<String, Object>> delPics = this.adapter.deleteSelected();
			// Drop the deleted files from paths too, so taps keep opening the file shown.
			java.util.HashSet<Object> kept = new java.util.HashSet<Object>();
			for (Map<String, Object> map : delPics) kept.add(map.get("path"));
			// The walk runs backwards so that remove(k) does not shift indexes still to be
			// visited, and the set keeps each lookup constant time.
			for (int k = paths.size() - 1; k >= 0; k--) if (!kept.contains(paths.get(k).get("path"))) paths.remove(k);
			Log.d("tag","delPics.size:"+delPics.size());
			if(delPics.size() == 0){
				tv_nopic.setVisibility(View.VISIBLE);
				isDeleteState = false;
				del_bottom_layout.setVisibility(View.GONE);
			}
			else{
				// Delete mode also ends if none of the remaining items is still marked 1.
				boolean noSelection = true;
				for(int j = 0;j < delPics.size() && noSelection == true;j++){
					if(((Integer)(delPics.get(j).get("status"))).intValue() == 1){
						noSelection = false;
					}
				}
				if(noSelection == true){
					isDeleteState = false;
					del_bottom_layout.setVisibility(View.GONE);
				}
			}
			this.adapter.notifyDataSetChanged();
			break;
		case R.id.selectall:
			ArrayList<Map<String, Object>> allItems = this.adapter.getItems();
			// Items already at 1 are skipped, and select is then set to the item count, since
			// every item ends at 1.
			for (int i = 0; i < allItems.size(); i++) {
				Map<String, Object> map = allItems.get(i);
				Map<String, Object> map_o = this.paths.get(i);
				if (((Integer)map.get("status")).intValue() == 1)
					continue;
				map_o.put("status", 1);
				map.put("status", 1);
			}
			select = allItems.size();
			select_sum.setText("" + select);
			
			this.adapter.notifyDataSetChanged();
			break;
		case R.id.selectreverse:
			ArrayList<Map<String, Object>> items = this.adapter.getItems();
			// Each item flips, and select moves by one per flip. Example: three items with one
			// selected and select 1: two rise (+2) and one falls (-1), giving 2.
			for (int i = 0; i < items.size(); i++) {
				Map<String, Object> map = items.get(i);
				Map<String, Object> map_o = this.paths.get(i);
				switch (((Integer)map.get("status")).intValue()) {
				case 0:
					select++;
					map_o.put("status", 1);
					map.put("status", 1);
					break;
				case 1:
					select--;
					map_o.put("status", 0);
					map.put("status", 0);
					break;
				}
			}
			select_sum.setText("" + select);
			this.adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// Recording the position makes onItemClick skip the tap that Android also delivers for
		// this press, because returning false below leaves the long press unconsumed.
		whichClick = position;
		del_bottom_layout.setVisibility(View.VISIBLE);
		isDeleteState = true;
		
        Log.d("tag","onItemLongClick");
        Map<String, Object> map = (Map<String, Object>) this.adapter.getItems().get(position);
		Map<String, Object> map_other = this.paths.get(position);
		if(((Integer)map.get("status")).intValue() == 0)
		{
			select += 1;
			map_other.put("status", 1);
			map.put("status", 1);
		}
		else
		{
			select -= 1;  
			map.put("status", 0);
			map_other.put("status", 0);
		}
		select_sum.setText(select + "");
		select_sum.setVisibility(View.VISIBLE);
		this.adapter.notifyDataSetChanged();
		int i;
		for (i = 0;i < this.paths.size();i++){
			Map<String, Object> temp = this.paths.get(i);
			if(((Integer)temp.get("status")).intValue() == 1)
				break;
		}
		// If this press unselected the last selected item, the count hides and delete mode ends at
		// once.
		if(!(i < this.paths.size()))
		{
			select_sum.setVisibility(View.GONE);
			del_bottom_layout.setVisibility(View.GONE);
			isDeleteState = false;
		}
		return false;
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		paths.clear();
		paths = null;
	}

}
