/*
 * Shows every camera in the static camList of IpcamClientActivity as a row with thumbnail, picture
 * count, name, id, connection status and device type. The camList passed to the constructor is not
 * stored; count and rows both read the static list, so changes to it appear after
 * notifyDataSetChanged. getView fills each row from a CamObj, then applies the current viewMode,
 * list or grid, to decide which parts are visible. setViewMode and setProgressHidden change state
 * that is read on the next bind.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

/**
 * 设备列表的Adapter
 */

public class VideoListAdapter extends BaseAdapter {

    public final int listMode = 1;
    public final int gridMode = 2;
    /**
     * Read on each getView. Values other than listMode or gridMode match neither case of the mode
     * switch, so the row keeps the visibility it had from its last bind.
     */
    public int viewMode = listMode;
    /**
     * Shared by all rows and reassigned on every getView, so after a bind it points at the holder
     * of the row bound last.
     */
    public VideoViewHolder holder;
    private LayoutInflater inflater;
    private Context context;
    /**
     * When true, the spinner is hidden on every row, even before a thumbnail arrives.
     */
    private boolean progressHidden = false;

    public VideoListAdapter(Context context, ArrayList<CamObj> camList) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_only_listitem, null);
            holder = new VideoViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.didView = (TextView) convertView.findViewById(R.id.tv_did);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.picNumView = (TextView) convertView.findViewById(R.id.tv_pic_num);
            holder.picView = (ImageView) convertView.findViewById(R.id.pic);
            holder.videoFlagView = (ImageView) convertView.findViewById(R.id.video_flag);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            holder.frameView = convertView.findViewById(R.id.frame);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
            holder.typeView = (TextView) convertView.findViewById(R.id.isIpcorNvr);

            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }

        // Reset first because a recycled row may have hidden the flag; it is hidden again below
        // when there is no thumbnail.
        holder.videoFlagView.setVisibility(View.VISIBLE);

        CamObj c = IpcamClientActivity.camList.get(position);
        Bitmap bmp = c.getBmp();//缩略图
        int getnSum = c.getnSum();

        // With a thumbnail, the spinner goes away and the bitmap becomes the background with the
        // image cleared. Without one, the row shows the default picture on black and leaves the
        // spinner as it was.
        if (bmp != null) {
            holder.progressBar.setVisibility(View.GONE);

            BitmapDrawable bmpDraw = new BitmapDrawable(bmp);

            holder.picView.setImageBitmap(null);
            holder.picView.setBackgroundDrawable(bmpDraw);
            holder.videoFlagView.setVisibility(View.VISIBLE);

        } else {
            holder.videoFlagView.setVisibility(View.GONE);
            holder.picView.setImageResource(R.drawable.video_default);
            holder.picView.setBackgroundColor(Color.BLACK);

        }

        if (this.progressHidden) {
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.picNumView.setText("(" + getnSum + ")");

        String did = c.getDid();
        String name = c.getName();

        int status = c.getStatus();
        int m_nDeviceType = c.getM_nDeviceType();

        // Status defaults to the connecting text. Codes 1, 2 and any value not listed keep that
        // default, and each other listed code picks its own string; for example, status 11 shows
        // the online string and status 3 the connect failed string.
        int statusRes = R.string.pppp_status_connecting;
        switch (status) {//网络状态
            case 0:
                statusRes = R.string.pppp_status_connecting;
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                statusRes = R.string.pppp_status_connect_failed;
                break;
            case 4:
                statusRes = R.string.pppp_status_disconnect;
                break;
            case 5:
                statusRes = R.string.pppp_status_invalid_id;
                break;
            case 6:
                statusRes = R.string.device_not_on_line;
                break;
            case 7:
                statusRes = R.string.pppp_status_connect_timeout;
                break;
            case 8:
                statusRes = R.string.pppp_status_connect_log_errer;
                break;
            case 9:
                statusRes = R.string.pppp_status_connecting;
                break;
            case 10:
                statusRes = R.string.pppp_status_exceedmaxuser;
                break;
            case 11:
                statusRes = R.string.pppp_status_online;
                break;
            case 16777215:
                statusRes = R.string.pppp_status_unknown;
                break;
            default:
                break;
        }

        holder.statusView.setText(context.getResources().getString(statusRes));
        holder.didView.setText(did);
        holder.nameView.setText(name);
        // Device type 1 is labelled NVR and its arrow is hidden; every other type gets empty label
        // text.
        if (m_nDeviceType == 1) {
            holder.typeView.setText("NVR");
            holder.arrowView.setVisibility(View.GONE);
        } else {
            holder.typeView.setText("");
        }

        // Runs after the type check, so in list mode the arrow is made visible again even for an
        // NVR.
        switch (viewMode) {
            case gridMode:
                holder.frameView.setVisibility(View.GONE);
                holder.picNumView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);

                // In grid mode the arrow shows only for the X1, M2 or X2 series when the device is
                // not type 1; all others hide it.
                if (c.getProductSeriesStr().equals("X1") || c.getProductSeriesStr().equals("M2") || c.getProductSeriesStr().equals("X2")) {
                    if (m_nDeviceType == 1) {
                        holder.arrowView.setVisibility(View.GONE);
                    } else {
                        holder.arrowView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.arrowView.setVisibility(View.GONE);
                }

                break;

            case listMode:
                holder.picNumView.setVisibility(View.VISIBLE);
                holder.frameView.setVisibility(View.GONE);//是否隐藏背景边框
                holder.statusView.setVisibility(View.GONE);

                holder.arrowView.setVisibility(View.VISIBLE);
                break;
        }

        return convertView;
    }

    /**
     * Takes effect on the next bind, so the caller has to refresh the list.
     */
    public void setProgressHidden(boolean b) {
        progressHidden = b;
    }

    public void setViewMode(int mode) {
        this.viewMode = mode;
    }

    private class VideoViewHolder {
        TextView nameView;
        TextView didView;
        TextView statusView;
        TextView picNumView;
        ImageView picView;
        ImageView videoFlagView;
        ImageView arrowView;
        ProgressBar progressBar;
        View frameView;
        TextView typeView;
    }

}
