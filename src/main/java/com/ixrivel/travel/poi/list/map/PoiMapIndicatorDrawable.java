/*
 * Draws a pill-shaped background: a filled rounded rectangle whose corner radius is half the
 * bounds height, an outline in the divider color inset by half the stroke width, and an optional
 * filled dot at the left end. init loads the default background and divider colors and the dot
 * radius from resources, setColor replaces all three colors, and draw uses whatever values were
 * set last.
 */
package com.ixrivel.travel.poi.list.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.ixrivel.travel.R;

public class PoiMapIndicatorDrawable extends Drawable {

    private final Paint paint = new Paint();

    private RectF oval;
    /**
     * Width of the outline in pixels; the outline rectangle is inset by strokeWidth / 2 = 1 on
     * each side so the centered stroke stays within the bounds.
     */
    private int strokeWidth = 2;

    private int colorBg;
    private int colorIndicator;
    private int colorDivider;

    private int radiusOuter;
    private int radiusInner;

    public void init(Context context) {
        Resources res = context.getResources();

        colorBg = res.getColor(R.color.white);
        colorDivider = res.getColor(R.color.divider);

        // colorIndicator stays 0 after init alone, so no dot is drawn until setColor supplies a
        // non-zero indicator color.
        radiusInner = res.getDimensionPixelSize(R.dimen.padding_small);
    }

    public void setColor(int bg, int indicator, int divider) {
        colorBg = bg;
        colorIndicator = indicator;
        colorDivider = divider;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // Half the height makes both ends fully round; for example, a bounds 40 pixels tall gives
        // radius 20 and semicircular ends.
        radiusOuter = height / 2;

        oval = new RectF(0, 0, width, height);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorBg);
        canvas.drawRoundRect(oval, radiusOuter, radiusOuter, paint);

        oval = new RectF(strokeWidth / 2, strokeWidth / 2, width - strokeWidth / 2, height - strokeWidth / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(colorDivider);
        paint.setAntiAlias(true);
        // The corner radius shrinks by the same inset so that the outline follows the curve of the
        // fill underneath it.
        canvas.drawRoundRect(oval, radiusOuter - strokeWidth / 2, radiusOuter - strokeWidth / 2, paint);

        // The dot is centered at (radiusOuter, radiusOuter), the middle of the left semicircle,
        // for example (20, 20) at height 40.
        if (colorIndicator != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colorIndicator);
            canvas.drawCircle(radiusOuter, radiusOuter, radiusInner, paint);
        }
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
