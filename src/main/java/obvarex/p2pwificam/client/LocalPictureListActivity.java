/*
 * onCreate reads the camera id, name and channel from the intent, builds the day groups with
 * loadPictures and gives the dates list and groups map to the adapter. onRestart rebuilds them and
 * passes them to the adapter again. loadPictures also prunes database rows whose file no longer
 * exists, so only files on disk are listed. Tapping a day sends that day's paths to the grid
 * screen.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.LocalPictureAdapter;
import obvarex.p2pipcam.database.CameraDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mymcl1.p2pwificam.client.R;

/**
 * Lists one camera channel's snapshots (the picture rows of CameraDatabase) grouped by day, the
 * first 10 characters of the file name, newest first; a day opens ShowLocalPicGridActivity.
 */
public class LocalPictureListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String cameraId = "";
    private String cameraName = "";
    private int channel = 0;
    private CameraDatabase dbHelper = null;
    /**
     * dates holds each group key once and sets the row order, and groups maps the same keys to
     * their file paths. The two must be cleared and filled together.
     */
    private List<String> dates = new ArrayList<String>();
    private Map<String, ArrayList<String>> groups = new HashMap<String, ArrayList<String>>();
    private ListView listView = null;
    private TextView noPicText = null;
    private LocalPictureAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_picture);
        Intent intent = getIntent();
        cameraId = intent.getStringExtra("cameraid");
        cameraName = intent.getStringExtra("camera_name");
        channel = intent.getIntExtra("nvr_current_channel", 0);
        dbHelper = CameraDatabase.getInstance(this);
        ((TextView) findViewById(R.id.tv_title)).setText(cameraName);
        listView = (ListView) findViewById(R.id.localpic_listview);
        noPicText = (TextView) findViewById(R.id.localpic_tv_nopic);
        ((Button) findViewById(R.id.back)).setOnClickListener(this);
        // Thumbnails get a fifth of the shorter screen side, e.g. 216 px when the shorter side is
        // 1080 px.
        int side = Math.min(CamObj.m_nScreenWidth, CamObj.m_nScreenHeigh);
        // loadPictures sets the visibility of listView and noPicText, so it must run after both
        // are looked up.
        loadPictures();
        adapter = new LocalPictureAdapter(this, dates, groups, side / 5);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the grid, where pictures may have been deleted.
        loadPictures();
        adapter.setItems(dates);
        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();
        adapter.loadThumbnails();
    }

    private void loadPictures() {
        dates.clear();
        groups.clear();
        Cursor cursor = dbHelper.queryPictures(cameraId, channel);
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex("filepath"));
            // A row whose file was deleted outside the app is removed from the database and
            // skipped.
            if (!new File(path).exists()) {
                dbHelper.deleteRecord(cameraId, path, "picture", channel);
                continue;
            }
            String name = path.substring(path.lastIndexOf("/") + 1);
            // The day key is the first 10 characters of the file name. A shorter name is used
            // whole and forms a group of its own.
            String date = name.length() >= 10 ? name.substring(0, 10) : name;
            // A key is added to dates only the first time it is seen, which keeps the list free of
            // duplicates.
            if (!groups.containsKey(date)) {
                dates.add(date);
                groups.put(date, new ArrayList<String>());
            }
            groups.get(date).add(path);
        }
        cursor.close();
        // Reverse string order puts "b..." before "a...". This is newest first only when names
        // start with a sortable timestamp.
        Collections.sort(dates, Collections.reverseOrder());
        // With no days the list is hidden and the no-picture text is shown instead.
        listView.setVisibility(dates.size() > 0 ? View.VISIBLE : View.GONE);
        noPicText.setVisibility(dates.size() > 0 ? View.GONE : View.VISIBLE);
        noPicText.setText(R.string.local_all_picture_nopic);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String date = dates.get(position);
        Intent intent = new Intent(this, ShowLocalPicGridActivity.class);
        intent.putExtra("did", cameraId);
        intent.putExtra("date", date);
        intent.putExtra("camera_name", cameraName);
        // A copy of the day's paths is sent, leaving the map's own list untouched.
        intent.putExtra("list", new ArrayList<String>(groups.get(date)));
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
            overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        }
    }
}
