/*
 * Builds grid rows for the channels of one multi-channel CamObj. Each row shows that channel's
 * latest bitmap (or a default picture), its picture count in parentheses and a numbered channel
 * label. The constructor fixes the row count from the device's maximum channel number. getView
 * reads channel objects from the device's m_nvrChannelObj array by row position, so that array
 * must hold an entry for every row. Callers change the look through displayMode and
 * setProgressHidden, which take effect on the next getView.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import mymcl1.p2pwificam.client.R;

public class ChannelPicAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
    /**
     * Picks which case of the switch in getView runs. A value other than modeNormal or modeCompact
     * leaves the count and frame visibility as the recycled view last had them.
     */
    public int displayMode = 1;
	public final int modeNormal = 1;
	public final int modeCompact = 2;	
	/**
	 * Shared slot rewritten by each getView call; it only points at the holder of the row being
	 * bound at that moment.
	 */
	private ChannelPicHolder holder;
	private boolean progressHidden = false;
	CamObj camObj = null;
	public int channelCount = 1;
	public ChannelPicAdapter(Context context,CamObj camObj) {
		super();
		this.context = context;
		this.camObj = camObj;
		channelCount = camObj.getNVRMaxChannelNum();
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

	private class ChannelPicHolder {
		  TextView channelName;
		  TextView channelNum;
		  ImageView picture;
		  ProgressBar progress;
		  View frame;
	  }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.channel_pic_item, null);
			holder = new ChannelPicHolder();
		    holder.channelName = (TextView)convertView.findViewById(R.id.channel_show_name);
		    holder.channelNum = (TextView)convertView.findViewById(R.id.channel_pic_num);
		    holder.picture = (ImageView)convertView.findViewById(R.id.pic);
		    holder.progress = (ProgressBar)convertView.findViewById(R.id.progressBar1);
		    holder.frame = (View)convertView.findViewById(R.id.frame);
		    convertView.setTag(holder);
		  } else {
			holder = (ChannelPicHolder)convertView.getTag();
		  }
		
		CamObj channelObj = camObj.m_nvrChannelObj[position];
		Bitmap bmp = channelObj.getBmp();
		int sum = channelObj.getSumPic();
		// The progress bar is only ever hidden here, either because a bitmap exists or because
		// progressHidden is set; nothing in this adapter makes it visible again on a recycled row.
		if(bmp != null){
			holder.progress.setVisibility(View.GONE);
			BitmapDrawable mDrawable = new BitmapDrawable( bmp );
			holder.picture.setBackgroundDrawable(mDrawable);
		}else{
			holder.picture.setBackgroundResource(R.drawable.picture_default);
		}
		
		if (progressHidden) holder.progress.setVisibility(View.GONE);
		holder.channelNum.setText("(" + sum + ")");
		
		String chNameStr = context.getResources().getString(R.string.channel);
		// Position is zero-based, so row 0 is labelled with the channel string followed by "_1".
		chNameStr += "_"+Integer.valueOf(position+1);
		holder.channelName.setText(chNameStr);
        switch (displayMode) {		
		case modeNormal:
			holder.channelNum.setVisibility(View.VISIBLE);
			holder.frame.setVisibility(View.VISIBLE);
		    break;
		case modeCompact:	
            holder.channelNum.setVisibility(View.GONE);
            holder.frame.setVisibility(View.GONE);   
		    break;
		}	
		return convertView;
	}

	public void setProgressHidden(boolean value){
		this.progressHidden = value;
	}	
}
