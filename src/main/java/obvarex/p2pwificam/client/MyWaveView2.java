/*
 * Nothing is drawn until startWave is called. After that, each frame draws three rings from the
 * shared step and reschedules itself every 40 ms while visible.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings spreading out from the centre, fading as they grow, once startWave is called.
 */
public class MyWaveView2 extends View {

	private static final int RINGS = 3;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean running = false;
	private int step = 0;

	public MyWaveView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void startWave() {
		running = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!running)
			return;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float maxRadius = Math.min(cx, cy);
		for (int i = 0; i < RINGS; i++) {
			// Rings are offset by 100/3 = 33 steps, so at step 0 they sit at 0, 0.33 and 0.66 of
			// the maximum radius. step grows by 2 per frame, so a ring crosses in 50 frames.
			float fraction = ((step + i * 100 / RINGS) % 100) / 100f;
			// Alpha falls from 255 at the centre to near 0 at the edge and is shifted into the top
			// byte of the fixed colour.
			paint.setColor(0x3CC09F | ((int) (255 * (1 - fraction)) << 24));
			canvas.drawCircle(cx, cy, maxRadius * fraction, paint);
		}
		step = (step + 2) % 100;
		if (getVisibility() == VISIBLE) {
			postInvalidateDelayed(40);
		}
	}
}
