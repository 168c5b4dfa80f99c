/*
 * List view bound to an HSZAbstractListViewAdapter that asks the adapter for the next page when
 * scrolling stops at the footer. It acts as its own scroll listener: each event goes first to an
 * optional Universal Image Loader PauseOnScrollListener, then to an optional extended listener.
 * The extended listener also receives an estimated pixel offset computed from cached row heights.
 * Auto-loading needs autoLoadFooter, an idle scroll, an adapter that is not loading and a nextPage
 * other than -1, and then isLast() must be true.
 */
package elmevan.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.HashSet;
import java.util.Set;

public class HSZSimpleListView<T> extends ListView implements AbsListView.OnScrollListener {

    public interface OnScrollListener extends AbsListView.OnScrollListener {

        void onScroll(int offset);
    }

    /**
     * Typed copy of the adapter, read for its paging fields and loading flag.
     */
    protected HSZAbstractListViewAdapter<T> adapter;
    protected View viewFooter;
    protected boolean footerLoading;
    protected boolean autoLoadHeader;
    protected boolean autoLoadFooter = true;
    protected PauseOnScrollListener pauseOnScrollListener;
    protected OnScrollListener onScrollListener;
    private int prevItemIndex;
    private int totalHeight;
    private final SparseIntArray itemsHeight = new SparseIntArray();
    private Set<Integer> itemsHeightSkip = new HashSet<>();

    public HSZSimpleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
        setSmoothScrollbarEnabled(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public HSZSimpleListView(Context context) {
        this(context, null, 0);
    }

    public HSZSimpleListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Keeps the typed reference for the footer checks, then hands the same object to ListView.
     */
    public void setAdapter(HSZAbstractListViewAdapter<T> adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        setAdapter((HSZAbstractListViewAdapter) adapter);
    }

    public boolean isTop() {
        return computeVerticalScrollOffset() == 0;
    }

    public boolean isBottom() {
        final int offset = computeVerticalScrollOffset();
        final int extent = computeVerticalScrollExtent();
        final int range = computeVerticalScrollRange();
        // Exact equality: true only when offset plus extent reaches the range precisely.
        return offset + extent == range;
    }

    /**
     * Counts as the end once the footer starts to show, that is once the last list position (the
     * footer) is at least partly visible. Without a measured footer it falls back to isBottom().
     */
    public boolean isLast() {
        final int footerHeight = viewFooter == null ? 0 : viewFooter.getHeight();
        if (footerHeight <= 0) {
            return isBottom();
        }
        else {
            return getLastVisiblePosition() >= getCount() - 1;
        }
    }

    public boolean isAutoLoadFooter() {
        return autoLoadFooter;
    }

    public void setAutoLoadFooter(boolean autoLoadFooter) {
        this.autoLoadFooter = autoLoadFooter;
    }

    @Override
    public void addFooterView(View v, Object data, boolean isSelectable) {
        // Remembered so isLast can measure it; when several footers are added, only the last one
        // is kept.
        viewFooter = v;
        super.addFooterView(v, data, isSelectable);
    }

    @Override
    public void addFooterView(View v) {
        viewFooter = v;
        super.addFooterView(v);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (pauseOnScrollListener != null) {
            pauseOnScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }

        // The base onFooterLoad only sets footerLoading, so the fetch itself is left to an
        // override. The flag then blocks repeat triggers until onFooterLoadCompleted or loaded()
        // clears it.
        if (autoLoadFooter && scrollState == SCROLL_STATE_IDLE && adapter != null && !adapter.isLoading() && adapter.nextPage != -1) {
            if (isLast()) {
                adapter.onFooterLoad();
            }
        }
    }

    /**
     * Reset offset tracking after new data; otherwise old row heights skew the reported offset.
     */
    public void clearState() {
        prevItemIndex = 0;
        totalHeight = 0;
        itemsHeight.clear();
        itemsHeightSkip.clear();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The pause listener gets every event, but the offset tracking below runs only when an
        // extended listener is set.
        if (pauseOnScrollListener != null) {
            pauseOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            final View firstView = getChildAt(0);
            if (firstView == null) {
                onScrollListener.onScroll(0);
            }
            else {
                // Caches the first visible row's height; SparseIntArray.get gives 0 for rows never
                // seen.
                final int firstHeightSaved = itemsHeight.get(firstVisibleItem);
                final int firstHeightCurrent = firstView.getHeight();
                if (firstHeightSaved != firstHeightCurrent) {
                    itemsHeight.put(firstVisibleItem, firstView.getHeight());
                }
                final int top = firstView.getTop();

                // Scrolled down: rows prevItemIndex to firstVisibleItem-1 have left the top. Known
                // heights are added, and unknown ones are recorded so the reverse pass skips them.
                // For example, moving from 0 to 2 with heights 120 and 120 adds 240.
                if (prevItemIndex < firstVisibleItem) {
                    for (int i = prevItemIndex; i < firstVisibleItem; i++) {
                        final int height = i == firstVisibleItem ? firstHeightCurrent : itemsHeight.get(i);
                        if (height > 0) {
                            totalHeight += height;
                        }
                        else {
                            itemsHeightSkip.add(i);
                        }
                    }
                    prevItemIndex = firstVisibleItem;
                }
                else if (prevItemIndex > firstVisibleItem) {
                    // Scrolled up: subtract, counting down, the heights of the rows back in view,
                    // skipping those that were never added.
                    for (int i = prevItemIndex - 1; i >= firstVisibleItem; i--) {
                        if (itemsHeightSkip.contains(i)) {
                            itemsHeightSkip.remove(i);
                        }
                        else {
                            final int removedHeight = i == firstVisibleItem ? firstHeightCurrent : itemsHeight.get(i);
                            totalHeight -= removedHeight;
                        }
                    }
                    prevItemIndex = firstVisibleItem;
                }
                // For example, a top of -40 with 240 above reports -280.
                onScrollListener.onScroll(top - totalHeight);
            }
        }
    }

    /**
     * These overloads only store listeners; the constructor's setOnScrollListener(this) resolves
     * to the framework setter because this is neither listener type.
     */
    public void setOnScrollListener(PauseOnScrollListener pauseOnScrollListener) {
        this.pauseOnScrollListener = pauseOnScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }
}
