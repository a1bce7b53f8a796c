/*
 * Displays the configured users on the user management page, one name per row, and lets the page
 * delete a user by name. Each user is a map read by the keys user_name, user_uid and cur_user_uid,
 * and a row whose user_uid equals its cur_user_uid is drawn in green. The map list belongs to the
 * caller, and removeUser changes it in place before refreshing the list.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import mymcl1.p2pwificam.client.R;

/*在用户管理页面的配置用户列表的列表显示适配器*/
public class UserListAdapter extends BaseAdapter {

    Context context = null;
    List<Map<String, String>> users = null;
    LayoutInflater inflater = null;
    /**
     * Holds the position of the row bound last, which follows the order in which the list asks for
     * rows, not any selection.
     */
    public int position = 0;

    public UserListAdapter(Context context, List<Map<String, String>> users) {
        super();
        this.context = context;
        this.users = users;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    @Override
    public Object getItem(int position) {
        return this.users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.position = position;

        UserViewHolder holder;
        View view = null;
        if (convertView == null) {
            holder = new UserViewHolder();
            view = inflater.inflate(R.layout.user_manager_list_item, null);
            holder.nameView = (TextView) view.findViewById(R.id.showName);//名字
            // The inflated text colours are saved so that every bind can restore them before
            // deciding on green.
            holder.defaultColors = holder.nameView.getTextColors();
            view.setTag(holder);

        } else {
            holder = (UserViewHolder) convertView.getTag();
            view = convertView;
        }
        if (users.size() > 0) {
            holder.nameView.setText(users.get(position).get("user_name").toString());
            view.setBackgroundResource(R.drawable.listitem_pressed_selector);
            String curUserID = users.get(position).get("cur_user_uid");
            String userID = users.get(position).get("user_uid");
            System.out.println("ncurUserID=" + curUserID + ",UserID=" + userID);
            holder.nameView.setTextColor(holder.defaultColors);
            // Both ids must be present; a map missing either key keeps the default colour.
            if (curUserID != null && userID != null) {
                if (curUserID.equals(userID)) {

                    // The text colour is reset to the inflated default above, so a recycled row
                    // that was once green does not stay green for other users.
                    holder.nameView.setTextColor(context
                            .getResources().getColor(
                                    R.color.color_green));
                }
            }

        }

        return view;
    }

    class UserViewHolder {
        TextView nameView;
        ColorStateList defaultColors;
    }

    /*删除一个用户*/
    public int removeUser(String name, int flag) {
        // Returns 0 when a user was removed and -1 otherwise. Only the first name match is
        // removed, and the loop stops right after the removal, so the shifted indices are not
        // walked.
        int index = -1;
        for (int i = 0; i < this.users.size(); i++) {
            if (this.users.get(i).get("user_name").equals(name)) {
                // With flag 10001 the match is left in place and -1 is returned.
                if (flag != 10001) {
                    this.users.remove(i);
                    index = 0;
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        return index;
    }

}
