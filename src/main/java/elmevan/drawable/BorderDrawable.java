/*
 * Paints a rectangle filled with a background color, with optional straight strokes on any of its
 * four sides. Each side has its own pair of margins that shorten its line from both ends. The
 * setters only store values, and nothing changes on screen until draw runs again. draw reuses one
 * Paint for the fill and for the strokes, rewriting its style, color and alpha at each step, and
 * the drawable's own alpha scales the alpha byte of both colors.
 */
package elmevan.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BorderDrawable extends Drawable {
    private final Paint paint = new Paint();

    /**
     * These flags choose which sides get a stroke, and setDraw sets all four at once. The two
     * margins after each flag shorten that side's line, in pixels, from its two ends.
     */
    boolean isDrawLeft;
    int marginVerticalTopLeft;
    int marginVerticalBottomLeft;

    boolean isDrawRight;
    int marginVerticalTopRight;
    int marginVerticalBottomRight;

    boolean isDrawTop;
    int marginHorizontalTopLeft;
    int marginHorizontalTopRight;

    boolean isDrawBottom;
    int marginHorizontalBottomLeft;
    int marginHorizontalBottomRight;

    /**
     * Stroke width in pixels for every side. draw also uses it to shift the right, top and bottom
     * lines.
     */
    int width = 1;
    /**
     * ARGB colors: the border defaults to opaque black and the background to fully transparent.
     */
    int color = 0xFF000000;
    int backgroundColor = 0x00000000;
    /**
     * Drawable-level alpha from 0 to 255, set by setAlpha. draw multiplies each color's own alpha
     * by it instead of replacing that alpha.
     */
    private int alpha = 255;

    public BorderDrawable() {
    }

    @Override
    public BorderDrawable clone() {
        // Copies every field into a new instance, and copies the paint's settings with Paint.set,
        // so the two drawables use separate Paint objects.
        BorderDrawable drawable = new BorderDrawable();

        drawable.isDrawLeft = this.isDrawLeft;
        drawable.marginVerticalTopLeft = this.marginVerticalTopLeft;
        drawable.marginVerticalBottomLeft = this.marginVerticalBottomLeft;

        drawable.isDrawRight = this.isDrawRight;
        drawable.marginVerticalTopRight = this.marginVerticalTopRight;
        drawable.marginVerticalBottomRight = this.marginVerticalBottomRight;

        drawable.isDrawTop = this.isDrawTop;
        drawable.marginHorizontalTopLeft = this.marginHorizontalTopLeft;
        drawable.marginHorizontalTopRight = this.marginHorizontalTopRight;

        drawable.isDrawBottom = this.isDrawBottom;
        drawable.marginHorizontalBottomLeft = this.marginHorizontalBottomLeft;
        drawable.marginHorizontalBottomRight = this.marginHorizontalBottomRight;

        drawable.width = this.width;
        drawable.color = this.color;
        drawable.backgroundColor = this.backgroundColor;
        drawable.alpha = this.alpha;

        drawable.paint.set(this.paint);

        return drawable;
    }


    @Override
    public void draw(Canvas canvas) {
        // The fill covers the whole bounds before any side is stroked, so the strokes are painted
        // on top of the background.
        Rect rect = getBounds();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // setColor also resets the alpha from the color, so alpha is applied again after it. The
        // unsigned shift keeps the alpha byte in 0–255 even when the int is negative. For example,
        // a background alpha of 128 with drawable alpha 51 gives 128*51/255 = 25.
        paint.setAlpha((backgroundColor >>> 24) * alpha / 255);
        canvas.drawRect(rect, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setAlpha((color >>> 24) * alpha / 255);
        paint.setStrokeWidth(width);

        // The left line runs along rect.left, so half of a wide stroke falls outside the bounds.
        // Each margin is taken off one end of the line.
        if (isDrawLeft)
            canvas.drawLine(rect.left, rect.top + marginVerticalTopLeft,
                    rect.left, rect.bottom - marginVerticalBottomLeft, paint);
        // The right line sits width + 1 pixels left of rect.right. For example, width 2 on a right
        // edge of 100 puts the line's centre at x = 97.
        if (isDrawRight)
            canvas.drawLine(rect.right - width - 1, rect.top + marginVerticalTopRight,
                    rect.right - width - 1, rect.bottom - marginVerticalBottomRight, paint);
        // The top line's y is rect.top + 1 - width. The default width of 1 puts it exactly on
        // rect.top, and wider strokes move it above the top edge.
        if (isDrawTop)
            canvas.drawLine(rect.left + marginHorizontalTopLeft, rect.top + 1 - width,
                    rect.right - marginHorizontalTopRight, rect.top + 1 - width, paint);
        // The bottom line's y is rect.bottom - width, for example 98 for width 2 and bottom 100.
        if (isDrawBottom)
            canvas.drawLine(rect.left + marginHorizontalBottomLeft, rect.bottom - width,
                    rect.right - marginHorizontalBottomRight, rect.bottom - width, paint);

    }

    /**
     * draw overwrites the paint's alpha on its next call, so the direct paint.setAlpha only
     * affects what getOpacity reports until then.
     */
    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        int alpha = paint.getAlpha();
        // draw sets the paint's alpha from the colors it uses, so this reflects the alpha of the
        // last color drawn, scaled by the alpha set on the drawable.
        return alpha == 0 ? PixelFormat.TRANSPARENT : PixelFormat.TRANSLUCENT;
    }

    /**
     * The arguments come in the order left, top, right, bottom, which differs from the field
     * order.
     */
    public void setDraw(boolean left, boolean top, boolean right, boolean bottom) {
        isDrawLeft = left;
        isDrawRight = right;
        isDrawTop = top;
        isDrawBottom = bottom;
    }

    public void setMaringLeft(int top, int bottom) {
        marginVerticalTopLeft = top;
        marginVerticalBottomLeft = bottom;
    }

    public void setMaringRight(int top, int bottom) {
        marginVerticalTopRight = top;
        marginVerticalBottomRight = bottom;
    }

    public void setMaringTop(int left, int right) {
        marginHorizontalTopLeft = left;
        marginHorizontalTopRight = right;
    }

    public void setMaringBottom(int left, int right) {
        marginHorizontalBottomLeft = left;
        marginHorizontalBottomRight = right;
    }

    /**
     * Width moves the right, top and bottom lines as well as setting their thickness.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

}
