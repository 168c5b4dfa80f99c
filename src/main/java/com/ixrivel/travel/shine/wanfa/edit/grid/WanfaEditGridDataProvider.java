/*
 * Holds the grid's picture list and applies the reorder and removal operations that the drag
 * adapter requests. getDataList returns the live list, so a caller who changes it also changes
 * what the adapter shows. Only the most recently removed item is kept for undo.
 */
package com.ixrivel.travel.shine.wanfa.edit.grid;

import com.ixrivel.travel.shine.wanfa.edit.bean.WanfaPicListBean;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WanfaEditGridDataProvider extends AbstractDataProvider<WanfaPicListBean> {
    private List<WanfaPicListBean> mData;
    private WanfaPicListBean mLastRemovedData;
    /**
     * -1 means there is no valid position for the removed item, so an undo appends it at the end.
     */
    private int mLastRemovedPosition = -1;

    public WanfaEditGridDataProvider() {
        mData = new LinkedList<>();
    }

    public List<WanfaPicListBean> getDataList() {
        return mData;
    }

    public void addData(List<WanfaPicListBean> list) {
        // Appends to the existing items. setData clears the list first and then copies the new
        // items in.
        mData.addAll(list);
    }

    public void setData(List<WanfaPicListBean> list) {
        mData.clear();
        mData.addAll(list);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public WanfaPicListBean getItem(int index) {
        // Out-of-range indexes fail with an IndexOutOfBoundsException naming the index.
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return mData.get(index);
    }

    @Override
	public int undoLastRemoval() {
		if (mLastRemovedData != null) {
			int insertedPosition;
			// A saved position beyond the current size, for example after other removals, falls
			// back to the end of the list. After a successful undo, the saved item and position
			// are cleared, so a second undo returns -1.
			if (mLastRemovedPosition >= 0 && mLastRemovedPosition < mData.size()) {
				insertedPosition = mLastRemovedPosition;
			} else {
				insertedPosition = mData.size();
			}

			mData.add(insertedPosition, mLastRemovedData);

			mLastRemovedData = null;
			mLastRemovedPosition = -1;

			return insertedPosition;
		} else {
			return -1;
		}
	}

	@Override
	public void moveItem(int fromPosition, int toPosition) {
		if (fromPosition == toPosition) {
			return;
		}

		// toPosition counts from the list after the removal. For example, moving 0 to 2 in
		// [A,B,C,D] gives [B,C,A,D].
		final WanfaPicListBean item = mData.remove(fromPosition);

		mData.add(toPosition, item);
		// After a reorder the saved removal index no longer matches, so an undo will append the
		// item instead.
		mLastRemovedPosition = -1;
	}

	@Override
	public void swapItem(int fromPosition, int toPosition) {
		if (fromPosition == toPosition) {
			return;
		}

		Collections.swap(mData, toPosition, fromPosition);
		mLastRemovedPosition = -1;
	}

	@Override
	public void removeItem(int position) {
		//noinspection UnnecessaryLocalVariable
		final WanfaPicListBean removedItem = mData.remove(position);

		mLastRemovedData = removedItem;
		// A later removal replaces the earlier one, so only one step can be undone.
		mLastRemovedPosition = position;
	}
}
