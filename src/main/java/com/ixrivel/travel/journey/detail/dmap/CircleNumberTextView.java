/*
 * Draws a TextView's text over a white filled disc ringed in the text color, so a number appears
 * inside a circle. The circle is centered and sized on the first draw, and setTextColor keeps the
 * ring and the text in one color.
 */
package com.ixrivel.travel.journey.detail.dmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircleNumberTextView extends TextView {
    private Paint textPaint;

    private Paint centerPain;

    /**
     * Radius of the circle, -1 until the first onDraw computes it along with the center w and h.
     */
    private int size = -1;

    private int w = -1;

    private int h = -1;

    public CircleNumberTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        textPaint = new Paint();
        textPaint.setStrokeWidth(2f);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setAntiAlias(true);

        centerPain = new Paint();
        centerPain.setStyle(Paint.Style.FILL);
        centerPain.setColor(Color.WHITE);
        centerPain.setAntiAlias(true);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (size == -1) {
            w = getWidth() / 2;
            h = getHeight() / 2;
            // Takes the smaller half-dimension, so the circle fits both ways: a 40x30 view gives
            // w=20, h=15, size=15.
            size = w > h ? h : w;
        }
        // The fill is drawn before the ring so the ring stays on top. Both are inset by 3 pixels
        // so the 2-pixel stroke stays inside the view. super.onDraw runs last so the text lies
        // above the circle.
        canvas.drawCircle(w,h,size - 3,centerPain);
        canvas.drawCircle(w,h,size - 3,textPaint);
        super.onDraw(canvas);
    }

    @Override
    public void setTextColor(final int color) {
        textPaint.setColor(color);
        super.setTextColor(color);
    }
}
