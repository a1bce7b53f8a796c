/*
 * Reads and changes a camera's microphone and speaker volume. The camera is found from the intent
 * index, then initViews registers for CallbackService messages and requests the camera parameters.
 * The 289 response stores the values, and handler code 9 puts them into the edit boxes and bars.
 * Save checks that both values are in 1..100 and sends one setCameraParam call per volume; each
 * 291 response is reported as success, which closes the screen, or as failure. Messages for other
 * devices are dropped by device id, and the listener is unregistered in onDestroy.
 */
package obvarex.p2pwificam.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;

import mymcl1.p2pwificam.client.R;

public class VolumeSettingActivity extends BaseActivity implements
		CallbackService.MsgListener
{
	public Button saveButton;
	public Button cancelButton = null;
	public EditText speakerVolumeEdit;
	public EditText micVolumeEdit = null;
	public String speakerVolumeText;
	public String micVolumeText = "";
	public SeekBar micVolumeBar;
	public SeekBar speakerVolumeBar;
	public CamObj camera = null;

	public int cameraIndex;
	/**
	 * Last values read from the camera; the save handler uses its own locals and does not update
	 * these fields.
	 */
	public int micVolume;
	public int speakerVolume;
	public int hasMicVolume;

	/**
	 * 7 means a set succeeded (toast and close), 8 a set failed, 9 that new values were read and
	 * should be shown.
	 */
	Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 7:
				showToast(getResources().getString(
						R.string.volume_setting_success));
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				break;

			case 8:
				showToast(getResources().getString(
						R.string.volume_setting_fail));
				break;

			case 9:
				speakerVolumeEdit.setText(speakerVolume + "");
				micVolumeEdit.setText(micVolume + "");
				// Setting the bars also fires their change listeners, which write the same numbers
				// back into the edit boxes.
				micVolumeBar.setProgress(micVolume);
				speakerVolumeBar.setProgress(speakerVolume);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadCamera();
		setContentView(R.layout.volume_setting);
		initViews();
	}

	public void initViews()
	{
		saveButton = (Button) findViewById(R.id.volume_setting_ok);
		cancelButton = (Button) findViewById(R.id.volume_setting_cancel);

		speakerVolumeEdit = (EditText) findViewById(R.id.speaker_volume_edit);
		micVolumeEdit = (EditText) findViewById(R.id.mic_volume_edit);
		micVolumeBar = (SeekBar) findViewById(R.id.mic_volume_bar);
		speakerVolumeBar = (SeekBar) findViewById(R.id.speaker_volume_bar);
		micVolumeBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{

					@Override
					public void onStopTrackingTouch(SeekBar arg0)
					{

					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0)
					{

					}

					@Override
					public void onProgressChanged(SeekBar arg0, int progress,
							boolean arg2)
					{
						// Dragging copies the value into the edit box, which is what save reads.
						micVolumeEdit.setText(progress + "");

					}
				});
		speakerVolumeBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onStopTrackingTouch(SeekBar arg0)
					{

					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0)
					{

					}

					@Override
					public void onProgressChanged(SeekBar arg0, int progress,
							boolean arg2)
					{
						speakerVolumeEdit.setText(progress + "");
					}
				});
		// Registration happens before the parameter request so its response can reach onMsg.
		CallbackService.regIMsg(this);
		if (camera != null)
		{
			this.camera.getCameraParam();
		}

		saveButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				speakerVolumeText = speakerVolumeEdit.getText().toString()
						.trim();
				micVolumeText = micVolumeEdit.getText().toString().trim();
				// Both boxes must be non-empty after trimming, otherwise the range toast is shown.
				if (speakerVolumeText != null && !speakerVolumeText.equals("")
						&& micVolumeText != null
						&& !micVolumeText.equals(""))
				{
					int micVolume = Integer.parseInt(micVolumeText);
					int speakerVolume = Integer.parseInt(speakerVolumeText);
					// Each volume must be 1..100; 0 or 101 in either box shows the range toast and
					// sends nothing.
					if (micVolume >= 1 && micVolume <= 100)
					{
						if (speakerVolume >= 1 && speakerVolume <= 100)
						{
							if (camera == null)
							{
								// With no camera loaded, save is reported as a failure.
								messageHandler.sendEmptyMessage(8);
								return;
							}
							// 1024: mic volume flag, 2048: speaker volume flag
							camera.setCameraParam(0, 0, 0, 0, 0, 0, 0, 0,
									micVolume, 0, 1024);
							// Both calls produce 291 responses, and the first one with a zero
							// status closes the screen.
							camera.setCameraParam(0, 0, 0, 0, 0, 0, 0, 0, 0,
									speakerVolume, 2048);
						}
						else
						{
							Toast.makeText(
									getApplicationContext(),
									getResources()
											.getString(
													R.string.range_other_settin),
									Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.range_other_settin),
								Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.range_other_settin),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		cancelButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				VolumeSettingActivity.this.finish();
				VolumeSettingActivity.this.overridePendingTransition(
						R.anim.out_to_right, R.anim.in_from_left);
			}
		});

	}

	public void loadCamera()
	{
		// -1 when no index was passed; the camera then stays null and save reports failure.
		cameraIndex = getIntent().getIntExtra("camobj_index", -1);
		if (cameraIndex >= 0 && IpcamClientActivity.camList.size() > 0)
		{
			camera = IpcamClientActivity.camList.get(cameraIndex);
		}
	}

	@Override
	public void onMsg(String did, int msgType, byte[] pMsg, int nMsgSize,
			int EventID)
	{
		// Drops messages for other devices, and all messages when no camera is loaded.
		if (did == null || camera == null || !camera.getDid().equals(did))
		{
			return;
		}
		// 291: set camera param response, 289: get camera param response
		if (msgType == 291)
		{
			System.out.println("OtherActivity setcameraresp pMsg:" + pMsg[0]);
			// A zero first byte in the response counts as success; any other value counts as
			// failure.
			if (pMsg[0] == 0)
			{
				Message msg = new Message();
				msg.what = 7;
				messageHandler.sendMessage(msg);
			}
			else
			{
				Message msg = new Message();
				msg.what = 8;
				messageHandler.sendMessage(msg);
			}
		}
		else if (msgType == 289)
		{

			// Values go into the fields before the message is sent so the handler reads them on
			// its own thread.
			MSG_GET_CAMERA_PARAM_RESP logobj = new MSG_GET_CAMERA_PARAM_RESP(pMsg);

			this.hasMicVolume = logobj.getByt_HasMIC_SPKVolume();
			this.micVolume = logobj.getByt_nMICVolume();
			this.speakerVolume = logobj.getByt_nSPKVolume();

			System.out.println("OtherActivity bHasMICVolume:" + hasMicVolume
					+ "-nMICVolume:" + micVolume + "-nSpeakerVolume:"
					+ speakerVolume);
			Message msg = new Message();
			msg.what = 9;
			messageHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		CallbackService.unregIMsg(this);
	}

}
