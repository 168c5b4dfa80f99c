/*
 * Draws a speech-bubble shape: a rectangle, optionally with rounded corners, with a triangular
 * arrow pointing up from above it. The shape is outlined in a border color and filled with a
 * background color. All geometry and colors live in a TopArrowMessageState that also serves as the
 * drawable's ConstantState. getConstantState hands out the live state object, and newDrawable
 * builds drawables from a copy of it. draw first strokes an outline path, then shrinks the
 * rectangle by half the border and fills a second path, so the fill reaches the inner edge of the
 * stroke.
 */
package elmevan.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class TopArrowMessageDrawable extends Drawable {

    private final Paint paint = new Paint();
    private final RectF rectBackground = new RectF();
    private final Path path = new Path();
    /**
     * Kept on the drawable rather than in the state. draw uses it to scale the alpha of both
     * colors.
     */
    private int drawAlpha = 255;

    /**
     * Holds every setting that is carried over when drawables are created from it.
     * getChangingConfigurations reports the mask that getConstantState stores here.
     */
    static final class TopArrowMessageState extends ConstantState {
        int changingConfigurations;

        int borderWidth = 1;
        int borderColor = 0xFF000000;
        int backgroundColor = 0x00000000;

        /**
         * Absolute canvas coordinates, not relative to the bounds. arrowX, arrowY is the left end
         * of the arrow's base, and the tip lies arrowHeight above it.
         */
        int arrowX = 0;
        int arrowY = 0;
        int arrowWidth = 0;
        int arrowHeight = 0;

        int radius = 0;

        /**
         * Copy constructor. A null argument leaves the defaults above.
         */
        TopArrowMessageState(TopArrowMessageState state) {
            if (state != null) {
                changingConfigurations = state.changingConfigurations;

                borderWidth = state.borderWidth;
                borderColor = state.borderColor;
                backgroundColor = state.backgroundColor;

                arrowX = state.arrowX;
                arrowY = state.arrowY;
                arrowWidth = state.arrowWidth;
                arrowHeight = state.arrowHeight;

                radius = state.radius;
            }
        }

        @Override
        public Drawable newDrawable() {
            // The constructor copies this state, so the new drawable gets its own field values.
            return new TopArrowMessageDrawable(this);
        }

        @Override
        public int getChangingConfigurations() {
            return changingConfigurations;
        }
    }

    private TopArrowMessageState state;
    /**
     * Set once mutate has replaced the state, so later calls keep that same copy.
     */
    private boolean mutated;

    public TopArrowMessageDrawable() {
        this.state = new TopArrowMessageState(null);
    }

    public TopArrowMessageDrawable(TopArrowMessageState state) {
        this.state = new TopArrowMessageState(state);
    }

    @Override
    public void draw(Canvas canvas) {
        // The right and bottom edges are replaced by the canvas size. The bubble therefore spans
        // from the bounds' left/top corner to the canvas size, whatever size the caller set.
        Rect rect = getBounds();
        rect.right = rect.left + canvas.getWidth();
        rect.bottom = rect.top + canvas.getHeight();
        setBounds(rect);

        // The body is inset by the border width on each side, plus arrowHeight at the top to leave
        // room for the arrow. For example, bounds 0,0,200,100 with border 2 and arrow height 10
        // give 2,12,198,98.
        rectBackground.set(rect);
        rectBackground.top += state.borderWidth + state.arrowHeight;
        rectBackground.left += state.borderWidth;
        rectBackground.right -= state.borderWidth;
        rectBackground.bottom -= state.borderWidth;

        paint.setDither(true);
        paint.setColor(state.borderColor);
        paint.setAlpha(Color.alpha(state.borderColor) * drawAlpha / 255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(state.borderWidth);
        paint.setAntiAlias(true);

        // rewind empties the path but keeps its storage, so each draw reuses it.
        path.rewind();

        if (state.radius == 0) {
            path.addRect(rectBackground, Path.Direction.CW);
        } else {
            path.addRoundRect(rectBackground, state.radius, state.radius, Path.Direction.CW);
        }

        // The triangle is added to the same path as the rectangle, so one stroke outlines both.
        // Its base is arrowWidth + borderWidth wide, and its tip sits over the middle of that
        // base.
        path.moveTo(state.arrowX, state.arrowY);
        path.lineTo(state.arrowX + state.arrowWidth / 2+ state.borderWidth / 2, state.arrowY - state.arrowHeight);
        path.lineTo(state.arrowX + state.arrowWidth + state.borderWidth, state.arrowY);
        path.close();

        canvas.drawPath(path, paint);

        // Second pass: a fill with no stroke, in the background color.
        paint.setColor(state.backgroundColor);
        paint.setAlpha(Color.alpha(state.backgroundColor) * drawAlpha / 255);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        path.rewind();

        // Half the border, rounded down, brings the fill rectangle to the inner edge of the stroke
        // that was centred on the old rectangle. For example, border 2 turns 2,12,198,98 into
        // 3,13,197,97.
        int halfBorder = state.borderWidth / 2;
        rectBackground.top += halfBorder;
        rectBackground.bottom -= halfBorder;
        rectBackground.left += halfBorder;
        rectBackground.right -= halfBorder;

        if (state.radius == 0) {
            path.addRect(rectBackground, Path.Direction.CW);
        } else {
            path.addRoundRect(rectBackground, state.radius, state.radius, Path.Direction.CW);
        }

        // The fill triangle is the outline triangle moved down by about one border width, with a
        // fourth point below its start. When arrowY lies on the body's top edge, it paints over
        // the border where the arrow base meets the body.
        path.moveTo(state.arrowX, state.arrowY + state.borderWidth - 1);
        path.lineTo(state.arrowX + state.arrowWidth / 2 + state.borderWidth / 2, state.arrowY - state.arrowHeight + state.borderWidth - 1);
        path.lineTo(state.arrowX + state.arrowWidth + state.borderWidth, state.arrowY + state.borderWidth);
        path.lineTo(state.arrowX, state.arrowY + state.borderWidth + 1);
        path.close();

        canvas.drawPath(path, paint);
    }

    public void setBorderWidth(int width) {
        state.borderWidth = width;
    }

    public void setBorderColor(int color) {
        state.borderColor = color;
    }

    public void setBackgroundColor(int color) {
        state.backgroundColor = color;
    }

    public void setArrowX(int x) {
        state.arrowX = x;
    }

    public void setArrowY(int y) {
        state.arrowY = y;
    }

    public void setArrowWidth(int width) {
        state.arrowWidth = width;
    }

    public void setArrowHeight(int height) {
        state.arrowHeight = height;
    }

    public void setRadius(int radius) {
        state.radius = radius;
    }

    @Override
    public Drawable mutate() {
        // super.mutate returns this for a drawable that can be mutated. The state is copied only
        // once, so later setter calls stop affecting anyone holding the earlier state object.
        if (!mutated && super.mutate() == this) {
            state = new TopArrowMessageState(state);
            mutated = true;
        }

        return this;
    }

    @Override
    public void setAlpha(int alpha) {
        // draw overwrites the paint's alpha, but the direct setAlpha affects what getOpacity
        // reports until the next draw.
        drawAlpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        // After a draw, this is the background color's alpha scaled by drawAlpha, because the fill
        // is the last thing painted.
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
        // Stores the current mask before handing out the state, so drawables built from it carry
        // the mask. The live state object is returned, not a copy.
        state.changingConfigurations = getChangingConfigurations();
        return state;
    }
}
