/*
 * Draws one dot per page of the attached pager's adapter, outlined with the stroke paint, then
 * fills the dot of the current page. setViewPager registers the view as the pager's page-change
 * listener and reads the current item. onPageSelected updates that page and redraws, and every
 * pager callback is then passed on to the optional listener. Height is measured from the radius
 * and stroke width, and width comes from the parent's spec. Before setViewPager, or while the
 * adapter is missing or empty, nothing is drawn.
 */
package widget.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page: each page gets a stroked dot and the current page
 * a filled one. Page changes are passed on to the listener set here.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private boolean centered = true;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 3 dp in pixels, so at density 2 it is 6 px; the stroke is 1 dp
        // wide.
        radius = 3 * getResources().getDisplayMetrics().density;
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(getResources().getDisplayMetrics().density);
        paintStroke.setColor(0xFFDDDDDD);
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unregistering from the previous pager stops it from moving the dots of this view once a
        // new pager replaces it.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        // The argument must be non-null, since it is dereferenced here.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    /**
     * Receives the pager's page changes after the indicator has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setFillColor(int color) {
        paintFill.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        paintStroke.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // The radius sets the measured height, so a new layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * True draws the dots in the middle of the width, false from the left padding.
     */
    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    private int getPageCount() {
        // A missing pager or adapter counts as zero pages, which makes onDraw return early.
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The dot height is the diameter plus the stroke, rounded up: radius 6 and stroke 2 give
        // ceil(14) = 14 px before padding. resolveSize then limits it to an exact or at-most
        // parent spec.
        int height = (int) Math.ceil(radius * 2 + paintStroke.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Dots are one diameter apart, so each takes three radii.
        float step = radius * 3;
        float left = getPaddingLeft() + radius;
        if (centered) {
            float available = getWidth() - getPaddingLeft() - getPaddingRight();
            // The span from first to last centre is step times (count - 1) and is centred in the
            // padded width: 100 px available, radius 6 and 3 pages give step 18 and a left offset
            // of (100 - 36) / 2 = 32, so the centres sit at 32, 50 and 68.
            left = getPaddingLeft() + (available - step * (count - 1)) / 2;
        }
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, paintStroke);
        }
        // currentPage is clamped to the last index, so if the adapter shrinks below the stored
        // page the filled dot lands on the last dot rather than past the row.
        canvas.drawCircle(left + Math.min(currentPage, count - 1) * step, cy, radius, paintFill);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The page is stored before invalidate, so the redraw fills the newly selected dot.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
