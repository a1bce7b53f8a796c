/*
 * Binds rows for the recorded-video view of a multi-channel CamObj. Each row shows a default video
 * picture, a numbered channel label and a video count read from shared preferences. The row count
 * comes from the public channelCount field, which starts at 4 and is not derived from the device
 * here, so callers set it to match. getView indexes the device's m_nvrChannelObj array by position
 * and needs an entry for every row. displayMode decides whether the count and the arrow are shown;
 * in compact mode the arrow depends on the product series and the channel's device type.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import mymcl1.p2pwificam.client.R;

public class ChannelVideoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
    public int displayMode = 1;
	public final int modeNormal = 1;
	public final int modeCompact = 2;
	public ChannelVideoHolder holder;
	private boolean progressHidden = false;
	CamObj camObj = null;
	/**
	 * Number of rows requested from the list; each position from 0 to channelCount - 1 is used to
	 * index m_nvrChannelObj.
	 */
	public int channelCount = 4;
	public ChannelVideoAdapter(Context context,CamObj camObj) {
		super();
		this.context = context;
		this.camObj = camObj;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return channelCount;
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	private class ChannelVideoHolder {
		  TextView deviceIdView;
		  ImageView videoFlag;
		  TextView numView;
		  
		  ImageView picture;
		  ImageView arrowView;
		  
		  ProgressBar progress;
		  View frame;
	  }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.channel_video_item, null);
			holder = new ChannelVideoHolder();
			holder.deviceIdView = (TextView)convertView.findViewById(R.id.videochannel_did);
		    
		    holder.numView = (TextView)convertView.findViewById(R.id.videochannel_num);
		    
		    holder.picture = (ImageView)convertView.findViewById(R.id.pic);
		    holder.videoFlag = (ImageView)convertView.findViewById(R.id.video_flag);
		    holder.progress = (ProgressBar)convertView.findViewById(R.id.progressBar1);
		    holder.frame = (View)convertView.findViewById(R.id.frame);
		    holder.arrowView = (ImageView)convertView.findViewById(R.id.videochannelarrow);
		    
		    convertView.setTag(holder);
		  } else {
			holder = (ChannelVideoHolder)convertView.getTag();
		  }
		
		ChannelVideoHolder videoHolder = holder;
		camObj.m_nvrChannelObj[position].getBmp();
			// Every row gets the same default video image, whatever the channel holds.
			videoHolder.picture.setImageResource(R.drawable.video_default);
		
		if (progressHidden) videoHolder.progress.setVisibility(View.GONE);
		
		String did = camObj.m_nvrChannelObj[position].getDid();
		camObj.m_nvrChannelObj[position].getName();
		camObj.m_nvrChannelObj[position].getStatus();	
		int m_nDeviceType = camObj.m_nvrChannelObj[position].getM_nDeviceType();
		
		// The count key joins the channel DID, the literal "videosum" and the position. For
		// example, DID "ABC" at position 2 reads "ABCvideosum2"; a key that was never written
		// gives 0.
		int num_sum = context.getSharedPreferences("videosum", 32768).getInt(did+"videosum"+position, 0);
		videoHolder.numView.setText("(" + num_sum + ")");
		
		String chNameStr = context.getResources().getString(R.string.channel);
		chNameStr += "_"+Integer.valueOf(position+1);
		videoHolder.deviceIdView.setText(chNameStr);
		
        switch (displayMode) {		
		case modeNormal:
			videoHolder.numView.setVisibility(View.VISIBLE);			
			videoHolder.arrowView.setVisibility(View.VISIBLE);
		    break;
		case modeCompact:	
			videoHolder.numView.setVisibility(View.GONE);			
				// Compact mode keeps the arrow only for X1, X2 and M2 series devices whose channel
				// device type is 0; every other case hides it.
				if(camObj.getProductSeriesStr().equals("X1") || camObj.getProductSeriesStr().equals("X2") || camObj.getProductSeriesStr().equals("M2")){
				if(m_nDeviceType == 0){
					videoHolder.arrowView.setVisibility(View.VISIBLE);
				}else{
					videoHolder.arrowView.setVisibility(View.GONE);
				}
			}else{
				videoHolder.arrowView.setVisibility(View.GONE);
			}
		    break;
		}	
		return convertView;
	}


	public void setProgressHidden(boolean value){
		this.progressHidden = value;
	}
}
