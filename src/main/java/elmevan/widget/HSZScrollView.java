package elmevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change with its offset, range and extent.
 */
public class HSZScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    public HSZScrollView(Context context) {
        super(context);
    }

    public HSZScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HSZScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(getVerticalScrollOffset(), getVerticalScrollRange(), getVerticalScrollExtent());
        }
    }

    /**
     * Pixels scrolled from the top.
     */
    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    /**
     * Height of the whole content.
     */
    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    /**
     * Height of the visible part.
     */
    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    public interface OnScrollListener {

        /**
         * @param offset pixels scrolled from the top
         * @param range  height of the whole content
         * @param extent height of the visible part
         */
        void onScroll(int offset, int range, int extent);
    }
}
