/*
 * Keeps an ordered item list in step with the child views of a LinearLayout in a scroll view, and
 * reorders both while the user drags one child over the others. startDrag backs the list up into
 * snapshoot and starts a platform drag. onDrag is registered on each item view; it swaps data and
 * views on every ENTERED event, then keeps or restores the order when the drag ends. Each item
 * view's tag must hold its Integer index in dataSource, and the two index offsets skip reserved
 * children at both ends of the layout. The scroll position, fed by onScroll or updateScrollView,
 * drives auto-scrolling near the visible edges.
 */
package elmevan.widget.dragable;

import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;

import elmevan.util.ViewTools;
import elmevan.widget.HSZScrollView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * DragableLinearLayout的控制器，通过该类可以很方便的开发一个DragableLinearLayout
 */
public class DragableLinearLayoutController<T> implements View.OnDragListener, HSZScrollView.OnScrollListener {

    /**
     * DragableLinearLayout内第一项item与真实list中索引的差值
     */
    protected int firstItemIndexOffset = 0;
    /**
     * DragableLinearLayout内除去预留项后索引为0的item与真实list中索引的差值
     */
    protected int lastItemIndexOffset = 0;
    /**
     * 需要被拖动中的view
     */
    protected View draggedView;
    /**
     * 该类用到的ScrollView
     */
    protected HSZScrollView scroll;
    /**
     * 放置目标view的LinearLayout
     */
    protected LinearLayout list;
    /**
     * ScrollView的垂直滚动偏移量
     */
    protected int offset;
    /**
     * ScrollView的可视区域高度
     */
    protected int extent;
    /**
     * ScrollView的总滚动范围
     */
    protected int range;
    /**
     * 控制拖动收拢的间隔时间，单位毫秒，默认250
     */
    protected int scrollInterval = 250;
    /**
     * 上次滚动的时间
     */
    protected long lastScrollTimestamp;
    /**
     * 处于拖动开始的下标
     */
    protected int startIndex;
    /**
     * 处于拖动结束的下标
     */
    protected int endIndex;
    /**
     * 是否放弃掉当次拖动产生的改变
     */
    protected boolean isIgnoreDrag;

    /**
     * 备份最初的数据源，在拖动前将数据源备份到snapshoot中，若拖动结束后没有drop事件发生，则将snapshoot中的数据放回数据源，代表这是一次没有进行数据位置交换的拖动
     */
    protected final ArrayList<T> snapshoot = new ArrayList<T>();
    /**
     * 该类维护的数据源
     */
    protected final ArrayList<T> dataSource = new ArrayList<T>();
    /**
     * 该类维护的数据源的状态是否已发生改变，详情请参与：{@link #isDataSetChanged()}方法
     */
    private boolean dataSetChanged;

    /**
     * 构造方法
     *
     * @param scroll 目标ScrollView
     * @param list   需要放置目标view的LinearLayout
     */
    public DragableLinearLayoutController(HSZScrollView scroll, LinearLayout list) {
        // Registering as the scroll listener keeps offset, range and extent current; without it
        // they stay zero until updateScrollView is called.
        this.scroll = scroll;
        this.list = list;
        this.scroll.setOnScrollListener(this);
    }

