/*
 * Draws a ring-shaped progress indicator: first a full background circle, then an arc running
 * clockwise from the top whose sweep is proportional to progress out of 100. onBoundsChange insets
 * the bounds by half the stroke width so the stroke stays inside the drawable, and draw reuses
 * that cached rectangle. The setters only store values, and the change shows on the next draw.
 */
package elmevan.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircleProgressDrawable extends Drawable {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF bounds = new RectF();
    /**
     * Percentage from 0 to 100. Only values strictly between 0 and 100 draw the foreground arc.
     */
    protected int progress;

    protected int strokeWidth;
    protected int progressColor;
    protected int progressBackgroundColor;
    /**
     * Drawable alpha that draw uses to multiply each color's own alpha.
     */
    private int alpha = 255;

    public CircleProgressDrawable(int strokeWidth, int progressColor, int progressBackgroundColor) {
        this.strokeWidth = strokeWidth;
        this.progressColor = progressColor;
        this.progressBackgroundColor = progressBackgroundColor;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressBackgroundColor);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Half the stroke, rounded down for odd widths, because the arc stroke is centred on the
        // oval's outline. For example, strokeWidth 6 on bounds 0..100 gives an oval from 3 to 97,
        // and bounds that are not square give an ellipse.
        int offset = strokeWidth / 2;
        this.bounds.set(bounds);
        this.bounds.left += offset;
        this.bounds.right -= offset;
        this.bounds.top += offset;
        this.bounds.bottom -= offset;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(progressBackgroundColor);
        // setColor has just reset the alpha to the color's own value. Reading that value back and
        // scaling it by the drawable alpha combines the two.
        paint.setAlpha(paint.getAlpha() * alpha / 255);
        canvas.drawArc(bounds, 0, 360, false, paint);
        // At 0, at 100 or outside that range, only the background circle is shown.
        if (progress > 0 && progress < 100) {
            paint.setColor(progressColor);
            paint.setAlpha(paint.getAlpha() * alpha / 255);
            // A start angle of -90 is the top of the oval, and a positive sweep runs clockwise.
            canvas.drawArc(bounds, -90, computeAngle(), false, paint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
    }


    private int computeAngle() {
        // Integer share of 360. For example, progress 37 gives 360*37/100 = 133 degrees. A result
        // of 0 is raised to 1 degree.
        int angle = 360 * progress / 100;
        return angle == 0 ? 1 : angle;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return this.progress;
    }
}
