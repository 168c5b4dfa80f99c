/*
 * Expandable list that acts as its own scroll listener and relays events to an optional extended
 * listener, adding an estimated pixel offset of the content. The offset is the top of the first
 * visible row minus the summed heights of the rows above it. That sum is kept incrementally across
 * onScroll calls in prevItemIndex, totalHeight and two caches. A row's height is cached only while
 * it is the first visible row, and clearState resets everything for new content.
 */
package elmevan.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

public class HSZSimpleExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnScrollListener extends AbsListView.OnScrollListener {

        void onScroll(int offset);
    }

    protected OnScrollListener onScrollListener;
    private int prevItemIndex;
    /**
     * Sum of the cached heights of the rows above prevItemIndex.
     */
    private int totalHeight;
    private final SparseIntArray itemsHeight = new SparseIntArray();
    /**
     * Rows passed while their height was still unknown (0). They were never added to totalHeight,
     * so they must not be subtracted when scrolling back.
     */
    private Set<Integer> itemsHeightSkip = new HashSet<>();

    public HSZSimpleExpandableListView(Context context) {
        this(context, null, 0);
    }

    public HSZSimpleExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HSZSimpleExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The class implements only the framework listener, so this call binds to
        // AbsListView.setOnScrollListener, not to the overload below that stores the extended
        // listener.
        setOnScrollListener(this);
        setSmoothScrollbarEnabled(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            final View firstView = getChildAt(0);
            if (firstView == null) {
                onScrollListener.onScroll(0);
            }
            else {
                // SparseIntArray.get yields 0 for a row that was never cached.
                final int firstHeightSaved = itemsHeight.get(firstVisibleItem);
                final int firstHeightCurrent = firstView.getHeight();
                if (firstHeightSaved != firstHeightCurrent) {
                    itemsHeight.put(firstVisibleItem, firstView.getHeight());
                }
                final int top = firstView.getTop();

                // Scrolled down: add the height of each row that left the top. For example, moving
                // from 2 to 5 with cached heights 100, 0 and 80 adds 180 and marks row 3 as
                // skipped.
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
                    // Scrolled up: take back the heights of rows prevItemIndex-1 down to
                    // firstVisibleItem, except those marked as skipped.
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
                // For example, a first-row top of -30 with totalHeight 300 reports -330.
                onScrollListener.onScroll(top - totalHeight);
            }
        }
    }

    /**
     * Call after replacing the data; otherwise the cached heights and the running sum still
     * describe the old rows.
     */
    public void clearState() {
        prevItemIndex = 0;
        totalHeight = 0;
        itemsHeight.clear();
        itemsHeightSkip.clear();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }
}
