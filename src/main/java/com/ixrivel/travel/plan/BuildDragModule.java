/*
 * Keeps the ordered list of city items and reorders it while a row is dragged with the platform
 * drag and drop. startDrag, called from a row's long press, copies the list, hides the row and
 * starts the drag; every row then receives events through onDrag. On ACTION_DRAG_ENTERED the list
 * either scrolls one row when the target is near the visible edge, or moves the dragged item to
 * the target index and has the host rebuild the list. ACTION_DROP records the end index and
 * submits a statistics record. ACTION_DRAG_ENDED restores the copy when no drop happened and
 * isIgnoreDrag is false. One lock guards the list and the drag state, and scroll positions come
 * from the scroll view's listener.
 */
package com.ixrivel.travel.plan;

import android.content.ClipData;
import android.graphics.Point;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.system.ELog;
import elmevan.util.ViewTools;
import elmevan.widget.HSZScrollView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 拖动排序模块
 */
class BuildDragModule extends elmevan.system.Module<BuildPhaseFragment> implements View.OnDragListener, HSZScrollView.OnScrollListener {

    /**
     * Copy of dataSource taken at startDrag, used to undo the reorder when no drop happens.
     * ACTION_DRAG_ENDED does its restore and report only while this is non-empty, and then clears
     * it. So when several rows receive the end event, only the first one does that work.
     */
    private final ArrayList<PlanBuildCityItem> snapshoot = new ArrayList<PlanBuildCityItem>();

    /**
     * Reentrant because onDrag holds it while calling clear, addAll and notifyDataSetChanged,
     * which lock it again.
     */
    private final Lock lock = new ReentrantLock();
    private final ArrayList<PlanBuildCityItem> dataSource = new ArrayList<PlanBuildCityItem>();

    /**
     * Set by clear and addAll and cleared by notifyDataSetChanged; read through isDataSetChanged.
     */
    private boolean dataSetChanged;

    /**
     * The row being dragged; set in startDrag and cleared when that row receives
     * ACTION_DRAG_ENDED.
     */
    BuildCityItemView draggedView;

    //滚动条数据
    int offset;
    int range;
    /**
     * Visible height reported by onScroll. offset + extent is the bottom edge that child bottoms
     * are compared with.
     */
    int extent;
    /**
     * Time of the last edge scroll, used to space edge scrolls at least scrollInterval apart.
     */
    long lastScrollTimestamp;

    /**
     * 拖动排序用到的变量
     */
    HSZScrollView scroll;
    /**
     * Its children are firstItemIndexOffset leading views, then the city rows, then
     * lastItemIndexOffset trailing views, so row i sits at child firstItemIndexOffset + i.
     */
    LinearLayout list;
    int startIndex;
    /**
     * Stays -1 until a drop, which is how ACTION_DRAG_ENDED tells a drop from a cancelled drag.
     */
    int endIndex;
    /**
     * Read from the host at drag start and handed back to it in onEndDrag.
     */
    long firstArriveTimestamp;

    /**
     * 第一个项的位置偏移量
     */
    int firstItemIndexOffset = 1;

    /**
     * 最后一个项的位置偏移量（特殊项）
     */
    int lastItemIndexOffset = 2;

    /**
     * 为true时拖动结束后不恢复拖动前的数据
     */
    boolean isIgnoreDrag;

    /**
     * Minimum time in milliseconds between two edge scrolls during a drag.
     */
    int scrollInterval = 250;

    /**
     * 初始化排序需要用到的View
     */
    void onCreateView(HSZScrollView scroll, LinearLayout list) {
        // Must run before any drag, because onDrag uses list and scroll and the edge checks need
        // the offsets reported by this listener.
        this.scroll = scroll;
        this.list = list;
        this.scroll.setOnScrollListener(this);
    }

