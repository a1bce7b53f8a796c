package obvarex.p2pwificam.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import mymcl1.p2pwificam.client.R;

/**
 * Common base of the app's screens: short toasts by string id or by text, and the exit dialog the
 * menu key opens.
 */
public class BaseActivity extends Activity {

	/**
	 * Posts through runOnUiThread so it can be called from callback or worker threads.
	 */
	public void showToast(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Asks "<app name><exit>" and finishes this screen on OK. A tab screen's finish ends the
	 * hosting MainActivity too, which disconnects the cameras in its onDestroy.
	 */
	public void showExitDialog(Context context) {
		// The given context hosts the dialog, while its texts come from this activity's resources.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
		builder.setIcon(R.drawable.app);
		builder.setTitle(getResources().getString(R.string.app_name) + getResources().getString(R.string.exit));
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// Cancel only dismisses the dialog.
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}
}
