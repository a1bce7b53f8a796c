// Stand-in for the GifView widget library (com.gifview.GifView): a View that plays a GIF raw
// resource with android.graphics.Movie, looping, and can be paused (a still first frame where
// the platform cannot decode it as a Movie).
package com.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
	private Movie movie;
	/** First frame, used where the platform cannot decode the GIF as a Movie. */
	private Bitmap still;
	private long movieStart;
	private int pausedTime;
	private boolean paused;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int rawResId) {
		InputStream in = getResources().openRawResource(rawResId);
		try {
			movie = Movie.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
		still = movie == null ? BitmapFactory.decodeResource(getResources(), rawResId) : null;
		movieStart = 0;
		pausedTime = 0;
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		if (this.paused && !paused) {
			// resume where it stopped
			movieStart = SystemClock.uptimeMillis() - pausedTime;
		}
		this.paused = paused;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = movie != null ? movie.width() : still != null ? still.getWidth() : 0;
		int h = movie != null ? movie.height() : still != null ? still.getHeight() : 0;
		if (w <= 0 || h <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			if (still != null) drawScaled(canvas, still.getWidth(), still.getHeight(), null);
			return;
		}
		if (!paused) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) movieStart = now;
			int dur = movie.duration() > 0 ? movie.duration() : 1000;
			pausedTime = (int) ((now - movieStart) % dur);
		}
		movie.setTime(pausedTime);
		drawScaled(canvas, movie.width(), movie.height(), movie);
		if (!paused && getVisibility() == VISIBLE) postInvalidateOnAnimation();
	}

	private void drawScaled(Canvas canvas, int w, int h, Movie m) {
		float scale = (w > 0 && h > 0) ? Math.min((float) getWidth() / w, (float) getHeight() / h) : 1f;
		canvas.save();
		canvas.translate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
		canvas.scale(scale, scale);
		if (m != null) m.draw(canvas, 0, 0);
		else canvas.drawBitmap(still, 0, 0, null);
		canvas.restore();
	}
}
