/*
 * Draws a row or column of evenly spaced filled rectangles (dashes) across the whole view.
 * Direction, dash thickness, gap and colour come from styled attributes at construction or from
 * the setters. onDraw reads the current field values on each pass, while the colour lives in the
 * shared paint, which only the constructor and setStrokeColor update.
 */
package elmevan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixrivel.travel.R;

public class DashedView extends View {
    public static final int DIRECT_HORIZONTAL = 0;
    public static final int DIRECT_VERTICAL = 1;
    /**
     * Only DIRECT_HORIZONTAL takes the horizontal branch in onDraw; every other value is drawn as
     * vertical.
     */
    protected int direction = DIRECT_HORIZONTAL;
    protected int strokeWidth = 10;
    protected int strokeColor = 0xFF888888;
    protected int gap = 10;
    /**
     * Only the colour is ever set on this paint, so it keeps the default fill style and drawRect
     * paints solid dashes.
     */
    protected final Paint paint = new Paint();

    public DashedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashedView);
        // Positional indices into the DashedView styleable; the defaults repeat the field
        // initialisers, so attributes missing from XML change nothing.
        direction = a.getInt(0, DIRECT_HORIZONTAL);
        strokeWidth = a.getDimensionPixelSize(3, 10);
        gap = a.getDimensionPixelSize(2, 10);
        strokeColor = a.getColor(1, 0xFF888888);
        a.recycle();

        paint.setColor(strokeColor);
    }

    public DashedView(Context context) {
        this(context, null);
    }

    public DashedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = 0;
        int y = 0;
        int x2 = strokeWidth;
        int y2 = 0;
        if (direction == DIRECT_HORIZONTAL) {
            int width = getWidth();
            // Adding one gap counts the last dash, which needs no trailing gap: width 110, stroke
            // 10, gap 10 gives 120 / 20 = 6 dashes, the last ending exactly at 110.
            int num = (gap + width) / (strokeWidth + gap);
            int i = 0;
            // Each horizontal dash spans the full view height.
            y2 = getHeight();
            while (i < num) {
                canvas.drawRect(x, y, x2, y2, paint);
                i += 1;
                // Each position is recomputed from the index, so with width 100 the dashes start
                // at 0, 20, 40, 60 and 80.
                x = i * (strokeWidth + gap);
                x2 = x + strokeWidth;
            }
        } else {
            int height = getHeight();
            int num = (gap + height) / (strokeWidth + gap);
            int i = 0;
            // In vertical mode each dash spans the full width and advances down by stroke plus
            // gap.
            x2 = getWidth();
            y2 = strokeWidth;
            while (i < num) {
                canvas.drawRect(x, y, x2, y2, paint);
                i += 1;
                y = i * (strokeWidth + gap);
                y2 = y + strokeWidth;
            }
        }
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;

        // The paint is kept in step here because onDraw reads the colour only from the paint.
        paint.setColor(strokeColor);
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }
}
