/*
 * Collects the Wi-Fi name and password a camera should join and passes them on to
 * GuideBeginConfigOldActivity, along with the camera details received from the previous screen.
 * During setup it reads the phone's current connection and fills the SSID field. It then looks up
 * that network's channel frequency in the scan results, and only the 2.4 GHz branch enables the
 * config button. When no usable SSID is known, setupSsidField posts wifiCheckTask. That task
 * re-reads the connection and re-posts itself every 2 seconds until a 2.4 or 5 GHz network is
 * found or the screen is left. Progress notes accumulate in the static logBuffer and are appended
 * to a file on external storage.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import mymcl1.p2pwificam.client.R;

public class GuideWiFiInformationOldActivity extends BaseActivity {
	public Button backButton = null;
	public EditText wifiNameEdit; 
	public EditText wifiPwdEdit=null; 	
	public String ssidText = "";
	public String inputPwd = null;
	public boolean pwdVisible = false;
	public ImageView audioCheckBox = null;
	/**
	 * Starts true to match the pressed checkbox image set in initViews; it is toggled by
	 * audioCheckBox and forwarded as the "wifi_audio_config" extra.
	 */
	public boolean audioEnabled = true;
	
	public WifiManager wifiManager = null;
	public String cameraId;
	public String cameraUser;
	public String cameraPwd;
	public String cameraType;
	public String cameraName = null;
	public Button configButton = null;
	/**
	 * Raw value from WifiInfo.getSSID(), which is usually wrapped in double quotes or is "<unknown
	 * ssid>" when no network name is available.
	 */
	public String connectedSsid;
	public String scanCapabilities;
	public String trimmedSsid = "";
	/**
	 * Channel frequency in MHz; it persists across calls, so getConnectedFrequency returns the
	 * last found value (0 initially) when no scan result matches.
	 */
	public int connectedFrequencyValue = 0;
	public String inputSsid;
	public int wifiMode;
	public WifiInfo wifiInfo=null;
	public TextView signalText=null;
	public static String logFileName="camviewer1_test.xml";
	/**
	 * Static and cumulative: each writeLog call appends the whole buffer, so earlier notes are
	 * written to the file again until checkWifiState reassigns it.
	 */
	public static String logBuffer="";
	Handler handler = new Handler();
	/**
	 * Polling step: re-reads the connection, refreshes the SSID field, and classifies the
	 * frequency, e.g. 5180 gives the 5G text, 2437 enables the config button, and 0 retries after
	 * 2000 ms.
	 */
	Runnable wifiCheckTask=new Runnable() {
		@Override
		public void run() {
			wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);		
			wifiInfo = wifiManager.getConnectionInfo();
			connectedSsid = wifiInfo.getSSID();
			int connectWifiValue = getConnectedFrequency();
			logBuffer = logBuffer + "\n checkWiFiHandler connectWiFiValue:" + connectWifiValue + "\n";
			GuideWiFiInformationOldActivity.writeLog(logFileName, logBuffer);
			// updateSsidDisplay may call setupSsidField, which posts this task again immediately;
			// the removeCallbacks calls in every branch below cancel that post.
			updateSsidDisplay();
			if(connectWifiValue>5000){  //5G
				signalText.setText(getResources().getString(R.string.connect_wifi5));
				handler.removeCallbacks(wifiCheckTask);
			}else if(connectWifiValue>2000){  //2.4G
				signalText.setText(getResources().getString(R.string.connect_wifi2));
				configButton.setEnabled(true);
				Drawable nextDrawable = getResources().getDrawable(R.drawable.background_wifi_img);	      
				configButton.setBackground(nextDrawable);
				handler.removeCallbacks(wifiCheckTask);
			}else{
				signalText.setText(getResources().getString(R.string.connect_no_wifi));
				handler.removeCallbacks(wifiCheckTask);
				// The retry is the only re-scheduling, so polling continues every 2 seconds while
				// no frequency above 2000 MHz is found.
				handler.postDelayed(wifiCheckTask,2000);		
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		this.readIntentExtras();
		
		setContentView(R.layout.guide_wifi_information_old);
		this.initViews();
	}
	public int getConnectedFrequency(){
		// An SSID of 2 or fewer characters (e.g. empty quotes) skips the lookup; for "\"Home\""
		// the substring strips the quotes to give "Home", which is compared with each
		// ScanResult.SSID.
		String sssid = wifiInfo.getSSID();
		if (sssid != null && sssid.length()>2){		
			String unicodeSsid = sssid;
			trimmedSsid=unicodeSsid.substring(1, unicodeSsid.length()-1);
			// getScanResults returns the list from the last completed scan, so the scan started
			// here may not be reflected until a later call.
			wifiManager.startScan();
			List<ScanResult> localList = wifiManager.getScanResults();		
			for (ScanResult s:localList) {
		        if (s.SSID.equals(trimmedSsid)) {
		        	connectedFrequencyValue=s.frequency;
		        	break;
		        }

		    }
		}
		return connectedFrequencyValue;
	}
	public  void readIntentExtras()
	{
		// Any missing extra leaves its field null, and that null is forwarded unchanged to the
		// next screen.
		Intent starterIntent = getIntent();
		this.cameraId = starterIntent.getStringExtra("cameraid");
		this.cameraName = starterIntent.getStringExtra("camera_name");
		this.cameraUser = starterIntent.getStringExtra("camera_user");
		this.cameraPwd = starterIntent.getStringExtra("camera_pwd");
		this.cameraType = starterIntent.getStringExtra("camera_type");
	}

	public void initViews()
	{
		backButton = (Button)findViewById(R.id.guide_wifi_back);
		wifiNameEdit=(EditText)findViewById(R.id.wifi_name);
		wifiPwdEdit = (EditText) findViewById(R.id.wifi_pwd);
		signalText = (TextView)findViewById(R.id.connect_wifi_signal);
		configButton = (Button)findViewById(R.id.config_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(handler != null){
					handler.removeCallbacks(wifiCheckTask);
				}
			    finish();
			    return;
			}
		});
		
		audioCheckBox = (ImageView)findViewById(R.id.cbx_guide_config_wifi);
		audioCheckBox.setBackgroundResource(R.drawable.checkbox_pressed);
		audioCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(audioEnabled)
				{
					audioEnabled = false;
					audioCheckBox.setBackgroundResource(R.drawable.checkbox_normal);
				}
				else {
					audioEnabled = true;
					audioCheckBox.setBackgroundResource(R.drawable.checkbox_pressed);
				}
			}
		});
		
		// wifiManager and wifiInfo must be set before checkWifiState and getConnectedFrequency,
		// which read connectedSsid and wifiInfo.
		wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);		
		wifiInfo = wifiManager.getConnectionInfo();
		connectedSsid = wifiInfo.getSSID();		
		this.checkWifiState();
		int connectWifiValue = getConnectedFrequency();
		logBuffer = logBuffer + "\n GuideWiFiInformationActivity onCreate connectWiFiValue:" + connectWifiValue + "\n";
		System.out.println("GuideWiFiInformationActivity connectWiFiValue:" + connectWifiValue);
		GuideWiFiInformationOldActivity.writeLog(logFileName, logBuffer);
		// Same frequency thresholds as wifiCheckTask, but with no retry here; polling is started
		// only through checkWifiState → setupSsidField.
		if(connectWifiValue>5000){  //5G
			signalText.setText(getResources().getString(R.string.connect_wifi5));
		}else if(connectWifiValue>2000){  //2.4G
			signalText.setText(getResources().getString(R.string.connect_wifi2));
			configButton.setEnabled(true);
			Drawable configDrawable = getResources().getDrawable(R.drawable.background_wifi_img);	      
			configButton.setBackground(configDrawable);
		}else{
			signalText.setText(getResources().getString(R.string.connect_no_wifi));
		}
		
		wifiPwdEdit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				wifiPwdEdit.getCompoundDrawables();
				

				 // Index 2 is the right-hand compound drawable, the show/hide password icon.
				 Drawable drawable = wifiPwdEdit.getCompoundDrawables()[2];  
				//如果右边没有图片，不再处理  
				if (drawable == null) {  
				  return false;  
				}  
				//如果不是抬起事件，不再处理  
				if (event.getAction() != MotionEvent.ACTION_UP) {  
				 
				     return false;  
				  
				}  
				// A tap counts as hitting the icon when x is past width minus right padding minus
				// icon width, e.g. 600 - 20 - 48 = 532, so x > 532.
				if (event.getX() > wifiPwdEdit.getWidth()  
				    - wifiPwdEdit.getPaddingRight()  
				    - drawable.getIntrinsicWidth()) {  
				   
				   Drawable leftdDrawable = getResources().getDrawable(R.drawable.null_placeholder); 
				   leftdDrawable.setBounds(0,0,leftdDrawable.getMinimumWidth(),leftdDrawable.getMinimumHeight()); 
				   if(pwdVisible)
             {  //hide password
            	    
            	    Drawable nextDrawable = getResources().getDrawable(R.drawable.passwd_off); 
				      // The icon is given 20 extra pixels of width beyond its minimum, which
				      // widens the tappable area measured above by getIntrinsicWidth only if the
				      // drawable reports it.
				      nextDrawable.setBounds(0,0,nextDrawable.getMinimumWidth()+20,nextDrawable.getMinimumHeight());	     		        
				      wifiPwdEdit.setCompoundDrawables(leftdDrawable, null, nextDrawable, null );
            	    wifiPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());		    
             	    pwdVisible =false;
             	}
             	else
             	{
             		Drawable nextDrawable = getResources().getDrawable(R.drawable.passwd_on); 
				      nextDrawable.setBounds(0,0,nextDrawable.getMinimumWidth()+20,nextDrawable.getMinimumHeight());
				      wifiPwdEdit.setCompoundDrawables(leftdDrawable, null, nextDrawable, null );
             		wifiPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());      		
             		pwdVisible = true;
             	}
				}
				
				// Returning false lets the EditText still handle the touch, so cursor placement
				// works after the toggle.
				return false;
			}

			
          });

		configButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputSsid=wifiNameEdit.getText().toString();
				inputPwd=wifiPwdEdit.getText().toString();
				int ssidLength=inputSsid.length();
				// Values containing & or ' are rejected first for the SSID and then for the
				// password; containsText treats null as clean.
				if(containsText(inputSsid, "&") || containsText(inputSsid, "'")){
					Toast.makeText(GuideWiFiInformationOldActivity.this.getApplicationContext(), "ssid "+GuideWiFiInformationOldActivity.this.getResources().getString(R.string.input_limit)+": '   & ", Toast.LENGTH_LONG).show();
				}else if(containsText(inputPwd, "&") || containsText(inputPwd, "'")){
					Toast.makeText(GuideWiFiInformationOldActivity.this.getApplicationContext(), GuideWiFiInformationOldActivity.this.getResources().getString(R.string.camera_pwd)+" "+GuideWiFiInformationOldActivity.this.getResources().getString(R.string.input_limit)+": '   & ", Toast.LENGTH_LONG).show();
				}else{
					if(inputSsid.equals("")){
						Toast.makeText(GuideWiFiInformationOldActivity.this.getApplicationContext(), GuideWiFiInformationOldActivity.this.getResources().getString(R.string.ssid_is_null), Toast.LENGTH_LONG).show();
					}else if(ssidLength<inputSsid.getBytes().length){
						Toast.makeText(GuideWiFiInformationOldActivity.this.getApplicationContext(), GuideWiFiInformationOldActivity.this.getResources().getString(R.string.input_ascii), Toast.LENGTH_LONG).show();
					}else{
						// Uses the typed inputSsid, not ssidText, the connected SSID, to find the
						// security mode.
						wifiMode=getWifiMode(GuideWiFiInformationOldActivity.this);
						Intent intent=new Intent(GuideWiFiInformationOldActivity.this,GuideBeginConfigOldActivity.class);
						intent.putExtra("wifi_ssid", inputSsid);
						intent.putExtra("wifi_pwd", inputPwd);
						intent.putExtra("wifi_mode", wifiMode);
						intent.putExtra("camera_name", cameraName);
						intent.putExtra("cameraid", cameraId);
						intent.putExtra("camera_user", cameraUser);
						intent.putExtra("camera_pwd", cameraPwd);
						intent.putExtra("camera_type", cameraType);
						intent.putExtra("wifi_audio_config", audioEnabled);
						GuideWiFiInformationOldActivity.this.startActivity(intent);
					}
				}
			}
		});

	}
	 /**
     * 判断是否连接wifi
     * @param context
     * @return
     */
	public static boolean isWifiConnected(Context context) {
        // Returns true only when the active network exists and is of type Wi-Fi; no active network
        // gives false.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
	
	/**
	 * ****** update ssid field from the connected wifi  *********
	 */
	public void updateSsidDisplay(){
		logBuffer = logBuffer + "\n wifissid:" + connectedSsid + "\n";
		GuideWiFiInformationOldActivity.writeLog(logFileName, logBuffer);
		// "0x" and "<unknown ssid>" are handled like a missing SSID and lead to the else branch,
		// which clears the field and starts polling.
		if(connectedSsid != null&& !connectedSsid.equals("0x") && !connectedSsid.equals("<unknown ssid>"))
  		{ //wifi may be connected		    				
				   
    				if(connectedSsid != null&& !connectedSsid.equals("0x") && !connectedSsid.equals("<unknown ssid>"))
    				{
    					// Strips the double quotes that getSSID adds, e.g. "\"Home\"" becomes
    					// "Home".
    					ssidText = connectedSsid.replace("\"", "");   					  					 
		  				wifiNameEdit.setText(ssidText);		  				
		  				handler.removeCallbacks(wifiCheckTask);
		  				setupSsidField();
    				}	    				
    				// Runs after setupSsidField has set the icons, replacing them with only a left
    				// placeholder; with no right drawable, the SSID touch listener returns early,
    				// so taps no longer open Wi-Fi settings.
    				Drawable nextDrawable = getResources().getDrawable(R.drawable.advance_set); 
    				nextDrawable.setBounds(0, 0, nextDrawable.getMinimumWidth(), nextDrawable.getMinimumHeight()); 
    				Drawable rightdDrawable = getResources().getDrawable(R.drawable.null_placeholder); 
    				rightdDrawable.setBounds(0-rightdDrawable.getMinimumWidth(),0,0,nextDrawable.getMinimumHeight());
    				wifiNameEdit.setCompoundDrawables(rightdDrawable, null, null, null );
  			  }
  			 else
  			 {
  				 //wifi is not connected
  				 ssidText = "";  				
	  			 wifiNameEdit.setText(ssidText);
  				 setupSsidField();  				
  			 }
	}
	/********************* setup ssid ***********************
	 * 
	 */
	 public void checkWifiState(){
		 // Decides the initial SSID field and whether to start polling, based on whether the
		 // active network is Wi-Fi and whether an SSID is known.
		 System.out.println("GuideWiFiInformationActivity iswifi:"+isWifiConnected(this)+"-wifiSSID:"+connectedSsid);
		 // Reassigns rather than appends, so this call starts a fresh log buffer.
		 logBuffer="\n isWifi:"+isWifiConnected(this)+"\n";
		  if(!isWifiConnected(this))
  		{ //wifi is not connected		    				
 				   logBuffer=logBuffer+"\n isWifi ssid:"+connectedSsid+"\n";
			       // A null SSID clears the field and returns without setupSsidField, so no
			       // polling or settings icon is started in this case.
			       if(connectedSsid==null){
			    	   ssidText ="";  				
		  			   wifiNameEdit.setText(ssidText);
		  			   return;
			       }
  				if(!connectedSsid.equals("<unknown ssid>"))  				
	  			   {
            				// With a known SSID but no active Wi-Fi, the field keeps whatever text
            				// it already holds.
            				ssidText=wifiNameEdit.getText().toString();
            				wifiNameEdit.setText(ssidText);	    			
  			      }
  			    else{
	  				 ssidText = "";  				
		  			 wifiNameEdit.setText(ssidText);
	  			}
  				setupSsidField();
  			  }
  			 else
  			 {
  				logBuffer+="\n isWifi no ssid:"+connectedSsid+"\n";
  				 // On active Wi-Fi with a real SSID, the field is filled and polling is cancelled;
  				 // setupSsidField is not called, so the settings icon is not added.
  				 if(connectedSsid != null&& !connectedSsid.equals("0x") && !connectedSsid.equals("<unknown ssid>"))
  				 {
  					  ssidText = connectedSsid.replace("\"", "");  					  					 
		  			  wifiNameEdit.setText(ssidText);		  				
		  			  handler.removeCallbacks(wifiCheckTask);
  				 }else{
  					 //ssid is unknown				
	  				 ssidText = "";  				
		  			 wifiNameEdit.setText(ssidText);
	  				 setupSsidField();  				
	  			 }			  			 
  			 }
		  GuideWiFiInformationOldActivity.writeLog(logFileName, logBuffer);
	}
	public void setupSsidField()
	{
		// Starts wifiCheckTask right away; the task's own branches decide whether it keeps
		// repeating.
		handler.post(wifiCheckTask);
		Drawable nextDrawable = getResources().getDrawable(R.drawable.advance_set); 
        nextDrawable.setBounds(0, 0, nextDrawable.getMinimumWidth(), nextDrawable.getMinimumHeight()); 
        Drawable leftdDrawable = getResources().getDrawable(R.drawable.null_placeholder); 
        // The placeholder's bounds run from minus its width to zero and borrow the height of the
        // right-hand icon.
        leftdDrawable.setBounds(0-leftdDrawable.getMinimumWidth(),0,0,nextDrawable.getMinimumHeight());
        wifiNameEdit.setCompoundDrawables(leftdDrawable, null, nextDrawable, null );
        wifiNameEdit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				wifiNameEdit.getCompoundDrawables();
				Drawable drawable = wifiNameEdit.getCompoundDrawables()[2];  
				//如果右边没有图片，不再处理  
				if (drawable == null) {  
				  return false;  
				}  
				//如果不是抬起事件，不再处理  
				if (event.getAction() != MotionEvent.ACTION_UP) {  
				 
				     return false;  
				  
				}  
				// Same right-icon hit test as the password field; a tap released over the icon
				// opens the system Wi-Fi settings so the user can join a network.
				if (event.getX() > wifiNameEdit.getWidth()  
				    - wifiNameEdit.getPaddingRight()  
				    - drawable.getIntrinsicWidth()) {  

		           startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}
				return false;
			}
        });
	}
	/**
	 * get ssid capabilities ,return wifiMode. 
	 * @param ctx
	 * @return
	 */
	public int getWifiMode(Context ctx){
		// Looks up the network matching the typed inputSsid and maps its capabilities string;
		// returns 15 when no scan list exists or no result has that SSID.
		List<ScanResult> results = null;
		wifiManager.startScan();
		results = wifiManager.getScanResults();
		if(results==null)
		{
			return 15;
		}
		for (ScanResult result : results) {
			if(TextUtils.isEmpty(result.SSID)){		
				continue;
			}
			if(!result.SSID.equals(inputSsid))
			{
				
				continue;
			}
			scanCapabilities=result.capabilities;
			return getSecurityMode(scanCapabilities);
		}
		return 15;
	}
	/**
	 * according to ScanResult capabilities,return security mode.
	 * @return
	 */
	public int getSecurityMode(String scanCap){
		// "WPA2" also contains "WPA", so the WPA2 checks must come first; e.g.
		// "[WPA2-PSK-CCMP][ESS]" gives 9, "[WPA-PSK-TKIP]" gives 6, "[WEP]" gives 5, and an open
		// "[ESS]" gives 0.
		if (scanCap.contains("WPA2") && scanCap.contains("PSK")&&scanCap.contains("TKIP")){
			return 8;
		}else if (scanCap.contains("WPA2") && scanCap.contains("PSK")){
			return 9;
		}else if (scanCap.contains("WPA") && scanCap.contains("PSK") && scanCap.contains("TKIP")){
			return 6;
		}else if (scanCap.contains("WPA") && scanCap.contains("PSK")){
			return 7;
		}else if (scanCap.contains("WEP")){
			return 5;
		}else{
			return 0;
		}
	}
	//check is there specified charator.
	public static boolean containsText(String str,String specifiedStr){
		// A null str yields false.
		if(str != null && str.contains(specifiedStr)){
			return true;
		}
		return false;
	}
	public static void writeLog(String filename,String content) { 
        String state = Environment.getExternalStorageState(); 
        // When storage is not mounted, it still tries to append a fixed notice instead of the
        // content; failures are printed, not thrown.
        if(Environment.MEDIA_MOUNTED.equals(state)) { 
            try { 
                appendToFile(filename, content); 
            } catch(Exception e) { 
                 e.printStackTrace(); 
            } 
        } else { 
                try { 
                    appendToFile(filename, "sdcard is not exist!"); 
                } catch(Exception e) { 
                    e.printStackTrace(); 
                } 
        } 
    } 
    public static void appendToFile(String fileName,String content) throws Exception { 
		try{
			// Opens the file in append mode at the external storage root, so each call adds to the
			// end.
			FileWriter fw = new FileWriter(Environment.getExternalStorageDirectory()+"/"+fileName,true);
			fw.write(content);
			fw.close();
			}catch(IOException e){
			  e.printStackTrace();
			}
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending poll so wifiCheckTask does not run against a destroyed activity.
		handler.removeCallbacks(wifiCheckTask);
		wifiNameEdit.setText("");
		System.out.println("GuideWiFiInformationActivity onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back the polling stops so it does not keep running after the screen closes.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(handler != null)
  			{
  				handler.removeCallbacks(wifiCheckTask);
  			}  											
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
