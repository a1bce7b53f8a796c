/*
 * Shows one shared confirm dialog at a time. show stores the callback in a static field,
 * createDialog closes any dialog still showing and builds a new one from the dialog_new_order
 * layout, and the left and right text views pass their clicks to that callback. A click does not
 * close the dialog; callers close it through dismiss.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mymcl1.p2pwificam.client.R;

/** 
 * 描述：弹出对话框 其中包含title,内容,左侧按钮，右侧按钮
 */
public class ConfirmDialog {

    private static AlertDialog dialog;
    /**
     * Static, so each show call replaces the callback that the buttons of every earlier dialog
     * also read.
     */
    private static ChoiceCallback listener;

    public static void show(Activity context, String title, String content, String leftText, String rightText, ChoiceCallback listener) {
        ConfirmDialog.listener = listener;
        createDialog(context, title, content, leftText,rightText);
        dialog.show();
    }

    private static void createDialog(Activity context, String title, String content, String leftText, String rightText) {

        // A dialog that exists but is no longer showing is not dismissed here; the new one simply
        // replaces it.
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_new_order, null);
        TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView)view.findViewById(R.id.tv_content);
        // Joining with "" makes a null argument show as the text "null" instead of throwing.
        tvTitle.setText("" + title);
        tvContent.setText("" + content);
        builder.setView(view);
        dialog = builder.create();

        TextView tv_left = (TextView)view.findViewById(R.id.tv_left);
        TextView tv_right = (TextView)view.findViewById(R.id.tv_right);
        tv_left.setText("" + leftText);
        tv_right.setText("" + rightText);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onLeftClicked();
                }
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onRightClicked();
                }
            }
        });
    }

    public static void dismiss() {
        // Returns early when no dialog was built or it was already dismissed here, so repeated
        // calls do nothing.
        if (dialog == null) return;
        dialog.dismiss();
        dialog = null;
    }
}
