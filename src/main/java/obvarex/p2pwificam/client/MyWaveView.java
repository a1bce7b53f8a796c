/*
 * Animates by redrawing itself every 40 ms while visible, advancing phase by waveSpeed on each
 * frame. setWaveHeight moves the waterline and redraws at once, while setWaveSpeed only takes
 * effect on the next frame.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A moving sine wave filling the view from its bottom up to the wave height (in dp); the speed
 * is the phase step in degrees per frame.
 */
public class MyWaveView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private int waveHeight = 100;
	private int waveSpeed = 5;
	private int phase = 0;

	public MyWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x403CC09F);
		paint.setStyle(Paint.Style.FILL);
	}

	public void setWaveHeight(int height) {
		this.waveHeight = height;
		invalidate();
	}

	public void setWaveSpeed(int speed) {
		this.waveSpeed = speed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		float density = getResources().getDisplayMetrics().density;
		// The waterline sits waveHeight dp above the bottom. With h 600, height 100 and density 2
		// it is at y 400, with crest and trough 8 dp either side.
		float level = h - waveHeight * density;
		float amplitude = 8 * density;
		path.reset();
		path.moveTo(0, h);
		for (int x = 0; x <= w; x += 4) {
			// One full sine period spans the width, sampled every 4 px. max(w, 1) avoids dividing
			// by zero before layout.
			double angle = Math.toRadians(phase + x * 360.0 / Math.max(w, 1));
			path.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
		}
		path.lineTo(w, h);
		path.close();
		canvas.drawPath(path, paint);
		phase = (phase + waveSpeed) % 360;
		// When the view is hidden the loop stops, and a later invalidate starts it again.
		if (getVisibility() == VISIBLE) {
			postInvalidateDelayed(40);
		}
	}
}
