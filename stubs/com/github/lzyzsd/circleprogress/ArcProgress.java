/*
 * Small working replacement for the circleprogress library's ArcProgress
 * (com.github.lzyzsd.circleprogress), which is not served: a View that draws an open arc (270
 * degrees, open at the bottom), the finished part of it for progress out of 100, and the
 * percentage in the middle.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ArcProgress extends View {

    /**
     * Fixed here, while the library's ArcProgress lets the arc angle be set through its arc_angle
     * attribute or a setter; max is likewise fixed at 100, with no setMax as the library has.
     */
    private static final float ARC_ANGLE = 270f;
    private static final int MAX = 100;

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();

    private int progress;

    public ArcProgress(Context context) {
        this(context, null);
    }

    /**
     * attrs only reaches View here, so colours, stroke widths and texts set in XML have no effect;
     * the library's ArcProgress reads them from its styled attributes.
     */
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeCap(Paint.Cap.ROUND);
        finishedPaint.setStrokeWidth(4 * density);
        finishedPaint.setColor(Color.WHITE);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeCap(Paint.Cap.ROUND);
        unfinishedPaint.setStrokeWidth(4 * density);
        unfinishedPaint.setColor(Color.rgb(72, 106, 176));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = finishedPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        arc.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        float start = 270 - ARC_ANGLE / 2;
        float sweep = ARC_ANGLE * progress / MAX;
        canvas.drawArc(arc, start, ARC_ANGLE, false, unfinishedPaint);
        canvas.drawArc(arc, start, sweep, false, finishedPaint);
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
