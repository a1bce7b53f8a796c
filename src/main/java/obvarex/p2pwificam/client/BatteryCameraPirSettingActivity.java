/*
 * Lets the user view and change the PIR sensitivity of one battery camera channel on a parent
 * camera, and remove that channel's pairing. The camera and channel come from the launching
 * intent. onCreate registers with CallbackService and asks the camera for that channel's
 * parameters. Device replies reach onMsg, which drops those from other DIDs and repackages the
 * rest as Message objects for messageHandler; the handler updates the views, shows toasts and may
 * close the screen. The sensitivity field is shared state: the popup choices write it and the done
 * button sends it.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.CAM_PAIR_INFO;
import com.p2p.MSG_BATTERY_CAM_DEL_CHANNEL_RESP;
import com.p2p.MSG_BATTERY_CAM_GET_PARAM_RESP;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;
import com.p2p.MSG_BATTERY_CAM_SET_PARAM_RESP;

import java.io.File;

import mymcl1.p2pwificam.client.R;

public class BatteryCameraPirSettingActivity extends BaseActivity implements OnTouchListener, CallbackService.MsgListener 
{

	/*****ui控件*****/
	private Button backButton;
	private Button doneButton = null;
	public int camIndex = 0;
	public CamObj camObj = null;
	/**
	 * Index into both m_batteryCameraObj and the pair-info array, and the channel sent with every
	 * request from this screen.
	 */
	public int batteryChannel=0;
	/**
	 * Starts at the middle value; the popup changes it to 90, 50, 20 or 0, and it reaches the
	 * camera only when done is pressed.
	 */
	public int sensitivity=50;
	public TextView sensitivityText=null;
	public ImageView levelDropImage=null;
	/**
	 * Keeps the most recently opened popup so onTouch can dismiss it; each tap on the drop image
	 * builds a new popup.
	 */
	public PopupWindow triggerPopup = null;
	public LinearLayout sensitiveLine = null;
	public Button deleteButton = null;
	public LinearLayout otherTouchLine = null;
	//拉取配对列表
	private CAM_PAIR_INFO[] pairInfoList = null;
	private int pairCount = 0;
	private String pendingDid = "";
	private String pendingPath = "";
	private int pendingSelection = 0;
	private int pairNum = 0;
	public int pendingIndex = 0;

	@Override
	protected void onCreate(Bundle saveInstanceState) 
	{
		super.onCreate(saveInstanceState);

		// Must run before the visibility check and the parameter request, because both read camObj
		// and batteryChannel.
		readIntentArgs();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.battery_camera_pir_setting);
		//注册消息回调
		CallbackService.regIMsg(this);

		backButton = (Button) findViewById(R.id.back);
		doneButton = (Button) findViewById(R.id.done);
		sensitiveLine = (LinearLayout)findViewById(R.id.pir_alarm_sensitive_line);
		sensitivityText = (TextView)findViewById(R.id.pir_alerm_tv_triggerlevel);
		levelDropImage = (ImageView) findViewById(R.id.pir_alerm_img_leveldrop);
		deleteButton = (Button)findViewById(R.id.delpaircamera);//删除
		otherTouchLine = (LinearLayout) findViewById(R.id.touchedotherline);
		// Touching this outer area dismisses an open sensitivity popup through onTouch.
		otherTouchLine.setOnTouchListener(this);

		// Without a camera the sensitivity row is hidden; otherwise the visibility depends on the
		// stored status of this battery channel, where 0 hides the sensitivity row.
		if(camObj == null || camObj.m_batteryCameraObj[batteryChannel].getBatteryCameraStatus()==0)
		{
			//将灵敏度设置隐藏起来
			sensitiveLine.setVisibility(View.GONE);
		}
		else
		{
			sensitiveLine.setVisibility(View.VISIBLE);
		}
		//读取灵敏度的参数
		if(camObj !=null)
		{
			// The reply arrives as message 483 and ends in handler case 2, which turns the value
			// into a label; the listener is registered above so this reply can reach onMsg.
			camObj.getBatteryParam((byte) batteryChannel);
		}
		deleteButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				showDeleteDialog();
			}
		});

		levelDropImage.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				LayoutInflater mLayoutInflater = LayoutInflater.from(BatteryCameraPirSettingActivity.this);
				final LinearLayout ly = (LinearLayout) mLayoutInflater.inflate(R.layout.piralermtriggerpopwindow, null);
				// The popup is 200 px wide and is shifted 110 px left of the drop image.
				triggerPopup = new PopupWindow(ly, 200, LayoutParams.WRAP_CONTENT);
				triggerPopup.showAsDropDown(levelDropImage, -110, 0);
				TextView hight = (TextView)ly.findViewById(R.id.trigger_hight);
				TextView middel = (TextView)ly.findViewById(R.id.trigger_middel);
				TextView low = (TextView)ly.findViewById(R.id.trigger_low);
				TextView close = (TextView)ly.findViewById(R.id.trigger_close);
				hight.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sensitivityText.setText(getResources().getString(R.string.sensitivity_value_high));
						// Each popup value falls inside the range that handler case 2 maps back to
						// the same label: 90 is at least 70 (high), 50 is in 35..69 (middle), 20
						// is in 1..34 (low) and 0 is closed.
						sensitivity=90;
						triggerPopup.dismiss();
					}
				});
				low.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sensitivityText.setText(getResources().getString(R.string.sensitivity_value_low));
						sensitivity=20;
						triggerPopup.dismiss();

					}
				});
				middel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sensitivityText.setText(getResources().getString(R.string.sensitivity_value_middel));
						sensitivity=50;
						triggerPopup.dismiss();

					}
				});
				close.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sensitivityText.setText(getResources().getString(R.string.sensitivity_value_close));
						sensitivity=0;
						triggerPopup.dismiss();

					}
				});
			}
		});


		backButton.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();
			}
		});

		//保存参数的修改
		doneButton.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View view) 
			{
				// Only channel and sensitivity vary here; the other arguments are constants passed
				// as they stand. The reply comes back as message 485, and on success handler case
				// 0 closes the screen.
				if (camObj != null)
				{
					camObj.setBatteryParam(batteryChannel, 0, 0, 
							sensitivity, 0, 0, 0, 0, 0, 0, 0,4, 0, 0, 1);
				}
			}
		});	
	}
	/**
	 * A missing camobj_index gives -1, which leaves camObj null. The index is used only when it is
	 * 0..99 and the camera list is not empty. A missing battery_channel becomes channel 0.
	 */
	public void readIntentArgs()
	{
		Intent intent = getIntent();
		camIndex = intent.getIntExtra("camobj_index",-1);
		if(camIndex >=0 && camIndex < 100)
		{
			if (IpcamClientActivity.camList.size() > 0)
			{
				camObj = IpcamClientActivity.camList.get(camIndex);	
			}
		}
		batteryChannel = intent.getIntExtra("battery_channel", 0);
	}
	public void showDeleteDialog() 
	{
		AlertDialog.Builder builder;
		// The two-argument builder constructor that takes a theme needs API 11, so older devices
		// use the plain builder.
		if (Build.VERSION.SDK_INT < 11) 
		{
			builder = new AlertDialog.Builder(this);
		} 
		else 
		{
			builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_TRADITIONAL);
		}
		builder.setMessage(R.string.del_alert);

		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						// 执行删除摄像机操作
						if (camObj != null) 
						{
							int nRet = -1;
							boolean isdelete = false;
							// nRet is only printed; the outcome the user sees comes later as
							// message 487, which shows a toast and closes the screen.
							nRet=camObj.delBatteryCamera((byte) batteryChannel);
							// Until it is replaced by the directory listing, the array holds only
							// nulls; a null becomes the text "null" in the built path and never
							// matches.
							String[] cameraPic=new String[camObj.getnBatteryCameraPairNum()];
							File file = new File(Environment.getExternalStorageDirectory(), "IPcamer/lastFramePic/"+camObj.getDid());
							if (file.exists()) 
							{
								// returns pathnames for files and directory
								cameraPic = file.list();
							}
						 // Expected snapshot path for the channel; for example, channel 2 gives
						 // <storage>/IPcamer/lastFramePic/<DID>/2.jpg.
						 String camera=Environment.getExternalStorageDirectory()+"/IPcamer/lastFramePic/"+camObj.getDid()+"/"+batteryChannel+".jpg";
						   // Each listed name is rebuilt into a full path, and only a match
						   // triggers a delete, so no file is removed unless it is actually in the
						   // folder.
						   for(int i=0;i<cameraPic.length;i++)
							{
							  String camera1=Environment.getExternalStorageDirectory()+"/IPcamer/lastFramePic/"+camObj.getDid()+"/"+cameraPic[i];
							  if(camera1.equals(camera))
								{
								  isdelete=deleteSingleFile(camera);
								  System.out.println("delcamera nRet="+nRet+",nChannel="+batteryChannel+",isdelete="+isdelete);
								}
							}
						}
					}
				});

		builder.setNegativeButton(R.string.str_cancel, null);

		builder.show();
	}
	/**
	 * Returns true only when the path exists, is a regular file and delete succeeds; a directory
	 * or a missing path logs a message and returns false.
	 */
	public boolean deleteSingleFile(String sPath) 
	{
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.exists() && file.isFile()) 
		{
			if (file.delete()) 
			{
				System.out.println("删除单个文件" + sPath + "成功！");
				flag = true;
			} 
			else 
			{
				System.out.println("删除单个文件" + sPath + "失败！");
			}
		} 
		else 
		{
			System.out.println("删除单个文件失败：" + sPath + "不存在！");
		}
		return flag;
	}
	@Override
	public void onMsg(String did, int msgType, byte[] param ,int groupid ,int nThirdValue)
	{
		// Replies for other devices arrive through the same callback and are ignored here.
		if (did == null || camObj.getDid().equals(did) == false){
			return;
		}
		// Parsed as a set-param response; result 0 goes to handler case 0 (success) and any other
		// result goes to case 1.
		if(msgType==485)
		{
			MSG_BATTERY_CAM_SET_PARAM_RESP mMsg=new MSG_BATTERY_CAM_SET_PARAM_RESP(param);
			if(mMsg.getByt_nResult()==0)
			{
				messageHandler.sendEmptyMessage(0);
			}
			else
			{
				messageHandler.sendEmptyMessage(1);
			}
		}
		// The local batteryChannel shadows the field, and it is passed in arg2, but handler case 2
		// reads only arg1.
		if(msgType==483)
		{
			MSG_BATTERY_CAM_GET_PARAM_RESP mMsg=new MSG_BATTERY_CAM_GET_PARAM_RESP(param);
			int sensitive=mMsg.getByt_Cam_Pir_nPirSensitivity();
			int batteryChannel=mMsg.getByt_nChannelCam();
			Message msg=new Message();
			msg.arg1 = sensitive;
			msg.arg2 = batteryChannel;
			msg.what=2;
			messageHandler.sendMessage(msg);
		}

		// what is set to the message type itself, so the handler's case 487 handles the delete
		// result.
		if(msgType==487)
		{

			MSG_BATTERY_CAM_DEL_CHANNEL_RESP mMsg=new MSG_BATTERY_CAM_DEL_CHANNEL_RESP(param);
			int nChannel = mMsg.getByt_nChannelCam();		
			int nResult = mMsg.getByt_nResult();
			Message msg=new Message();
			msg.what = msgType;
			msg.arg1=nResult;		
			msg.arg2=nChannel;			
			messageHandler.sendMessage(msg);
		}

		// The pair list is stored here on the callback thread and stored again in the handler from
		// msg.obj.
		if(msgType==481)
		{
			MSG_BATTERY_CAM_PAIR_INFO_REPORT mMsg=new MSG_BATTERY_CAM_PAIR_INFO_REPORT(param);
			pairNum = mMsg.getnPairNum();
			pairInfoList = mMsg.getStCameraPairInfo();
			Message msg=new Message();
			msg.what = msgType;
			msg.arg1=pairNum;
			msg.obj = pairInfoList;
			messageHandler.sendMessage(msg);
		}
	}
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread, where views may be changed.
	 */
	Handler messageHandler=new Handler() 
	{
		public void handleMessage(android.os.Message msg) 
		{

			switch(msg.what)
			{
			case 0:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.batter_other_setting_success), Toast.LENGTH_LONG).show();
				finish();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.batter_other_setting_fail), Toast.LENGTH_LONG).show();
				break;
			case 2:
				int progress=msg.arg1;
				System.out.println("progress="+progress);
				//灵敏度的数值
				{
					// Ranges: 0 is closed, 1..34 low, 35..69 middle and 70..100 high; a value
					// outside 0..100 leaves the label unchanged. For example, 50 shows middle.
					if(progress==0)
					{
						sensitivityText.setText(getResources().getString(R.string.sensitivity_value_close));

					}
					else if(progress>0&&progress<35)
					{
						sensitivityText.setText(getResources().getString(R.string.sensitivity_value_low));

					}
					else if(progress>=35&&progress<70)
					{
						sensitivityText.setText(getResources().getString(R.string.sensitivity_value_middel));

					}
					else if(progress>=70&&progress<=100)
					{
						sensitivityText.setText(getResources().getString(R.string.sensitivity_value_high));

					}
				}
				break;
			case 487:
				int result = msg.arg1;
				int nChannel = msg.arg2;
				// Refreshes the main camera list so it redraws after the deletion.
				IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
				if(result==0)
				{
					Toast.makeText(getApplicationContext(), nChannel+getResources().getString(R.string.channel)+getResources().getString(R.string.delect_sucss), Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(getApplicationContext(), nChannel+getResources().getString(R.string.channel)+getResources().getString(R.string.batter_other_setting_fail), Toast.LENGTH_LONG).show();
				// The screen closes once the delete result (487) has been shown.
				finish();

				break;
			case 481:
				pairInfoList = (CAM_PAIR_INFO[])msg.obj;
				pairNum = msg.arg1;
				IpcamClientActivity.cameraAdapter.notifyDataSetChanged();
				//摄像机在线状态
				if(pairInfoList[batteryChannel].getCamOnline() == 0 ){
					sensitiveLine.setVisibility(View.GONE);
				}else{
					sensitiveLine.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onDestroy() 
	{
		//取消注册
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}
	/**
	 * Back is routed through the back button's click, which finishes; returning true consumes
	 * every key, not only back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backButton.performClick();
		}
		return true;
	}
	/**
	 * Returns false on both paths, so the touch event is never consumed here even when it closes
	 * the popup.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) 
	{
		if (triggerPopup != null && triggerPopup.isShowing()) 
		{
			triggerPopup.dismiss();
		} 
		else
		{
			return false;
		}
		return false;
	}
}
