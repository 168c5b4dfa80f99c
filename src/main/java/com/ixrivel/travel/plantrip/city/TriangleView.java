/*
 * Draws a filled triangle across the view's full width with its apex at the horizontal centre,
 * then outlines the two slanted sides in the divider colour. When isTop is true the apex sits on
 * the top edge and the base runs along the bottom; otherwise the apex is at the bottom and the
 * base along the top. setColorBackground and setTriangleDirection only store their value, so they
 * show up on the next redraw, while setColorDivider also asks for one.
 */
package com.ixrivel.travel.plantrip.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 省份－城市的三角指示线
 */
public class TriangleView extends View {

    private final Paint paint = new Paint();
    private final Path path = new Path();

    private int colorBackground;
    private int colorDivider;
    /**
     * Halved with integer division to get the stroke width, so the default 2 gives 1-pixel lines;
     * 0 skips the lines entirely.
     */
    private int dividerWidth = 2;

    boolean isTop = false;

    public TriangleView(Context context) {
        super(context);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int fromX = 0, fromY;
        int toX = width;
        int centerX = width / 2;
        int centerY;

        if (isTop) {
            fromY = height;
            centerY = 0;

            paint.setColor(colorBackground);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            path.moveTo(fromX, fromY);
        } else {
            fromY = 0;
            centerY = height;
        }
        paint.setColor(colorBackground);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // The path field is reused on every draw, so it is cleared before adding base corner, apex
        // and the other base corner; filling closes the shape along the base.
        path.reset();
        path.moveTo(fromX, fromY);
        path.lineTo(centerX, centerY);
        path.lineTo(toX, fromY);

        canvas.drawPath(path, paint);

        paint.setColor(colorDivider);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(dividerWidth / 2);
        paint.setAntiAlias(true);

        // Only the two slanted sides get a line; the base edge stays unlined.
        if (dividerWidth > 0) {
            canvas.drawLine(fromX, fromY, centerX, centerY, paint);
            canvas.drawLine(centerX, centerY, toX, fromY, paint);
        }
    }

    public void setColorBackground(int colorBackground) {
        this.colorBackground = colorBackground;
    }

    public void setColorDivider(int colorDivider) {
        this.colorDivider = colorDivider;
        invalidate();
    }


    public void setTriangleDirection(boolean isTop) {
        this.isTop = isTop;
    }
}
