/*
 * Indexed list contract for grid adapters: read by position, reorder by move or swap, and remove
 * with a single-step undo.
 */
package com.ixrivel.travel.shine.wanfa.edit.grid;

public abstract class AbstractDataProvider<T> {

	public abstract int getCount();

	public abstract T getItem(int index);

	public abstract int undoLastRemoval();

	public abstract void moveItem(int fromPosition, int toPosition);

	public abstract void swapItem(int fromPosition, int toPosition);

	public abstract void removeItem(int position);
}
