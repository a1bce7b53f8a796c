/*
 * Backs a list of editable cameras, drawing each row from the shared static camera list in
 * IpcamClientActivity and keeping selection state on the camera objects themselves rather than in
 * the adapter. getView binds a row's id, name and checkbox to one position, and checkbox changes
 * flow through a per-row listener that sets the camera's selected flag and keeps a running count.
 * The bulk operations select, invert, rename or remove entries in that same shared list, and none
 * of them notifies the list view, so the caller must refresh it to show the change.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pwificam.client.IpcamClientActivity;

import java.util.ArrayList;

import mymcl1.p2pwificam.client.R;

public class CameraEditAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Running total of checks minus unchecks seen by EditCheckListener; it is never recomputed
     * from the list, so the bulk operations leave it unchanged.
     */
    private int selectedCount = 0;
    /**
     * Set once any row is checked, and cleared only when selectedCount falls back to 0.
     */
    public boolean hasSelection = false;
    /**
     * Holder of the row most recently bound by getView; each call reassigns it.
     */
    private CameraEditHolder currentHolder;

    public CameraEditAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {

        return IpcamClientActivity.camList.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the camera; getCamera returns the object.
        return position;
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null)
        {
            // A new row view is inflated only when there is none to recycle; its child views are
            // looked up once and kept in the holder stored as the view's tag.
            convertView = inflater.inflate(R.layout.camera_edit_listitem, null);
            currentHolder = new CameraEditHolder();
			/* 得到各个控件的对象 */
            currentHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.camera_edit_cbx);
            currentHolder.idView = (TextView) convertView
                    .findViewById(R.id.camera_id);
            currentHolder.nameView = (TextView) convertView
                    .findViewById(R.id.camera_name);
            convertView.setTag(currentHolder);
        } else
        {
            currentHolder = (CameraEditHolder) convertView.getTag();
        }
        // A new listener is bound on every call because a recycled row view may now show another
        // position. It is attached after setChecked below, so a state change from setChecked
        // reaches no listener.
        EditCheckListener checkListener = new EditCheckListener(position);
        currentHolder.checkBox.setOnCheckedChangeListener(null);
        final CamObj cam = IpcamClientActivity.camList.get(position);

        currentHolder.idView.setText(cam.getDid());
        currentHolder.nameView.setText(cam.getName());

        // The checkbox mirrors the selected flag kept on the CamObj, not any state in the adapter.
        if (cam.isSelected())
            currentHolder.checkBox.setChecked(true);
        else
            currentHolder.checkBox.setChecked(false);
        currentHolder.checkBox.setOnCheckedChangeListener(checkListener);
        return convertView;
    }

    /**
     * Finds the first camera whose id equals old_did and overwrites its name, user, id and
     * password, then returns true; if no camera matches, nothing changes and it returns false.
     */
    public boolean updateCamera(String old_did, String did, String name, String user, String pwd) {
        boolean isUpadted = false;
        for (CamObj camera : IpcamClientActivity.camList) {
            if (camera.getDid().equals(old_did)) {
                camera.setName(name);
                camera.setUser(user);
                camera.setDid(did);
                camera.setPwd(pwd);
                isUpadted = true;
                return true;
            }
        }
        return isUpadted;
    }

    /**
     * Marks every camera in the shared list as selected.
     */
    public void selectAll(boolean isSelected) {
        for (CamObj c : IpcamClientActivity.camList) {
            c.setSelected(true);
        }
    }

    /**
     * Inverts each camera's selected flag: cameras that are selected, unselected and selected
     * become unselected, selected and unselected.
     */
    public void toggleSelection(boolean isSelected) {
        int size = IpcamClientActivity.camList.size();
        for (int i = 0; i < size; i++) {
            CamObj c = IpcamClientActivity.camList.get(i);
            if (c.isSelected()) {
                c.setSelected(false);
            } else
                c.setSelected(true);
        }
    }

    /**
     * Works in two passes, first collecting the ids of selected cameras and then removing them,
     * because removing from camList inside the for-each over it would throw
     * ConcurrentModificationException.
     */
    public ArrayList<String> removeSelected() {

        ArrayList<String> list = new ArrayList<String>();
        for (CamObj camera : IpcamClientActivity.camList) {
            boolean isSelected = camera.isSelected();
            String camera_did = camera.getDid();
            if (isSelected) {
                list.add(camera_did);
            }
        }
        // For each collected id, the scan disconnects and removes the first camera with that id
        // and then stops, so indices shifted by the removal are not walked further; a repeated id
        // removes one more match each time.
        for (int k = 0; k < list.size(); k++) {
            String str = list.get(k);
            boolean isFound = true;
            for (int i = 0; i < IpcamClientActivity.camList.size() && isFound; i++) {
                CamObj camera = IpcamClientActivity.camList.get(i);
                if (str.equals(camera.getDid())) {
                    camera.disconnectDev();
                    IpcamClientActivity.camList.remove(i);
                    isFound = false;
                }
            }
        }
        // The ids of the removed cameras, in list order.
        return list;
    }

    public CamObj getCamera(int position) {
        return IpcamClientActivity.camList.get(position);
    }

    private class CameraEditHolder {

        CheckBox checkBox;
        TextView idView;
        TextView nameView;
    }

    private class EditCheckListener implements
            android.widget.CompoundButton.OnCheckedChangeListener {

        private int position;
        public EditCheckListener(int pos)
        {
            position = pos;
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Looks up the camera by the position captured at bind time, so that row must still
            // map to the same index in camList.
            final CamObj cam = IpcamClientActivity.camList.get(position);
            if (isChecked) {
                hasSelection = true;
                selectedCount++;
                cam.setSelected(true);
            } else {
                // The count never drops below 0: checking two rows gives 2, unchecking one gives 1
                // and hasSelection stays true, and unchecking the second gives 0 and clears it.
                if(selectedCount > 0)
                    selectedCount--;
                if(selectedCount == 0)
                    hasSelection = false;
                cam.setSelected(false);
            }
        }

    }
}
