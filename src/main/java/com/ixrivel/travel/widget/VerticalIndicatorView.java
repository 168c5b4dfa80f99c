/*
 * Draws a vertical line at the horizontal center of the view with a circle on it. The circle is
 * placed from the top, from the bottom, offset below the middle, or at the middle. Radius, stroke,
 * top offset and colors come from styled attributes read once in init. Setters later change the
 * offsets, line type and indicator color and each calls invalidate, and onDraw recomputes every
 * position from the current width and height. One Paint is reused for both the line and the
 * circle, so onDraw sets its color and width before each use.
 */
package com.ixrivel.travel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixrivel.travel.R;

/**
 * 中间可以自由确定位置和大小颜色的圆点的指示view
 */
public class VerticalIndicatorView extends View {
    /**
     * 画两条线
     */
    public static final int LINE_TYPE_ALL = 1;
    /**
     * 画上面这条线，圆点往下移动的时候可以用这个
     */
    public static final int LINE_TYPE_TOP = 2;
    /**
     * 画下面这条线，圆点往上移动的时候可以用这个
     */
    public static final int LINE_TYPE_BOTTOM = 3;
    /**
     * 用于画线和圆点的画笔
     */
    protected final Paint paint = new Paint();
    /**
     * 指示器颜色
     */
    protected int indicatorColor;
    /**
     * 指示器默认颜色
     */
    protected int indicatorDefaultColor;
    /**
     * 指示器半径
     */
    protected int indicatorRadius;
    /**
     * 指示器描边宽度, 大于0时，画成空心圆
     */
    protected int indicatorGap;
    /**
     * 指示器距离顶端距离
     */
    protected int indicatorPaddingTop;
    /**
     * 指示器距离底部距离
     */
    protected int indicatorPaddingBottom;
    /**
     * 指示器距离中心距离
     */
    protected int indicatorPaddingCenter;
    /**
     * 线条类型
     */
    protected int lineStartType = LINE_TYPE_ALL;
    /**
     * 线条宽度
     */
    protected int lineWidth;
    /**
     * 线条颜色
     */
    protected int lineColor;

    public VerticalIndicatorView(Context context) {
        super(context);
        init(context, null);
    }

    public VerticalIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VerticalIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Reads the styleable by attribute index, and an absent attribute keeps the fallback given
     * here. Radius, gap and top offset therefore default to 0, line width to 1 pixel and line
     * color to 0, which is fully transparent. The bottom and center offsets are not read here and
     * stay 0 until their setters run.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalIndicatorView);
        indicatorDefaultColor = getResources().getColor(R.color.background_text_tehui);
        indicatorColor = typedArray.getColor(0, indicatorDefaultColor);
        indicatorRadius = typedArray.getDimensionPixelSize(5, 0);
        indicatorGap = typedArray.getDimensionPixelSize(1, 0);
        indicatorPaddingTop = typedArray.getDimensionPixelSize(4, 0);
        lineColor = typedArray.getColor(2, 0x0);
        lineWidth = typedArray.getDimensionPixelSize(3, 1);
        // Recycling hands the TypedArray back for reuse, so it must not be read after this line.
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: width 20 and lineWidth 4 give lineX 10 and circleX 10.
        int lineX = width / 2;
        int circleX = width / 2;
        int circleYTop;
        // Offsets are checked in order, so a positive top offset wins over bottom and bottom wins
        // over center. With height 100 and radius 6, no offsets give a top of 44, a bottom offset
        // of 10 gives 100 - 10 - 12 = 78, and a center offset of 8 gives 50 - 6 + 8 = 52.
        if (indicatorPaddingTop > 0) {
            circleYTop = indicatorPaddingTop;
        } else if (indicatorPaddingBottom > 0) {
            circleYTop = height - indicatorPaddingBottom - indicatorRadius * 2;
        } else if (indicatorPaddingCenter > 0) {
            circleYTop = height / 2 - indicatorRadius + indicatorPaddingCenter;
        } else {
            circleYTop = height / 2 - indicatorRadius;
        }

        int circleYCenter = circleYTop + indicatorRadius;
        int circleYBottom = circleYTop + indicatorRadius * 2;
        //画线
        paint.setColor(lineColor);
        // Stroke width is reset to lineWidth on each draw because the circle step below may have
        // left it at indicatorGap.
        paint.setStrokeWidth(lineWidth);
        // The top segment ends one pixel below the circle's top edge and the bottom segment starts
        // one pixel above its bottom edge, so each reaches into the circle's box. A line type
        // other than the three constants draws no line.
        if (lineStartType == LINE_TYPE_ALL) {
            canvas.drawLine(lineX, 0, lineX, circleYTop + 1, paint);
            canvas.drawLine(lineX, circleYBottom - 1, lineX, height, paint);
        } else if (lineStartType == LINE_TYPE_TOP) {
            canvas.drawLine(lineX, 0, lineX, circleYTop + 1, paint);
        } else if (lineStartType == LINE_TYPE_BOTTOM) {
            canvas.drawLine(lineX, circleYBottom - 1, lineX, height, paint);
        }
        //画圈
        if (indicatorRadius > 0) {
            // A color of 0 falls back to the default resource color, so setIndicatorColor(0)
            // restores the default and a fully transparent indicator cannot be chosen.
            paint.setColor(indicatorColor == 0 ? indicatorDefaultColor : indicatorColor);
            // A positive gap draws a ring whose stroke is centered on the radius; with radius 6
            // and gap 2 the ring spans 5 to 7 pixels from the center. Otherwise the disc is
            // filled.
            if (indicatorGap <= 0) {
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(indicatorGap);
            }
            paint.setAntiAlias(true);
            canvas.drawCircle(circleX, circleYCenter, indicatorRadius, paint);
        }
    }

    /**
     * 设置线条类型
     *
     * @param lineType
     */
    public void setLineType(int lineType) {
        // Expects one of the LINE_TYPE constants; the new type shows on the next draw.
        this.lineStartType = lineType;
        invalidate();
    }

    /**
     * 设置自定义指示器距离顶端距离
     *
     * @param indicatorPaddingTop 指示器距离顶端距离
     */
    public void setIndicatorPaddingTop(int indicatorPaddingTop) {
        this.indicatorPaddingTop = indicatorPaddingTop;
        invalidate();
    }

    /**
     * 设置自定义指示器距离底部距离
     *
     * @param indicatorPaddingBottom 指示器距离底部距离
     */
    public void setIndicatorPaddingBottom(int indicatorPaddingBottom) {
        // Ignored while the top offset is positive, because onDraw checks the top offset first.
        this.indicatorPaddingBottom = indicatorPaddingBottom;
        invalidate();
    }

    /**
     * 设置自定义指示器在指定高度中心偏离距离
     *
     * @param indicatorPaddingCenter 要在高度中心，则传0，>0 往下移动指定距离
     */
    public void setIndicatorPaddingCenter(int indicatorPaddingCenter) {
        // Used only when the top and bottom offsets are both 0 or less, because onDraw checks
        // those first.
        this.indicatorPaddingCenter = indicatorPaddingCenter;
        invalidate();
    }

    /**
     * 设置自定义指示器颜色
     *
     * @param indicatorColor 指示器颜色
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }
}
