/*
 * Shows a camera's SD card recording settings, lets the user edit them and send them back, and can
 * format the card. On create it finds the camera from the index in the intent, shows a spinner,
 * registers for callbacks and asks the camera for its SD card info. onMsg copies the reply into
 * sdCardInfo and posts to messageHandler, which fills the views on the main thread. Checkbox and
 * length edits write straight into sdCardInfo, and OK sends those values plus the chosen channel.
 * Formatting sends the command, then waits a fixed minute in a background task before requesting
 * fresh info and closing.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_SDCARD_REC_PARAM_RESP;
import obvarex.p2pipcam.bean.SdCardInfo;

import mymcl1.p2pwificam.client.R;

public class SettingSDCardActivity extends BaseActivity implements OnClickListener, OnTouchListener, OnCheckedChangeListener,
    CallbackService.MsgListener
{
    /**
     * Labels looked up by the byte values in the camera's getAVcharmeter table; a byte of 4 gives
     * "720P", 6 gives "1080P".
     */
    private static String[] resolutions =
        { "120P", "240P", "480P", "360P", "720P", "960P", "1080P", "1296P" };
    
    private TextView totalSpaceText = null;
    private TextView remainSpaceText = null;
    private TextView stateText = null;
    private CheckBox coverageCheckBox = null;
    private EditText recordLengthEdit = null;
    private CheckBox recordTimeCheckBox = null;
    private Button backButton = null;
    private Button okButton = null;
    private ProgressDialog progressDialog = null;
    /**
     * Set once the parameters reply has been applied to the views; dismissRunnable checks it
     * before dismissing the spinner.
     */
    private boolean paramsLoaded = false;
    
    /**
     * Raw values from the last parameters reply, kept here before onMsg copies them into
     * sdCardInfo.
     */
    private int recordCoverInSdCard;
    private int recordTimeLength;
    private int recordTime;
    private int sdCardStatus;
    private int sdTotalSpace;
    private int sdFreeSpace;
    /**
     * chnRecordCount and totalChannelRecording are both read from the same reply getter.
     */
    private byte chnRecordCount;
    private byte curRecordingChannel;
    private int totalChannelRecording;
    
    /**
     * Codes that onMsg posts to messageHandler and that handleMessage switches on.
     */
    private final int msgFailed = 0;
    private final int msgSuccess = 1;
    private final int msgParamsLoaded = 2;
    
    private Button formatButton = null;
    private int cameraIndex = -1;
    private CamObj camObj = null;
    private ProgressDialog formatProgressDialog = null;
    
    /**
     * Working copy of the settings: filled from the reply, changed by the checkboxes and the
     * length field, and read when OK is pressed.
     */
    public SdCardInfo sdCardInfo = null;
    /**
     * Popup labels in "number,resolution" form, one per popup item; rebuilt from the camera's
     * table when it reports two or three channels.
     */
    public String[] channelOptions = { "1,1080P", "2,480P", "3,240P" };
    
    /**
     * One-based channel resolved at save time and sent as channelNumber - 1; it keeps its previous
     * value when the channel text matches no known label.
     */
    public int channelNumber = 1;
    /**
     * True after the camera reports two or three channels; decides whether checking the
     * record-time box reveals the channel row.
     */
    public boolean hasChannelMode = false;
    
    public ScrollView scrollView = null;
    public PopMenu channelPopup = null;
    public RelativeLayout channelLayout = null;
    public ImageButton channelButton = null;
    private EditText channelEdit;
    
    protected void onPause()
    {
        // The transition is set before super.onPause so it applies to the screen leaving.
        overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        super.onPause();
    }
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before getSDCardInfo below, and before buildChannelOptions reads camObj.
        loadCamObj();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settingsdcard);
        // The spinner stays up until handleMessage dismisses it on msgParamsLoaded.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.sdcard_getparams));
        progressDialog.show();
        sdCardInfo = new SdCardInfo();
        // Views are bound first because bindListeners attaches to the fields bindViews fills.
        bindViews();
        bindListeners();
        // Registering before the request keeps the reply from arriving with no listener.
        CallbackService.regIMsg(this);
        // Without a camera no request is sent, and onMsg ignores every callback, so nothing
        // dismisses the spinner.
        if (camObj != null)
        {
            camObj.getSDCardInfo();
        }
    }
    
    private void loadCamObj()
    {
        // A missing extra gives -1, which leaves camObj null.
        cameraIndex = getIntent().getIntExtra("camobj_index", -1);
        if (cameraIndex >= 0 && IpcamClientActivity.camList.size() > 0)
        {
            camObj = IpcamClientActivity.camList.get(cameraIndex);
        }
    }
    /**
     * Created with the activity on the main thread, so handleMessage can touch views that onMsg
     * must not.
     */
    private Handler messageHandler =new Handler(){
    		@Override
    		public void handleMessage(Message msg){
					switch(msg.what)
					{
					case msgFailed:
						showToast(R.string.sdcard_set_failed);
						break;
					case msgSuccess:
						showToast(R.string.sdcard_set_success);
						// A successful set closes the screen; a failed one leaves it open for
						// another try.
						finish();
						break;
					case msgParamsLoaded:
					{
							paramsLoaded = true;
					        progressDialog.dismiss();
					        totalSpaceText.setText(sdCardInfo.getTotalSpace() + "MB");
					        remainSpaceText.setText(sdCardInfo.getFreeSpace() + "MB");
					        // A total of exactly 1 replaces the size with the sdcard_format string
					        // and blanks the free-space text.
					        if (sdCardInfo.getTotalSpace() == 1)
					        {
					            totalSpaceText.setText(SettingSDCardActivity.this.getResources()
					                .getString(R.string.sdcard_format));
					            remainSpaceText.setText("");
					        }
					        if (sdCardInfo.getSdCardStatus() == 1)
					        {
					            stateText.setText(getResources().getString(
					                R.string.sdcard_inserted));
					        }
					        else
					        {
					            stateText.setText(getResources().getString(
					                R.string.sdcard_no_inserted));
					        }
					        
					        if (sdCardInfo.getRecordCover() == 1)
					        {
					            coverageCheckBox.setChecked(true);
					        }
					        else
					        {
					            coverageCheckBox.setChecked(false);
					        }
					        // Record time 1 shows the channel row here, but a channel count of 0
					        // below hides it again.
					        if (sdCardInfo.getRecordTime() == 1)
					        {
					            recordTimeCheckBox.setChecked(true);
					            
					            channelLayout.setVisibility(View.VISIBLE);
					        }
					        else
					        {
					            recordTimeCheckBox.setChecked(false);
					            
					            channelLayout.setVisibility(View.GONE);
					        }
					        recordLengthEdit.setText(sdCardInfo.getRecordTimeLen() + "");
					        // Two or three channels enable channel mode and rebuild the popup
					        // labels from the camera table; if the table can't be built the
					        // defaults stay. A count of 0 hides the row; any other count leaves
					        // hasChannelMode and the row as they were.
					        if (sdCardInfo.getTotalChannels() == 3)
					        {
					            hasChannelMode = true;
					            String[] built = buildChannelOptions(3);
					            if (built != null)
					            {
					                channelOptions = built;
					                channelPopup.setItemTexts(channelOptions);
					            }
					            
					        }
					        if (sdCardInfo.getTotalChannels() == 2)
					        {
					            hasChannelMode = true;
					            String[] built = buildChannelOptions(2);
					            if (built != null)
					            {
					                channelOptions = built;
					                channelPopup.setItemTexts(channelOptions);
					            }
					        }
					        if (sdCardInfo.getTotalChannels() == 0)
					        {
					            hasChannelMode = false;
					            channelLayout.setVisibility(View.GONE);
					        }
					        recordLengthEdit.setText(sdCardInfo.getRecordTimeLen() + "");
					        // The current channel is zero-based and picks the label at that index,
					        // so 1 shows the second label; values outside 0..2 leave the field
					        // unchanged.
					        if (sdCardInfo.getCurChannel() == 0)
					        {
					            channelEdit.setText(channelOptions[0]);
					        }
					        else if (sdCardInfo.getCurChannel() == 1)
					        {
					            channelEdit.setText(channelOptions[1]);
					        }
					        else if (sdCardInfo.getCurChannel() == 2)
					        {
					            channelEdit.setText(channelOptions[2]);
					        }
					}break;}
    		}
    };
    
    /**
     * Dismisses the initial spinner only when the parameters reply never arrived.
     */
    private Runnable dismissRunnable = new Runnable()
    {
        public void run()
        {
            if (!paramsLoaded)
            {
                paramsLoaded = false;
                progressDialog.dismiss();
            }
        }
        
    };
    
    /**
     * Builds one "n,label" entry per channel, numbering from 1 but reading the table from its end.
     * For total 3 and bytes {2,1,6}: entry 1 reads byte 6 giving "1,1080P", entry 2 reads 1 giving
     * "2,240P", entry 3 reads 2 giving "3,480P". Returns null without a camera, without a table,
     * or for a negative total; a total of 0 gives an empty array.
     */
    private String[] buildChannelOptions(int total)
    {
        if (camObj == null)
        {
            return null;
        }
        byte[] avChlmeter = camObj.getAVcharmeter();
        if (avChlmeter == null)
        {
            return null;
        }
        if (total < 0)
        {
            return null;
        }
        String[] options = new String[total];
        for (int i = 0; i < total; i++)
        {
            // The signed byte is used directly as the resolutions index.
            int resIndex = (int)avChlmeter[total - i - 1];
            String tmp = String.format("%d,%s", i + 1, resolutions[resIndex]);
            options[i] = tmp;
        }
        return options;
    }
    
    private void bindListeners()
    {
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        coverageCheckBox.setOnCheckedChangeListener(this);
        recordTimeCheckBox.setOnCheckedChangeListener(this);
        // Each edit parses the field and stores it even when outside 2..15, which only warns, so
        // saveSdCardSettings checks the range again. Empty or non-numeric text throws
        // NumberFormatException, which is caught, leaving the last stored length.
        recordLengthEdit.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                try
                {
                    String timeStr = s.toString();
                    int time = Integer.parseInt(timeStr == null ? "0" : timeStr);
                    if (time < 2 || time > 15)
                    {
                        showToast(R.string.sdcard_range);
                    }
                    sdCardInfo.setRecordTimeLen(time);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
    }
    
    private void bindViews()
    {
        totalSpaceText = (TextView)findViewById(R.id.tv_sd_total);
        remainSpaceText = (TextView)findViewById(R.id.tv_sd_remain);
        stateText = (TextView)findViewById(R.id.tv_state);
        coverageCheckBox = (CheckBox)findViewById(R.id.cbx_coverage);
        recordLengthEdit = (EditText)findViewById(R.id.edit_record_length);
        recordTimeCheckBox = (CheckBox)findViewById(R.id.cbx_record_time);
        backButton = (Button)findViewById(R.id.back);
        okButton = (Button)findViewById(R.id.ok);
        formatButton = (Button)findViewById(R.id.btnFormatSDCard);
        formatButton.setOnClickListener(this);
        
        scrollView = (ScrollView)findViewById(R.id.scrollView1);
        // Any touch on the scroll view closes an open channel popup through onTouch.
        scrollView.setOnTouchListener(this);
        channelPopup = new PopMenu(SettingSDCardActivity.this);
        // Each popup item copies the label at its position into the channel field;
        // saveSdCardSettings later reads that text.
        channelPopup.setItem1Listener(new OnClickListener()
        {
            public void onClick(View v)
            {
                channelEdit.setText(channelOptions[0] + "");
                channelPopup.dismiss();
            }
        });
        channelPopup.setItem2Listener(new OnClickListener()
        {
            public void onClick(View v)
            {
                channelEdit.setText(channelOptions[1] + "");
                channelPopup.dismiss();
            }
        });
        channelPopup.setItem3Listener(new OnClickListener()
        {
            
            public void onClick(View v)
            {
                channelEdit.setText(channelOptions[2] + "");
                channelPopup.dismiss();
            }
        });
        channelLayout = (RelativeLayout)findViewById(R.id.relay_record_channel);
        channelButton = (ImageButton)findViewById(R.id.sdcard_record_channel_imagebtn);
        // Opens the popup anchored to the channel row.
        channelButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                channelPopup.show(channelLayout);
            }
        });
        channelEdit = (EditText)findViewById(R.id.edit_record_channel);
    }
    
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
            {
                finish();
                break;
            }
            case R.id.btnFormatSDCard:
            {
                // Formatting only starts from the right-hand confirm button; the left one just
                // closes the dialog.
                ConfirmDialog.show(this,
                    this.getResources().getString(R.string.user_dialog_title),
                    this.getResources().getString(R.string.stringformat_sd_card_alert),
                    this.getResources().getString(R.string.str_cancel),
                    this.getResources().getString(R.string.str_ok),
                    new ChoiceCallback()
                    {
                        
                        @Override
                        public void onLeftClicked()
                        {
                            ConfirmDialog.dismiss();
                        }
                        
                        @Override
                        public void onRightClicked()
                        {
                            formatSdCard();
                            ConfirmDialog.dismiss();
                        }
                    });
                break;
            }
            case R.id.ok:
            {
                saveSdCardSettings();
                break;
            }
        }
    }
    
    /**
     * Sends the format command only when there is a camera, but shows the tip and starts the wait
     * task in either case.
     */
    private void formatSdCard()
    {
        if (camObj != null)
        {
            camObj.formatSDcard();
        }
        showToast(R.string.stringformat_sd_card_tip);
        FormatTask task = new FormatTask();
        task.execute();
    }
    
    /**
     * Waits on a background thread for a fixed 60 seconds as the format time; no progress is read
     * from the camera.
     */
    private class FormatTask extends AsyncTask<Void, Void, Void>
    {
        
        @Override
        protected void onPreExecute()
        {
            formatProgressDialog = new ProgressDialog(SettingSDCardActivity.this);
            formatProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            formatProgressDialog.setMessage(SettingSDCardActivity.this.getString(R.string.format_sdcard));
            // Cancel only dismisses the dialog; the wait goes on, and onPostExecute still
            // refreshes and closes the screen.
            formatProgressDialog.setButton(SettingSDCardActivity.this
                .getString(R.string.str_cancel), new DialogInterface.OnClickListener()
            {
                
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            formatProgressDialog.show();
            super.onPreExecute();
        }
        
        @Override
        protected Void doInBackground(Void... params)
        {
            // Give the camera time to finish formatting
            try
            {
                Thread.sleep(60 * 1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            // Skips dismissing when the activity is already finishing.
            if (!isFinishing() && formatProgressDialog != null)
            {
                formatProgressDialog.dismiss();
            }
            showToast(getResources().getString(R.string.format_completed));
            if (camObj != null)
            {
                // Asks for fresh SD card info right before the screen closes.
                camObj.getSDCardInfo();
            }
            finish();
            super.onPostExecute(result);
        }
    }
    
    /**
     * Returns false so the scroll view still receives the touch and scrolls.
     */
    public boolean onTouch(View v, MotionEvent event)
    {
        if (channelPopup != null)
        {
            channelPopup.dismiss();
        }
        return false;
    }
    
    /**
     * Maps the channel text back to a number by fixed labels, not by channelOptions, so a label
     * built from the camera table that is not listed, such as "1,960P", leaves channelNumber as it
     * was. It then rejects lengths outside 2..15 and sends cover, length, record-time flag and
     * zero-based channel. Nothing closes the screen here; that waits for the set-result reply.
     */
    private void saveSdCardSettings()
    {
        int time = sdCardInfo.getRecordTimeLen();
        // With any other channel count the text is not read and channelNumber keeps its starting
        // value of 1, sent as channel 0.
        if (sdCardInfo.getTotalChannels() == 3)
        {
            if (channelEdit.getText().toString().equals("1,1080P")
                || channelEdit.getText().toString().equals("1,1296P")
                || channelEdit.getText().toString().equals("1,720P"))
            {
                channelNumber = 1;
            }
            else if (channelEdit.getText().toString().equals("2,480P"))
            {
                channelNumber = 2;
            }
            else if (channelEdit.getText().toString().equals("3,240P"))
            {
                channelNumber = 3;
            }
        }
        else if (sdCardInfo.getTotalChannels() == 2)
        {
            if (channelEdit.getText().toString().equals("1,720P"))
            {
                channelNumber = 1;
            }
            else if (channelEdit.getText().toString().equals("2,480P"))
            {
                channelNumber = 2;
            }
        }
        // Lengths of 2 and 15 pass; 1 or 16 warn and send nothing.
        if (time > 15 || time < 2)
        {
            showToast(R.string.sdcard_range);
            return;
        }
        if (sdCardInfo.getRecordTime() == 1)
        {
            if (camObj != null)
            {
                camObj.setSDcardInfo(sdCardInfo.getRecordCover(), sdCardInfo.getRecordTimeLen(), sdCardInfo.getRecordTime(),
                    channelNumber - 1);
            }
        }
        else
        {
            if (camObj != null)
            {
                camObj.setSDcardInfo(sdCardInfo.getRecordCover(), sdCardInfo.getRecordTimeLen(), sdCardInfo.getRecordTime(),
                    channelNumber - 1);
            }
        }
    }
    
    /**
     * Unregistering and clearing queued messages keep late replies from reaching views of a
     * destroyed screen.
     */
    protected void onDestroy()
    {
        if (channelPopup != null)
        {
            channelPopup.dismiss();
            channelPopup = null;
        }
        CallbackService.unregIMsg(this);
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    /**
     * Also fires when handleMessage calls setChecked and the state changes, writing the loaded
     * value back into sdCardInfo.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        int id = buttonView.getId();
        switch (id)
        {
            case R.id.cbx_coverage:
            {
                if (isChecked)
                {
                    sdCardInfo.setRecordCover(1);
                }
                else
                {
                    sdCardInfo.setRecordCover(0);
                }
                break;
            }
            case R.id.cbx_record_time:
            {
                if (isChecked)
                {
                    sdCardInfo.setRecordTime(1);
                    // The channel row appears only when the last reply reported two or three
                    // channels.
                    if (hasChannelMode)
                    {
                        channelLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        channelLayout.setVisibility(View.GONE);
                    }
                    
                }
                else
                {
                    sdCardInfo.setRecordTime(0);
                    channelLayout.setVisibility(View.GONE);
                }
                break;
            }
        }
    }
    
    /**
     * Drops callbacks for other devices and all callbacks when there is no camera. It only writes
     * fields and posts to messageHandler, leaving view work to handleMessage.
     */
    public void onMsg(String did, int msgType, byte[] param, int len, int seq)
    {
        if (did == null || camObj == null || !camObj.getDid().equals(did))
        {
            return;
        }
        // SD card record parameters response
        if (msgType == 401)
        {
            MSG_GET_SDCARD_REC_PARAM_RESP msg = new MSG_GET_SDCARD_REC_PARAM_RESP(param);
            recordCoverInSdCard = msg.getbRecordCoverInSDCard();
            recordTimeLength = msg.getnRecordTimeLen();
            recordTime = msg.getbRecordTime();
            sdCardStatus = msg.getnSDCardStatus();
            sdTotalSpace = msg.getnSDTotalSpace();
            sdFreeSpace = msg.getnSDFreeSpace();
            chnRecordCount = msg.getByt_nTotalChnRecordWhenGetting();
            curRecordingChannel = msg.getByt_nCurChnRecording();
            totalChannelRecording = msg.getByt_nTotalChnRecordWhenGetting();
            System.out.println("nTotalChnRecordWhenGetting:" + totalChannelRecording + "-curChannel:"
                + curRecordingChannel);
            sdCardInfo.setDid(did);
            sdCardInfo.setRecordCover(recordCoverInSdCard);
            sdCardInfo.setRecordTimeLen(recordTimeLength);
            sdCardInfo.setRecordTime(recordTime);
            sdCardInfo.setSdCardStatus(sdCardStatus);
            sdCardInfo.setTotalSpace(sdTotalSpace);
            sdCardInfo.setFreeSpace(sdFreeSpace);
            // The channel count decides the popup layout; the current channel is stored zero-based
            // and picks a label index in handleMessage.
            sdCardInfo.setTotalChannels(chnRecordCount);
            sdCardInfo.setCurChannel(curRecordingChannel);
            sdCardInfo.setTotalChannelRecording(totalChannelRecording);
            messageHandler.sendEmptyMessage(msgParamsLoaded);
        }
        // Response to setting the SD card record parameters
        if (msgType == 403)
        {
            if (param != null)
            {
                // A first byte of 0 counts as success and any other value as failure; a null param
                // posts nothing, so the screen stays open.
                if (param[0] == 0)
                {
                    messageHandler.sendEmptyMessage(msgSuccess);
                }
                else
                {
                    messageHandler.sendEmptyMessage(msgFailed);
                }
            }
        }
    }
}
