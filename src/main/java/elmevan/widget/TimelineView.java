/*
 * Draws one vertical timeline segment: a stroked circle at the horizontal centre, with optional
 * lines above and below it. The lines run from marginTop down to the top of the circle and from
 * its bottom down to marginBottom above the bottom edge. The circle is either centred vertically
 * or placed at a fixed offset from the top. Styling is read from attributes only when an
 * AttributeSet is given, and onDraw reads the public fields on every pass.
 */
package elmevan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixrivel.travel.R;

public class TimelineView extends View {

    public int marginTop;
    public int marginBottom;

    public boolean isCenterVertical = false;// 圆点是否垂直居中

    public boolean isShowTopLine = true;// 是否显示顶部的线
    public boolean isShowBottomLine = true;// 是否显示底部的线

    public int annularVerticalOffset;// 不居中时圆点相对于顶部的偏移量
    public int annularRadius = 15;// 中心半径
    public int annularStrokeWidth = 5;// 中心边框宽度
    public int annularColor = 0xFFFF0000;// 中心边框颜色

    public int strokeWidth = 1;// 线条宽度
    public int strokeColor = 0xFF000000;// 线条颜色

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This constructor skips init, so the field defaults apply, including isCenterVertical =
     * false.
     */
    public TimelineView(Context context) {
        super(context);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimelineView);

            marginTop = a.getDimensionPixelSize(10, 0);
            marginBottom = a.getDimensionPixelSize(9, 0);

            this.annularVerticalOffset = a.getDimensionPixelSize(3, 0);
            this.annularRadius = a.getDimensionPixelSize(1, 15);
            this.annularStrokeWidth = a.getDimensionPixelSize(2, 5);
            this.annularColor = a.getColor(0, 0xFFFF0000);

            this.strokeWidth = a.getDimensionPixelSize(8, 1);
            this.strokeColor = a.getColor(7, 0xFF000000);

            // The XML default here is true, unlike the field's false, so inflated views centre the
            // circle unless the attribute says otherwise.
            this.isCenterVertical = a.getBoolean(4, true);
            this.isShowTopLine = a.getBoolean(6, true);
            this.isShowBottomLine = a.getBoolean(5, true);

            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The paint is reset to line settings on each draw because the circle step below leaves
        // the circle's width and colour on it.
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);


        final int width = canvas.getWidth();
        int centerX = width / 2;

        if (isCenterVertical) {
            int centerY = canvas.getHeight() / 2;

            // 绘制上部分的线
            if (isShowTopLine) {
                canvas.drawLine(centerX, marginTop, centerX, centerY - annularRadius, paint);
            }
            // 绘制下部分的线
            if (isShowBottomLine) {
                canvas.drawLine(centerX, centerY + annularRadius, centerX, canvas.getHeight() - marginBottom, paint);
            }

            // Still in STROKE style, so drawCircle draws a ring rather than a filled disc.
            paint.setStrokeWidth(annularStrokeWidth);
            paint.setColor(annularColor);
            // 绘制中间的圆点
            canvas.drawCircle(canvas.getWidth() / 2, centerY, annularRadius, paint);
        } else {
            // Half the ring's stroke is added so the stroke's outer edge stays below the offset.
            // Offset 10, radius 15 and stroke 5 give 10 + 15 + 2 = 27; a stroke of 1 gives 0
            // there, so max raises it to 1.
            int annularY = annularVerticalOffset + annularRadius + Math.max(annularStrokeWidth / 2, 1);

            // 绘制上部分的线
            if (isShowTopLine) {
                // The top line ends at the circle's top, which equals the offset plus the
                // half-stroke term.
                canvas.drawLine(centerX, marginTop, centerX, annularY - annularRadius, paint);
            }
            // 绘制下部分的线
            if (isShowBottomLine) {
                canvas.drawLine(centerX, annularY + annularRadius, centerX, canvas.getHeight() - marginBottom, paint);
            }

            paint.setStrokeWidth(annularStrokeWidth);
            paint.setColor(annularColor);
            // 绘制中间的圆点
            canvas.drawCircle(canvas.getWidth() / 2, annularY, annularRadius, paint);
        }
    }
}
