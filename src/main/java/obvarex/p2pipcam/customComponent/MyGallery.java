package obvarex.p2pipcam.customComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that also hands every touch to a listener (the viewer uses it to tell taps from swipes).
 */
public class MyGallery extends Gallery {

	public interface GalleryTouchListener {
		void handleTouch(MotionEvent event);
	}

	private GalleryTouchListener touchListener = null;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyTouch(GalleryTouchListener listener) {
		this.touchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The listener sees each event before the Gallery handles it.
		if (touchListener != null) {
			touchListener.handleTouch(event);
		}
		// The Gallery's own result is returned, so the listener cannot consume a touch.
		return super.onTouchEvent(event);
	}
}
