// Stand-in for the CircleProgress library's DonutProgress (com.github.lzyzsd.circleprogress): a View
// drawing a donut ring filled to its progress (0..max) with the percentage in the middle. The
// float "progress" property is what an ObjectAnimator (R.animator.progress_anim*) drives.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF box = new RectF();
	private float progress;
	private final int max = 100;

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(10 * getResources().getDisplayMetrics().density);
		text.setColor(Color.rgb(66, 145, 241));
		text.setTextAlign(Paint.Align.CENTER);
		text.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float sw = ring.getStrokeWidth();
		box.set(sw / 2, sw / 2, getWidth() - sw / 2, getHeight() - sw / 2);
		ring.setColor(Color.rgb(204, 204, 204));
		canvas.drawArc(box, 0, 360, false, ring);
		ring.setColor(Color.rgb(66, 145, 241));
		canvas.drawArc(box, -90, 360f * progress / max, false, ring);
		String pct = (int) (progress * 100 / max) + "%";
		canvas.drawText(pct, getWidth() / 2f, (getHeight() - text.descent() - text.ascent()) / 2f, text);
	}
}
