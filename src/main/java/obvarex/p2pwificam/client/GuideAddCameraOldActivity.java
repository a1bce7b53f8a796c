/*
 * Collects a camera's ID, name, user and password on one step of an add-camera guide and forwards
 * them to the Wi-Fi information screen. onCreate reads the "result" extra before initViews, so the
 * ID field can be prefilled with it when the views are bound. The next button reads all four
 * fields and rejects a name that is empty or contains & or '. Otherwise it passes the values, plus
 * a fixed camera type, as extras. A touch listener on the password field switches masking when a
 * touch lifts over its right-hand icon.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import mymcl1.p2pwificam.client.R;

public class GuideAddCameraOldActivity extends BaseActivity {

    public EditText didInput;
    public EditText nameInput;
    public EditText userInput;
    public String cameraId;
    public String cameraName;
    public String cameraUser;
    public Button backButton = null;
    public String scanResult = null;
    public EditText pwdInput = null;
    public String cameraPwd = null;
    /**
     * Tracks the current masking state. false means masked, and each toggle flips it.
     */
    public boolean passwordVisible = false;
    public Button nextButton = null;
    /**
     * Never changed here, so every forward carries type 1 under "camera_type".
     */
    private int cameraType = 1;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run before initViews, which copies scanResult into the ID field.
        readResultExtra();
        setContentView(R.layout.guide_add_camera_old);
        initViews();
    }

    public void initViews() {
        backButton = (Button) findViewById(R.id.guide_add_camera_back);
        didInput = (EditText) findViewById(R.id.guide_add_did);
        userInput = (EditText) findViewById(R.id.guide_add_user);
        pwdInput = (EditText) findViewById(R.id.guide_add_pwd);
        nameInput = (EditText) findViewById(R.id.guide_add_name);
        nextButton = (Button) findViewById(R.id.next_btn);
        didInput.setText(scanResult);
        backButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {
                // Starts the connect screen without finishing this one, so this activity stays on
                // the back stack.
                Intent intent = new Intent(GuideAddCameraOldActivity.this, GuideConnectCameraOldActivity.class);
                GuideAddCameraOldActivity.this.startActivity(intent);
            }
        });
        nextButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {
                cameraName = nameInput.getText().toString();
                cameraId = didInput.getText().toString();
                cameraUser = userInput.getText().toString();
                cameraPwd = pwdInput.getText().toString();
                // Only the name is validated. ID, user and password are forwarded as typed, even
                // when empty.
                if (!cameraName.equals("") && cameraName != null) {
                	// Rejects names with & or ', for example "Front&Back", shows the toast and
                	// stays on this screen.
                	if(containsText(cameraName,"&")|| containsText(cameraName,"'")){
            			Toast.makeText(getApplicationContext(),getResources().getString(R.string.input_limit)+": '   & ", Toast.LENGTH_LONG).show();
            			return;
                	}else{               
	                    Intent intent = new Intent(GuideAddCameraOldActivity.this, GuideWiFiInformationOldActivity.class);
	                    intent.putExtra("camera_name", cameraName);
	                    intent.putExtra("cameraid", cameraId);
	                    intent.putExtra("camera_user", cameraUser);
	                    intent.putExtra("camera_pwd", cameraPwd);
	                    intent.putExtra("camera_type", cameraType);
	                    GuideAddCameraOldActivity.this.startActivity(intent);
                	}
                } else {
                    showToast(R.string.device_name_not_null);
                }
            }

        });
        // Tapping the right-hand icon toggles password visibility
        pwdInput.setOnTouchListener(new android.view.View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent motionevent) {
                pwdInput.getCompoundDrawables();
                Drawable adrawable[] = pwdInput.getCompoundDrawables();
                // Index 2 of the compound drawables is the right-hand one (left, top, right,
                // bottom). Without an icon the touch is ignored.
                Drawable drawable = adrawable[2];
                if (drawable == null)
                    return false;
                // Value 1 is MotionEvent.ACTION_UP, so the toggle fires once per tap, on release.
                if (motionevent.getAction() != 1)
                    return false;
                // The hit zone is the icon's width inside the right padding. With width 400,
                // padding 10 and icon 30, only x > 360 toggles.
                if (motionevent.getX() > (float) (pwdInput.getWidth() - pwdInput.getPaddingRight() - drawable.getIntrinsicWidth())) {
                    // The placeholder refills the left slot, because setCompoundDrawables replaces
                    // all four drawables.
                    Drawable drawable1 = getResources().getDrawable(R.drawable.null_placeholder);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    if (passwordVisible) {
                        Drawable drawable2 = getResources().getDrawable(R.drawable.passwd_off);
                        // The icon's bounds are widened by 20 px on the right.
                        drawable2.setBounds(0, 0, 20 + drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                        pwdInput.setCompoundDrawables(drawable1, null, drawable2, null);
                        pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordVisible = false;
                    } else {
                        Drawable drawable3 = getResources().getDrawable(R.drawable.passwd_on);
                        drawable3.setBounds(0, 0, 20 + drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                        pwdInput.setCompoundDrawables(drawable1, null, drawable3, null);
                        pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passwordVisible = true;
                    }
                }
                // Returns false even after a toggle, so the EditText still handles the touch
                // normally, such as focus and cursor placement.
                return false;
            }
        });
    }
    public static boolean containsText(String text, String contains) {
    	// A null text yields false instead of failing, so callers need no null check.
    	if (text == null) {
    		return false;
    	}
    	
    	if (text.contains(contains)) {
    		return true;
    	}
    	
        return false;
    }
    public void readResultExtra() {
        scanResult = getIntent().getStringExtra("result");
    }
}
