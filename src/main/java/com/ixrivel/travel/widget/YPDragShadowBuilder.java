/*
 * Makes a drag shadow 10 percent larger than the dragged view, held at its center. A 200 by 100
 * view gives a 220 by 110 shadow touched at 110, 55.
 */
package com.ixrivel.travel.widget;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class YPDragShadowBuilder extends View.DragShadowBuilder{
    private int width;
    private int height;
    public YPDragShadowBuilder(View view) {
        super(view);
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        width = (int) (getView().getWidth() * 1.1);//阴影宽度
        height = (int) (getView().getHeight() * 1.1);//阴影高度
        shadowSize.set(width, height);
        shadowTouchPoint.set(width / 2, height / 2);//手指位置
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        canvas.save();
        // The scale matches the enlarged size set in onProvideShadowMetrics.
        canvas.scale(1.1f, 1.1f);
        getView().draw(canvas);
        canvas.restore();
    }
}
