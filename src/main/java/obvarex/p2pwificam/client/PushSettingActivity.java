/*
 * Shows the stored push choice for the camera at camobj_index. On each change of the switch, it
 * sends the choice to the camera and saves it. The shown state is read only from the preferences,
 * not asked of the camera, so it reflects what this app last set. With no valid index camObj stays
 * null: the title and switch keep their defaults and toggling does nothing.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.CameraListAdapter;

import mymcl1.p2pwificam.client.R;

/**
 * Alarm push on/off for one base station: the switch calls set_push_info(1|0) and keeps the choice
 * under "<did>share_push_info" in the same preferences the push camera list (CameraListAdapter)
 * uses.
 */
public class PushSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CamObj camObj = null;
    private SharedPreferences prefs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_setting_page);
        int index = getIntent().getIntExtra("camobj_index", -1);
        if (index >= 0 && index < IpcamClientActivity.camList.size()) {
            camObj = IpcamClientActivity.camList.get(index);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
            }
        });
        prefs = getSharedPreferences(CameraListAdapter.sharePrefsName, Context.MODE_PRIVATE);
        CheckBox pushCheck = (CheckBox) findViewById(R.id.push_setting_cbx);
        if (camObj != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(camObj.getName());
            // A missing key reads as 0, so push shows as off until it has been turned on here.
            pushCheck.setChecked(prefs.getInt(camObj.getDid() + "share_push_info", 0) == 1);
        }
        // The listener is attached after the stored state is applied, so restoring it does not
        // call set_push_info.
        pushCheck.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (camObj == null) {
            return;
        }
        int flag = isChecked ? 1 : 0;
        camObj.set_push_info(flag);
        // commit writes synchronously, so the value is saved before this method returns.
        prefs.edit().putInt(camObj.getDid() + "share_push_info", flag).commit();
    }
}
