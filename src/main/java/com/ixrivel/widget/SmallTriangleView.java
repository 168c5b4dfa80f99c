/*
 * Draws a filled white triangle pointing up, centered on the bottom edge of the view, with a base
 * of viewWidht pixels and a height of half that.
 */
package com.ixrivel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ixrivel.travel.R;

public class SmallTriangleView extends View {
    private final Path arrowPath = new Path();
    private final Paint paint = new Paint();
    /**
     * Base width of the triangle in pixels; the tip rises half this above the bottom edge.
     */
    private int viewWidht = 20;
    private int backgroundColor = getResources().getColor(R.color.white);
    public SmallTriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmallTriangleView(Context context){
        this(context, null,0);
    }

    public SmallTriangleView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setDither(true);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setAntiAlias(true);
        // Clears the previous path so each draw starts from an empty path.
        arrowPath.rewind();
        int w = getWidth(), h = getHeight();
        // With width 100 and height 30 the points are (40,30), (50,20) and (60,30); integer
        // division rounds odd widths down.
        arrowPath.moveTo((w-viewWidht)/2, h);
        arrowPath.lineTo(w/2, h-viewWidht/2);
        arrowPath.lineTo((w+viewWidht)/2, h);
        arrowPath.lineTo((w-viewWidht)/2, h);
        arrowPath.close();
        canvas.drawPath(arrowPath, paint);
    }
}
