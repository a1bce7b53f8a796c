/*
 * Draws a caller-set string on top of the ImageButton's usual image, centred both ways. Each
 * setter changes the text or the paint and then calls invalidate, so onDraw repaints with the new
 * value.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton that draws a line of text centred over its image.
 */
public class CustomImageButton extends ImageButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/** Size in sp. */
	public void setTextSize(int size) {
		// Multiplying by scaledDensity makes the size follow the user's font scale: 14 sp at a
		// scaledDensity of 2.0 gives 28 px.
		paint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn first, so the text lands above it.
		super.onDraw(canvas);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The baseline is placed so the middle of the glyph box sits on the view's middle. Ascent
		// is negative: with height 100, ascent -20 and descent 6, y = 50 - (-7) = 57.
		float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(text, getWidth() / 2f, y, paint);
	}
}
