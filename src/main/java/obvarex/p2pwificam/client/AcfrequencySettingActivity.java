/*
 * Lets the user choose a 50 Hz or 60 Hz mains frequency for the camera picked by the intent's
 * index. At start it registers as a camera message listener and asks the camera for its current
 * parameters. Replies come to onMsg, which passes them to resultHandler as codes 7, 8 or 9 so the
 * views change on the UI thread. A popup opened by the image button fills the text field, and OK
 * sends the matching flag with setCameraParam. The listener is removed in onDestroy.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;

import mymcl1.p2pwificam.client.R;

public class AcfrequencySettingActivity extends BaseActivity implements View.OnTouchListener, CallbackService.MsgListener {

	public CamObj camera = null;
	public int cameraIndex;
	RelativeLayout frequencyLayout = null;
	/**
	 * Array position is the value sent and received: index 0 is flag 0 and index 1 is flag 1.
	 */
	public String[] frequencyOptions = { "50HZ", "60HZ" };
	public EditText frequencyEdit = null;
	public Button okButton = null, cancelButton;
	public String selectedFrequency = "";
	public PopMenu frequencyPopup = null;
	public ImageButton backButton = null;
	/**
	 * onMsg writes this value from the camera's reply, and handler case 9 reads it. 0 shows 50HZ
	 * and any other value shows 60HZ.
	 */
	public int frequencyMode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// camera stays null when the index is missing, and then every camera call below is
		// skipped.
		loadCamera();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_frequency_setting);
		initViews();
      
	}

	public void initViews() {

		frequencyLayout = (RelativeLayout)findViewById(R.id.relay_ac_frequency);
		frequencyEdit = (EditText)findViewById(R.id.ac_frequency_edit);
		cancelButton = (Button)findViewById(R.id.ac_frequency_setting_cancel);
		okButton = (Button)findViewById(R.id.ac_frequency_setting_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedFrequency = frequencyEdit.getText().toString();
				int flag;
				// The comparison is exact after trimming, so any other text, such as "60hz" in
				// lower case, falls through to flag 0, which is 50HZ.
				if(selectedFrequency.trim().equals(frequencyOptions[0])){
					 flag = 0;
				} else if (selectedFrequency.trim().equals(frequencyOptions[1])){
					 flag =1;
				} else {
					flag = 0;
				}
				if(camera != null){
					// The chosen flag goes in the sixth argument and every other value here is
					// fixed.
					camera.setCameraParam(0, 0, 0, 0, 0, flag, 0, 0, 0, 0, 64);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);	
			}
		});
		backButton = (ImageButton)findViewById(R.id.ac_frequency_imgbtn);
		// Registering before getCameraParam makes sure the reply to that request reaches onMsg.
		CallbackService.regIMsg(this);
		if(camera != null){
			camera.getCameraParam();
		}
		frequencyPopup = new PopMenu(AcfrequencySettingActivity.this);
		frequencyPopup.setItemTexts(frequencyOptions);
		frequencyPopup.setItem1Listener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				frequencyEdit.setText("" + frequencyOptions[0]);
				frequencyPopup.dismiss();
			}
		});
		frequencyPopup.setItem2Listener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				frequencyEdit.setText("" + frequencyOptions[1]);
				frequencyPopup.dismiss();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				frequencyPopup.show(frequencyLayout);
			}
		});
	}
	public void loadCamera() {

		Intent intent = getIntent();
		cameraIndex = intent.getIntExtra("camobj_index", -1);
		// The default of -1 fails the first test and an empty list fails the second, so camera
		// stays null in both cases.
		if (0 <= cameraIndex && IpcamClientActivity.camList.size() > 0) {
			camera = IpcamClientActivity.camList.get(cameraIndex);
		}
	}
	Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// The handler is created on the UI thread and runs there. Code 7 reports success and
			// closes the screen, code 8 reports failure and keeps it open, and code 9 shows the
			// mode read from the camera.
			super.handleMessage(msg);
			switch(msg.what) {
				case 7:
					showToast(getResources().getString(R.string.ac_frequency_setting_success));
					finish();
					overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
					break;
				case 8:
					showToast(getResources().getString(R.string.ac_frequency_setting_fail));
					break;
				case 9:
					if(frequencyMode==0){

						frequencyEdit.setText(frequencyOptions[0]);
					} else {
						frequencyEdit.setText(frequencyOptions[1]);
					}
						
						break;
			}
		}
	};
	
	
	@Override
	public void onMsg(String did, int msgId, byte[] buf, int param1, int param2) {

		// Messages without a device id, or from any other camera, are ignored.
		if (did == null || camera == null || !camera.getDid().equals(did)) {
			return;
		}

		// For msgId 291 the first byte of buf decides the outcome: 0 posts the success code 7 and
		// anything else posts the failure code 8.
		if (msgId == 291) {
			if (buf[0] == 0) {
				Message msg = new Message();
				msg.what = 7;
				resultHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 8;
				resultHandler.sendMessage(msg);
			}
		}else if (msgId == 289) {
			// The reply is parsed here on the callback thread, and only the resulting int reaches
			// the UI through frequencyMode.
			MSG_GET_CAMERA_PARAM_RESP resp = new MSG_GET_CAMERA_PARAM_RESP(buf);
			frequencyMode = resp.getnMode();
			Message msg = new Message();
			msg.what = 9;
			resultHandler.sendMessage(msg);
		}
	}


	@Override
	protected void onDestroy() {
		
		super.onDestroy();

		//移除消息监听
		CallbackService.unregIMsg(this);
	
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches dismiss an open popup. Returning false lets the touch go on to normal handling.
		if (frequencyPopup != null) {
			frequencyPopup.dismiss();
		}
		return false;
	}
}
