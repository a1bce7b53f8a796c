/*
 * Shows three text rows and opens the screen at the same position in SCREENS. camobj_index is
 * passed on unchanged, including -1 when the intent had none.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import mymcl1.p2pwificam.client.R;

/**
 * The "other settings" row of SettingActivity: mains frequency, on-screen overlay and volume,
 * each opened with the same camobj_index.
 */
public class OtherSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The order must match the rows array in onCreate, because the tapped position indexes this
     * array directly.
     */
    private static final Class<?>[] SCREENS = {
            AcfrequencySettingActivity.class, SettingOSDActivity.class, VolumeSettingActivity.class };
    private int cameraIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_setting_page);
        // Kept only to forward; this screen never reads the camera itself.
        cameraIndex = getIntent().getIntExtra("camobj_index", -1);
        findViewById(R.id.back).setOnClickListener(this);
        String[] rows = { getString(R.string.other_setting_frequency), getString(R.string.other_setting_osd),
                getString(R.string.other_setting_volume) };
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, SCREENS[position]);
        intent.putExtra("camobj_index", cameraIndex);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onClick(View v) {
        finish();
        overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
    }
}
