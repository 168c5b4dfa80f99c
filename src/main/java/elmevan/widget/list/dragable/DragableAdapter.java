/*
 * Adds drag-and-drop reordering to SynchronAdapter. startDrag launches a drag that carries the
 * source index as local state. Each row view the adapter listens on must carry its data index as
 * an Integer tag. Entering a row near the visible edges auto-scrolls the list, and dropping swaps
 * the source and target items and notifies observers.
 */
package elmevan.widget.list.dragable;

import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;

import elmevan.system.ELog;
import elmevan.widget.list.SynchronAdapter;

public abstract class DragableAdapter<T> extends SynchronAdapter<T> implements View.OnDragListener {
	protected ListView list;
	// 向上拖动滚动边界
	protected int scrollUpBoundary = 2;
	// 向下拖动滚动边界
	protected int scrollDownBoundary = 2;

	public DragableAdapter(final ListView list) {
		this.list = list;
	}

	public void startDrag(final View v, final int index, final View.DragShadowBuilder shadow) {
		// The Integer local state is what the drop case reads back as the source index.
		v.startDrag(ClipData.newPlainText(String.valueOf(index), null), shadow, Integer.valueOf(index), 0);
	}

	@Override
	public boolean onDrag(final View v, final DragEvent e) {
		boolean rv = false;
		final int action = e.getAction();
		switch(action) {
			case DragEvent.ACTION_DRAG_STARTED: {
				rv = true;
				break;
			}
			case DragEvent.ACTION_DRAG_ENTERED: {
				rv = true;
				final int index = (Integer)v.getTag();
				// Subtracting header views turns list positions into data indices comparable with
				// the tag.
				final int first = list.getFirstVisiblePosition() - list.getHeaderViewsCount();
				final int last = list.getLastVisiblePosition() - list.getHeaderViewsCount();
				ELog.i("Index:" + index + " First:" + first + " Last:" + last);
				// With no headers, first 10 and last 20, entering row 11 scrolls toward 8 and
				// entering 18 scrolls toward 22.
				if(index <= first + scrollUpBoundary) {
					list.smoothScrollToPosition(list.getFirstVisiblePosition() - scrollUpBoundary);
				} else if(index >= last - scrollDownBoundary) {
					list.smoothScrollToPosition(list.getLastVisiblePosition() + scrollDownBoundary);
				}
				onEntered(v, index);
				break;
			}
			case DragEvent.ACTION_DRAG_EXITED: {
				final int index = (Integer)v.getTag();
				onExited(v, index);
				rv = true;
				break;
			}
			case DragEvent.ACTION_DRAG_LOCATION: {
				rv = true;
				break;
			}
			// 开始交换
			case DragEvent.ACTION_DROP: {
				final int des = (Integer)v.getTag();
				final int src = (Integer)e.getLocalState();
				// Takes the same lock as SynchronAdapter's methods, so the four list edits are not
				// interleaved with other changes.
				synchronized(this) {
					// The larger index is removed first so the smaller one stays valid. For src 5
					// and des 2, items 5 and 2 are removed, then item 5 is inserted at 2 and item
					// 2 at 5, which swaps them.
					if(des < src) {
						final T srcData = dataSource.remove(src);
						final T newData = dataSource.remove(des);
						dataSource.add(des, srcData);
						dataSource.add(src, newData);
						notifyDataSetChanged();
						onChanged(src, des);
					} else if(des > src) {
						final T newData = dataSource.remove(des);
						final T srcData = dataSource.remove(src);
						dataSource.add(src, newData);
						dataSource.add(des, srcData);
						notifyDataSetChanged();
						onChanged(src, des);
					}
				}
				// Runs even when des equals src, where no swap or onChanged happens.
				rv = true;
				onDrop(v, des);
				break;
			}
			case DragEvent.ACTION_DRAG_ENDED: {
				break;
			}
		}
		return rv;
	}
	
	/**
	 * 数据排序发生变化
	 * @param src 源位置
	 * @param des 交换到的位置
	 */
	protected void onChanged(final int src, final int des) {
	}

	/**
	 * 进入
	 */
	protected void onEntered(final View v, final int index) {
	}

	/**
	 * 退出
	 */
	protected void onExited(final View v, final int index) {
	}
	
	/**
	 * 松开
	 */
	protected void onDrop(final View v, final int des) {
	}
}
