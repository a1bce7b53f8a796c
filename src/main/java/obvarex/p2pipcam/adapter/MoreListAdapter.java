/*
 * Fills a menu list in which row i shows titles[i] and versions[i], optionally with an alarm
 * switch. When showSwitch is set, each newly inflated row gets a visible check box. Its checked
 * state is read from the share_receive_alarm preferences, and it is enabled only while some
 * network is connected. Toggling it writes the static alarmEnabled flag and the same preference.
 * Recycled rows keep the switch setup from their first inflation.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pwificam.client.IpcamClientActivity;

import java.util.ArrayList;
import java.util.List;

import mymcl1.p2pwificam.client.R;

public class MoreListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<String> titles = new ArrayList();
	/**
	 * Parallel to titles: getView reads the same position from both lists, so this list needs at
	 * least as many entries as titles.
	 */
	private List<String> versions = new ArrayList();
	
	
	/**
	 * Static, so shared by every instance. It changes only when a switch is toggled, not when the
	 * preference is read.
	 */
	public static boolean alarmEnabled = true;
	public boolean alarmReceive ;
	public boolean showSwitch = false;
	public MoreListAdapter(Context context, List<String> titlesList,List<String> versionList,boolean AlarmEnabled) {
		super();
		this.context = context;
		this.titles = titlesList;
		this.versions = versionList;
		inflater = LayoutInflater.from(this.context);		
		this.showSwitch = AlarmEnabled;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	/**
	 * No item objects or ids are exposed; callers work by position.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		context.getResources().getConfiguration().locale.getLanguage();
		View view = null;
		MoreHolder holder = null;
		if (convertView == null) {
			holder = new MoreHolder();
			view = inflater.inflate(R.layout.more_list_item, null);
			holder.nameView = (TextView) view.findViewById(R.id.moreName);
			holder.versionView = (TextView)view.findViewById(R.id.moreVersion);
			holder.iconView = (ImageView)view.findViewById(R.id.moreImg);
			// When enabled, the switch is set up on every row, not on one particular position.
			if(showSwitch){
				holder.switchBox = (CheckBox)view.findViewById(R.id.main_myslipswitch);
				holder.switchBox.setVisibility(View.VISIBLE);				
				// A missing preference counts as receiving alarms, so before any toggle the switch
				// shows checked.
				alarmReceive = context.getSharedPreferences("share_receive_alarm", 32768).getBoolean("isreceive_baojing_check", true);
				
				if(isNetworkConnected(context)){
					holder.switchBox.setEnabled(true);
				}else{
					holder.switchBox.setEnabled(false);
				}
				
				context.getSharedPreferences(CamObj.SHARE_TOKEN, 32768);
				
				if(alarmReceive){
					holder.switchBox.setChecked(true);
				}else{
					holder.switchBox.setChecked(false);
				}
				
				holder.switchBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							MoreListAdapter.alarmEnabled = true;
							System.out.println("morelistadapter msobjs="+IpcamClientActivity.pushCamList);
						}else{
							MoreListAdapter.alarmEnabled = false;
						}
						// Persists the new state under the same key read above, so rows inflated
						// later show it.
						SharedPreferences.Editor ed = context.getSharedPreferences("share_receive_alarm", 32768).edit();
						ed.putBoolean("isreceive_baojing_check", alarmEnabled);
						ed.commit();
					}
				});
			}			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (MoreHolder) view.getTag();
		}
		holder.nameView.setText(titles.get(position));		
		holder.versionView.setText(versions.get(position));
		return view;
	}
	/**
	 * Returns true as soon as any network entry reports CONNECTED. A missing ConnectivityManager,
	 * or a null or empty list, gives false.
	 */
	public boolean isNetworkConnected(Context context) { 
	           ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	           if (cm == null) {
	              return false; 
	  } else { 
	  NetworkInfo[] netinfo = cm.getAllNetworkInfo(); 
	  if (netinfo != null && netinfo.length > 0) { 
	      for (int i = 0; i < netinfo.length; i++) { 
	          if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) { 
	              return true; 
	          } 
	      } 
	  } 
	  return false; 
	  } 
	}
	public final class MoreHolder {
		public TextView nameView;
		public TextView versionView;
		public ImageView iconView;
		public CheckBox switchBox;
	}
}