    /**
     * 开始拖动
     *
     * @param target  需要被拖动的view
     * @param pos     需要被拖动的view在真实数据源{@link #dataSource}中的索引
     * @param builder 拖动效果创建者
     */
    public void startDrag(View target, int pos, View.DragShadowBuilder builder) {
        // snapshoot is emptied only at ACTION_DRAG_ENDED, so it must be empty here or the backup
        // would also hold the previous items; endIndex -1 marks that no drop has happened yet.
        synchronized (this) {
            target.startDrag(ClipData.newPlainText(String.valueOf(pos), null), builder, pos, 0);
            draggedView = target;
            startIndex = pos;
            endIndex = -1;
            snapshoot.addAll(dataSource);
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent ev) {
        final int action = ev.getAction();

        boolean result = false;

        // Returning true for STARTED makes the platform keep sending this view the later events of
        // the drag; only the dragged view is hidden, leaving a gap where it sat.
        if (DragEvent.ACTION_DRAG_STARTED == action) {
            result = true;
            if (v == draggedView) {
                ViewTools.setViewVisibility(draggedView, View.INVISIBLE);
            }
        } else if (DragEvent.ACTION_DRAG_ENDED == action) {
            // ENDED reaches every view that accepted the drag, so the snapshot size check lets
            // only the first of them keep or restore the data; it then empties snapshoot, so the
            // rest skip this block.
            synchronized (this) {
                if (snapshoot.size() > 0) {
                    // A drop (endIndex set by ACTION_DROP) or isIgnoreDrag keeps the reordered
                    // data; otherwise the backup replaces it. Example: [A,B,C] dragged to [B,A,C]
                    // and released outside any item gives no DROP, so dataSource returns to
                    // [A,B,C] and onEndDrag(true) runs.
                    if (isIgnoreDrag || endIndex != -1) {
                        onEndDrag(false);
                    } else {
                        clear();
                        addAll(snapshoot);
                        notifyDataSetChanged();
                        onEndDrag(true);
                    }
                    snapshoot.clear();
                    startIndex = -1;
                    endIndex = -1;
                }
            }
            if (v == draggedView) {
                ViewTools.setViewVisibility(draggedView, View.VISIBLE);
                draggedView = null;
            }
        } else if (DragEvent.ACTION_DRAG_ENTERED == action) {
            result = true;

            // 整个事件处理流程依赖于这里获得的i的正确性
            int i = (Integer) v.getTag();
            // Number of movable items is the child count minus the reserved ones at both ends.
            // Example: 7 children with offsets 1 and 1 give size 5, covering children 1 to 5.
            int size = list.getChildCount() - firstItemIndexOffset - lastItemIndexOffset;

            View frontView;
            // frontView is the item above the entered one, or the entered view itself at index 0;
            // backView is the item below, or the last movable item when i is already last.
            if (i > 0) {
                frontView = list.getChildAt(firstItemIndexOffset + i - 1);
            } else {
                frontView = v;
            }
            View backView;
            if (i < size - 1) {
                backView = list.getChildAt(firstItemIndexOffset + i + 1);
            } else {
                backView = list.getChildAt(firstItemIndexOffset + size - 1);
            }

            // 对ScrollView做收拢操作
            boolean b = true;
            // If the item above starts above the visible top, scroll up by its height; if the item
            // below ends past offset + extent, scroll down by frontView's height. Only one scroll
            // per scrollInterval ms, and an event that scrolls skips the swap. Example: interval
            // 250, last scroll at 1000 ms, event at 1200 ms: no scroll, b stays true and the swap
            // goes ahead.
            if (frontView.getTop() < offset) {
                long time = System.currentTimeMillis();
                if (time - lastScrollTimestamp >= scrollInterval) {
                    scroll.smoothScrollBy(0, frontView.getTop() - frontView.getBottom());
                    lastScrollTimestamp = time;
                    b = false;
                }
            } else if (backView.getBottom() > offset + extent) {
                long time = System.currentTimeMillis();
                if (time - lastScrollTimestamp >= scrollInterval) {
                    scroll.smoothScrollBy(0, frontView.getBottom() - frontView.getTop());
                    lastScrollTimestamp = time;
                    b = false;
                }
            }

            // 进行拖动事件响应
            if (b) {
                synchronized (this) {
                    // j is the dragged view's current index, rewritten by the setTag below after
                    // each swap, so repeated ENTERED events move it one target at a time.
                    int j = (Integer) draggedView.getTag();

                    if (j != i) {
                        // Dragging down: items j+1..i shift up one, their views get tag k-1, and
                        // the dragged item lands at i. Example: [A,B,C,D,E], j=1, i=3 gives
                        // [A,C,D,E,E] after the loop, then [A,C,D,B,E].
                        if (j < i) {
                            final int l = dataSource.size();
                            final T temp = dataSource.get(j);
                            for (int k = j; k <= i; k++) {

                                if (k != j) {
                                    View view = list.getChildAt(firstItemIndexOffset + k);
                                    view.setTag(k - 1);
                                    onUpdateItemView(view, k - 1);
                                }

                                // The k+1 < l guard keeps the read inside the list; the slot at i
                                // is overwritten with temp right after the loop.
                                if (k + 1 < l) {
                                    dataSource.set(k, dataSource.get(k + 1));
                                }
                            }
                            dataSource.set(i, temp);
                            notifyDataSetChanged();
                            onChanged(j, i);
                        } else if (j > i) {
                            // Dragging up: items i..j-1 shift down one with tag k+1. Example:
                            // [A,B,C,D,E], j=3, i=1 gives [A,A,B,C,E] after the loop, then
                            // [A,D,B,C,E].
                            final T temp = dataSource.get(j);
                            for (int k = j; k >= i; k--) {

                                if (k != j) {
                                    View view = list.getChildAt(firstItemIndexOffset + k);
                                    view.setTag(k + 1);
                                    onUpdateItemView(view, k + 1);
                                }

                                if (k - 1 >= 0) {
                                    dataSource.set(k, dataSource.get(k - 1));
                                }
                            }
                            dataSource.set(i, temp);
                            notifyDataSetChanged();
                            onChanged(j, i);
                        }
                        // Removing before inserting at i moves the one view: in the j=1, i=3
                        // example child views [A,B,C,D,E] become [A,C,D,E], then [A,C,D,B,E],
                        // matching the data.
                        list.removeViewAt(firstItemIndexOffset + j);
                        list.addView(draggedView, firstItemIndexOffset + i);
                        draggedView.setTag(i);
                        onUpdateItemView(draggedView, i);
                        onEntered(draggedView, j, v, i);
                    }
                }
            }
        } else if (DragEvent.ACTION_DRAG_EXITED == action) {
            onExited(v);
            // Leaving any item resets isIgnoreDrag, so setIgnoreDrag(true) lasts only until the
            // next exit.
            isIgnoreDrag = false;
            result = true;
        } else if (DragEvent.ACTION_DRAG_LOCATION == action) {
            result = true;
        } else if (DragEvent.ACTION_DROP == action) {
            result = true;

            // The drop target's tag becomes endIndex, which ACTION_DRAG_ENDED reads as a kept
            // reorder.
            int i = (Integer) v.getTag();
            endIndex = i;
            onDrop(v, i);
        }

        return result;
    }

    /**
     * 在某个item需要重新设置其内容的时候
     *
     * @param updateItemView 需要更新的item
     * @param position       需要更新的目标位置
     */
    protected void onUpdateItemView(View updateItemView, int position) {
    }

    /**
     * 数据源发生改变后，会回调此方法
     *
     * @param startIndex 拖动开始前的数据下标
     * @param endIndex   拖动结束前的数据下标
     */
    protected void onChanged(int startIndex, int endIndex) {
    }

    /**
     * 某个item进入到另一个item的区域中时
     *
     * @param draggedView  正在拖动中的view
     * @param lastIndex    上次正在拖动中的view在数据源{@link #dataSource}中的索引
     * @param enteredView  当前进入的view
     * @param currentIndex 当前正在拖动的view在数据源{@link #dataSource}中的索引
     */
    protected void onEntered(View draggedView, int lastIndex, View enteredView, int currentIndex) {
    }

    /**
     * 拖动中的item离开了某个item的区域时
     *
     * @param enterView 被离开的view
     */
    protected void onExited(View enterView) {
    }

    /**
     * 拖动放下事件
     *
     * @param dropView     此事件有意义的view
     * @param currentIndex 当前正在拖动的view在数据源{@link #dataSource}中的索引
     */
    protected void onDrop(View dropView, int currentIndex) {
    }

    /**
     * 拖动结束事件
     *
     * @param isRestore 数据源是否已恢复为拖动前的状态
     */
    protected void onEndDrag(boolean isRestore) {
    }

    /**
     * 手动刷新ScrollView的offset、extent、range属性值，当某些操作导致这些属性值发生改变的时候，手动刷新
     */
    public void updateScrollView() {
        // Reads the same three values onScroll receives, for when content changed without a scroll
        // event.
        offset = scroll.getVerticalScrollOffset();
        extent = scroll.getVerticalScrollExtent();
        range = scroll.getVerticalScrollRange();
    }

    @Override
    public void onScroll(int offset, int range, int extent) {
        this.offset = offset;
        this.range = range;
        this.extent = extent;
    }

    /**
     * True after any mutator below, false again after notifyDataSetChanged, which the drag code
     * calls after each reorder or restore.
     */
    public synchronized boolean isDataSetChanged() {
        return dataSetChanged;
    }

    public synchronized boolean contains(T object) {
        return dataSource.contains(object);
    }

    public synchronized void clear() {
        dataSetChanged = true;
        dataSource.clear();
    }

    public synchronized void add(T object) {
        dataSetChanged = true;
        dataSource.add(object);
    }

    public synchronized void add(int location, T object) {
        dataSetChanged = true;
        dataSource.add(location, object);
    }

    public synchronized void addAll(Collection<? extends T> collection) {
        dataSetChanged = true;
        dataSource.addAll(collection);
    }

    public synchronized void addAll(int location, Collection<? extends T> collection) {
        dataSetChanged = true;
        dataSource.addAll(location, collection);
    }

    public synchronized boolean remove(T object) {
        dataSetChanged = true;
        return dataSource.remove(object);
    }

    public synchronized T remove(int location) {
        dataSetChanged = true;
        return dataSource.remove(location);
    }

    public synchronized boolean isEmpty() {
        return dataSource.isEmpty();
    }

    public synchronized int size() {
        return dataSource.size();
    }

    public synchronized T get(int location) {
        return dataSource.get(location);
    }

    /**
     * Returns the live list, so changes made through it skip the dataSetChanged flag and the lock.
     */
    public synchronized ArrayList<T> getAll() {
        return dataSource;
    }

    public synchronized int indexOf(Object obj) {
        return dataSource.indexOf(obj);
    }

    /**
     * Only clears the flag; no view is refreshed.
     */
    public synchronized void notifyDataSetChanged() {
        dataSetChanged = false;
    }

    /**
     * 复制当前数据源的所有数据，返回一个新的对象
     */
    public synchronized ArrayList<T> copyDataSource() {
        // New list holding the same element references.
        ArrayList<T> tmp = new ArrayList<T>();
        for (int i = 0; i < dataSource.size(); i++) {
            tmp.add(dataSource.get(i));
        }
        return tmp;
    }

    public int getFirstItemIndexOffset() {
        return firstItemIndexOffset;
    }

    public void setFirstItemIndexOffset(int firstItemIndexOffset) {
        this.firstItemIndexOffset = firstItemIndexOffset;
    }

    public int getLastItemIndexOffset() {
        return lastItemIndexOffset;
    }

    public void setLastItemIndexOffset(int lastItemIndexOffset) {
        this.lastItemIndexOffset = lastItemIndexOffset;
    }

    public int getScrollInterval() {
        return scrollInterval;
    }

    public void setScrollInterval(int scrollInterval) {
        this.scrollInterval = scrollInterval;
    }

    public boolean isIgnoreDrag() {
        return isIgnoreDrag;
    }

    public void setIgnoreDrag(boolean isIgnoreDrag) {
        this.isIgnoreDrag = isIgnoreDrag;
    }
}
