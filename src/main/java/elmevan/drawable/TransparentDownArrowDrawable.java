/*
 * Fills the whole bounds with one color except for a downward-pointing triangular notch cut into
 * the top edge, which is left unpainted. The notch is placed relative to the left edge, or
 * mirrored from the right edge when gravity is GRAVITY_RIGHT. Callers fill in a public
 * TransparentDownArrowState and pass it to the constructor, which copies it. getConstantState,
 * newDrawable and mutate work as in the other state-based drawables here.
 */
package elmevan.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TransparentDownArrowDrawable extends Drawable {


    public static final class TransparentDownArrowState extends ConstantState {
        /**
         * draw treats any value other than GRAVITY_RIGHT as left.
         */
        public static final int GRAVITY_LEFT = 0;
        public static final int GRAVITY_RIGHT = 1;

        public int changingConfigurations;

        /**
         * Only the drawable's constructor reads this, to set the paint color. Changing it later
         * has no effect on an existing drawable.
         */
        public int backgroundColor = 0xFFFFFFFF;

        /**
         * Defaults in pixels: the notch starts 30 from its edge, is 40 wide at the top and 30
         * deep. Its tip sits arrowOffset from the notch start, so the default 20 puts the tip at
         * the centre.
         */
        public int arrowStart = 30;
        public int arrowWidth = 40;
        public int arrowHeight = 30;

        public int arrowOffset = 20;

        public int gravity = GRAVITY_LEFT;

        public TransparentDownArrowState() {

        }

        /**
         * Copy constructor. A null argument leaves the defaults above.
         */
        TransparentDownArrowState(TransparentDownArrowState state) {
            if (state != null) {
                changingConfigurations = state.changingConfigurations;

                backgroundColor = state.backgroundColor;

                arrowStart = state.arrowStart;
                arrowWidth = state.arrowWidth;
                arrowHeight = state.arrowHeight;

                arrowOffset = state.arrowOffset;

                gravity = state.gravity;
            }
        }

        @Override
        public Drawable newDrawable() {
            return new TransparentDownArrowDrawable(this);
        }

        @Override
        public int getChangingConfigurations() {
            return changingConfigurations;
        }

    }

    private final Paint paint = new Paint();
    private final Path path = new Path();

    private TransparentDownArrowState state;
    private boolean mutated;

    /**
     * The state is copied, but the paint color comes from the argument itself, so a null argument
     * throws NullPointerException at that read.
     */
    public TransparentDownArrowDrawable(TransparentDownArrowState state) {
        this.state = new TransparentDownArrowState(state);
        paint.setDither(true);
        paint.setColor(state.backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Only rect.right and rect.bottom are used and the path starts at 0,0, so the shape lines
        // up with the bounds only when left and top are 0.
        Rect rect = getBounds();

        path.rewind();

        // The polygon skips over the notch between its two top corners. With the defaults, the
        // corners are at x=30 and x=70 and the tip at (50, 30).
        if (state.gravity != TransparentDownArrowState.GRAVITY_RIGHT) {
            path.moveTo(0, 0);
            path.lineTo(state.arrowStart, 0);
            path.lineTo(state.arrowStart + state.arrowOffset, state.arrowHeight);
            path.lineTo(state.arrowStart + state.arrowWidth, 0);
            path.lineTo(rect.right, 0);
            path.lineTo(rect.right, rect.bottom);
            path.lineTo(0, rect.bottom);
            path.lineTo(0, 0);
        } else {
            // Mirrored from the right edge. With right = 200 and the defaults, the corners are at
            // x=130 and x=170 and the tip at (150, 30).
            path.moveTo(0, 0);
            path.lineTo(rect.right - state.arrowStart - state.arrowWidth, 0);
            path.lineTo(rect.right - state.arrowStart - state.arrowOffset, state.arrowHeight);
            path.lineTo(rect.right - state.arrowStart, 0);
            path.lineTo(rect.right, 0);
            path.lineTo(rect.right, rect.bottom);
            path.lineTo(0, rect.bottom);
            path.lineTo(0, 0);
        }

        path.close();

        canvas.drawPath(path, paint);
    }

    @Override
    public Drawable mutate() {
        // The state is copied once, so changes made through this drawable's state no longer reach
        // objects created from the earlier state.
        if (!mutated && super.mutate() == this) {
            state = new TransparentDownArrowState(state);
            mutated = true;
        }

        return this;
    }

    @Override
    public void setAlpha(int alpha) {
        // Replaces the paint's alpha outright, overriding the alpha byte that the constructor took
        // from backgroundColor.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // draw never changes the paint's alpha, so this is the last value set here, either by the
        // constructor's color or by setAlpha.
        int alpha = paint.getAlpha();

        return alpha == 0 ? PixelFormat.TRANSPARENT
                : PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | state.changingConfigurations;
    }

    @Override
    public ConstantState getConstantState() {
        // Stores the current mask before handing out the live state, so drawables built from it
        // through newDrawable carry the mask.
        state.changingConfigurations = getChangingConfigurations();
        return state;
    }
}
