/*
 * Draws a row of total icons: the first rating use the selected drawable and the rest use the
 * placeholder, or are left blank when isShowPlaceholder is false. onMeasure caches the selected
 * drawable's intrinsic size, sets both drawables' bounds at the origin, and sizes the view from
 * that cache. onDraw draws nothing until the cache is filled, so drawing depends on a prior
 * measure pass. setDrawable clears the cache so the next measure reads the new drawables.
 */
package elmevan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ixrivel.travel.R;

/**
 * 自动适应大小的星星评分
 */

public class RatingView extends View {

    public int total;// 总的 e.g 5 stars or 7 stars
    public int rating; // 有效的星星评分

    public int gap;// 星星间隙
    public boolean isShowPlaceholder;// 是否显示placeholder

    /**
     * -1 marks "not yet measured"; onMeasure fills these from the selected drawable.
     */
    private int widthDrawable = -1;
    private int heightDrawable = -1;

    private Drawable drawableSelected;// 选中
    private Drawable drawablePlaceholder;// placeholder

    public RatingView(Context context) {
        this(context, null);
    }

    public RatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingView);

        drawableSelected = a.getDrawable(4);
        drawablePlaceholder = a.getDrawable(2);

        // Positional styleable indices; total defaults to 0, in which case no icons are drawn.
        gap = a.getDimensionPixelSize(0, 0);

        total = a.getInteger(5, 0);
        rating = a.getInteger(3, 0);
        isShowPlaceholder = a.getBoolean(1, true);

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn if either drawable is missing or no measure has filled the size cache.
        if (drawableSelected == null || drawablePlaceholder == null || widthDrawable == -1
                || heightDrawable == -1) {
            return;
        }

        int x = getPaddingLeft();
        int y = getPaddingTop();
        // Translations move the origin for each icon; restore undoes them all for the rest of the
        // draw.
        canvas.save();
        canvas.translate(x, y);

        for (int i = 0; i < total; i++) {
            if (i < rating) {
                drawableSelected.draw(canvas);
            } else if (isShowPlaceholder) {
                drawablePlaceholder.draw(canvas);
            }
            // The step also happens for blank slots, so every icon keeps its position; the step
            // uses the selected drawable's width for both drawables.
            canvas.translate(widthDrawable + gap, 0);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (drawableSelected == null || drawablePlaceholder == null) {
            // Resetting the cache here makes onDraw skip, and the view falls back to default View
            // measuring.
            widthDrawable = heightDrawable = -1;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (widthDrawable == -1 || heightDrawable == -1) {
            widthDrawable = drawableSelected.getIntrinsicWidth();
            heightDrawable = drawableSelected.getIntrinsicHeight();

            // Bounds start at the origin because onDraw positions each icon by translating the
            // canvas.
            drawableSelected
                    .setBounds(0, 0, drawableSelected.getIntrinsicWidth(), drawableSelected.getIntrinsicHeight());
            drawablePlaceholder.setBounds(0, 0, drawablePlaceholder.getIntrinsicWidth(),
                    drawablePlaceholder.getIntrinsicHeight());
        }

        // Drawables without an intrinsic size report -1; the cache then stays negative and onDraw
        // draws nothing.
        if (widthDrawable < 0 || heightDrawable < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // One gap fewer than icons: width 20, gap 4 and 5 icons with no padding give 24 * 5 - 4 =
        // 116 px.
        int widthDesiredSize =
                getPaddingLeft() + getPaddingRight() + (widthDrawable + gap) * total - gap;
        int heightDesiredSize = getPaddingTop() + getPaddingBottom() + heightDrawable;

        int width = resolveAdjustedSize(widthDesiredSize, widthMeasureSpec);
        int height = resolveAdjustedSize(heightDesiredSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Utility to reconcile a desired size with constraints imposed by a
     * MeasureSpec.
     */
    private int resolveAdjustedSize(int desiredSize, int measureSpec) {
        // UNSPECIFIED keeps the desired size, AT_MOST caps it (desired 116 under a 100 limit gives
        // 100), and EXACTLY takes the spec size. Drawing is not scaled to the result. Any other
        // mode returns the desired size.
        int result = desiredSize;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED: // As big as we want.
                result = desiredSize;
                break;
            case MeasureSpec.AT_MOST:
                // Don't be larger than specSize.
                result = Math.min(desiredSize, specSize);
                break;
            case MeasureSpec.EXACTLY: // No choice. Do what we are told.
                result = specSize;
                break;
        }
        return result;
    }

    public void setDrawable(Drawable select, Drawable placeholder) {
        // Clearing the cache makes the next onMeasure re-read sizes and reset bounds for the new
        // drawables.
        this.widthDrawable = heightDrawable = -1;

        this.drawableSelected = select;
        this.drawablePlaceholder = placeholder;
    }
}
