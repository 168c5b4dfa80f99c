/*
 * Draws a vertical line through the horizontal centre of the view, spanning its full height, its
 * top half or its bottom half according to the type set by setLineType; color and width come from
 * styled attributes. Until setLineType is called the type is 0, which matches no case, so nothing
 * is drawn.
 */
package com.ixrivel.product.flight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixrivel.travel.R;

public class VerticalLine extends View {

	public static final int LINE_TYPE_ALL = 1;
	public static final int LINE_TYPE_TOP = 2;
	public static final int LINE_TYPE_BOTTOM = 3;

	public static final int LINE_TYPE_NONE = 4;

	protected int lineColor;
	protected int lineWidth;
	protected int lineStartType;

	protected final Paint paint = new Paint();

	public VerticalLine(Context context) {
		super(context);
		init(context, null);
	}

	public VerticalLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public VerticalLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Defaults apply when no value is supplied: a transparent color and a width of 1 pixel.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalLine);
		// styleable indices: 0 = line color, 1 = line width
		lineColor = a.getColor(0, 0x00000000);
		lineWidth = a.getDimensionPixelSize(1,  1);

		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();

		paint.setColor(lineColor);
		paint.setStrokeWidth(lineWidth);

		if (lineStartType == LINE_TYPE_ALL) {
			// The x position is the horizontal centre of the view; the stroke is centred on it.
			// For example, width 21 and lineWidth 3 cover 9 to 12.
			canvas.drawLine(width / 2f, 0, width / 2f, height, paint);
		} else if (lineStartType == LINE_TYPE_TOP) {
			// height / 2 uses integer division, so for height 41 the top half ends at 20 and the
			// bottom half starts there.
			canvas.drawLine(width / 2f, 0, width / 2f, height / 2, paint);
		} else if (lineStartType == LINE_TYPE_BOTTOM) {
			canvas.drawLine(width / 2f, height / 2, width / 2f, height, paint);
		}
	}

	public void setLineType(int lineStartType) {
		this.lineStartType = lineStartType;
		// Only the drawing types request a redraw here.
		if (lineStartType != LINE_TYPE_NONE) {
			invalidate();
		}
	}

}
