/*
 * Lists the cameras held in IpcamClientActivity.camList. Each row shows the camera's latest bitmap
 * or a default picture, its name, DID, picture count, a connection status text and an NVR tag. The
 * static list is read on every getCount and getView call, so it alone drives the rows and the
 * adapter keeps no copy. displayMode switches a row between the normal look, with count and frame,
 * and the compact look, which shows the status text instead.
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

import obvarex.p2pwificam.client.IpcamClientActivity;

import java.util.ArrayList;

import mymcl1.p2pwificam.client.R;

public class PictureVideoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
    public int displayMode = 1;
	public final int modeNormal = 1;
	public final int modeCompact = 2;
	public PictureVideoAdapter(Context context,ArrayList<CamObj> camList) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count follows the static list at call time; after the list changes,
		// notifyDataSetChanged is needed for the view to follow.
		return IpcamClientActivity.camList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	private class PictureVideoHolder {
		  TextView nameView;
		  TextView didView;
		  TextView statusView;
		  TextView picNumView;
		  TextView ipOrNvrView;
		  
		  ImageView picture;
		  
		  ProgressBar progress;
		  View frame;
	  }
	/**
	 * Shared slot overwritten on every getView; each bind works only through the holder of the
	 * current view.
	 */
	private PictureVideoHolder holder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.picturevideo_listitem, null);
			holder = new PictureVideoHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
		    holder.didView = (TextView)convertView.findViewById(R.id.tv_did);
		    holder.statusView = (TextView)convertView.findViewById(R.id.tv_status);
		    holder.picNumView = (TextView)convertView.findViewById(R.id.tv_pic_num);
		    holder.picture = (ImageView)convertView.findViewById(R.id.pic);
		    holder.ipOrNvrView = (TextView)convertView.findViewById(R.id.isIpcorNvr);
		    holder.progress = (ProgressBar)convertView.findViewById(R.id.progressBar1);
		    holder.frame = (View)convertView.findViewById(R.id.frame);
		    convertView.setTag(holder);
		  } else {
			holder = (PictureVideoHolder)convertView.getTag();
		  }
		CamObj msod = IpcamClientActivity.camList.get(position);
		Bitmap bitmap = msod.getBmp();
		int sum = msod.getSumPic();
		// The progress bar is only ever hidden here, once a bitmap exists or progressHidden is
		// set.
		if(bitmap != null){
			holder.progress.setVisibility(View.GONE);
			BitmapDrawable mDrawable = new BitmapDrawable( bitmap );
			holder.picture.setBackgroundDrawable(mDrawable);
		}else{
			holder.picture.setBackgroundResource(R.drawable.picture_default);
		}
		
		if (progressHidden) holder.progress.setVisibility(View.GONE);
		// Device type 1 is shown as "NVR"; any other type clears the tag so a recycled row does
		// not keep it.
		if(msod.getM_nDeviceType() == 1){
			holder.ipOrNvrView.setText("NVR");
		}else{
			holder.ipOrNvrView.setText("");
		}
		holder.picNumView.setText("(" + sum + ")");
		
		String did = msod.getDid();
		String name = msod.getName();
		int status = msod.getStatus();
		String statusStr = null;
		// Maps the status code to a string resource. For example, 2 gives the online text and 6
		// the device-offline text; 8, or any code not listed, falls to the unknown text.
		switch(status){
		case 0:
			statusStr = context.getResources().getString(R.string.pppp_status_connecting);
			break;
		case 1:
			statusStr = context.getResources().getString(R.string.pppp_status_initialing);
			break;
		case 5:
			statusStr = context.getResources().getString(R.string.pppp_status_invalid_id);
			break;
		case 2:
			statusStr = context.getResources().getString(R.string.pppp_status_online);
			break;
		case 3:
			statusStr = context.getResources().getString(R.string.pppp_status_connect_failed);
			break;
		case 4:
			statusStr = context.getResources().getString(R.string.pppp_status_disconnect);
			break;
		case 9:
			statusStr = context.getResources().getString(R.string.pppp_status_invalid_device);
			break;
		case 10:
			statusStr = context.getResources().getString(R.string.pppp_status_exceedmaxuser);
			break;
		case 7:
			statusStr = context.getResources().getString(R.string.pppp_status_connect_timeout);
			break;
		case 6:
			statusStr = context.getResources().getString(R.string.device_not_on_line);
			break;
		default:
			statusStr = context.getResources().getString(R.string.pppp_status_unknown);
		}
		holder.statusView.setText(statusStr);

		holder.didView.setText(did);
		holder.nameView.setText(name);
		
		
        // Normal mode shows the picture count and frame and hides the status; compact mode does
        // the reverse. Any other value leaves the recycled view as it was.
        switch (displayMode) {		
		case modeNormal:
			holder.picNumView.setVisibility(View.VISIBLE);			
			holder.statusView.setVisibility(View.GONE);
			holder.frame.setVisibility(View.VISIBLE);
		    break;
		case modeCompact:	
			holder.picNumView.setVisibility(View.GONE);			
			holder.statusView.setVisibility(View.VISIBLE);
			holder.frame.setVisibility(View.GONE);   
		    break;
		}	
		return convertView;
	}
	public void setProgressHidden(boolean value){
		this.progressHidden = value;
	}
	/**
	 * Read by getView and set through setProgressHidden; a change takes effect on the next bind.
	 */
	private boolean progressHidden = false;
	public int getDisplayMode(){
		return displayMode;
	}

}
