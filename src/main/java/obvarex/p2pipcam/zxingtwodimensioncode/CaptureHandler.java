/*
 * Runs a loop between the main thread and a decode thread. The main thread asks CameraManager for
 * one preview frame, which is delivered to the decode thread. The decode thread decodes it and
 * posts MSG_SUCCEEDED or MSG_FAILED back to this handler. A failure asks for the next frame, and
 * the first success stops the loop. The running flag, shared by both sides, ends the loop for good
 * after a success or quit().
 */
package obvarex.p2pipcam.zxingtwodimensioncode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan loop: takes preview frames from CameraManager, decodes them on a background
 * thread and gives the first result to the activity; a frame without a code asks for the next.
 */
public class CaptureHandler extends Handler {

	/**
	 * Message codes shared by the decode handler and this handler.
	 */
	private static final int MSG_DECODE = 1;
	private static final int MSG_SUCCEEDED = 2;
	private static final int MSG_FAILED = 3;

	private final CaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private boolean running = true;

	public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// Bound to the main looper, so results reach the activity on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// With no formats given, only QR codes are searched for.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		} else {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		// The preview must run first; requestPreviewFrame does nothing without it.
		CameraManager.get().startPreview();
		requestNextFrame();
	}

	private void requestNextFrame() {
		if (!running)
			return;
		// The frame goes straight to the decode thread as MSG_DECODE, with its width and height in
		// arg1 and arg2.
		CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
		activity.drawViewfinder();
	}

	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Resets the reader's state after every frame, whether the decode succeeded or not.
			reader.reset();
		}
		if (result != null) {
			obtainMessage(MSG_SUCCEEDED, result).sendToTarget();
		} else {
			obtainMessage(MSG_FAILED).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Drops results that arrive after a success or after quit().
		if (!running)
			return;
		switch (msg.what) {
		case MSG_SUCCEEDED:
			// Cleared before the activity is called, so no further frame is requested.
			running = false;
			activity.handleDecodeResult((Result) msg.obj, null);
			break;
		case MSG_FAILED:
			requestNextFrame();
			break;
		}
	}

	public void quit() {
		running = false;
		// Stopping the preview also clears the pending one-shot callback.
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// Waits at most 500 ms for a decode in progress to end.
			decodeThread.join(500);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
		}
		// Drops results the decode thread posted before it stopped.
		removeMessages(MSG_SUCCEEDED);
		removeMessages(MSG_FAILED);
	}
}
