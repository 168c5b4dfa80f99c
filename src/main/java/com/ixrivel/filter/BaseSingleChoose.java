/*
 * Keeps a list of items and the one chosen position for a filter where a single item is chosen,
 * and mirrors that choice in each item's selected flag. Methods are synchronized on the instance.
 * The Parcel form is the position list followed by the items. This constructor reads only the
 * positions, so subclasses must read the items and any extra fields after it.
 */
package com.ixrivel.filter;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 单选分类数据源和操作的基本类
 * 
 */
public abstract class BaseSingleChoose<T extends IItemDataProvider> implements IBaseSource<T> {

	protected final ArrayList<T> source = new ArrayList<T>();
	protected final ArrayList<Integer> selected = new ArrayList<Integer>();

	public BaseSingleChoose() {

	}

	public BaseSingleChoose(Parcel source) {
		int len = source.readInt();
		selected.clear();
		for (int i = 0; i < len; i++) {
			selected.add(source.readInt());
		}
	}

	/**
	 * 初始化源数据
	 * 
	 * @param list
	 */
	@Override
	public synchronized void setListData(List<T> list) {
		source.clear();
		source.addAll(list);
	}

	@Override
	public synchronized List<T> getListData() {
		return source;
	}

	@Override
	public synchronized List<Integer> getselectedList() {
		return selected;
	}

	/**
	 * Clears the choice, then flags every item whose id matches, so duplicate ids would all be
	 * recorded. It returns true for any non-empty list, even without a match, in which case
	 * nothing stays chosen.
	 */
	@Override
	public synchronized boolean setSelected(String selectedId) {
		if (source.size() == 0) {
			return false;
		}

		selected.clear();
		for (int i = 0; i < source.size(); i++) {
			if (source.get(i).getDataId().equals(selectedId)) {
				source.get(i).setSelected(true);
				selected.add(i);
			} else {
				source.get(i).setSelected(false);
			}
		}

		return true;

	}

	/*
	 * 只选中指定位置的条目，返回选中状态是否改变
	 */
	@Override
	public synchronized boolean setSelected(int position, Object...objects) {
		boolean changed = false;

		if (source.size() < position) {
			return changed;
		}
		
		for (int i = 0; i < source.size(); i++) {
			if (i == position) {
				source.get(i).setSelected(true);
			} else {
				source.get(i).setSelected(false);
			}
		}

		// The old position is dropped, so the list holds just the new one.
		if (selected.size() != 0) {
			selected.clear();
		}

		changed = !selected.contains(position);

		selected.add(position);
		return changed;
	}

	@Override
	public synchronized T getOnePositionData(int position) {
		return source.size() <= position ? null : source.get(position);
	}

	@Override
	public synchronized boolean isEmpty() {
		return source.isEmpty();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(selected.size());
		for (int i = 0; i < selected.size(); i++) {
			dest.writeInt(selected.get(i));
		}
		dest.writeInt(source.size());
		for (int i = 0; i < source.size(); i++) {
			dest.writeParcelable(source.get(i), flags);
		}
	}
}