    /**
     * 开始拖动操作
     */
    public void startDrag(BuildCityItemView view, final int index) {
        // tryLock means a start request made while the lock is held elsewhere is dropped instead
        // of waiting.
        if (lock.tryLock()) {
            try {
                // The clip label is the index as text. The index is also passed as the drag's
                // local state, with no flags.
                ClipData dragData = ClipData.newPlainText(String.valueOf(index), null);
                View.DragShadowBuilder shadowBuilder = new DragShadowBuilderImpl(view);
                view.startDrag(dragData, shadowBuilder, index, 0);
                // The row stays hidden while its shadow moves; the dragged row's own
                // ACTION_DRAG_ENDED makes it visible again.
                view.setVisibility(View.INVISIBLE);
                firstArriveTimestamp = host.getFirstArriveTimestamp();

                this.draggedView = view;
                startIndex = index;
                endIndex = -1;

                // Copies the list as it was before any reordering so a cancelled drag can be
                // undone.
                snapshoot.clear();
                snapshoot.addAll(dataSource);
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        boolean result = false;
        // An event that arrives while the lock is held returns false. On ACTION_DRAG_STARTED, that
        // stops the platform from sending the row the rest of the drag.
        if (!lock.tryLock()) {
            return result;
        } else try {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Returning true registers this row to receive the remaining events of the
                    // drag.
                    result = true;
                    break;
                case DragEvent.ACTION_DRAG_ENTERED: {
                    result = true;
                    BuildCityItemView view = (BuildCityItemView) v;
                    //当前项目落地点
                    final int toIndex = view.index;

                    //城市项的数量
                    final int lastChildIndex = list.getChildCount() - firstItemIndexOffset - lastItemIndexOffset;

                    View prevChild;
                    // The row above the target, or the target itself when it is the first city
                    // row.
                    if (toIndex > 0) {
                        prevChild = list.getChildAt(firstItemIndexOffset + toIndex - 1);
                    } else {
                        prevChild = v;
                    }

                    View nextChild;
                    // The row below the target, or the last city row when the target is the last.
                    // For example, with 4 rows and toIndex 3, this is child 1 + 3 = 4, the target
                    // itself.
                    if (toIndex < lastChildIndex - 1) {
                        nextChild = list.getChildAt(firstItemIndexOffset + toIndex + 1);
                    } else {
                        nextChild = list.getChildAt(firstItemIndexOffset + lastChildIndex - 1);
                    }

                    boolean isTriggerEnteredEvent = true;

                    // Edge scrolling: if the row above starts above the visible top, the list
                    // scrolls up by one row height. If the row below ends past the visible bottom,
                    // it scrolls down. For example, with an offset of 300 and a row spanning 250
                    // to 350, it scrolls by -100. An event that scrolls does not reorder.
                    if (offset >= 0) {
                        if (prevChild.getTop() < offset) {
                            long nowTimestamp = System.currentTimeMillis();
                            if (nowTimestamp - lastScrollTimestamp >= scrollInterval) {
                                scroll.smoothScrollBy(0, prevChild.getTop() - prevChild.getBottom());
                                lastScrollTimestamp = nowTimestamp;
                                isTriggerEnteredEvent = false;
                            }

                        } else if (nextChild.getBottom() > offset + extent) {
                            long nowTimestamp = System.currentTimeMillis();
                            if (nowTimestamp - lastScrollTimestamp >= scrollInterval) {
                                // The downward step also uses the height of the row above, not the
                                // row below.
                                scroll.smoothScrollBy(0, prevChild.getBottom() - prevChild.getTop());
                                lastScrollTimestamp = nowTimestamp;
                                isTriggerEnteredEvent = false;
                            }
                        }
                    }

                    if (isTriggerEnteredEvent) synchronized (this) {

                        final int oldIndex = draggedView.dragIndex;
                        if (oldIndex == toIndex) {
                            // The early return still runs the finally block, so the lock is
                            // released.
                            return result;
                        }

                        // Moving down shifts the items after oldIndex up by one and puts the
                        // dragged item at toIndex. Example: [A,B,C,D] with old 1 and to 3 becomes
                        // [A,C,D,B]. The i + 1 < size check stops reading past the end when
                        // toIndex is the last position.
                        if (oldIndex < toIndex) {
                            final int size = dataSource.size();
                            PlanBuildCityItem tmp = dataSource.get(oldIndex);
                            for (int i = oldIndex; i <= toIndex; i++) {
                                if (i + 1 < size) {
                                    dataSource.set(i, dataSource.get(i + 1));
                                }
                            }
                            dataSource.set(toIndex, tmp);
                            notifyDataSetChanged();
                            onChanged(oldIndex, toIndex);

                        } else if (oldIndex > toIndex) {
                            PlanBuildCityItem tmp = dataSource.get(oldIndex);
                            for (int i = oldIndex; i >= toIndex; i--) {
                                if (i - 1 >= 0) {
                                    dataSource.set(i, dataSource.get(i - 1));
                                }
                            }
                            dataSource.set(toIndex, tmp);
                            notifyDataSetChanged();
                            onChanged(oldIndex, toIndex);
                        }

                        // Only dragIndex follows the move; the dragged row's own index stays as it
                        // was.
                        draggedView.dragIndex = toIndex;
                        onEntered(draggedView, oldIndex, v, toIndex);
                    }
                }
                break;
                case DragEvent.ACTION_DRAG_LOCATION: {
                    result = true;
                    break;
                }
                case DragEvent.ACTION_DROP: {
                    result = true;
                    BuildCityItemView view = (BuildCityItemView) v;
                    // A non-negative endIndex marks the drag as dropped, so ACTION_DRAG_ENDED
                    // keeps the new order.
                    endIndex = view.index;
                    onDrop(v, view.index);
                    break;
                }
                case DragEvent.ACTION_DRAG_ENDED: {
                    if (snapshoot.size() > 0) {
                        // No drop and isIgnoreDrag false: the copy replaces the reordered list
                        // before the host is told.
                        if ((!isIgnoreDrag) && endIndex == -1) {
                            clear();
                            addAll(snapshoot);
                            notifyDataSetChanged();

                            onEndDrag(true);
                        } else {
                            onEndDrag(false);
                        }
                        snapshoot.clear();
                        startIndex = -1;
                        endIndex = -1;
                    }
                    // Only the dragged row's own end event shows it again and clears the
                    // reference.
                    if (v == draggedView) {
                        ViewTools.setViewVisibility(draggedView, View.VISIBLE);
                        draggedView = null;
                    }
                    break;
                }
                case DragEvent.ACTION_DRAG_EXITED: {
                    // Makes the row visible again in case onEntered hid it, and resets
                    // isIgnoreDrag.
                    onExited(v);
                    result = true;
                    isIgnoreDrag = false;
                    break;
                }
                default:
                    break;
            }
        } finally {
            lock.unlock();
        }
        return result;
    }

    void onUpdateItemView(BuildCityItemView view, int index) {
    }

    /**
     * （重要事件）拖动后强制重绘
     */
    void onChanged(int oldIndex, int newIndex) {
        // Called after each reorder so the host rebuilds the rows from the new order.
        host.buildListView();
    }

    /**
     * 对正在拖动的View复位，然后隐藏进入的View
     */
    void onEntered(View oldView, int oldIndex, View newView, int newIndex) {
        // Shows the previously hidden dragged row unless it is the row just entered, then hides
        // the entered row.
        if (draggedView != null && draggedView != newView) {
            ViewTools.setViewVisibility(draggedView, View.VISIBLE);
        }
        ViewTools.setViewVisibility(newView, View.INVISIBLE);
    }

    /**
     * 重置view的可见性
     */
    void onExited(View v) {
        ViewTools.setViewVisibility(v, View.VISIBLE);
    }

    /**
     * 重置view的透明度和可见性
     */
    void onDrop(View v, int index) {
        v.setAlpha(1F);
        ViewTools.setViewVisibility(v, View.VISIBLE);

        // Records the move from startIndex to the drop index for the current plan ids and submits
        // it as a background task.
        final StatisticsBuilder builder = StatisticsBuilder.getIntstance().planBuildUpdateOrder(
                v.getContext(),
                host.dataParentId,
                host.dataId,
                startIndex,
                index
        );
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    /**
     * 更新被拖动项的UI
     */
    void onEndDrag(boolean isRestore) {
        ELog.w("isRestore:" + isRestore);
        // Hands back the arrive timestamp captured at drag start, whether or not the order was
        // restored.
        host.notifyDataSetChanged(firstArriveTimestamp);
    }

    @Override
    public void onScroll(int offset, int range, int extent) {
        this.offset = offset;
        this.range = range;
        this.extent = extent;
    }

    public boolean isDataSetChanged() {
        lock.lock();
        try {
            return dataSetChanged;
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        lock.lock();
        try {
            dataSetChanged = true;
            dataSource.clear();
        } finally {
            lock.unlock();
        }
    }

    public void addAll(Collection<PlanBuildCityItem> collection) {
        lock.lock();
        try {
            dataSetChanged = true;
            dataSource.addAll(collection);
        } finally {
            lock.unlock();
        }
    }

    public int size() {
        lock.lock();
        try {
            return dataSource.size();
        } finally {
            lock.unlock();
        }
    }

    public PlanBuildCityItem get(int location) {
        lock.lock();
        try {
            return dataSource.get(location);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the list itself, not a copy; the lock covers only the return.
     */
    public ArrayList<PlanBuildCityItem> getAll() {
        lock.lock();
        try {
            return dataSource;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Only clears the flag; redrawing is done through onChanged and onEndDrag.
     */
    public void notifyDataSetChanged() {
        lock.lock();
        try {
            dataSetChanged = false;
        } finally {
            lock.unlock();
        }
    }

    private class DragShadowBuilderImpl extends View.DragShadowBuilder {

        public DragShadowBuilderImpl(View view) {
            super(view);
        }

        /**
         * The shadow has the view's full size and is held at its centre; for example, a 400 x 120
         * view is held at (200, 60). The view is also set to 0.8 alpha, and onDrop resets it to 1.
         */
        @Override
        public void onProvideShadowMetrics(Point shadowSize,
                                           Point shadowTouchPoint) {
            View view = getView();
            view.setAlpha(0.8f);
            if (view != null) {
                int h = view.getHeight();
                int w = view.getWidth();
                shadowSize.set(w, h);
                shadowTouchPoint.set(w / 2, h / 2);
            }
        }
    }
}
