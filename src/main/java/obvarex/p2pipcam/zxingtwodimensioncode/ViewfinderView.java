/*
 * Draws a scanning overlay on every frame from the current view size, so the square follows any
 * size change without extra state. The only state carried between frames is lineOffset, which
 * moves the scan line down the square and wraps it back to the top. Each draw schedules its own
 * redraw of the square 80 ms later, and drawViewfinder just forces an immediate one.
 */
package obvarex.p2pipcam.zxingtwodimensioncode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the preview outside a centred square, marks its corners and sweeps a scan line
 * through it.
 */
public class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private int lineOffset = 0;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The square is three fifths of the shorter side, centred: for 1080x1920 the side is 648,
		// left is 216 and top is 636.
		int side = Math.min(width, height) * 3 / 5;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		frame.set(left, top, left + side, top + side);

		// Four rectangles shade everything around the square in translucent black, leaving the
		// square itself clear.
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		float density = getResources().getDisplayMetrics().density;
		// Corner marks are 20 dp long and 4 dp thick, so at density 3 they are 60 px by 12 px.
		int len = (int) (20 * density);
		int thick = (int) (4 * density);
		paint.setColor(0xFF3CC09F);
		canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
		canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);

		if (side > 0) {
			// The line moves 5 dp per frame and wraps modulo side. The side > 0 guard keeps a
			// zero-sized view from taking a modulo by zero.
			lineOffset = (lineOffset + (int) (5 * density)) % side;
			canvas.drawRect(frame.left + thick, frame.top + lineOffset, frame.right - thick,
					frame.top + lineOffset + 2 * density, paint);
		}
		// The scheduled redraw is limited to the square's area, where the line moves.
		postInvalidateDelayed(80, frame.left, frame.top, frame.right, frame.bottom);
	}
}
