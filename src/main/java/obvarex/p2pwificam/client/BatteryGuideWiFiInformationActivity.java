/*
 * Collects the Wi-Fi name and password for setting up a camera, then passes them on to
 * BatteryGuideBeginConfigActivity. onCreate reads the camera extras from the launching intent and
 * then builds the views. The SSID field is filled from the phone's current connection. The scanned
 * frequency of that network picks a 2.4 GHz, 5 GHz or no-Wi-Fi message. While no band is found,
 * mRunnable re-reads the connection every 2 s through mHandler, and back and onDestroy cancel it.
 * On next, findWifiMode matches initial_ssid against scan results to get a security mode code,
 * which is sent along with the SSID, password and camera extras.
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

import com.gifview.GifView;

import java.util.Iterator;
import java.util.List;

import mymcl1.p2pwificam.client.R;

public class BatteryGuideWiFiInformationActivity extends BaseActivity{

	public Button back_button =null;
	public EditText EditText_ssid;
	public EditText EditText_pwd=null;
	public Button spare_button=null;
	/**
	 * SSID last taken from the connection, with quotes removed, or empty when none is known;
	 * findWifiMode looks this up, not the typed text.
	 */
	public String initial_ssid="";
	
	public String pwdstr=null;
	
    public String cameraUser;
    public String cameraPwd;
    public String cameraId;
    public String audioHz;
    public String cameraType;
    public String cameraName=null;
    public String wifiConfig;
    public String devType;
	
	
	/**
	 * True while the password field shows plain text; flipped by the right-hand icon.
	 */
	public boolean pwdshow=false;
	
	public ImageView cb=null;
	/**
	 * Checkbox state, starting checked to match the pressed background set in initViews; only the
	 * icon reads it here.
	 */
	public boolean cbool=true;
	
	
	public WifiManager mWifiManager=null;
	/**
	 * Raw value of WifiInfo.getSSID(), usually wrapped in quotes, or a placeholder such as
	 * "<unknown ssid>".
	 */
	public String connectssid;
	
	public Button button_next=null;
	
	public TextView textview_wifi_frequency=null;
	public WifiInfo mwifiinfo=null;
	
	/**
	 * Security code from findWifiMode, sent as "wifi_mode".
	 */
	public int wifiMode;
	
	public GifView gifview=null;
	
	Handler mHandler = new Handler();
	
	public String ssidstr;
	/**
	 * Connected SSID without its quotes, compared against scan results in getSsidFrequency.
	 */
	public String sssid="";

    /**
     * Frequency in MHz of the connected network; 0 until a scan matches, and kept from the last
     * match when a later scan finds none.
     */
    public int mFrequency = 0;
    public String mCap;

    /**
     * Takes the scan results available right after requesting a new scan, and returns the code of
     * the first result whose SSID equals initial_ssid. When initial_ssid is empty, the isEmpty
     * guard means nothing matches, so the result is 0xf.
     */
    public int findWifiMode(Context mContent) {
        mWifiManager.startScan();
        List<ScanResult> scanResults = mWifiManager.getScanResults();
        Iterator<ScanResult> iterator;
        ScanResult scanResult;
        if (scanResults == null) {
            return 0xf; // no scan results
        } else {
            iterator = scanResults.iterator();
            while (iterator.hasNext()) {
                scanResult = iterator.next();
                if (!TextUtils.isEmpty(scanResult.SSID) && scanResult.SSID.equals(initial_ssid)) {
                    // Capabilities string of the match, kept in mCap.
                    mCap = scanResult.capabilities;
                    return getSecurityMode(mCap);
                }
            }
            return 0xf; // network not found in the scan results
        }
    }

    /**
     * Order matters: "WPA2" contains "WPA", so the WPA2 tests run first, and each TKIP test runs
     * before its plain form. Example: "[WPA2-PSK-CCMP][ESS]" gives 9, "[WPA-PSK-TKIP][ESS]" gives
     * 6, and a mixed "[WPA-PSK-CCMP+TKIP][WPA2-PSK-CCMP+TKIP]" gives 8. "[ESS]" alone matches
     * nothing and gives 0.
     */
    public int getSecurityMode(String capsbilitys) {
        if (capsbilitys.contains("WPA2") && capsbilitys.contains("PSK")
                && capsbilitys.contains("TKIP")) {
            return 8; // WPA2-PSK with TKIP
        }else if (capsbilitys.contains("WPA2") && capsbilitys.contains("PSK")) {
            return 9; // WPA2-PSK
        } else if (capsbilitys.contains("WPA") && capsbilitys.contains("PSK")
                && capsbilitys.contains("TKIP")) {
            return 6; // WPA-PSK with TKIP
        } else if (capsbilitys.contains("WPA") && capsbilitys.contains("PSK")) {
            return 7; // WPA-PSK
        } else if (capsbilitys.contains("WEP")) {
            return 5; // WEP
        } else {
            return 0;
        }

    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Extras must be read before initViews, since the next button forwards them.
		readIntentExtras();
		setContentView(R.layout.battery_guide_wifi_information);
		
		initViews();
		
	}
	
	  /**
	   * Needs mWifiManager and mwifiinfo to be set first. Example: getSSID() returns "\"Home\"" (6
	   * chars), the quotes are cut to give Home, and a scan entry for Home at 2437 MHz sets
	   * mFrequency to 2437. The length > 2 check keeps substring valid and skips an empty quoted
	   * name.
	   */
	  public int getSsidFrequency(){

	      String ssid=mwifiinfo.getSSID();

	      List<ScanResult> scanResults = null;

	      if(null!=ssid&&ssid.length()>2){

	          // strip the surrounding quotes
	          sssid=ssid.substring(1, ssid.length()-1);
	          mWifiManager.startScan();
	          scanResults = mWifiManager.getScanResults();
	          for (ScanResult scanResult : scanResults) {
	              if(scanResult.SSID.equals(sssid)){
	                  mFrequency=scanResult.frequency;
	                  break;
	              }
	          }
	      }
	      return mFrequency;
	  }   
	
	/**
	 * Reads the camera extras by the same keys that the next button later puts into its intent.
	 */
	public void readIntentExtras() {
		final Intent intent = getIntent();
		cameraId = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
		cameraUser = intent.getStringExtra("camera_user");
		cameraPwd = intent.getStringExtra("camera_pwd");
		cameraType = intent.getStringExtra("camera_type");
		audioHz = intent.getStringExtra("obtain_audiohz");
		wifiConfig = intent.getStringExtra("obtain_wificonfig");
		devType = intent.getStringExtra("obtain_devtype");
		
	}

	public void initViews(){
		 back_button=(Button)findViewById(R.id.guide_wifi_back);

		 EditText_ssid=(EditText)findViewById(R.id.wifi_name);

		 EditText_pwd=(EditText)findViewById(R.id.wifi_pwd);

		 textview_wifi_frequency=(TextView)findViewById(R.id.connect_wifi_signal);
	
		 back_button.setOnClickListener(new View.OnClickListener() {
		    	@Override
	        	public void onClick(View view) {
		    		
		    		// Cancels pending polling so the runnable doesn't touch views after finish.
		    		if(mHandler!=null){
		    			mHandler.removeCallbacks(mRunnable);
		    		}
		        	finish();	
		        }
	        }
	    );
		 gifview=(GifView)this.findViewById(R.id.bs_near_router_gif);
		 gifview.setMovieResource(R.raw.bs_near_router);
		 
		 button_next=(Button)findViewById(R.id.next_btn);
	     	
		 button_next.setOnClickListener(new View.OnClickListener(){
        	public void onClick(final View v) {
        		ssidstr=EditText_ssid.getText().toString();
        		pwdstr=EditText_pwd.getText().toString();

    			// Char count is compared with byte count. On Android, getBytes() uses UTF-8, so
    			// any non-ASCII char adds bytes; "Café" is 4 chars but 5 bytes and is rejected.
    			int ssidlen = ssidstr.length();
        		if(ssidstr.equals("")){
        			Toast.makeText(getApplicationContext(), getResources().getString(R.string.ssid_is_null), Toast.LENGTH_LONG).show();
        		}else if(ssidlen<ssidstr.getBytes().length){
        			// SSID contains non-ASCII characters
        			Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_ascii), Toast.LENGTH_LONG).show();
        		}else{

                    // Blocks the click thread while it reads scan results.
                    wifiMode=findWifiMode(BatteryGuideWiFiInformationActivity.this);

                    Intent intent=new Intent(BatteryGuideWiFiInformationActivity.this,BatteryGuideBeginConfigActivity.class);
        			intent.putExtra("wifi_ssid",ssidstr);
        			intent.putExtra("wifi_pwd",pwdstr);
        			intent.putExtra("wifi_mode",wifiMode);
		
        			intent.putExtra("camera_name", cameraName);
                    intent.putExtra("cameraid", cameraId);
                    intent.putExtra("camera_user", cameraUser);
                    intent.putExtra("camera_pwd", cameraPwd);
                    intent.putExtra("camera_type",cameraType);

        			startActivity(intent);
        			}	
        		}
   			}
		);
		 
		  cb=(ImageView)this.findViewById(R.id.cbx_guide_config_wifi);
		  cb.setBackgroundResource(R.drawable.checkbox_pressed);
		  cb.setOnClickListener(new View.OnClickListener() {
	
	   			public void onClick(View view) {
	   				// Only flips cbool and the checkbox image; nothing else here reacts.
	   				if(cbool){
	   					cbool=false;
	   					cb.setBackgroundResource(R.drawable.checkbox_normal);
	   				}else{
	   					cbool=true;
	   					cb.setBackgroundResource(R.drawable.checkbox_pressed);
	   				}
	       		}
	       });
	 	 
	  	 View.OnTouchListener ssidOnTouchListens=new View.OnTouchListener() {
  
	 		 
	 			public boolean onTouch(View v, MotionEvent event) {
	 				EditText_ssid.getCompoundDrawables();
	 				// Index 2 is the right-hand compound drawable; without one, taps are left to
	 				// the field.
	 				Drawable drawable = EditText_ssid.getCompoundDrawables()[2];
	 				// a tap on the right-hand icon opens the Wi-Fi settings
	 	             if (drawable == null)
	 	                 return false;
	 	             if (event.getAction() != MotionEvent.ACTION_UP)
	 	                 return false;
	 	             // The hit test takes the right edge strip. With width 600, right padding 20
	 	             // and a 48 px icon, a tap at x > 532 counts as an icon tap.
	 	             if (event.getX() > EditText_ssid.getWidth()
	 	                     - EditText_ssid.getPaddingRight()
	 	                     - drawable.getIntrinsicWidth()){
	 	            		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	 	             }
	 	             // Returning false lets the EditText still handle the touch, such as cursor
	 	             // placement and focus.
	 	             return false;
	 	         }
	        }; 
	        
	        EditText_ssid.setOnTouchListener(ssidOnTouchListens);
	 	
		 	
	        // mWifiManager and mwifiinfo must be set before applyConnectedSsid and
	        // getSsidFrequency use them.
	        mWifiManager=(WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);

	    	mwifiinfo=mWifiManager.getConnectionInfo();
	    	connectssid=mwifiinfo.getSSID();

	    	applyConnectedSsid();

	        int mtemp = getSsidFrequency();

	        // Frequencies are in MHz: above 5000 means the 5 GHz band, and above 2000 means 2.4
	        // GHz (e.g. 2412). The 5 GHz branch leaves the next button as the layout set it, while
	        // the other two enable and restyle it. 0, meaning no match, falls to the no-Wi-Fi
	        // text.
	        if(mtemp > 5000) {
	            textview_wifi_frequency.setText(getResources().getString(R.string.connect_wifi5));
	        }else if(mtemp > 2000){

	            textview_wifi_frequency.setText(getResources().getString(R.string.connect_wifi2));
	            button_next.setEnabled(true);

	            Drawable drawable= getResources().getDrawable(R.drawable.round_rect);
	            button_next.setBackground(drawable);
	        }else {
	            button_next.setEnabled(true);

	            Drawable drawable= getResources().getDrawable(R.drawable.round_rect);
	            button_next.setBackground(drawable);

	            textview_wifi_frequency.setText(getResources().getString(R.string.connect_no_wifi));
	        }

	 	 
	 	 View.OnTouchListener wifiOnTouchListens=new View.OnTouchListener() {

	 		 
	 			public boolean onTouch(View v, MotionEvent event) {
	 				
	 				EditText_pwd.getCompoundDrawables();
	 				Drawable drawable = EditText_pwd.getCompoundDrawables()[2];
	 				// a tap on the right-hand icon toggles the password visibility
	 	             if (drawable == null)
	 	                 return false;
	 	             if (event.getAction() != MotionEvent.ACTION_UP)
	 	                 return false;
                    if (event.getX() > EditText_pwd.getWidth()
                            - EditText_pwd.getPaddingRight()-drawable.getIntrinsicWidth()) {

                        // setCompoundDrawables uses each drawable's bounds, so both drawables get
                        // explicit bounds. The right icon is made 20 px wider than its minimum.
                        Drawable leftImage1= getResources().getDrawable(R.drawable.null_placeholder);
                        leftImage1.setBounds(0,0,leftImage1.getMinimumWidth(),leftImage1.getMinimumHeight());

                        // Shown means switch back to masked dots; hidden means switch to plain
                        // text via HideReturnsTransformationMethod.
                        if(pwdshow){
                            Drawable rightImage1= getResources().getDrawable(R.drawable.passwd_off);
                            rightImage1.setBounds(0,0,rightImage1.getMinimumWidth()+20,rightImage1.getMinimumHeight());
                            EditText_pwd.setCompoundDrawables(leftImage1,null,rightImage1,null);
                            EditText_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            pwdshow=false;
                        }else{
                            Drawable rightImage1= getResources().getDrawable(R.drawable.passwd_on);
                            rightImage1.setBounds(0,0,rightImage1.getMinimumWidth()+20,rightImage1.getMinimumHeight());
                            EditText_pwd.setCompoundDrawables(leftImage1,null,rightImage1,null);
                            EditText_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            pwdshow=true;
                        }

                    }
	 	             return false;
	 	         }
	        }; 
	        
	        EditText_pwd.setOnTouchListener(wifiOnTouchListens);
	        
	}

    /**
     * True only when an active network exists and it is Wi-Fi; no active network gives false.
     */
    public static boolean isWifiConnected(Context context){
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = manager.getActiveNetworkInfo();
        if (netinfo != null && netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Called from mRunnable on every pass. Both branches call startPolling, which posts mRunnable
     * again at once. mRunnable relies on its own removeCallbacks after this call to cancel or
     * delay that repost.
     */
    public void updateSsidField(){

        if(connectssid!=null&&!connectssid.equals("0x")&&!connectssid.equals("<unknown ssid>")){

            if(connectssid!=null&&!connectssid.equals("0x")&&!connectssid.equals("<unknown ssid>")){

                initial_ssid =connectssid.replace("\"","");
                EditText_ssid.setText(initial_ssid);

                mHandler.removeCallbacks(mRunnable);

                startPolling();
            }
        }else{
            initial_ssid="";
            EditText_ssid.setText(initial_ssid);

            startPolling();

        }
    }

    // fills the SSID field from the current connection
    public void applyConnectedSsid(){

        if(!isWifiConnected(this)){
            if(connectssid==null){
                initial_ssid="";
                EditText_ssid.setText(initial_ssid);
                return;
            }else{
                if(!connectssid.equals("<unknown ssid>")){
                    // Not on Wi-Fi but some SSID is reported: whatever is already typed is kept as
                    // initial_ssid.
                    initial_ssid=EditText_ssid.getText().toString();
                    EditText_ssid.setText(initial_ssid);
                }else {
                    initial_ssid="";
                    EditText_ssid.setText(initial_ssid);
                }

            }
            startPolling();
        }else {
            if(connectssid!=null&&!connectssid.equals("0x")&&!connectssid.equals("<unknown ssid>")){

                // Only quote characters are removed, so "\"Home\"" becomes Home.
                initial_ssid =connectssid.replace("\"","");
                EditText_ssid.setText(initial_ssid);
                // SSID known, no need to keep polling
                mHandler.removeCallbacks(mRunnable);
            }else{
                initial_ssid="";
                EditText_ssid.setText(initial_ssid);
                startPolling();
            }
        }

    }

    public void startPolling() {
        // Runs mRunnable on the next handler pass, not after a delay.
        mHandler.post(mRunnable);
    }

    // re-reads the connection; keeps polling every 2 s while no band is detected
    Runnable mRunnable = new Runnable() {
        public void run() {
            // Re-fetches the connection each pass, so a network joined in the meantime is picked
            // up.
            mWifiManager=(WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
            mwifiinfo=mWifiManager.getConnectionInfo();
            connectssid=mwifiinfo.getSSID();

            int mmtemp = getSsidFrequency();

            // Must come before the removeCallbacks below: updateSsidField reposts mRunnable
            // immediately, and the removal cancels that repost. Without the removal the runnable
            // would loop with no delay.
            updateSsidField();

            if(mmtemp > 5000){
                textview_wifi_frequency.setText(getResources().getString(R.string.connect_wifi5));
                mHandler.removeCallbacks(mRunnable);
            }else if(mmtemp > 2000){

                textview_wifi_frequency.setText(getResources().getString(R.string.connect_wifi2));
                button_next.setEnabled(true);
                Drawable drawable= getResources().getDrawable(R.drawable.round_rect);
                button_next.setBackground(drawable);
                mHandler.removeCallbacks(mRunnable);
            }else {
                button_next.setEnabled(true);
                Drawable drawable= getResources().getDrawable(R.drawable.round_rect);
                button_next.setBackground(drawable);

                textview_wifi_frequency.setText(getResources().getString(R.string.connect_no_wifi));
                mHandler.removeCallbacks(mRunnable);
                // No band yet: the immediate repost is dropped and replaced by one 2 s later, so
                // polling continues every 2 s until a frequency over 2000 MHz is seen.
                mHandler.postDelayed(mRunnable, 2000);

            }
        }
    };


	@Override
	protected void onDestroy() {
		
		// Stops polling and the GIF before teardown so neither touches released views.
		if(mHandler!=null){
			mHandler.removeCallbacks(mRunnable);
		}
		
		if(gifview!=null){
			gifview.setPaused(true);
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		
		// Runs when the activity comes back to the foreground, for example after the Wi-Fi
		// settings screen. Without Wi-Fi it clears the field and does not poll itself.
		if(!isWifiConnected(this)){
			textview_wifi_frequency.setText(getResources().getString(R.string.connect_no_wifi));
			EditText_ssid.setText("");
		}else{

			mWifiManager=(WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);

            mwifiinfo=mWifiManager.getConnectionInfo();
            connectssid=mwifiinfo.getSSID();

            applyConnectedSsid();

            int temp = getSsidFrequency();

            // Same band handling as initViews, except a frequency of 2000 or below leaves the text
            // and button as they were.
            if(temp > 5000) {
                textview_wifi_frequency.setText(getResources().getString(R.string.connect_wifi5));
            }else if(temp > 2000){
                textview_wifi_frequency.setText(getResources().getString(R.string.connect_wifi2));

                button_next.setEnabled(true);

                Drawable drawable= getResources().getDrawable(R.drawable.round_rect);
                button_next.setBackground(drawable);
            }
		}

		super.onRestart();
	}

	@Override
    protected void onStop() {
        super.onStop();
    }
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event){
	        	// Back cancels polling before finishing, like the on-screen back button.
	        	if (keyCode == KeyEvent.KEYCODE_BACK){
	        		
	        		if(mHandler!=null){
	        			mHandler.removeCallbacks(mRunnable);
	        		}
	        		
	        		finish();
	        		
	        	}
	 
	        // Returns true for every key, so no key event reaches the default handling.
	        return true; 
	 }

}
