package obvarex.p2pipcam.zxingtwodimensioncode;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scanner's camera: opens it onto the preview surface, hands single preview frames to the
 * decoder and switches the torch.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

	private static CameraManager instance = null;

	private final Context context;
	private Camera camera = null;
	private boolean previewing = false;

	public static void init(Context context) {
		if (instance == null) {
			// The first context is kept; later init calls change nothing, and get() is null before
			// init.
			instance = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return instance;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() returns null when there is no back-facing camera.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
		}
		// Bound on every call, so reopening with a new surface reuses the open camera.
		camera.setPreviewDisplay(holder);
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	void stopPreview() {
		if (camera != null && previewing) {
			// Drops a pending one-shot request so no frame is delivered after stopping.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to handler as message what, with the frame width and height
	 * in arg1/arg2 and the NV21 bytes as obj.
	 */
	void requestPreviewFrame(final Handler handler, final int what) {
		if (camera == null || !previewing)
			return;
		// One-shot: one frame per request, so frames never queue faster than they are decoded.
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera cam) {
				Camera.Size size = cam.getParameters().getPreviewSize();
				handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
			}
		});
	}

	public void openLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void closeLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera == null)
			return;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(mode);
		camera.setParameters(parameters);
	}
}
