/*
 * Collects the Wi-Fi name and password a camera should join, then hands them, with the camera
 * details it was started with, to the next setup screen. On creation it reads the intent extras,
 * fills the name from the phone's current connection and labels the band from the matching scan
 * result's frequency. When no usable name is found, the peekWifi runnable on the shared handler
 * re-reads the connection and reposts itself every two seconds; the back button, the back key and
 * destroy all remove it. Pressing next checks the name, derives a security mode from scan
 * capabilities and picks the next screen from the audio and config extras.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gifview.GifView;

import java.util.List;

import mymcl1.p2pwificam.client.R;

public class GuideWiFiInformationActivity extends BaseActivity {
    public Button backButton=null;
    public EditText wifiNameInput;
	public EditText wifiPwdInput=null;
	public String displayedSsid="";
	public String wifiPassword=null;
	public boolean passwordVisible=false;
	public ImageView checkBox=null;
	public boolean checkBoxChecked=true;
	public WifiManager wifiManager=null;
	public Button spareButton=null;
	public String cameraId,cameraName=null;
	public String cameraUser;
	public String cameraPwd;
	public String cameraType;
	public String inputSsid;
	public String trimmedSsid="";
	/**
	 * Frequency in MHz of the last scan result whose SSID matched the connection. It is never
	 * reset, so a failed lookup returns the previous value, or zero before any match.
	 */
	public int scanFrequency=0;
	public WifiInfo connectionInfo=null;
	public String connectedSsid; 
	public TextView signalText=null;
	public  Button nextButton=null;
	public GifView routerGif,cameraGif=null;
	public String audioHz,wifiConfig,devType="";
	public String scanCapabilities;//capabilities of the matched scan result
	public int wifiMode;//WiFi security mode
	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread and
	 * may touch the views directly.
	 */
	Handler handler = new Handler(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView. Extras are read first,
		// and initViews runs after the layout is set because it looks views up by id.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		readIntentExtras();
		setContentView(R.layout.guide_wifi_information);
		initViews();
	}
	
	/**
	 * Re-reads the connection, refreshes the name field and relabels the band. refreshSsid posts
	 * this runnable again in both of its branches, and every branch here then removes pending
	 * posts. So polling stops once a band is found, and repeats after two seconds when the
	 * frequency is 2000 or less. Only the 2.4 GHz and no-band branches enable next.
	 */
	Runnable peekWifi=new Runnable() {
		
		@Override
		public void run() {
			wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			connectionInfo=wifiManager.getConnectionInfo();
			connectedSsid=connectionInfo.getSSID();
			int fre=findConnectedFrequency();
			
			refreshSsid();
			// Values above 5000 MHz are the 5 GHz band (e.g. 5180) and above 2000 the 2.4 GHz band
			// (e.g. 2437). Zero means no matching scan result yet.
			if (fre>5000) {
				signalText.setText(getResources().getString(R.string.connect_wifi5));
				handler.removeCallbacks(peekWifi);
			} else if (fre>2000) {
				signalText.setText(getResources().getString(R.string.connect_wifi2));
				nextButton.setEnabled(true);
				handler.removeCallbacks(peekWifi);
			}else  {
				nextButton.setEnabled(true);
				signalText.setText(getResources().getString(R.string.connect_no_wifi));
				handler.removeCallbacks(peekWifi);
				handler.postDelayed(peekWifi, 2000);
			}
		}
	};
	/**
	 * Looks up the band of the current connection. getSSID wraps the name in double quotes, so the
	 * first and last characters are cut before comparing with scan results; the quoted "Home"
	 * becomes Home. Names of two characters or fewer skip the lookup.
	 */
	public int findConnectedFrequency() {
		String ssid=connectionInfo.getSSID();

		if (ssid!=null&&ssid.length()>2) 
		{
			trimmedSsid=ssid.substring(1,ssid.length()-1);
			List<ScanResult> results=wifiManager.getScanResults();
			for (ScanResult result : results) {
				if (result.SSID.equals(trimmedSsid)) {
					scanFrequency=result.frequency;
					break;
				}
			}
						
		}
		return scanFrequency;
	}

	/**
	 * cameraId is assigned twice. When the camera type is the manual-entry marker it comes from
	 * the "result" extra instead of "cameraid". Any extra the sender omitted stays null.
	 */
	public void readIntentExtras() {
		Intent intent=getIntent();
		cameraId=intent.getStringExtra("cameraid");
		cameraName=intent.getStringExtra("camera_name");
		cameraUser=intent.getStringExtra("camera_user");
		cameraPwd=intent.getStringExtra("camera_pwd");
		cameraType=intent.getStringExtra("camera_type");
		audioHz=intent.getStringExtra("obtain_audiohz");
		wifiConfig=intent.getStringExtra("obtain_wificonfig");
		devType=intent.getStringExtra("obtain_devtype");
		if (cameraType!=null&&cameraType.equals("turn_manual_camera_activity")) {
			cameraId=intent.getStringExtra("result");
		}else {
			cameraId=intent.getStringExtra("cameraid");
		}
	}
	
	public void initViews() {
		backButton=(Button) this.findViewById(R.id.guide_wifi_back);
		wifiNameInput=(EditText) this.findViewById(R.id.wifi_name);
		wifiPwdInput=(EditText) this.findViewById(R.id.wifi_pwd);
		signalText=(TextView) this.findViewById(R.id.connect_wifi_signal);

	
		wifiPwdInput.setTypeface(Typeface.DEFAULT);//text type
		wifiPwdInput.setTransformationMethod(new PasswordTransformationMethod());
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing pending posts before finishing keeps the poll from running against a
				// closing screen.
				if(handler!=null){
					handler.removeCallbacks(peekWifi);
				}
				finish();
				
			}
		});
		routerGif=(GifView) this.findViewById(R.id.phone_near_router_gif);
		routerGif.setMovieResource(R.raw.phone_close_router);
		
		cameraGif=(GifView) this.findViewById(R.id.phone_near_camera_gif);
		cameraGif.setMovieResource(R.raw.phone_near_camera);
		nextButton=(Button) this.findViewById(R.id.next_btn);
		nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inputSsid=wifiNameInput.getText().toString();
				wifiPassword=wifiPwdInput.getText().toString();
				// The byte check rejects non-ASCII names. getBytes uses the platform charset
				// (UTF-8 on Android), so "Café" has 4 characters but 5 bytes and is refused.
				int ssidLen=inputSsid.length();
				if (inputSsid.equals("")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ssid_is_null), Toast.LENGTH_LONG).show();
					return;
				} else if (ssidLen<inputSsid.getBytes().length) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_ascii), Toast.LENGTH_LONG).show();
					return;
				}
				
				wifiMode=findSecurityMode(GuideWiFiInformationActivity.this);
				// Both extras must hold integer text. A null or non-numeric value makes parseInt
				// throw here. Example: audioHz "2" with wifiConfig "6" gives 6&4 = 4 and opens the
				// QR screen, while wifiConfig "3" gives 0 and opens the begin-config screen. Both
				// intents carry the same extras.
				int trimWificfg=Integer.parseInt(wifiConfig.trim());
				int trimAudiohz=Integer.parseInt(audioHz.trim());
				if (trimAudiohz==2&&(trimWificfg&4)==4) {
					Intent intent=new Intent(GuideWiFiInformationActivity.this,CameraScanQRActivity.class);
					intent.putExtra("wifi_ssid",inputSsid);
					intent.putExtra("wifi_pwd",wifiPassword);
					intent.putExtra("wifi_mode",wifiMode);
					intent.putExtra("camera_name", cameraName);
					intent.putExtra("cameraid", cameraId);
					intent.putExtra("camera_user", cameraUser);
					intent.putExtra("camera_pwd", cameraPwd);
					intent.putExtra("camera_type", cameraType);
					intent.putExtra("obtain_audiohz", audioHz);
					intent.putExtra("obtain_wificonfig", wifiConfig);
					intent.putExtra("obtain_devtype", devType);
					startActivity(intent);
				}else {
					Intent intent=new Intent(GuideWiFiInformationActivity.this,GuideBeginConfigActivity.class);
					intent.putExtra("wifi_ssid",inputSsid);
					intent.putExtra("wifi_pwd",wifiPassword);
					intent.putExtra("wifi_mode",wifiMode);
					intent.putExtra("camera_name", cameraName);
					intent.putExtra("cameraid", cameraId);
					intent.putExtra("camera_user", cameraUser);
					intent.putExtra("camera_pwd", cameraPwd);
					intent.putExtra("camera_type", cameraType);
					intent.putExtra("obtain_audiohz", audioHz);
					intent.putExtra("obtain_wificonfig", wifiConfig);
					intent.putExtra("obtain_devtype", devType);
					startActivity(intent);

				}
				
			}
		});
		
		checkBox=(ImageView) this.findViewById(R.id.cbx_guide_config_wifi);
		// checkBoxChecked starts true, matching the pressed image set here. Each click flips the
		// flag and the image together.
		checkBox.setBackgroundResource(R.drawable.checkbox_pressed);
		checkBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkBoxChecked) {
					checkBoxChecked=false;
					checkBox.setBackgroundResource(R.drawable.checkbox_normal);
				}else {
					checkBoxChecked=true;
					checkBox.setBackgroundResource(R.drawable.checkbox_pressed);
				}
				
			}
		});
	
		// Index 2 of getCompoundDrawables is the right-hand icon. A release whose x lies within
		// the icon's width of the right padding opens the system Wi-Fi settings; for example x >
		// 600 - 20 - 48 = 532. Returning false lets the field still take focus and cursor touches.
		wifiNameInput.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Drawable drawable = null;
	            if(wifiNameInput.getCompoundDrawables() != null)
	            {
	                drawable = wifiNameInput.getCompoundDrawables()[2];
	            }
	            else
	            {
	                return false;
	            }
	            if(drawable == null)
	            {
	                return false;
	            }
	            if(event.getAction() != MotionEvent.ACTION_UP)
	            {
	                return false;
	            }
	            if(event.getX() > wifiNameInput.getWidth() - wifiNameInput.getPaddingRight() - drawable.getIntrinsicWidth())
	            {
	            	Intent settingIntent=new Intent(Settings.ACTION_WIFI_SETTINGS);
	            	startActivity(settingIntent);
	            }
	            return false;
			}
		});
		//read the current wifi connection
		wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Same band check as the runnable but without scheduling. loadCurrentSsid, called before
		// it, decides whether polling starts.
		connectionInfo=wifiManager.getConnectionInfo();
		connectedSsid=connectionInfo.getSSID();
		loadCurrentSsid();
		int fre=findConnectedFrequency();
		
		if (fre>5000) {
			signalText.setText(getResources().getString(R.string.connect_wifi5));
		} else if (fre>2000) {
			signalText.setText(getResources().getString(R.string.connect_wifi2));
			nextButton.setEnabled(true);
		}else {
			nextButton.setEnabled(true);
			signalText.setText(getResources().getString(R.string.connect_no_wifi));
		}	
