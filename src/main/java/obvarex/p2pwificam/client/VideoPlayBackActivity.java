/*
 * Plays back one recorded file from a camera's record list and keeps a seek bar, the elapsed and
 * total time labels and a title in step with it. Start and stop requests go to the CamObj. The
 * CamObj reports frames, messages and positions back through the listener interfaces, and those
 * callbacks post to Handlers so the views change on the activity's thread. The shared progress
 * field, in seconds, is written by the seek bar, the one-second tick and the position callback,
 * and is the resume point for stops and restarts. The previous and next buttons move recIndex
 * through the list and mirror the choice into the record list's adapter.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedView;
import com.example.samplesep2p_appsdk.TouchedViewGL;
import com.p2p.MSG_CONNECT_STATUS;
import com.p2p.MSG_START_PLAY_REC_FILE_RESP;

import obvarex.p2pipcam.bean.RecFileInfo;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import java.util.ArrayList;

import mymcl1.p2pwificam.client.R;
import p2pipcam.utils.ToastUtils;

public class VideoPlayBackActivity extends BaseActivity implements CamObj.PositionListener,CamObj.LastPositionListener,
		IAVListener,TouchedView.DoubleClickListener,TouchedView.SingleTapListener,
		TouchedViewGL.TouchListener,
		TouchedViewGL.DoubleClickListener
{
	private Button backButton = null;
	private Button playButton = null;
	private Button leftButton = null;
	private Button rightButton = null;
	private TouchedViewGL videoView = null;

	public CamObj camObj = null;
	/**
	 * Index into recFileList of the file being played; the previous and next handlers pull it back
	 * into 0..size-1 when a step goes past either end.
	 */
	private int recIndex = 0;
	private boolean playing = false;
	private ArrayList<RecFileInfo> recFileList = null;
	
	private SeekBar progressBar = null;
	private TextView titleText= null;
	private TextView currentTimeText;
	private TextView totalTimeText;
	Handler timerHandler = new Handler();
	/**
	 * Length in seconds of the file opened in onCreate; the previous and next buttons change the
	 * bar's max but not this value.
	 */
	int totalDuration;
	/**
	 * Current position in seconds, written by the seek bar listener, the tick task and
	 * showPosition, and passed as the resume point to most start and stop calls.
	 */
	private int progress = 0;
	private ProgressBar loadingProgress = null;

	Handler uiUpdateHandler = new Handler();
	/**
	 * Posted by showPosition so a camera-reported position reaches the bar and label on the
	 * handler's thread.
	 */
	Runnable updateProgressTask = new Runnable() {

		@Override
		public void run()
		{
			progressBar.setProgress(progress);
			currentTimeText.setText(formatTime(progress));
		}
	};

	Handler endHandler = new Handler();
	/**
	 * Posted by showLastPosition; pins the bar and elapsed label to totalDuration, e.g. 95 shows
	 * 00:01:35.
	 */
	Runnable playbackEndTask = new Runnable() {

		@Override
		public void run()
		{
			showToast(R.string.playback_end);
			progressBar.setProgress(totalDuration);
			currentTimeText.setText(formatTime(totalDuration));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{  
		super.onCreate(savedInstanceState);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.playbackvideo_activity);
		
		videoView = (TouchedViewGL)findViewById(R.id.img_playvideo);
		playButton = (Button) findViewById(R.id.btn_play);
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		
		currentTimeText = (TextView) findViewById(R.id.currenttime);
		totalTimeText = (TextView) findViewById(R.id.sumtime);
		titleText = (TextView) findViewById(R.id.takevideo_title);
		progressBar = (SeekBar) findViewById(R.id.progressBar1);
		loadingProgress =  (ProgressBar) findViewById(R.id.playbackprogress);

		videoView.setiTouchView(this);
		videoView.setiTouchViewGLDoubleClick(this);
		
		Intent it = this.getIntent();
		// With the default of -1 (no index passed), camObj and recFileList stay null.
		int nIndex = it.getIntExtra("camobj_index", -1);
		if (nIndex > -1 && IpcamClientActivity.camList.size() > 0)
		{
			camObj = IpcamClientActivity.camList.get(nIndex);
			recIndex = it.getIntExtra("playrecposition", 0);
			recFileList = camObj.getRecFileInfoList();
		}
		
		totalDuration = recFileList.get(recIndex).getDuration();
		camObj.setiShowposition(this);
		camObj.setiShowLastposition(this);

		totalTimeText.setText(formatTime(totalDuration));

		// The bar range is in seconds, the same unit as progress and formatTime.
		progressBar.setMax(totalDuration);
		progressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Playback is stopped when a drag starts and restarted from the dropped position,
				// so seeking reopens the file at that offset.
				startPlayback(recIndex, seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				stopPlayback(recIndex, seekBar.getProgress());
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				// Records every change, whether from the user or from code, so later stops and
				// restarts use the latest bar position.
				VideoPlayBackActivity.this.progress = progress;
			}
		});
		startPlayback(recIndex, 0);

		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
			    if (camObj != null)
			    {
			    	stopPlayback(recIndex, progress);
			    }
			    
				VideoPlayBackActivity.this.finish();
				VideoPlayBackActivity.this.overridePendingTransition(
						R.anim.out_to_right, R.anim.in_from_left);
			}
		});

		playButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (camObj == null)
				{
					return;
				}
				if (playing)
				{
					stopPlayback(recIndex, progress);
				}
				else
				{
					startPlayback(recIndex, progress);
				}
			}
		});

		leftButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
			    // Stops with the old index first so the current file is closed before recIndex
			    // changes.
			    stopPlayback(recIndex, progress);
			    recIndex--;
			    if (recIndex >= 0)
			    {
			    	int v2 = recFileList.get(recIndex).getDuration();
					progressBar.setMax(v2);
					totalTimeText.setText(formatTime(v2));

			    	startPlayback(recIndex, 0);
			    }
			    else
			    {
			    	// Already at the first record, so the index is put back to 0 and playback
			    	// stays stopped.
			    	recIndex = 0;
			    	ToastUtils.show(getApplicationContext(),
							getResources().getString(R.string.already_first_one_record));
			    }
				// Moves the list screen's highlighted row to the record now selected.
				AllVideoCheckActivity.recordAdapter.setSelectedPosition(recIndex);
				AllVideoCheckActivity.recordAdapter.notifyDataSetInvalidated();
			}
		});

		rightButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
			    stopPlayback(recIndex, progress);
				recIndex++;
				if (recIndex < recFileList.size())
				{
					int v2 = recFileList.get(recIndex).getDuration();
					progressBar.setMax(v2);
					totalTimeText.setText(formatTime(v2));

					startPlayback(recIndex, 0);
				}
				else
				{
					// Past the last record, so the index steps back and playback stays stopped.
					recIndex--;
					ToastUtils.show(getApplicationContext(),
							getResources().getString(R.string.already_end_one_record));
				}
				
				AllVideoCheckActivity.recordAdapter.setSelectedPosition(recIndex);
				AllVideoCheckActivity.recordAdapter.notifyDataSetInvalidated();
			}
		});
	}
	
	/**
	 * Advances the bar by one second per run and reschedules itself until the bar max; with a max
	 * of 60 it stops once progress reaches 60. stopPlayback removes pending runs.
	 */
	Runnable progressTickTask = new Runnable() {

		@Override
		public void run() {
			progress = progressBar.getProgress() + 1;
			progressBar.setProgress(progress);
			currentTimeText.setText(formatTime(progress));
			if (progress < progressBar.getMax())
			{
				timerHandler.postDelayed(progressTickTask, 1000);
			}
		}
	};
		
	@Override
	protected void onStop()
	{
		// Stopping here releases the camera stream and listener whenever the activity leaves view.
		if (camObj != null)
		{
			stopPlayback(recIndex, this.progress);
		}
		
		super.onStop();
	}
	
	/**
	 * Opens recFileList[index] at position seconds. The view is bound and the listener registered
	 * before the start call so frames and responses for the stream can reach this activity. A
	 * negative return undoes both and shows the disconnect toast.
	 */
	public void startPlayback(int index, int position)
	{
		if (recFileList.size() <= 0)
			return;

		String fileName = recFileList.get(index).getFileName();

		videoView.bindCamera(camObj);
		camObj.regAVListener(VideoPlayBackActivity.this);

		progressBar.setProgress(position);
		int ret = camObj.startPlayback(0, position, fileName);
		if (ret < 0)
		{
			camObj.unregAVListener(VideoPlayBackActivity.this);
			videoView.unbindCamera();
			ToastUtils.show(getApplicationContext(),
					getResources().getString(R.string.pppp_status_disconnect));
			return;
		}
		loadingProgress.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		
		playButton.setBackgroundResource(R.drawable.video_play_play_selector);

		playing = true;
		// The per-second tick starts at once, independently of camera position reports.
		timerHandler.post(progressTickTask);
		// The title is the part after the last '/', so "rec/a.avi" gives "a.avi"; a name without
		// '/' gives an empty title.
		int pos = fileName.lastIndexOf('/');
		String fName;
		if (pos >= 0)
		{
			fName = fileName.substring(pos + 1);
		}
		else
		{
			fName = "";
		}
		titleText.setText(fName);
		
		try
		{
			// Blocks the calling thread for 500 ms after starting.
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Index selects which file to stop; position is where the bar and label are left. Removing
	 * both pending tasks keeps anything from moving the bar after the stop.
	 */
	public void stopPlayback(int index, int position)
	{
		String fileName = recFileList.get(index).getFileName();
		camObj.stopPlayback(fileName);		
		camObj.unregAVListener(VideoPlayBackActivity.this);
		videoView.unbindCamera();
		
		timerHandler.removeCallbacks(progressTickTask);
		endHandler.removeCallbacks(playbackEndTask);
		progressBar.setProgress(position);
		currentTimeText.setText(formatTime(position));
		
		playButton.setBackgroundResource(R.drawable.video_play_pause_selector);

		playing = false;		
	}
	
	/**
	 * Message codes: 1 is a frame timestamp from updateFrameTimestamp, 2 a disconnect and 3 a
	 * start-playback result, both from updateMsg.
	 */
	private Handler messageHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
			{
				// A frame timestamp with flags 0 is treated as the end of the stream: playback
				// stops and the bar goes back to 0.
				if (msg.arg2 == 0)
				{
					System.out.println("juju, mHandlerVideo] Playback is over");
					timerHandler.removeCallbacks(progressTickTask);
					endHandler.removeCallbacks(playbackEndTask);
					
					stopPlayback(recIndex, 0);
					loadingProgress.setVisibility(View.GONE);
				}
			}
				break;
			case 2: // 断开原因
					// Only the timer is stopped and the spinner shown; playing, the listener and
					// the view binding are left unchanged.
					timerHandler.removeCallbacks(progressTickTask);
					endHandler.removeCallbacks(playbackEndTask);
					loadingProgress.setVisibility(View.VISIBLE);
					p2pipcam.utils.ToastUtils.show(getApplicationContext(),
							getResources().getString(R.string.pppp_status_disconnect));
					return;
			case 3: // 播放结果
				// 0 shows the success toast, 1 is ignored, 11 stops the tick and resets the bar,
				// 12 and 13 show failure toasts, and any other code does nothing.
				int nResult = msg.arg1;
				switch (nResult)
				{
				case 0:
					p2pipcam.utils.ToastUtils.show(getApplicationContext(),
							getResources().getString(R.string.playback_ok));
					break;
				case 1:
					break;
				case 11:
					timerHandler.removeCallbacks(progressTickTask);
					playButton.setBackgroundResource(R.drawable.video_play_pause_selector);
					
					p2pipcam.utils.ToastUtils.show(getApplicationContext(),
							getResources().getString(R.string.already_playback));
					progressBar.setProgress(0);
					break;
				case 12:
					p2pipcam.utils.ToastUtils.show(getApplicationContext(),
							getResources().getString(R.string.failed_open));
					break;
				case 13:
					p2pipcam.utils.ToastUtils.show(getApplicationContext(),
							getResources().getString(R.string.playback_fail));
					break;
				}
				break;
			}
		}
	};

	/**
	 * Splits seconds into hours, minutes and seconds, e.g. 3725 gives 01:02:05. Zero or negative
	 * input gives 00:00:00, and hours are not wrapped, so 360000 gives 100:00:00.
	 */
	private String formatTime(int second)
	{
		String str;
		if (second <= 0)
		{
			str = "00:00:00";
		}
		else
		{
			int h, m, s;
			h = second / 3600;
			m = (second % 3600) / 60;
			s = (second % 3600) % 60;
			str = String.format("%02d:%02d:%02d", h, m, s);
		}
		return str;
	}

	@Override
	public void updateFrameInfo(Object obj, int handle, int imageSize)
	{
		
	}

	@Override
	public void updateFrameTimestamp(Object obj, long framepts, long sysbase,
			int flags)
	{
		Message msg = new Message();
		msg.what = 1;
		// framepts is truncated to int; the handler reads only arg2.
		msg.arg1 = (int) framepts;
		msg.arg2 = flags;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void updateBmpFrame(Object obj, byte[] bmpData, Bitmap bmp)
	{
		
	}

	@Override
	public void updateMsg(Object obj, int msgType, byte[] pMsg, int nMsgSize, int EventID) 
	{
		// 427: start playback response, 429: stream info report (ignored), 256: connect status
		if (msgType == 427) 
		{ 
			byte[] msg= (byte[])pMsg;
			MSG_START_PLAY_REC_FILE_RESP logobj = new MSG_START_PLAY_REC_FILE_RESP(msg);
			int result = logobj.getnResult();
			Message message = new Message();
			message.arg1 = result;
			message.what = 3;
			messageHandler.sendMessage(message);
		} 
		else if (msgType == 429) 
		{

		} 
		else if (msgType == 256) 
		{
			System.out.println("videoplayback] SEP2P_MSG_CONNECT_STATUS");
			// Only connect status 4 is acted on and is forwarded as code 2.
			MSG_CONNECT_STATUS logobj = new MSG_CONNECT_STATUS(pMsg);
			if (logobj.getConnectStatus() == 4) {
				Message message = new Message();
				message.what = 2;
				messageHandler.sendMessage(message);
			}
		}
		
		
	}

	@Override
	public void showPosition(long timeInMs)
	{
		// The bar is in seconds.
		progress = (int)(timeInMs / 1000);
		// Division truncates, so 61500 ms becomes 61 and is shown as 00:01:01.
		uiUpdateHandler.post(updateProgressTask);
	}

	@Override
	public void showLastPosition()
	{
		// Posted rather than run directly so the views change on the handler's thread.
		endHandler.post(playbackEndTask);
	}

	@Override
	public void onSingleTap()
	{
		
	}

	@Override
	public void onDoubleClick(TouchedView v)
	{
		
	}

	@Override
	public void onSingleTap2()
	{
		
	}

	@Override
	public void onDoubleClick(TouchedViewGL v)
	{
		
	}
}
