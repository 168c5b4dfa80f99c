/*
 * Draws a stroked circle centred in the view behind its text, in the same color as the text.
 */
package com.ixrivel.travel.journey.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircleNumberTextView extends TextView {

	private int size = -1;
	private int w = -1;
	private int h = -1;
	private Paint textPaint;

	public CircleNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		textPaint = new Paint();
		textPaint.setStrokeWidth(2);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centre and radius are computed at the first draw and cached after that. The radius is
		// half the smaller side, e.g. a 80x60 view gives centre (40,30) and radius 30.
		if (size == -1) {
			w = getWidth() / 2;
			h = getHeight() / 2;
			size = (w > h) ? h : w;
		}
		// Drawing at radius minus 3 keeps the 2px stroke inside the view's bounds.
		canvas.drawCircle(w, h, size - 3, textPaint);
		super.onDraw(canvas);
	}

	@Override
	public void setTextColor(int color) {
		textPaint.setColor(color);
		super.setTextColor(color);
	}
}
