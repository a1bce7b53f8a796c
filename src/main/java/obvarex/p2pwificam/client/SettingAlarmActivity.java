/*
 * Shows and edits one camera's alarm settings. onCreate picks the camera by intent index, builds
 * the views, registers for callback messages and asks the camera for its alarm info while a
 * spinner waits. When onMsg receives that info, it loads it into alarmInfo and posts
 * refreshMsgCode, so showAlarmInfo fills the mirror fields and widgets on the handler's thread.
 * Checkbox and popup handlers write edits straight into alarmInfo; OK runs saveAlarmInfo, which
 * copies checkbox states and parsed thresholds into alarmInfo and sends its bytes, and the
 * camera's reply becomes a toast, finishing the screen on success. Touches on the activity and on
 * several views close any open popup.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_ALARM_INFO_RESP;
import obvarex.p2pipcam.bean.AlarmIoController;
import mymcl1.p2pwificam.client.R;

public class SettingAlarmActivity extends BaseActivity implements
		GestureDetector.OnGestureListener,View.OnClickListener,View.OnTouchListener,CompoundButton.OnCheckedChangeListener,CallbackService.MsgListener {
	 /**
	  * Name of the preferences file read in onCreate, under the key deviceDid + "ischecked" with a
	  * default of true.
	  */
	 public static String sharePrefName="share_baojing";

	private String logTag="SettingAlermActivity";
	/**
	 * Set to true only by showAlarmInfo. While it is false, saveAlarmInfo refuses to send and BACK
	 * on the progress dialog dismisses it.
	 */
	private boolean infoLoaded=false;
	private ScrollView scrollView;

	/**
	 * Static, so every instance shares it; loadCameraFromIntent sets it from the chosen camera's
	 * DID.
	 */
	public  static String deviceDid;
	  public boolean hasTempHumiFunction=false;
	

	/**
	 * Codes for messageHandler. They must differ from 0 and 1, which onMsg uses for a failed or
	 * successful set.
	 */
	private final  int refreshMsgCode=3;
	private final int closeMsgCode=4;;
    /**
     * Gets activity-level touches from onTouchEvent; of its callbacks, only onDown does any work.
     */
    public GestureDetector gestureDetector=new GestureDetector(this);
	
	private Button okButton=null;
	private Button cancelButton=null;

	private View moveView=null;
	private View ioInView=null;
	private View ioMoveView=null;
	private View eventView=null;

	private EditText pictureIntervalEdit=null;
	private ImageView levelDropImage=null;
	private ImageView sensitiveDropImage=null;
	private ImageView presetDropImage=null;
	private ImageView ioOutDropImage=null;

	private TextView ioOutLevelText=null;
	private TextView presetText=null;
	private TextView triggerLevelText=null;
	private TextView sensitivityText=null;

	private CheckBox uploadPictureBox=null;
	private CheckBox mailBox=null;
	private CheckBox ioMoveBox=null;
	private CheckBox ioInBox=null;
	private CheckBox moveBox=null;
	private CheckBox ftpPictureBox=null;
	private CheckBox ftpRecordBox=null;
	private CheckBox recordToSdBox;
	private CheckBox humidityCheckBox,temperatureCheckBox;
	private Handler messageHandler;
	/**
	 * Holds the picture-upload interval. The FTP picture checkbox and the interval text watcher
	 * set it, and showAlarmInfo reads it to label the IO output level.
	 */
	private AlarmIoController alarmIoController=null;

	/**
	 * Each popup is built anew every time its drop image is clicked, and each opener closes the
	 * other three first, so at most one is showing.
	 */
	private PopupWindow sensitivityPopup=null;
	private PopupWindow triggerPopup=null;
	private PopupWindow ioOutPopup=null;
	private PopupWindow presetPopup=null;
	private ProgressDialog progressDialog = null;

	
	private RelativeLayout ftpPictureLayout,ftpRecordLayout,sdImageLayout,sdVideoLayout,humiLayout,tempLayout;
	
	private EditText tempMinEdit,tempMaxEdit,humiMinEdit,humiMaxEdit;
	private String tempMinText,tempMaxText,humiMinText,humiMaxText;

	
	private int cameraIndex=-1;
	private CamObj camObj=null;
	/**
	 * The one settings buffer: onMsg fills it with setData, the handlers edit it, and
	 * saveAlarmInfo serialises it with getBytes.
	 */
	public   MSG_GET_ALARM_INFO_RESP alarmInfo =new MSG_GET_ALARM_INFO_RESP();

	/**
	 * These mirror fields are copied from alarmInfo in showAlarmInfo. saveAlarmInfo writes
	 * triggerAlone, triggerJoin, audioAlarm, audioLevel, ioOutTimeLen and the four thresholds
	 * back. moveAlarm and ioInAlarm change only in onCheckedChanged.
	 */
	public  boolean speakerAlarm=false;
	public   int speakerTimeLen=0;
	public   boolean audioAlarm=false;
	public   boolean tempAlarm=false;
	public	   boolean humiAlarm=false;
	public   boolean moveAlarm=false;
	public   boolean ioInAlarm=false;
	public   boolean triggerAlone=false;
	public   boolean triggerJoin=false;
	public   boolean presetAlarm=false;
	public   int tempMin=0;
	public    int tempMax=0;
	public    int humiMin=0;
	public   int humiMax=0;
	public   int audioLevel=0;
	public   int ioOutTimeLen=0;
	public   int presetBit=0;

	public  int    mdSensitivity=0;
	/**
	 * One array per day index 0 to 6, each with 96 slots; 96 slots of 15 minutes cover 24 hours.
	 * Only readTimeFlags and writeTimeFlags touch them here, so a save sends back the schedule as
	 * it was received.
	 */
	boolean[] flagsDay0=new boolean[96];
	boolean[] flagsDay1=new boolean[96];
	boolean[] flagsDay2=new boolean[96];
	boolean[] flagsDay3=new boolean[96];
	boolean[] flagsDay4=new boolean[96];
	boolean[] flagsDay5=new boolean[96];
	boolean[] flagsDay6=new boolean[96];
	
	/**
	 * Copies every day's slot flags out of alarmInfo. It must run after setData, which is why
	 * showAlarmInfo calls it.
	 */
	public void readTimeFlags()
    {
        for(int i=0;i<96;i++)
        {
            flagsDay0[i]=alarmInfo.get15MinutesFlag(0, i);
            flagsDay1[i]=alarmInfo.get15MinutesFlag(1, i);
            flagsDay2[i]=alarmInfo.get15MinutesFlag(2, i);
            flagsDay3[i]=alarmInfo.get15MinutesFlag(3, i);
            flagsDay4[i]=alarmInfo.get15MinutesFlag(4, i);
            flagsDay5[i]=alarmInfo.get15MinutesFlag(5, i);
            flagsDay6[i]=alarmInfo.get15MinutesFlag(6, i);
        }
    }
	
	/**
	 * The inverse of readTimeFlags, run by saveAlarmInfo before alarmInfo is turned into bytes.
	 */
	public void writeTimeFlags()
    {
        for(int i=0;i<96;i++)
        {
        	alarmInfo.set15MinutesFlag(0,i,flagsDay0[i]);
        	alarmInfo.set15MinutesFlag(1,i,flagsDay1[i]);
        	alarmInfo.set15MinutesFlag(2,i,flagsDay2[i]);
        	alarmInfo.set15MinutesFlag(3,i,flagsDay3[i]);
        	alarmInfo.set15MinutesFlag(4,i,flagsDay4[i]);
        	alarmInfo.set15MinutesFlag(5,i,flagsDay5[i]);
            alarmInfo.set15MinutesFlag(6,i,flagsDay6[i]);
        }
    }
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Runs for user taps and also for the setChecked calls in showAlarmInfo whenever they
		// change a box's state, so loading info also updates views and alarmInfo here.
		switch(buttonView.getId())
		{
		case R.id.alerm_cbx_i0_layout:
			if(isChecked){
				ioInAlarm=true;
				alarmInfo.set_io_in_alarm(true);
				ioInView.setVisibility(View.VISIBLE);
				eventView.setVisibility(View.VISIBLE);
			}else{
				ioInAlarm=false;
				alarmInfo.set_io_in_alarm(false);
				ioInView.setVisibility(View.GONE);
				// The flag for this box was just cleared, so the event section hides only if the
				// other three alarms are off too; for example, with motion still on, eventView
				// stays visible.
				if(moveAlarm==false&&ioInAlarm==false&&tempAlarm==false&&humiAlarm==false)
				eventView.setVisibility(View.GONE);	
			}
			break;
		case R.id.alerm_cbx_move_layout:
			if(isChecked){
				moveAlarm=true;
				alarmInfo.set_md_alarm(0,true);
				moveView.setVisibility(View.VISIBLE);
				eventView.setVisibility(View.VISIBLE);
			}else{
				moveAlarm=false;
				alarmInfo.set_md_alarm(0,false);
				moveView.setVisibility(View.GONE);
				if(moveAlarm==false&&ioInAlarm==false&&tempAlarm==false&&humiAlarm==false)
				eventView.setVisibility(View.GONE);	
			}
			break;
		case R.id.alerm_cbx_ftp_isrecord:
			break;	
		// Temperature and humidity set their flag in both branches and then store it in alarmInfo
		// once, after the if/else.
		case R.id.checkbox_temperature_check:
			if(isChecked){
				tempAlarm=true;
				tempLayout.setVisibility(View.VISIBLE);
				eventView.setVisibility(View.VISIBLE);
				System.out.println("eventView temperature Visible");
			}else{
				tempAlarm=false;
				tempLayout.setVisibility(View.GONE);
				if(moveAlarm==false&&ioInAlarm==false&&tempAlarm==false&&humiAlarm==false)
				eventView.setVisibility(View.GONE);		
				System.out.println("eventView temperature Gone");
				
			}
			alarmInfo.set_temp_alarm(tempAlarm);
			break;
		case R.id.checkbox_humidity_check:
			if(isChecked){
				humiAlarm=true;
				humiLayout.setVisibility(View.VISIBLE);
				eventView.setVisibility(View.VISIBLE);	
				System.out.println("eventView humidity Visible");
			}else{
				humiAlarm=false;
				humiLayout.setVisibility(View.GONE);
				if(moveAlarm==false&&ioInAlarm==false&&tempAlarm==false&&humiAlarm==false)
				eventView.setVisibility(View.GONE);	
				System.out.println("eventView humidity Gone");
			}
			alarmInfo.set_humi_alarm(humiAlarm);
			break;
		// Checking FTP picture upload sets the interval to 10 and unchecking sets it to 0; later
		// edits to the interval field replace this value.
		case R.id.alerm_cbx_ftp_upload_picture:
			if(isChecked){
				alarmIoController.setInterval(10);
			}else{
				alarmIoController.setInterval(0);
			}
			break;
		case R.id.alerm_cbx_io_move:
			if(isChecked){
				alarmInfo.set_io_out(true);
				// The IO move options appear only for product series 76; otherwise they stay
				// hidden even while the box is checked.
				if(camObj.getProductSeriesInt() == 76){
					ioMoveView.setVisibility(View.VISIBLE);
				}else{
					ioMoveView.setVisibility(View.GONE);
				}
			}else{
				alarmInfo.set_io_out(false);
				ioMoveView.setVisibility(View.GONE);
			}
			break;
		case R.id.alerm_cbx_isrecord:
			break;
		case R.id.alerm_cbx_mail:
			break;
		case R.id.alerm_cbx_upload_picture:
			break;
		}
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		  // Runs first because findViews reads camObj's product series and the alarm request below
		  // needs camObj.
		  loadCameraFromIntent();
		this.setContentView(R.layout.settingalarm);	
		progressDialog = new ProgressDialog(this,ProgressDialog.THEME_TRADITIONAL);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.alerm_getparams));
		// The dialog stays up until showAlarmInfo cancels it. Its key listener lets BACK dismiss
		// it while the info has not arrived.
		progressDialog.show();
		alarmIoController=new AlarmIoController();
		// findViews must come before bindListeners, which attaches listeners to those views and a
		// key listener to the progress dialog created above.
		findViews();
		bindListeners();
		// Registration comes before getAlarmInfo so the reply can reach onMsg.
		CallbackService.regIMsg(SettingAlarmActivity.this);
		if(camObj!=null)
			camObj.getAlarmInfo();
        // Visible until showAlarmInfo sets it from the io-in alarm flag.
        ioInView.setVisibility(View.VISIBLE);	
        SharedPreferences setting = getSharedPreferences(sharePrefName, 32768);
		boolean check=setting.getBoolean(deviceDid+"ischecked", true);	
		tempLayoutContainer=(LinearLayout) findViewById(R.id.templinearLayout);
		humiLayoutContainer=(LinearLayout) findViewById(R.id.humilinearLayout);
		
		
	}


	
	
	@Override
	protected void onPause() {
		// Plays the slide-out animation whenever the screen pauses.
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}




	/**
	 * The activity itself handles clicks, checkbox changes and touches, and tells the sources
	 * apart by view id.
	 */
	private void bindListeners(){
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		ioOutDropImage.setOnClickListener(this);
		presetDropImage.setOnClickListener(this);
		sensitiveDropImage.setOnClickListener(this);
		levelDropImage.setOnClickListener(this);
		moveBox.setOnCheckedChangeListener(this);
		ioInBox.setOnCheckedChangeListener(this);
		ioMoveBox.setOnCheckedChangeListener(this);
		mailBox.setOnCheckedChangeListener(this);
		uploadPictureBox.setOnCheckedChangeListener(this);
		recordToSdBox.setOnCheckedChangeListener(this);
		ftpPictureBox.setOnCheckedChangeListener(this);
		ftpRecordBox.setOnCheckedChangeListener(this);
		humidityCheckBox.setOnCheckedChangeListener(this);
		temperatureCheckBox.setOnCheckedChangeListener(this);
		eventView.setOnTouchListener(this);
		ioMoveView.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);		
		// BACK runs dismissRunnable, which closes the dialog only while info is not loaded;
		// returning true consumes the key so the dialog's default cancel does not also run.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
		@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
						dismissRunnable.run();
						return true;
				}
				return false;
			}
		});
		
		pictureIntervalEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text sets the interval to 0. A value over 30 posts closeMsgCode, which
				// clears the field, and that clear comes back here as empty text, giving 0. For
				// example, "45" ends as 0 with a toast, while "20" sets 20.
				String text =s.toString();
				if(! TextUtils.isEmpty(text)){
					int interval= Integer.parseInt(text);
					if(interval>30){
						messageHandler.sendEmptyMessage(closeMsgCode);
						showToast(R.string.alerm_uploadinterval_toolong);
					}else{
						alarmIoController.setInterval(interval);
					}
				}else
					alarmIoController.setInterval(0);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: OK, cancel, the four drop images, and the items inside their
		// popups.
		switch(v.getId()){
			case R.id.alerm_cancel:
				finish();
				// Called after finish so the exit uses the slide-out animation.
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				break;
			case R.id.alerm_ok:
				saveAlarmInfo();
				break;
			case R.id.alerm_img_ioout_level_drop:
				// Each opener does nothing if its own popup is already showing, closes the other
				// popups, then inflates a new 160-pixel-wide list. The -140 x offset places it to
				// the left of the image.
				if(ioOutPopup!=null&&ioOutPopup.isShowing())return;
				if(sensitivityPopup!=null&&sensitivityPopup.isShowing())sensitivityPopup.dismiss();
				if(presetPopup!=null&&presetPopup.isShowing())presetPopup.dismiss();
				if(triggerPopup!=null&&triggerPopup.isShowing())triggerPopup.dismiss();
		
				LinearLayout ll=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.alermiooutpopwindow, null);
				TextView hight=(TextView) ll.findViewById(R.id.ioout_hight);
				TextView low=(TextView) ll.findViewById(R.id.ioout_low);

				// Items in the popup send their clicks back to this method, where they are matched
				// by id below.
				hight.setOnClickListener(this);
				low.setOnClickListener(this);

				// Closing the popup is left to the item clicks here and to onDown, onTouch and
				// onDestroy.
				ioOutPopup=new PopupWindow(ll,160, LayoutParams.WRAP_CONTENT);
				ioOutPopup.showAsDropDown(ioOutDropImage,-140,0);
				break;
			case R.id.alerm_img_leveldrop:
				if(triggerPopup!=null&&triggerPopup.isShowing())return;
				if(sensitivityPopup!=null&&sensitivityPopup.isShowing())sensitivityPopup.dismiss();
				if(presetPopup!=null&&presetPopup.isShowing())presetPopup.dismiss();
				if(ioOutPopup!=null&&ioOutPopup.isShowing())ioOutPopup.dismiss();
			
				LinearLayout lltp=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.alermtriggerpopwindow, null);
				TextView hightp=(TextView) lltp.findViewById(R.id.trigger_hight);
				TextView lowp=(TextView) lltp.findViewById(R.id.trigger_low);

				lowp.setOnClickListener(this);
				hightp.setOnClickListener(this);

				triggerPopup=new PopupWindow(lltp,160, LayoutParams.WRAP_CONTENT);
				triggerPopup.showAsDropDown(levelDropImage,-140,0);
				break;
			case R.id.alerm_img_preset_drop:
				if(presetPopup!=null&&presetPopup.isShowing())return;
				if(sensitivityPopup!=null&&sensitivityPopup.isShowing())sensitivityPopup.dismiss();
				if(triggerPopup!=null&&triggerPopup.isShowing())triggerPopup.dismiss();
				if(ioOutPopup!=null&&ioOutPopup.isShowing())ioOutPopup.dismiss();
				
				// Seventeen items: "no preset" and presets 1 to 16.
				LinearLayout lltp1=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.alermpresetmovepopwindow, null);
				TextView noTv=(TextView) lltp1.findViewById(R.id.preset_no);
				TextView no1Tv=(TextView) lltp1.findViewById(R.id.preset_1);
				TextView no2Tv=(TextView) lltp1.findViewById(R.id.preset_2);
				TextView no3Tv=(TextView) lltp1.findViewById(R.id.preset_3);
				TextView no4Tv=(TextView) lltp1.findViewById(R.id.preset_4);
				TextView no5Tv=(TextView) lltp1.findViewById(R.id.preset_5);
				TextView no6Tv=(TextView) lltp1.findViewById(R.id.preset_6);
				TextView no7Tv=(TextView) lltp1.findViewById(R.id.preset_7);
				TextView no8Tv=(TextView) lltp1.findViewById(R.id.preset_8);
				TextView no9Tv=(TextView) lltp1.findViewById(R.id.preset_9);
				TextView no10Tv=(TextView) lltp1.findViewById(R.id.preset_10);
				TextView no11Tv=(TextView) lltp1.findViewById(R.id.preset_11);
				TextView no12Tv=(TextView) lltp1.findViewById(R.id.preset_12);
				TextView no13Tv=(TextView) lltp1.findViewById(R.id.preset_13);
				TextView no14Tv=(TextView) lltp1.findViewById(R.id.preset_14);
				TextView no15Tv=(TextView) lltp1.findViewById(R.id.preset_15);
				TextView no16Tv=(TextView) lltp1.findViewById(R.id.preset_16);

				noTv.setOnClickListener(this);
				no1Tv.setOnClickListener(this);
				no2Tv.setOnClickListener(this);
				no3Tv.setOnClickListener(this);
				no4Tv.setOnClickListener(this);
				no5Tv.setOnClickListener(this);
				no6Tv.setOnClickListener(this);
				no7Tv.setOnClickListener(this);
				no8Tv.setOnClickListener(this);
				no9Tv.setOnClickListener(this);
				no10Tv.setOnClickListener(this);
				no11Tv.setOnClickListener(this);
				no12Tv.setOnClickListener(this);
				no13Tv.setOnClickListener(this);
				no14Tv.setOnClickListener(this);
				no15Tv.setOnClickListener(this);
				no16Tv.setOnClickListener(this);

				presetPopup=new PopupWindow(lltp1,160, LayoutParams.WRAP_CONTENT);
				presetPopup.showAsDropDown(presetDropImage,-160,0);
				break;
			case R.id.alerm_img_sensitive_drop:
				if(sensitivityPopup!=null&&sensitivityPopup.isShowing())return;
				if(presetPopup!=null&&presetPopup.isShowing())presetPopup.dismiss();
				if(triggerPopup!=null&&triggerPopup.isShowing())triggerPopup.dismiss();
				if(ioOutPopup!=null&&ioOutPopup.isShowing())ioOutPopup.dismiss();

				LinearLayout lltp2=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.alermsensitivepopwindow, null);
				TextView tenLevel=(TextView) lltp2.findViewById(R.id.sensitive_10);
				TextView nineLevel=(TextView) lltp2.findViewById(R.id.sensitive_9);
				TextView eightLevel=(TextView) lltp2.findViewById(R.id.sensitive_8);
				TextView sevenLevel=(TextView) lltp2.findViewById(R.id.sensitive_7);
				TextView sixLevel=(TextView) lltp2.findViewById(R.id.sensitive_6);
				TextView fiveLevel=(TextView) lltp2.findViewById(R.id.sensitive_5);
				TextView fourLevel=(TextView) lltp2.findViewById(R.id.sensitive_4);
				TextView threeLevel=(TextView) lltp2.findViewById(R.id.sensitive_3);
				TextView twoLevel=(TextView) lltp2.findViewById(R.id.sensitive_2);
				TextView oneLevel=(TextView) lltp2.findViewById(R.id.sensitive_1);


				tenLevel.setOnClickListener(this);
				nineLevel.setOnClickListener(this);
				eightLevel.setOnClickListener(this);
				sevenLevel.setOnClickListener(this);
				sixLevel.setOnClickListener(this);
				fiveLevel.setOnClickListener(this);
				fourLevel.setOnClickListener(this);
				threeLevel.setOnClickListener(this);
				twoLevel.setOnClickListener(this);
				oneLevel.setOnClickListener(this);

				sensitivityPopup=new PopupWindow(lltp2,160, LayoutParams.WRAP_CONTENT);
				// Anchored to the sensitivity text rather than the drop image, with its own
				// offsets.
				sensitivityPopup.showAsDropDown(sensitivityText,-120,10);
				break;
			// High and low call set_io_out with true and false, the same flag the IO move checkbox
			// writes. saveAlarmInfo then sets that flag again from ioMoveBox, so the saved value
			// follows the checkbox.
			case R.id.ioout_hight:
				ioOutLevelText.setText(getResources().getString(R.string.alerm_ioin_levelhight));
				ioOutPopup.dismiss();
				alarmInfo.set_io_out(true);
				break;
			case R.id.ioout_low:
				ioOutLevelText.setText(getResources().getString(R.string.alerm_ioin_levellow));
				ioOutPopup.dismiss();
				alarmInfo.set_io_out(false);
				break;
			// Each preset item turns on the preset alarm with its own number and shows that
			// number; preset_no below turns it off with 0 and shows the "no preset" string.
			case	R.id.preset_1:
				System.out.println("alarm_info_resp.is_presetbit_alarm()="+alarmInfo.is_presetbit_alarm());
				alarmInfo.set_presetbit_alarm(true, 1);
				presetText.setText(""+1);
				presetPopup.dismiss();
				break;
			case	R.id.preset_10:
				alarmInfo.set_presetbit_alarm(true, 10);
				presetText.setText("10");
				presetPopup.dismiss();
				break;
			case	R.id.preset_11:
				alarmInfo.set_presetbit_alarm(true, 11);
				presetText.setText("11");
				presetPopup.dismiss();
				break;
			case	R.id.preset_12:
				alarmInfo.set_presetbit_alarm(true, 12);
				presetText.setText("12");
				presetPopup.dismiss();
				break;
			case	R.id.preset_13:
				alarmInfo.set_presetbit_alarm(true, 13);
				presetText.setText("13");
				presetPopup.dismiss();
				break;
			case	R.id.preset_14:
				alarmInfo.set_presetbit_alarm(true, 14);
				presetText.setText("14");
				presetPopup.dismiss();
				break;
			case	R.id.preset_15:
				alarmInfo.set_presetbit_alarm(true, 15);
				presetText.setText("15");
				presetPopup.dismiss();
				break;
			case	R.id.preset_16:
				alarmInfo.set_presetbit_alarm(true, 16);
				presetText.setText("16");
				presetPopup.dismiss();
				break;
			case	R.id.preset_2:
				alarmInfo.set_presetbit_alarm(true, 2);
				presetText.setText("2");
				presetPopup.dismiss();
				break;
			case	R.id.preset_3:
				alarmInfo.set_presetbit_alarm(true, 3);
				presetText.setText("3");
				presetPopup.dismiss();
				break;
			case	R.id.preset_4:
				alarmInfo.set_presetbit_alarm(true, 4);
				presetText.setText("4");
				presetPopup.dismiss();
				break;
			case	R.id.preset_5:
				alarmInfo.set_presetbit_alarm(true, 5);
				presetText.setText("5");
				presetPopup.dismiss();
				break;
			case	R.id.preset_6:
				alarmInfo.set_presetbit_alarm(true, 6);
				presetText.setText("6");
				presetPopup.dismiss();
				break;
			case	R.id.preset_7:
				alarmInfo.set_presetbit_alarm(true, 7);
				presetText.setText("7");
				presetPopup.dismiss();
				break;
			case	R.id.preset_8:
				alarmInfo.set_presetbit_alarm(true, 8);
				presetText.setText("8");
				presetPopup.dismiss();
				break;
			case	R.id.preset_9:
				alarmInfo.set_presetbit_alarm(true, 9);
				presetText.setText("9");
				presetPopup.dismiss();
				break;	
			case	R.id.preset_no:
				alarmInfo.set_presetbit_alarm(false,0);
				presetText.setText(getResources().getString(R.string.alerm_preset_no));
				presetPopup.dismiss();
				break;
			// Sensitivity items 1 to 10 close the popup, store the level for motion region 0 and
			// show the level.
			case	R.id.sensitive_1:
				sensitivityPopup.dismiss();
				alarmInfo.set_md_sensitivity(0, 1);
				sensitivityText.setText(String.valueOf(1));
				break;
			case	R.id.sensitive_10:
				Log.d(logTag, "10");
				sensitivityPopup.dismiss();
				alarmInfo.set_md_sensitivity(0, 10);
				sensitivityText.setText(String.valueOf(10));
				break;
			case	R.id.sensitive_2:
				sensitivityPopup.dismiss();
				alarmInfo.set_md_sensitivity(0, 2);
				sensitivityText.setText(String.valueOf(2));
				break;
			case	R.id.sensitive_3:
				sensitivityPopup.dismiss();
				alarmInfo.set_md_sensitivity(0, 3);
				sensitivityText.setText(String.valueOf(3));
				break;
			case	R.id.sensitive_4:
				sensitivityPopup.dismiss();
				alarmInfo.set_md_sensitivity(0, 4);
				sensitivityText.setText(String.valueOf(4));
				break;
			case	R.id.sensitive_5:
				sensitivityPopup.dismiss();
				alarmInfo.set_md_sensitivity(0, 5);
				sensitivityText.setText(String.valueOf(5));
				break;
			case	R.id.sensitive_6:
				sensitivityPopup.dismiss();
				alarmInfo.set_md_sensitivity(0, 6);
				sensitivityText.setText(String.valueOf(6));
				break;
			case	R.id.sensitive_7:
				sensitivityPopup.dismiss();
				alarmInfo.set_md_sensitivity(0, 7);
				sensitivityText.setText(String.valueOf(7));
				break;
			case	R.id.sensitive_8:
				sensitivityPopup.dismiss();
				alarmInfo.set_md_sensitivity(0, 8);
				sensitivityText.setText(String.valueOf(8));
				break;
			case	R.id.sensitive_9:
				sensitivityPopup.dismiss();
				alarmInfo.set_md_sensitivity(0, 9);
				sensitivityText.setText(String.valueOf(9));
				break;
			// Trigger level items set the IO input level in alarmInfo: high is true, low is false.
			case	R.id.trigger_hight:
				triggerLevelText.setText(getResources().getString(R.string.alerm_ioin_levelhight));
				triggerPopup.dismiss();
				alarmInfo.set_io_in_level(true);
				break;
			case	R.id.trigger_low:
				triggerLevelText.setText(getResources().getString(R.string.alerm_ioin_levellow));
				triggerPopup.dismiss();
				alarmInfo.set_io_in_level(false);
				break;
		}
		
	}
	
	/**
	 * Sends the edited settings. The camera's answer comes back through onMsg as a toast, and the
	 * screen closes on success.
	 */
	private void saveAlarmInfo()
	{
		// Until showAlarmInfo has run, alarmInfo holds only its initial contents, so a save shows
		// the failure toast and sends nothing.
		if(infoLoaded){
			if(camObj!=null){

			      writeTimeFlags();

			}
			tempMinText=tempMinEdit.getText().toString();
			tempMaxText=tempMaxEdit.getText().toString();
			humiMinText=humiMinEdit.getText().toString();
			humiMaxText=humiMaxEdit.getText().toString();
			// Checkbox states are read here and override anything the listeners wrote earlier, so
			// the boxes decide these flags.
			alarmInfo.set_md_alarm(0,moveBox.isChecked());
			alarmInfo.set_io_in_alarm(ioInBox.isChecked());
			alarmInfo.set_pic_to_email(mailBox.isChecked());
			alarmInfo.set_pic_to_sd(uploadPictureBox.isChecked());
			alarmInfo.set_record_to_sd(recordToSdBox.isChecked());
			alarmInfo.set_pic_to_ftp(ftpPictureBox.isChecked());
			alarmInfo.set_record_to_ftp(ftpRecordBox.isChecked());
			alarmInfo.set_io_out(ioMoveBox.isChecked());
			System.out.println("checkbox_temperature_check.isChecked()"+temperatureCheckBox.isChecked());
			alarmInfo.set_temp_alarm(temperatureCheckBox.isChecked());
			alarmInfo.set_humi_alarm(humidityCheckBox.isChecked());
			// Empty or non-numeric text gives 0. For example, "" becomes 0, "-5" becomes -5 and
			// "abc" becomes 0.
			try{
				tempMin=Integer.parseInt(tempMinText);
			}catch(Exception e){
				tempMin=0;
			}
			try{
				tempMax=Integer.parseInt(tempMaxText);
			}catch(Exception e){
				tempMax=0;
			}
			try{
				humiMin=Integer.parseInt(humiMinText);
			}catch(Exception e){
				humiMin=0;
			}
			try{
				humiMax=Integer.parseInt(humiMaxText);
			}catch(Exception e){
				humiMax=0;
			}
			alarmInfo.set_temp_max(tempMax);
			alarmInfo.set_temp_min(tempMin);
			alarmInfo.set_humi_min(humiMin);
			alarmInfo.set_humi_max(humiMax);
			// No widget on this screen edits these values, so they go back exactly as
			// showAlarmInfo read them.
			alarmInfo.set_trigger_alone(triggerAlone);
			alarmInfo.set_trigger_join(triggerJoin);
			alarmInfo.set_audio_alarm(audioAlarm, audioLevel);
			alarmInfo.set_io_out_timelen(ioOutTimeLen);
			// Clears motion regions 1 to 3 to zero; region 0, whose sensitivity this screen edits,
			// is kept.
			alarmInfo.set_md_xywh(1, 0, 0, 0, 0);
			alarmInfo.set_md_xywh(2, 0, 0, 0, 0);
			alarmInfo.set_md_xywh(3, 0, 0, 0, 0);
			// No null check here; the infoLoaded guard means a reply from camObj has already come
			// in.
			camObj.setAlarmInfo_new(alarmInfo.getBytes());
		}
		else
			showToast(R.string.alerm_set_failed);
	}
	



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Sends activity-level touches to the gesture detector, so a press outside any child that
		// handles it reaches onDown and closes popups.
		return gestureDetector.onTouchEvent(event);
	}



	/**
	 * Looks up every widget. Default visibility hides the FTP-record and SD rows; series M1, M2
	 * and X1 show them and the FTP picture row, and hide the IO move options.
	 */
	private void findViews(){
		moveBox=(CheckBox) findViewById(R.id.alerm_cbx_move_layout);
		ioInBox=(CheckBox) findViewById(R.id.alerm_cbx_i0_layout);	
		ioMoveBox=(CheckBox) findViewById(R.id.alerm_cbx_io_move);	
		mailBox=(CheckBox) findViewById(R.id.alerm_cbx_mail);	
		uploadPictureBox=(CheckBox) findViewById(R.id.alerm_cbx_upload_picture);	
		recordToSdBox=(CheckBox) findViewById(R.id.alerm_cbx_isrecord);
		ftpPictureBox=(CheckBox)findViewById(R.id.alerm_cbx_ftp_upload_picture);
		ftpRecordBox=(CheckBox)findViewById(R.id.alerm_cbx_ftp_isrecord);
		humidityCheckBox=(CheckBox)findViewById(R.id.checkbox_humidity_check);
		temperatureCheckBox=(CheckBox)findViewById(R.id.checkbox_temperature_check);
	    sensitivityText=(TextView) findViewById(R.id.alerm_tv_sensitivity);
		triggerLevelText=(TextView) findViewById(R.id.alerm_tv_triggerlevel);
		presetText=(TextView) findViewById(R.id.alerm_tv_preset);
		ioOutLevelText=(TextView) findViewById(R.id.alerm_tv_ioout_level_value);
		ioOutDropImage=(ImageView) findViewById(R.id.alerm_img_ioout_level_drop);
		presetDropImage=(ImageView) findViewById(R.id.alerm_img_preset_drop);
		sensitiveDropImage=(ImageView) findViewById(R.id.alerm_img_sensitive_drop);
		levelDropImage=(ImageView) findViewById(R.id.alerm_img_leveldrop);
		pictureIntervalEdit= (EditText) findViewById(R.id.alerm_edit_picture_interval);
		ioMoveView=findViewById(R.id.alerm_io_move_view);
		ioInView=findViewById(R.id.alerm_ioview);
		moveView= findViewById(R.id.alerm_moveview);
		eventView=findViewById(R.id.alerm_eventview);
		ftpPictureLayout=(RelativeLayout) findViewById(R.id.alermftppicture);
		ftpRecordLayout=(RelativeLayout) findViewById(R.id.alermftprecord);
		sdImageLayout=(RelativeLayout) findViewById(R.id.sdcard_image);
		sdVideoLayout=(RelativeLayout) findViewById(R.id.sdcard_video);
		tempLayout=(RelativeLayout) findViewById(R.id.rela_layout_temp);
		humiLayout=(RelativeLayout) findViewById(R.id.rela_layout_humi);
		tempMinEdit=(EditText)findViewById(R.id.edittemperatureminvalue);
		tempMaxEdit=(EditText)findViewById(R.id.edittemperaturemaxvalue);
		humiMinEdit=(EditText)findViewById(R.id.edithumidityminvalue);
		humiMaxEdit=(EditText)findViewById(R.id.edithumiditymaxvalue);

		ftpRecordLayout.setVisibility(View.GONE);
		sdImageLayout.setVisibility(View.GONE);
		sdVideoLayout.setVisibility(View.GONE);
		String camName="";
		if(camObj!=null)
			camName=camObj.getName();
		// Unlike the name lookup above, this call has no null check, so camObj must be set by this
		// point.
		String series = camObj.getProductSeriesStr();
		if(series.equals("M1") || series.equals("M2") || series.equals("X1")){
			ftpPictureLayout.setVisibility(View.VISIBLE);
			ftpRecordLayout.setVisibility(View.VISIBLE);
			sdImageLayout.setVisibility(View.VISIBLE);
			sdVideoLayout.setVisibility(View.VISIBLE);
			ioMoveView.setVisibility(View.GONE);
		}
		okButton=(Button) findViewById(R.id.alerm_ok);
		cancelButton=(Button) findViewById(R.id.alerm_cancel);
		scrollView=(ScrollView) findViewById(R.id.scrollView1);
		RelativeLayout top_RelativeLayout=(RelativeLayout) findViewById(R.id.top);
		Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable bitmapDrawable=new BitmapDrawable(bmp);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bitmapDrawable.setDither(true);

		
	}
	
	/**
	 * Takes the "camobj_index" extra, with -1 as the default, and uses it only when it is at least
	 * 0 and the camera list is not empty. deviceDid is then read from camObj, so a camera must
	 * have been found.
	 */
	private void loadCameraFromIntent(){
		cameraIndex=getIntent().getIntExtra("camobj_index", -1);
		if(cameraIndex>=0 && IpcamClientActivity.camList.size()>0){
				camObj=IpcamClientActivity.camList.get(cameraIndex);
		}		
		deviceDid = camObj.getDid();
	}



	@Override
    protected void onDestroy() {
		// Unregistering stops onMsg from posting refreshes to a destroyed screen; showing popups
		// are closed so their windows do not outlive the activity.
		super.onDestroy();
		CallbackService.unregIMsg(SettingAlarmActivity.this);
		if(sensitivityPopup!=null&&sensitivityPopup.isShowing()){
			sensitivityPopup.dismiss();
		}
		if(presetPopup!=null&&presetPopup.isShowing()){
			presetPopup.dismiss();
		}
		if(ioOutPopup!=null&&ioOutPopup.isShowing()){
			ioOutPopup.dismiss();
		}
		if(triggerPopup!=null&&triggerPopup.isShowing()){
			triggerPopup.dismiss();
		}

    }
	



	@Override
	public boolean onDown(MotionEvent e) {
		if(sensitivityPopup!=null&&sensitivityPopup.isShowing()) {
			sensitivityPopup.dismiss();
		}
		if(presetPopup!=null&&presetPopup.isShowing()){
			presetPopup.dismiss();
		}
		if(triggerPopup!=null&&triggerPopup.isShowing()){
			triggerPopup.dismiss();
		}
		if(ioOutPopup!=null&&ioOutPopup.isShowing()){
			ioOutPopup.dismiss();
		}
		return false;
	}



	/**
	 * The remaining gesture callbacks do nothing and return false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}



	@Override
	public void onLongPress(MotionEvent e) {
		
	}



	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}



	@Override
	public void onShowPress(MotionEvent e) {
		
	}



	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}



	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if(sensitivityPopup!=null&&sensitivityPopup.isShowing()) {
			sensitivityPopup.dismiss();
		}
		if(presetPopup!=null&&presetPopup.isShowing()){
			presetPopup.dismiss();
		}
		if(triggerPopup!=null&&triggerPopup.isShowing()){
			triggerPopup.dismiss();
		}
		if(ioOutPopup!=null&&ioOutPopup.isShowing()){
			ioOutPopup.dismiss();
		}
		return false;
	}
	
	
	/**
	 * Runs when BACK is pressed on the progress dialog and closes the dialog only while info is
	 * not loaded; after loading, showAlarmInfo has already cancelled it.
	 */
	private Runnable dismissRunnable = new Runnable() {

		@Override
		public void run() {
			if (!infoLoaded) {
				progressDialog.dismiss();
			}
		}
	};
	

	
	
	LinearLayout tempLayoutContainer,humiLayoutContainer;

	/**
	 * Runs on messageHandler after onMsg has loaded the info. Setting infoLoaded first lets
	 * saveAlarmInfo send from then on.
	 */
	public void showAlarmInfo(){
		
		infoLoaded=true;
		progressDialog.cancel();
        
	
		   // Refreshes the mirror fields from the received data; saveAlarmInfo writes several of
		   // them back unchanged.
		   speakerAlarm=alarmInfo.is_speaker_alarm();  
		   speakerTimeLen=alarmInfo.get_speaker_timelen(); 
		   audioAlarm=alarmInfo.is_audio_alarm();  
		   humiAlarm=alarmInfo.is_humi_alarm();  
		   tempAlarm=alarmInfo.is_temp_alarm();  
		   System.out.println("isHumiAlarm="+humiAlarm+",isTemputureAlarm="+tempAlarm);
		   triggerAlone=alarmInfo.is_trigger_alone();
		   triggerJoin=alarmInfo.is_trigger_join();
	
		   tempMin=alarmInfo.get_temp_min();
		   tempMax=alarmInfo.get_temp_max();
		   humiMin=alarmInfo.get_humi_min();
		   humiMax=alarmInfo.get_humi_max();

			audioLevel=alarmInfo.get_audio_level();
			ioOutTimeLen=alarmInfo.get_io_out_timelen();
			presetAlarm=alarmInfo.is_presetbit_alarm();
			presetBit=alarmInfo.get_presetbit();
			mdSensitivity=alarmInfo.getMDSensitivity(0);
			System.out.println("mdLevel=="+mdSensitivity);
		
			   hasTempHumiFunction=alarmInfo.getbHasTempHumiFunction();
			   // Loads the day schedules here so that writeTimeFlags in saveAlarmInfo sends back
			   // what was received.
			   readTimeFlags();
				System.out.println("bHasTempHumiFunction="+hasTempHumiFunction);
				System.out.println("minTemp="+tempMin+",maxTemp="+tempMax+",minHumi="+humiMin+",maxHumi="+humiMax);
				System.out.println("isSpeakerAlarm="+speakerAlarm+",isAudioAlarm="+audioAlarm+",presetbit="+presetBit+",audioLevel="+mdSensitivity);
		// setChecked fires onCheckedChanged when the state changes, which also updates moveAlarm,
		// the motion flag in alarmInfo and the event view.
		if(alarmInfo.get_md_alarm(0))
		{
			moveBox.setChecked(true);
			moveView.setVisibility(View.VISIBLE);
			sensitivityText.setText("" + mdSensitivity);
		}
		else
		{
			moveBox.setChecked(false);
			moveView.setVisibility(View.GONE);
			System.out.println("gone mdLevel=" + mdSensitivity);
			sensitivityText.setText("" + mdSensitivity);
		}

		// The trigger level label is set whether or not the IO input alarm is on, so it is right
		// when the user turns the alarm on later.
		if(alarmInfo.is_io_in_alarm())
		{
			
			ioInBox.setChecked(true);
			ioInView.setVisibility(View.VISIBLE);
			if(alarmInfo.is_io_in_level())
			{
				triggerLevelText.setText(getResources().getString(R.string.alerm_ioin_levelhight));
			}
			else
			{
				triggerLevelText.setText(getResources().getString(R.string.alerm_ioin_levellow));
			}
			
		}
		else
		{
			ioInBox.setChecked(false);
			ioInView.setVisibility(View.GONE);
			if(alarmInfo.is_io_in_level())
			{
				triggerLevelText.setText(getResources().getString(R.string.alerm_ioin_levelhight));
			}
			else
			{
				triggerLevelText.setText(getResources().getString(R.string.alerm_ioin_levellow));
			}
			
		}
		
		// The output level label comes from the controller's interval, not from alarmInfo: 0 shows
		// low and anything else shows high. When IO output is off, only its view is hidden and the
		// checkbox keeps its state.
		if(alarmInfo.is_io_out())
		{
			
			ioMoveBox.setChecked(true);
			if(alarmIoController.getInterval()==0)
			{
				ioOutLevelText.setText(getResources().getString(R.string.alerm_ioin_levellow));
			}
			else
			{
				ioOutLevelText.setText(getResources().getString(R.string.alerm_ioin_levelhight));
			}
		}
		else
		{
			ioMoveView.setVisibility(View.GONE);	
		}
		
		if(alarmInfo.is_pic_to_sd())
		{
			uploadPictureBox.setChecked(true);
	
			
		}
		else
		{
			uploadPictureBox.setChecked(false);
			
		}
		
		if(alarmInfo.is_record_to_sd())
		{
			recordToSdBox.setChecked(true);
		}
		else
		{
			recordToSdBox.setChecked(false);
		}
		
		if(alarmInfo.is_record_to_ftp())
		{
			ftpRecordBox.setChecked(true);
		}
		else
		{
			ftpRecordBox.setChecked(false);
		}
		if(camObj.getProductSeriesInt()==76){
			if(alarmInfo.is_pic_to_ftp())
			{
				ftpPictureBox.setChecked(true);
			}
			else
			{
				ftpPictureBox.setChecked(false);
			}
		}
		else{
			if(alarmInfo.is_pic_to_ftp())
			{
				ftpPictureBox.setChecked(true);
			}
			else
			{
				ftpPictureBox.setChecked(false);
			}
		}
		
		if(alarmInfo.is_pic_to_email())
		{
			mailBox.setChecked(true);
		}
		else
		{
			mailBox.setChecked(false);
		}
		
		// With the preset alarm on, the preset number is shown, for example "3"; otherwise the "no
		// preset" string is shown.
		if(presetAlarm)
		{
			presetText.setText(""+presetBit);
		}
		else
		{
			presetText.setText(getResources().getString(R.string.alerm_preset_no));
		}
		
		// These setChecked calls also go through onCheckedChanged, which writes the flag to
		// alarmInfo and updates the event view.
		if(humiAlarm)
		{
			humidityCheckBox.setChecked(true);
			humiLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			humidityCheckBox.setChecked(false);
			humiLayout.setVisibility(View.GONE);
		}
		
		if(tempAlarm)
		{
			temperatureCheckBox.setChecked(true);
			tempLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			temperatureCheckBox.setChecked(false);
			tempLayout.setVisibility(View.GONE);
		}
		
		// Checks the four boxes directly, after all the listener side effects above, to decide the
		// event section's final visibility.
		if(!humidityCheckBox.isChecked()&&!temperatureCheckBox.isChecked()&&!ioInBox.isChecked()&&!moveBox.isChecked())
		{
			eventView.setVisibility(View.GONE);
		}
		else
		{
			eventView.setVisibility(View.VISIBLE);
		}
		// saveAlarmInfo parses these edit fields again when saving.
		tempMinEdit.setText(""+tempMin);
		tempMaxEdit.setText(""+tempMax);
		humiMinEdit.setText(""+humiMin);
		humiMaxEdit.setText(""+humiMax);
		
	
	}

	@Override
	public void onMsg(String did, int msgType, byte[] msgContent, int value1,
			int value2) {
	   
		// Drops messages for other cameras and everything that arrives before a camera is chosen.
		if (did==null||camObj==null||!camObj.getDid().equals(did)) {	
			return;
		}	
		// alarm info received from the camera
		if (msgType == 385) {
			alarmInfo.setData( msgContent);
            // The widgets are changed only in showAlarmInfo, which runs on messageHandler.
            messageHandler.sendEmptyMessage(refreshMsgCode);
		}	
		
		// result of setting the alarm info; first byte 0 means success
		if (msgType == 387){
            // A reply with null content is ignored, so no toast appears and the screen stays open.
            if(msgContent!=null)
            {
                if(msgContent[0]==0)
                {
                      messageHandler.sendEmptyMessage(1);
                }
                else
                {
                    messageHandler.sendEmptyMessage(0);
                }
            }
        }
		
	}


	
    {
	    // Created in an instance initializer, so the Handler binds to the looper of the thread
	    // that builds the activity. Codes: refreshMsgCode shows the info, 0 shows the failure
	    // toast, closeMsgCode clears the interval field, and 1 shows the success toast and closes
	    // the screen.
	    messageHandler=new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg) 
	        {
	            switch(msg.what)
	            {
	                case refreshMsgCode:
	                	showAlarmInfo();
	                    break;
	                case 0:
	                	showToast((R.string.alerm_set_failed));
	                    break;
	                case closeMsgCode:
	                    // Clearing the field runs the text watcher with empty text, which sets the
	                    // interval to 0.
	                    pictureIntervalEdit.setText("");
	                    break;
	                case 1:
	                	showToast((R.string.setting_aler_sucess));
	                	finish();
	                	break;
	            }
	        };
	    };
    };
    
	
}
