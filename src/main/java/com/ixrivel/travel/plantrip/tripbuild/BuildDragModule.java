/*
 * Lets the user reorder the trip's city items by dragging them within a scrollable list, keeping
 * its own copy of the items under a reentrant lock. startDrag hides the touched item, snapshots
 * the current order and starts a platform drag, and onDrag then handles the drag events for each
 * item view. Entering another item does one of two things. If that item sits at the edge of the
 * visible window cached by onScroll, the list scrolls. Otherwise the dragged item's data moves to
 * the entered position and the host rebuilds the list. When the drag ends without a drop the
 * snapshot is restored, and in every case the host is told to refresh.
 */
package com.ixrivel.travel.plantrip.tripbuild;

import android.content.ClipData;
import android.graphics.Point;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.system.ELog;
import elmevan.system.Module;
import elmevan.util.ViewTools;
import elmevan.widget.HSZScrollView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class BuildDragModule extends Module<BuildPhaseFragment> implements View.OnDragListener, HSZScrollView.OnScrollListener {

    /**
     * Number of non-item children before the first item and after the last one in list, so item
     * index i sits at child firstItemIndexOffset + i.
     */
    int firstItemIndexOffset = 2;
    int lastItemIndexOffset = 2;

    /**
     * Scroll position, content size and visible size last reported by onScroll; offset to offset +
     * extent is the visible window used for edge scrolling.
     */
    int offset;
    int range;
    int extent;

    /**
     * Minimum milliseconds between two edge scrolls, measured against lastScrollTimestamp.
     */
    int scrollInterval = 250;
    long lastScrollTimestamp;
    /**
     * Host value captured when a drag starts and handed back to the host when the drag ends.
     */
    long firstArriveTimestamp;

    /**
     * When true at drag end, the snapshot is not restored even if no drop was recorded; it is
     * reset to false whenever the drag leaves a view.
     */
    boolean isIgnoreDrag;
    /**
     * endIndex stays -1 until a drop arrives, so -1 at drag end marks a drag without a drop.
     */
    int startIndex;
    int endIndex;

    HSZScrollView scroll;
    LinearLayout list;
    BuildCityItemView draggedView;

    /**
     * Must run before any drag so that list and scroll are set and scroll offsets start being
     * reported.
     */
    void onCreateView(HSZScrollView scroll, LinearLayout list) {
        this.scroll = scroll;
        this.list = list;
        this.scroll.setOnScrollListener(this);
    }

    /**
     * If the lock is held by a drag event, the call returns without starting a drag. The snapshot
     * keeps the order from before any reordering, for restoring on cancel.
     */
    public void startDrag(BuildCityItemView item, int index) {
        if (lock.tryLock()) {
            try {
                item.startDrag(ClipData.newPlainText(String.valueOf(index), null), new DragShadowBuilderImpl(item), index, 0);

                item.setVisibility(View.INVISIBLE);

                firstArriveTimestamp = host.getFirstArriveTimestamp();

                draggedView = item;
                startIndex = index;
                endIndex = -1;

                snapshoot.clear();
                snapshoot.addAll(dataSource);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * A view that returns false for ACTION_DRAG_STARTED gets no further events for that drag, so a
     * busy lock at that moment leaves the view out of the drag.
     */
    @Override
    public boolean onDrag(View view, DragEvent event) {
        boolean result = false;
        if (!lock.tryLock()) {
            return result;
        }
        try {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED: {
                    result = true;
                } break;
                case DragEvent.ACTION_DRAG_ENTERED: {
                    result = true;
                    BuildCityItemView itemView = (BuildCityItemView) view;
                    int toIndex = itemView.index;
                    // Item count without the leading and trailing children; with 8 children and
                    // offsets of 2 and 2 this is 4, held by children 2 to 5.
                    int itemsCount = list.getChildCount() - firstItemIndexOffset - lastItemIndexOffset;

                    // At index 0 the entered view stands in as its own previous neighbour, and at
                    // the last index nextView is the entered item itself.
                    View prevView;
                    if (toIndex > 0) {
                        prevView = list.getChildAt(firstItemIndexOffset + toIndex - 1);
                    } else {
                        prevView = view;
                    }
                    View nextView;
                    if (toIndex < itemsCount - 1) {
                        nextView = list.getChildAt(firstItemIndexOffset + toIndex + 1);
                    } else {
                        nextView = list.getChildAt(firstItemIndexOffset + itemsCount - 1);
                    }

                    // Near the visible edges, scroll the list instead of reordering
                    boolean isTriggerEnteredEvent = true;
                    // Edge scrolling runs at any non-negative scroll offset. At offset 0 only the
                    // downward scroll can trigger, since no item lies above the top.
                    if (offset >= 0) {
                        // The previous item begins above the visible window: scroll up by that
                        // item's height, at most once per scrollInterval, and skip reordering for
                        // this event.
                        if (prevView.getTop() < offset) {
                            long now = System.currentTimeMillis();
                            if (now - lastScrollTimestamp >= scrollInterval) {
                                scroll.smoothScrollBy(0, prevView.getTop() - prevView.getBottom());
                                lastScrollTimestamp = now;
                                isTriggerEnteredEvent = false;
                            }
                        } else if (nextView.getBottom() > offset + extent) {
                            long now = System.currentTimeMillis();
                            if (now - lastScrollTimestamp >= scrollInterval) {
                                scroll.smoothScrollBy(0, prevView.getBottom() - prevView.getTop());
                                lastScrollTimestamp = now;
                                isTriggerEnteredEvent = false;
                            }
                        }
                    }

                    if (isTriggerEnteredEvent) {
                        synchronized (this) {
                            // dragIndex is the position the dragged data holds now and moves with
                            // each reorder, unlike startIndex.
                            int fromIndex = draggedView.dragIndex;
                            if (fromIndex != toIndex) {
                                // Moving down shifts the items in between one step left. With
                                // A,B,C,D moved from 1 to 3: B is kept, slots 1 and 2 take C and
                                // D, slot 3 has no next item, then it gets B, giving A,C,D,B.
                                if (fromIndex < toIndex) {
                                    int count = dataSource.size();
                                    PlanBuildCityItem fromData = dataSource.get(fromIndex);
                                    for (int i = fromIndex; i <= toIndex; i++) {
                                        int nextIndex = i + 1;
                                        if (nextIndex < count) {
                                            dataSource.set(i, dataSource.get(nextIndex));
                                        }
                                    }
                                    dataSource.set(toIndex, fromData);
                                    // Takes the lock again on this thread, which works because the
                                    // lock is reentrant.
                                    notifyDataSetChanged();
                                    onChanged(fromIndex, toIndex);
                                } else if (fromIndex > toIndex) {
                                    PlanBuildCityItem fromData = dataSource.get(fromIndex);
                                    for (int i = fromIndex; i >= toIndex; i--) {
                                        int prevIndex = i - 1;
                                        if (prevIndex >= 0) {
                                            dataSource.set(i, dataSource.get(prevIndex));
                                        }
                                    }
                                    dataSource.set(toIndex, fromData);
                                    notifyDataSetChanged();
                                    onChanged(fromIndex, toIndex);
                                }
                                // Records the new position so the next entered event moves from
                                // here, then hides the entered view and shows the dragged one.
                                draggedView.dragIndex = toIndex;
                                onEntered(draggedView, fromIndex, view, toIndex);
                            }
                        }
                    }
                } break;
                case DragEvent.ACTION_DRAG_LOCATION: {
                    result = true;
                } break;
                case DragEvent.ACTION_DROP: {
                    result = true;
                    BuildCityItemView itemView = (BuildCityItemView) view;
                    // A set endIndex tells the drag-ended branch that the new order is kept.
                    endIndex = itemView.index;
                    onDrop(view, itemView.index);
                } break;
                case DragEvent.ACTION_DRAG_EXITED: {
                    onExited(view);
                    isIgnoreDrag = false;
                    result = true;
                } break;
                case DragEvent.ACTION_DRAG_ENDED: {
                    ELog.w("Size:" + snapshoot.size() + "/" + dataSource.size() + " isIgnore:" + isIgnoreDrag + " Index:" + startIndex + "/" + endIndex);
                    // Every participating view gets the ended event. Clearing the snapshot after
                    // the first one makes the restore and onEndDrag run only once per drag.
                    if (snapshoot.size() > 0) {
                        // No drop was recorded, so the order saved in startDrag is put back; clear
                        // and addAll take the reentrant lock again on this thread.
                        if (!isIgnoreDrag && endIndex == -1) {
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
                    // Only the event delivered to the dragged view itself shows it again and
                    // forgets it.
                    if (view == draggedView) {
                        ViewTools.setViewVisibility(draggedView, View.VISIBLE);
                        draggedView = null;
                    }
                } break;
            }
        } finally {
            lock.unlock();
        }
        return result;
    }

    void onUpdateItemView(BuildCityItemView itemView, int index) {

    }

    /**
     * Called after each reorder so the host redraws the list in the new order.
     */
    void onChanged(int oldIndex, int newIndex) {
        host.buildListView();
    }

    /**
     * Hides the item under the pointer as the gap for the dragged item and shows the previously
     * hidden dragged view, unless both are the same view.
     */
    void onEntered(View currentView, int currentIndex, View newView, int newIndex) {
        if (draggedView != null && draggedView != newView) {
            ViewTools.setViewVisibility(draggedView, View.VISIBLE);
        }
        ViewTools.setViewVisibility(newView, View.INVISIBLE);
    }

    void onExited(View view) {
        ViewTools.setViewVisibility(view, View.VISIBLE);
    }

    /**
     * Undoes the 0.8 alpha set by the drag shadow and reports the move from startIndex to the drop
     * index as a background statistics task.
     */
    void onDrop(View view, int index) {
        view.setAlpha(1f);
        ViewTools.setViewVisibility(view, View.VISIBLE);

        StatisticsBuilder builder = StatisticsBuilder.getIntstance();
        builder = builder.planBuildUpdateOrder(view.getContext(), host.dataParentId, host.dataId, startIndex, index);
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    /**
     * isRestore is only logged; the host is refreshed with the first-arrive value captured at drag
     * start.
     */
    void onEndDrag(boolean isRestore) {
        ELog.w("isRestore:" + isRestore);
        if (draggedView != null) {
            ViewTools.setViewVisibility(draggedView, View.VISIBLE);
        }
        host.notifyDataSetChanged(firstArriveTimestamp);
    }

    /**
     * Caches the values for the next edge check in onDrag.
     */
    @Override
    public void onScroll(int offset, int range, int extent) {
        this.offset = offset;
        this.range = range;
        this.extent = extent;
    }

    /**
     * Shadow with the item's own size, held at its centre, while the item itself is dimmed.
     */
    private class DragShadowBuilderImpl extends View.DragShadowBuilder {

        public DragShadowBuilderImpl(View view) {
            super(view);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            final View view = getView();
            view.setAlpha(0.8f);
            if (view != null) {
                int height = view.getHeight();
                int widget = view.getWidth();
                shadowSize.set(widget, height);
                shadowTouchPoint.set(widget / 2, height / 2);
            }
        }
    }


    //------------------------------------------------------------------------------------------------------
    // 数据管理
    //------------------------------------------------------------------------------------------------------

    private boolean dataSetChanged;
    /**
     * snapshoot holds the order from before the drag and dataSource the working order; both, like
     * dataSetChanged, are guarded by lock.
     */
    private final ArrayList<PlanBuildCityItem> snapshoot = new ArrayList<PlanBuildCityItem>();
    private final ArrayList<PlanBuildCityItem> dataSource = new ArrayList<PlanBuildCityItem>();
    private final Lock lock = new ReentrantLock();

    /**
     * True after clear or addAll, false again after notifyDataSetChanged.
     */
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

    public void addAll(final Collection<PlanBuildCityItem> data) {
        lock.lock();
        try {
            dataSetChanged = true;
            dataSource.addAll(data);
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
     * Returns the live list itself rather than a copy, so callers then use it outside the lock.
     */
    public ArrayList<PlanBuildCityItem> getAll() {
        lock.lock();
        try {
            return dataSource;
        } finally {
            lock.unlock();
        }
    }

    public void notifyDataSetChanged() {
        lock.lock();
        try {
            dataSetChanged = false;
        } finally {
            lock.unlock();
        }
    }
}
