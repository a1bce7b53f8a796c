/*
 * Shows a QR code that carries Wi-Fi settings, built from values passed in the intent, and
 * forwards those values to the next setup step. onCreate reads the extras through loadIntentExtras
 * before generateQrCode uses them. The next button passes them to CameraScanQRBeginConfigActivity,
 * and the underlined text passes the same set to GuideBeginConfigActivity. loadIntentExtras also
 * computes a checksum string from the camera ID, which is logged.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;

import obvarex.p2pipcam.zxingtwodimensioncode.QRCodeEncoder;
import mymcl1.p2pwificam.client.R;

public class CameraScanQRActivity extends Activity
{
    public String cameraId;
    public String wifiSsid;
    public String cameraUser;
    public String cameraPwd;
    public String cameraName;
    public int wifiMode;

    public String obtainAudioHz;
    public String obtainWifiConfig;
    public String obtainDevType;

    private Button backButton = null;
    private Button nextButton = null;
    public String wifiPwd = "";
    public String cameraType = "";
    public String deviceType = "";
    public ImageView connectImage = null;
    public String didChecksum = "";
    
    public String deviceVersionType = "";

    public  TextView tryAudioConfigText = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run before generateQrCode, which reads obtainAudioHz, wifiSsid and wifiPwd.
        loadIntentExtras();
        setContentView(R.layout.camera_scan_qrcode);
        generateQrCode();
        
        backButton = (Button)this.findViewById(R.id.back);
        backButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CameraScanQRActivity.this.finish();
            }
            
        });
        
        nextButton = (Button)this.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Forwards every value read in loadIntentExtras under the same keys, so the next
                // screen can read them in the same way.
                Intent intent = new Intent(CameraScanQRActivity.this, CameraScanQRBeginConfigActivity.class);
                intent.putExtra("wifi_ssid", wifiSsid);
                intent.putExtra("wifi_pwd", wifiPwd);
                intent.putExtra("wifi_mode", wifiMode);
                intent.putExtra("camera_name", cameraName);
                intent.putExtra("cameraid", cameraId);
                intent.putExtra("camera_user", cameraUser);
                intent.putExtra("camera_pwd", cameraPwd);
                intent.putExtra("camera_type", cameraType);
                intent.putExtra("device_version_type", deviceVersionType);
                
                intent.putExtra("obtain_audiohz", obtainAudioHz);
                intent.putExtra("obtain_wificonfig", obtainWifiConfig);
                intent.putExtra("obtain_devtype", obtainDevType);
               
                startActivity(intent);
            }
        });
        
        

        tryAudioConfigText = (TextView)this.findViewById(R.id.try_audio_config_txt);
        // setFlags replaces the paint's existing flags with the underline flag alone, rather than
        // adding the underline to them.
        tryAudioConfigText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tryAudioConfigText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the same set of extras as the next button, but to
                // GuideBeginConfigActivity.
                Intent intent = new Intent(CameraScanQRActivity.this, GuideBeginConfigActivity.class);
                intent.putExtra("wifi_ssid", wifiSsid);
                intent.putExtra("wifi_pwd", wifiPwd);
                intent.putExtra("wifi_mode", wifiMode);
                intent.putExtra("camera_name", cameraName);
                intent.putExtra("cameraid", cameraId);
                intent.putExtra("camera_user", cameraUser);
                intent.putExtra("camera_pwd", cameraPwd);
                intent.putExtra("camera_type", cameraType);
                intent.putExtra("device_version_type", deviceVersionType);
                
                intent.putExtra("obtain_audiohz", obtainAudioHz);
                intent.putExtra("obtain_wificonfig", obtainWifiConfig);
                intent.putExtra("obtain_devtype", obtainDevType);
                startActivity(intent);
            }
        });
    }
    
    public void  loadIntentExtras()
    {
        Intent intent = getIntent();
        wifiSsid = intent.getStringExtra("wifi_ssid");
        wifiPwd = intent.getStringExtra("wifi_pwd");
        // wifi_mode falls back to 0 when it is absent, while a missing string extra comes back as
        // null.
        wifiMode = intent.getIntExtra("wifi_mode", 0);
        cameraName = intent.getStringExtra("camera_name");
        cameraUser = intent.getStringExtra("camera_user");
        cameraPwd = intent.getStringExtra("camera_pwd");
        cameraType = intent.getStringExtra("camera_type");
        
        obtainAudioHz= intent.getStringExtra("obtain_audiohz");
        obtainWifiConfig= intent.getStringExtra("obtain_wificonfig");
        obtainDevType= intent.getStringExtra("obtain_devtype");
        
        deviceVersionType = intent.getStringExtra("device_version_type");
        
        cameraId = intent.getStringExtra("cameraid");
        byte[] utf8_DID = cameraId.getBytes();
        didChecksum = "000";
        // A leading zero byte skips the sum and keeps "000".
        if(utf8_DID[0]==0)
        {
            didChecksum = "000";
        }else
        {
            // checksum: sum of the DID's unsigned bytes as hex
            int nCSFlag = 0;
            for (int i = 0 ; i < utf8_DID.length ; i++)
            {
                nCSFlag += (utf8_DID[i] & 0xFF);
            }
            // Prints at least three uppercase hex digits. For example, "AB1" sums
            // 65+66+49=180=0xB4 and gives "0B4". A sum above 0xFFF, such as 4100=0x1004, gives
            // four digits, "1004".
            didChecksum = String.format("%03X", nCSFlag);
        }       
        // The Wi-Fi password is masked in this log line.
        System.out.println("CameraScanQRActivity deviceType="+deviceType
                +",strwifissid="+wifiSsid+",strWifiPwd=***,did="+cameraId
                +",mode="+wifiMode+",chDIDChecksum="+didChecksum);
    }
    
    
    public void generateQrCode() 
    {
        connectImage = (ImageView)findViewById(R.id.battery_connect_img);
        try 
        {
            // The payload is the trimmed obtainAudioHz, then "F000", then the SSID, a newline and
            // the password. For example, "7", "home" and "pw" give "7F000home\npw".
            String contentString = obtainAudioHz.trim()+"F000"+wifiSsid+"\n"+wifiPwd;
            if (!contentString.equals("")) 
            {
                Bitmap qrCodeBitmap = QRCodeEncoder.createQRCode(contentString, 350);
                connectImage.setImageBitmap(qrCodeBitmap);
            } else 
            {
                Toast.makeText(this, "Text can not be empty", Toast.LENGTH_SHORT).show();
            }
            
            
        } catch (WriterException e) 
        {
            // On an encoding failure the image is left unset and the error is only logged.
            Log.e("generate QRCode Error", e.toString());
        }
    }
    
    
}
