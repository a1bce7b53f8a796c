/*
 * Draws one cell of a calendar's weekday header: it fills its own box with the shared background
 * colour and centres a weekday name in it. The index given to setData is looked up through
 * WeekUtils at each draw, and the colours and the tablet switch come from static fields of
 * CalendarActivity.
 */
package obvarex.p2pipcam.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

public class DayView extends View {
	/**
	 * Static, so every DayView shares it; it is reset on each draw from the tablet flag.
	 */
	private static int TEXT_SIZE = 22;
	private Paint paint = new Paint();
	private RectF textBounds = new RectF();
	/**
	 * Until setData is called, -1 reaches WeekUtils as index -2 after its decrement, so an empty
	 * name is drawn.
	 */
	private int dayIndex = -1;
	public String dayText; // 显示的字符串
	public int textX;
	public int textY;

	public DayView(Context paramContext, int paramInt1, int paramInt2) {
		super(paramContext);
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
				paramInt1, paramInt2);
		setLayoutParams(localLayoutParams);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.textBounds.set(0.0F, 0.0F, getWidth(), getHeight());
		// Shrinking by one pixel on each side leaves a thin gap between neighbouring cells.
		this.textBounds.inset(1.0F, 1.0F);
		drawDay(canvas);
	}

	private void drawDay(Canvas canvas) {
		this.paint.setColor(CalendarActivity.weekBgColor); // 背景色
		canvas.drawRect(this.textBounds, this.paint);
		this.paint.setTypeface(null);
		
		if(CalendarActivity.isTablet){
			TEXT_SIZE = 38;
		}else{
			TEXT_SIZE = 22;
		}
		this.paint.setTextSize(TEXT_SIZE);
		this.paint.setAntiAlias(true);
		this.paint.setFakeBoldText(true);
		this.paint.setColor(CalendarActivity.weekFontColor); // 字体色
		this.dayText = WeekUtils.getWeekName(this.dayIndex);
		// This is null only when the WEEK_NAMES slot for a valid index has not been filled.
		if (this.dayText == null)
			return;
		// Centre on x: bounds left 1, width 98, text 40 wide gives 1 + 49 - 20 = 30.
		this.textX = ((int) this.textBounds.left)
				+ ((int) this.textBounds.width() >> 1)
				- ((int) this.paint.measureText(this.dayText) >> 1);
		// Centre on y using the full height: height 60, text height 30, font bottom 6 gives 60 -
		// 15 - 6 = 39 for the baseline.
		this.textY = ((int) (getHeight() - (getHeight() - getTextHeight()) / 2 - this.paint
				.getFontMetrics().bottom));
		canvas.drawText(this.dayText, this.textX, this.textY, this.paint);
	}

	private int getTextHeight() {
		return (int) (-this.paint.ascent() + this.paint.descent());
	}

	public void setData(int index) {
		this.dayIndex = index;
	}
}
