/*
 * Reads camera setup data from a QR code, either live from the camera preview or from an image
 * chosen in a picker, and both paths end in handleDecodeResult. The live path opens the camera
 * through CameraManager once the preview surface exists and keeps a CaptureHandler for it, which
 * onPause quits and drops. The picture path decodes the file on a worker thread, then hops back to
 * the UI thread. handleDecodeResult calls parseResult to fill cameraId, wifiConfig, audioHz and
 * devType, then either returns them as the activity result or starts the next setup screen picked
 * by the add_camera_type extra.
 */
package obvarex.p2pipcam.zxingtwodimensioncode;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import obvarex.p2pwificam.client.BatteryGuideAddCameraActivity;
import obvarex.p2pwificam.client.GuideAddCameraActivity;
import obvarex.p2pwificam.client.GuideConnectCameraActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import mymcl1.p2pwificam.client.R;

/**
 * Scans a camera's QR code with the camera preview or decodes one from a
 * picked image, and passes the scanned camera data on.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
	public static String SYSTEM_VERSION;
	public String cameraId;
	public String wifiConfig;
	public String audioHz;
	private CaptureHandler captureHandler;
	private ViewfinderView viewfinderView;
	private Button backButton;
	private ImageButton pictureButton;
	/**
	 * Mirrors the torch state; the flash button flips it on each press.
	 */
	public boolean flashOff = true;
	private ImageButton flashButton;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to decide whether
	 * the camera can be opened at once.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;

	/**
	 * Written on the UI thread in onActivityResult and read afterwards by the decode thread.
	 */
	public String picturePath;
	public Bitmap scanBitmap;
	public String turnActivity = "";//转跳来自界面
	/**
	 * Value 7 means the scan data goes back to the caller instead of on to another screen.
	 */
	public int cameraOption = 0;
	public Button pendingButton = null;
	public String addCameraType = "";
	public String resultText = "";
	public static int SCAN_WIDTH_MIN = 240;
	public static int SCAN_HEIGHT_MIN = 240;
	public static int SCAN_WIDTH_MAX = 480;
	public static int SCAN_HEIGHT_MAX = 360 ;
	public String devType = "";

	/**
	 * The string extras are null when absent, which is why handleDecodeResult tests addCameraType
	 * for null before comparing it.
	 */
	public void readIntentExtras() {
		Intent it = getIntent();
		cameraOption = it.getIntExtra("camera_option", 0);
		turnActivity = it.getStringExtra("turn_activity");
		addCameraType = it.getStringExtra("add_camera_type");
		CamObj.SCAN_DID = "";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twodimensioncode_camera_autocategories);

		readIntentExtras();
		
		// Set up here, before any CameraManager.get() call in this class can run.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		backButton = (Button) findViewById(R.id.code_back);
		
		pictureButton = (ImageButton) findViewById(R.id.picture_code);
		pictureButton.setBackgroundColor(Color.TRANSPARENT);
		flashButton = (ImageButton) findViewById(R.id.light_open);
		flashButton.setBackgroundColor(Color.TRANSPARENT);
		pictureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent innerIntent = new Intent(); 
				// Both SDK branches pick ACTION_GET_CONTENT, so any image picker that returns a
				// content Uri is accepted.
				if (Build.VERSION.SDK_INT < 19) {
					innerIntent.setAction(Intent.ACTION_GET_CONTENT);
				}
				else {
					innerIntent.setAction(Intent.ACTION_GET_CONTENT);
				}
				innerIntent.setType("image/*");
				Intent wrapperIntent = Intent.createChooser(innerIntent,
						getResources().getString(R.string.select_two_code));
				// onActivityResult acts on any RESULT_OK without checking this request code.
				startActivityForResult(wrapperIntent, 2);// two_dimension_code
			}
		});
		flashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flashOff) {
					CameraManager.get().openLight();
					flashButton.setImageResource(R.drawable.flashlight);
					flashOff = false;
				} else {
					CameraManager.get().closeLight();
					flashButton.setImageResource(R.drawable.flashlight_closed);
					flashOff = true;
				}
			}
		});
		
		SYSTEM_VERSION = android.os.Build.VERSION.RELEASE;
		hasSurface = false;
		// Created here, poked on each decoded result, and shut down in onDestroy.
		inactivityTimer = new InactivityTimer(this);
	}

	/**
	 * If every character fits in ISO-8859-1, the text is taken back to those bytes and read again
	 * as GB2312; otherwise it is returned unchanged. Plain ASCII such as "did=AB12" comes back the
	 * same, since both charsets map ASCII bytes alike. If the charset is unsupported, the result
	 * stays the empty string.
	 */
	private String toGb2312(String strUtf8) {
		String strGb2312 = "";
		try {
			CharsetEncoder ce = Charset.forName("ISO-8859-1").newEncoder();
			if (ce.canEncode(strUtf8)) {
				strGb2312 = new String(strUtf8.getBytes("ISO-8859-1"), "GB2312");
				Log.i("1234 ISO8859-1", strGb2312);
			} else {
				strGb2312 = strUtf8;
				Log.i("1234 stringExtra", strGb2312);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strGb2312;
	}

	/**
	 * Decodes in two passes: the first reads only the image size, and the second loads a copy
	 * scaled down so it is about 200 px tall. For example, a 1000 px tall image gives inSampleSize
	 * 5, while a 150 px one gives 0, which is raised to 1. The method returns null for an empty
	 * path, an unreadable file, or an image with no readable QR code, because decode errors are
	 * caught here. It also leaves the loaded picture in scanBitmap.
	 */
	protected Result decodeQrFromFile(String picturePath) {
		if (TextUtils.isEmpty(picturePath)) {
			return null;
		}
		Result re = null;

		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		BitmapFactory.Options data = new BitmapFactory.Options();
		data.inJustDecodeBounds = true;
		scanBitmap = BitmapFactory.decodeFile(picturePath, data);
		data.inJustDecodeBounds = false;
		int be = (int) (data.outHeight / (float) 200);
		if (be <= 0)
			be = 1;
		data.inSampleSize = be;

		scanBitmap = BitmapFactory.decodeFile(picturePath, data);

		if (scanBitmap != null) {
			// 获得待解码的图片
			BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			QRCodeReader reader = new QRCodeReader();
			try {
				re = reader.decode(bitmap, hints);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return re;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("CaptureActivity onActivityResult");

		// -1 is RESULT_OK; a cancelled picker does nothing.
		if (resultCode == -1) {
			String[] proj = { MediaStore.Images.Media.DATA };
			System.out.println("CaptureActivity proj:" + proj);
			// 获取选中图片的路径
			if (proj != null) {
				Cursor cursor = getContentResolver().query(data.getData(),
						proj, null, null, null);

				if (cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					picturePath = cursor.getString(column_index);
					// When the media DATA column is empty for this Uri, Utils.getPath is used to
					// resolve the path instead.
					if (picturePath == null) {
						picturePath = Utils.getPath(getApplicationContext(),
								data.getData());
						Log.i("123path  Utils", "" + picturePath);
					}
					Log.i("123path", "" + picturePath);
				}
				cursor.close();

				// Decoding runs off the UI thread. The failure Toast is shown from this worker
				// thread, so a Looper is prepared and run on it first.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Result result = decodeQrFromFile(picturePath);
						if (result == null) {
							Looper.prepare();
							Toast.makeText(
									CaptureActivity.this
											.getApplicationContext(),
									getResources().getString(
											R.string.pic_format_error),
									Toast.LENGTH_SHORT).show();
							Looper.loop();

						} else {
							Log.i("123result", result.toString());
							String resultString;
							// The picture's text goes the same way as a live scan: parsed, then
							// returned (option 7) or handed to the next add-camera screen.
							resultString = toGb2312(result.toString());
							// The converted text is wrapped in a new Result with no raw bytes or
							// points, because handleDecodeResult reads only its text.
							final Result decoded = new Result(resultString, null, null, BarcodeFormat.QR_CODE);
							// handleDecodeResult shows Toasts and starts activities, so it is
							// posted to the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									handleDecodeResult(decoded, scanBitmap);
								}
							});
						}
					}
				}).start();

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is allowed only in normal ringer mode; silent and vibrate modes turn it off.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// This must come after playBeep is settled, because the player is created only when the
		// beep is on.
		initBeepSound();
		vibrate = true;

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}

	@Override
	protected void onPause() {
		// The handler is quit and set to null before the driver closes, so the next initCamera
		// builds a fresh one.
		super.onPause();
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * parseResult runs before the empty check, so an empty text still resets the four fields to
	 * the bare-id defaults. Routing is checked in order: option 7 first, then the add_camera_type
	 * values. If none match, the screen stays open and does nothing more.
	 */
	public void handleDecodeResult(Result obj, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		resultText = obj.getText();
		System.out.println("resultString:" + resultText);
		parseResult(resultText);

		if (resultText.equals("")) {
			Toast.makeText(CaptureActivity.this, "Scan failed!",
					Toast.LENGTH_SHORT).show();
		} else {
			// Returns all four parsed values to the caller as RESULT_OK and closes this screen.
			if (cameraOption == 7){
				Intent resultIntent = new Intent();
				resultIntent.putExtra("cameraid", cameraId);
				resultIntent.putExtra("obtain_audiohz", audioHz);
				resultIntent.putExtra("obtain_wificonfig", wifiConfig);
				resultIntent.putExtra("obtain_devtype", devType);
				CaptureActivity.this.setResult(RESULT_OK, resultIntent);
				CaptureActivity.this.finish();
			}
		else if ((addCameraType != null) && addCameraType.equals("turn_battery_camera_activity")) 
		{
			Intent it = new Intent(
					CaptureActivity.this,BatteryGuideAddCameraActivity.class);
			it.putExtra("cameraid", cameraId);
			it.putExtra("obtain_audiohz", audioHz);
			it.putExtra("obtain_wificonfig", wifiConfig);
			it.putExtra("obtain_devtype", devType);
			it.putExtra("turn_activity", turnActivity);
			it.putExtra("add_camera_type", addCameraType);
			startActivity(it);
		}
		else if ((addCameraType != null) && addCameraType.equals("turn_wired_prepared_camera_activity")) 
		{
			Intent it = new Intent(
					CaptureActivity.this,GuideAddCameraActivity.class
					);
			it.putExtra("obtain_audiohz", audioHz);
			it.putExtra("obtain_wificonfig", wifiConfig);
			it.putExtra("obtain_devtype", devType);
			it.putExtra("turn_activity", turnActivity);
			it.putExtra("add_camera_type", addCameraType);
			it.putExtra("cameraid", cameraId);
			it.putExtras(it);
			startActivity(it);
		}
		else if ((addCameraType != null && (addCameraType.equals("turn_wireless_camera_activity")) || (addCameraType != null && (addCameraType.equals("turn_wireless_camera_activity")))))
		{
			Intent it = new Intent(
					CaptureActivity.this,GuideConnectCameraActivity.class
					);
			// This route sends a fixed turn_activity value rather than passing on the one that was
			// received.
			it.putExtra("turn_activity", "turn_auto_camera_activity");
			it.putExtra("add_camera_type", addCameraType);
			it.putExtra("cameraid", cameraId);
			it.putExtra("obtain_audiohz", audioHz);
			it.putExtra("obtain_wificonfig", wifiConfig);
			it.putExtra("obtain_devtype", devType);
			startActivity(it);
		}
		}
	}

	/**
	 * Accepts three layouts. Text with several lines of key=value pairs, or a single line with "="
	 * but no "did=", goes to the key-value branch. A single line containing "did=" goes to the
	 * marker branch. Anything else, such as "AB12_CD34", becomes cameraId, with defaults "0", "1"
	 * and "X". In the key-value branch all four fields are reassigned, and a key that is absent
	 * gives null; for example, "did=AB12\nwifiCfg=1" leaves audioHz and devType null.
	 */
	public void parseResult(String resultString) {
		Map<String, String> resultMap = new HashMap<String, String>();
		String[] arr = resultString.split("\n");
		System.out.println("arr.length=" + arr.length + ",resultString="
				+ resultString);
		if (resultString.contains("=")
				&& (arr.length > 1 || resultString.contains("did="))) {
			if (arr.length > 1 || !resultString.contains("did=")) {
				for (int i = 0; i < arr.length; i++) {
					// A line without "=" is skipped, and a value that itself holds "=" is cut
					// off at it. Keys that repeat keep the last value.
					String[] keyValue = arr[i].split("=", -1);
					if (keyValue.length < 2) {
						continue;
					}
					resultMap.put(keyValue[0], keyValue[1]);
					System.out.println("key=" + keyValue[0] + "value="
							+ keyValue[1]);
				}
				cameraId = resultMap.get("did");
				wifiConfig = resultMap.get("wifiCfg");
				audioHz = resultMap.get("audioHZ");
				devType = resultMap.get("devType");
			} else {// 格式：did=XXXXwifiCfg=0audioHZ=1devType=X
				// Each index marks where the next label starts, so positiondid is where the did
				// value ends. Trace "did=AB12wifiCfg=0audioHZ=1devType=X": the labels sit at 8, 17
				// and 26, giving cameraId (4,8) "AB12", wifiConfig (16,17) "0", audioHz (25,26)
				// "1", and devType from 34, "X".
				int positiondid = resultString.indexOf("wifiCfg");
				int positionwifiCfg = resultString.indexOf("audioHZ");
				int positionaudioHz = resultString.indexOf("devType");
				// A marker at index 0 or not found (-1) both fail this test. A field whose marker
				// is missing keeps whatever value an earlier scan left in it.
				if (positiondid > 0) {
					cameraId = resultString.substring("did=".length(),
							positiondid);
				} else {
					cameraId = resultString.substring("did=".length());
				}
				if (positionwifiCfg > 0) {
					wifiConfig = resultString.substring(positiondid
							+ "wifiCfg=".length(), positionwifiCfg);
				}
				if (positionaudioHz > 0) {//if(did=xxxxxxxxxxxxwifiCfg=xxaudioHZ=xxxdevType=x")
					audioHz = resultString.substring(positionwifiCfg
							+ "audioHZ=".length(), positionaudioHz);
					devType = resultString.substring(positionaudioHz
							+ "devType=".length(), resultString.length());
				} else if (positionwifiCfg > 0) {//if(did=xxxxxxxxxxxxwifiCfg=xxaudioHZ=x")
					// If "audioHZ" is missing, audioHz is not read from the text.
					audioHz = resultString.substring(positionwifiCfg
							+ "audioHZ=".length(), resultString.length());
				}

				System.out.println("did=" + cameraId + ",wifiCfg="
						+ wifiConfig + ",audioHZ=" + audioHz);
			}
		} else {// 格式：XXXX_XXXX_XXXX
			cameraId = resultString;
			wifiConfig = "0";
			audioHz = "1";
			devType = "X";
		}
	}

	/**
	 * If openDriver throws, the permission Toast is shown and the method still goes on to create
	 * the handler. The handler is created only once, until onPause clears it.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.must_open_permission),
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		if (captureHandler == null) {
			captureHandler = new CaptureHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// This guard makes the camera open only once per surface lifetime, even if this callback
		// repeats.
		if (!hasSurface) {
			hasSurface = true;
			try {
				initCamera(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that the next onResume waits for a new surface instead of using the old
		// holder.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null between onPause and the next initCamera.
	 */
	public Handler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * The player is made at most once per activity instance, and only when playBeep is on at that
	 * moment.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(this, R.raw.beep);
			try {
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static final long VIBRATE_DURATION = 200L;

	/**
	 * The beep needs both playBeep and a created player, while vibrate is set to true on every
	 * onResume.
	 */
	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
