/*
 * Shows version details of one camera chosen by an index passed in the launching intent.
 * loadCamera takes the "camobj_index" extra and reads that entry of IpcamClientActivity.camList,
 * and onCreate then fills four text views from it. The cancel button finishes with a slide
 * animation.
 */
package obvarex.p2pwificam.client;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import mymcl1.p2pwificam.client.R;

public class DeviceInfoActivity extends BaseActivity {


    public static String lastDeviceName = "";
    public static String lastDeviceId = "";
    private Button cancelButton = null;
    public String cameraName = "";
    private TextView firmwareVersionText = null;
    private TextView p2pVersionText = null;
    private TextView apiVersionText = null;
    private TextView p2pBuildTimeText =null;
    private int cameraIndex = -1;
    private CamObj camera = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Runs before the views are filled, so camera is already known when onCreate checks it.
        loadCamera();
        setContentView(R.layout.deviceinfo);

        cancelButton = (Button) findViewById(R.id.device_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
            }
        });
        firmwareVersionText = (TextView)findViewById(R.id.firmTextVer);
        p2pVersionText = (TextView)findViewById(R.id.p2pTextVer);
        apiVersionText = (TextView)findViewById(R.id.apiTextVer);
        p2pBuildTimeText = (TextView)findViewById(R.id.p2pvertime);
        // With no camera found, the four views keep their layout text.
        if (camera != null)
        {
            firmwareVersionText.setText(camera.getFWDdnsAppVer());
            p2pVersionText.setText(camera.getP2pAppVer());
            apiVersionText.setText(camera.getP2pAPIVer());
            p2pBuildTimeText.setText(camera.getP2pAppBuildTime());
        }
    }

    private void loadCamera() {
        cameraIndex = getIntent().getIntExtra("camobj_index", -1);
        // A missing extra gives -1, which this check rejects, as it does an empty list.
        if (cameraIndex >= 0 && IpcamClientActivity.camList.size() > 0) {
            camera = IpcamClientActivity.camList.get(cameraIndex);
        }
        // cameraName stays empty when no camera was found.
        if (camera != null) cameraName = camera.getName();
    }

}
