package com.ixrivel.travel.journey.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round mark of a city in the journey's city line: a dot in the city's colour, or a ring of
 * that colour when not filled.
 */
public class CityCircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isFill = true;

    public CityCircleView(Context context) {
        super(context);
    }

    public CityCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * isFill draws a dot, else a ring strokeWidth pixels wide (1 when 0 or less).
     */
    public void setCircleState(boolean isFill, int strokeWidth) {
        this.isFill = isFill;
        paint.setStyle(isFill ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth > 0 ? strokeWidth : 1);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (!isFill) {
            radius -= paint.getStrokeWidth() / 2f;
        }
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