//pwd input listener
		wifiPwdInput.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Drawable drawable = null;
	            if(wifiPwdInput.getCompoundDrawables() != null)
	            {
	                drawable = wifiPwdInput.getCompoundDrawables()[2];
	            }
	            else
	            {
	                return false;
	            }
	            if(drawable == null)
	            {
	                return false;
	            }
	            if(event.getAction() != MotionEvent.ACTION_UP)
	            {
	                return false;
	            }
	            // Same right-icon hit test as the name field, here toggling password visibility.
	            // setCompoundDrawables needs explicit bounds, so each drawable gets them, the
	            // right icon 20 pixels wider than its minimum. passwordVisible records which
	            // transformation is active.
	            if(event.getX() > wifiPwdInput.getWidth() - wifiPwdInput.getPaddingRight() - drawable.getIntrinsicWidth())
	            {
	            	Drawable left=getResources().getDrawable(R.drawable.null_placeholder);
	            	left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
	            	if (passwordVisible) {
	            		Drawable right=getResources().getDrawable(R.drawable.passwd_off);
	            		right.setBounds(0, 0, right.getMinimumWidth()+20, right.getMinimumHeight());
	            		wifiPwdInput.setCompoundDrawables(left, null, right, null);
	            		wifiPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
	            		passwordVisible=false;
	            	}else {
	            		Drawable right=getResources().getDrawable(R.drawable.passwd_on);
	            		right.setBounds(0, 0, right.getMinimumWidth()+20, right.getMinimumHeight());
	            		wifiPwdInput.setCompoundDrawables(left, null, right, null);
	            		wifiPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	            		passwordVisible=true;
					}           
	            }
				return false;
			}
		});
	}
	
	//detect wifi connected
	public static boolean isWifiConnected(Context mContext) {  
		   
        // Returns true only when the active network is Wi-Fi. No active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        /* 获取WIFI网络连接状态 */  
        NetworkInfo mWiFiNetworkInfo = connectivityManager  
                .getActiveNetworkInfo();  
        if (mWiFiNetworkInfo != null) {  
            if ( mWiFiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
                return true;  
            }  
        }  
        return false;  
    }  
	
	/**
	 * "0x" and "<unknown ssid>" are treated as no name. Both branches post peekWifi immediately,
	 * so clearing pending posts in the named branch only drops older duplicates.
	 */
	public void refreshSsid() {//动态刷新ssid
		if (connectedSsid==null||connectedSsid.equals("0x")||connectedSsid.equals("<unknown ssid>")) {
			displayedSsid="";
			wifiNameInput.setText(displayedSsid);
			schedulePoll();
		}else if (connectedSsid!=null&&!connectedSsid.equals("0x")&&!connectedSsid.equals("<unknown ssid>")) {
			displayedSsid=connectedSsid.replace("\"", "");
			wifiNameInput.setText(displayedSsid);
			handler.removeCallbacks(peekWifi);
			schedulePoll();
		}
		
	}

	//第一次进来实时刷新
	public void loadCurrentSsid() {
		// Runs at start and on restart. Without Wi-Fi, a null SSID clears the field and returns
		// without polling. Any other name except "<unknown ssid>" keeps what the user typed, and
		// polling then starts. With Wi-Fi and a real name, the field is filled and polling is
		// cancelled.
		boolean wifiConnected=isWifiConnected(this);
		if (!wifiConnected) {
			if (connectedSsid==null) {
				displayedSsid="";
				wifiNameInput.setText(displayedSsid);
				return;
			}else {
				if (!connectedSsid.equals("<unknown ssid>")) {
					displayedSsid=wifiNameInput.getText().toString();//keep what is already in the field
					wifiNameInput.setText(displayedSsid);
				}else {
					displayedSsid="";
					wifiNameInput.setText(displayedSsid);
				}
			}
			schedulePoll();
		}else if (connectedSsid!=null&&!connectedSsid.equals("0x")&&!connectedSsid.equals("<unknown ssid>")) {
			displayedSsid=connectedSsid.replace("\"", "");
			wifiNameInput.setText(displayedSsid);
			handler.removeCallbacks(peekWifi);
		}	else {
			displayedSsid="";
			wifiNameInput.setText(displayedSsid);
			schedulePoll();
		}
	}
	public void schedulePoll() {//动态刷新wifi
		// Posts with no delay. The two-second spacing comes from the runnable's own postDelayed.
		handler.post(peekWifi);
	}
	public int findSecurityMode(Context context) {//根据里面判断加密模式
		// startScan only requests a new scan, so getScanResults gives the latest results already
		// held. The method returns 15 when there are none, or when no result has exactly the typed
		// name.
		wifiManager.startScan();
		List<ScanResult> results=wifiManager.getScanResults();
		if (results==null) {
			return 15;
		}
		for (ScanResult curScanResult : results) {
			// inputSsid is the name in the field when next is pressed, without quotes, so it
			// compares directly with ScanResult.SSID.
			if (!TextUtils.isEmpty(curScanResult.SSID)&&curScanResult.SSID.equals(inputSsid)) {
				scanCapabilities=curScanResult.capabilities;
				return  securityModeOf(scanCapabilities);
			}
		}
		

		return 15;
	}
	// maps scan capabilities to the numeric auth mode passed on as "wifi_mode"
	public int securityModeOf(String scanResult) {

	    // Order matters: "WPA2" also contains "WPA", and a TKIP entry also contains PSK, so the
	    // more specific tests come first. "[WPA2-PSK-CCMP][ESS]" gives 9, "[WPA-PSK-TKIP][ESS]"
	    // gives 6 and "[ESS]" gives 0.
	    if (scanResult.contains("WPA2") && scanResult.contains("PSK") && scanResult.contains("TKIP")) {
	        return 8;
	    } else if (scanResult.contains("WPA2") && scanResult.contains("PSK")) {
	        return 9;
	    } else if (scanResult.contains("WPA") && scanResult.contains("PSK") && scanResult.contains("TKIP")) {
	        return 6;
	    } else if (scanResult.contains("WPA") && scanResult.contains("PSK")) {
	        return 7;
	    } else if (scanResult.contains("WEP")) {
	        return 5;
	    }
	    return 0;
	}
	
	@Override
	protected void onDestroy() {
		// Stops the poll and pauses both animations before the activity is torn down.
		if (handler!=null) {
			handler.removeCallbacks(peekWifi);
		}
		if(routerGif!=null){
			routerGif.setPaused(true);
		}
		if(cameraGif!=null){
			cameraGif.setPaused(true);
		}
		
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		// Runs when the user returns, for example from the Wi-Fi settings opened by the name
		// field's icon. Without Wi-Fi it clears the field and does not poll. With Wi-Fi, a
		// frequency of 2000 or less leaves the label as it was.
		boolean wifiConnected=isWifiConnected(this);
		if (!wifiConnected) {
			signalText.setText(getResources().getString(R.string.connect_no_wifi));
			wifiNameInput.setText("");
		}else {
			wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			connectionInfo=wifiManager.getConnectionInfo();
			connectedSsid=connectionInfo.getSSID();
			loadCurrentSsid();
			int fre=findConnectedFrequency();
			if (fre>5000) {
				signalText.setText(getResources().getString(R.string.connect_wifi5));
			} else if (fre>2000) {
				signalText.setText(getResources().getString(R.string.connect_wifi2));
				nextButton.setEnabled(true);
			}	
		}
		super.onRestart();
	}
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {

	     // Removes pending posts and finishes on back, then still passes the key to the
	     // superclass.
	     if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	 if(handler!=null){
					handler.removeCallbacks(peekWifi);
				}
				finish();
	     }

	     return super.onKeyDown(keyCode, event);
	 }
}
