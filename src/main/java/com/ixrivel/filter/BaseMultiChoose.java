/*
 * Keeps a list of items and the positions of the chosen ones for a filter where several items may
 * be chosen, and keeps each item's own flag in step with that position list. An item whose id is
 * "0" acts as an exclusive choice: choosing it drops the others, and choosing any other item drops
 * it. Methods are synchronized on the instance. The Parcel form is the position list followed by
 * the items, and subclasses read the items back after this constructor.
 */
package com.ixrivel.filter;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 多选分类数据源和操作的基本类
 * 
 */
public abstract class BaseMultiChoose<T extends IItemDataProvider> implements IBaseSource<T> {
	protected final ArrayList<T> source = new ArrayList<T>();
	/**
	 * Holds positions into source, not ids, so they only mean something for the list they were
	 * taken from.
	 */
	protected final ArrayList<Integer> selected = new ArrayList<Integer>();

	public BaseMultiChoose() {

	}

	public BaseMultiChoose(Parcel source) {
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
		this.source.clear();
		this.source.addAll(list);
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
	 * Marks the first item with the given id without clearing any others, and returns true as soon
	 * as it is found. It returns false on an empty list or when no id matches.
	 */
	@Override
	public synchronized boolean setSelected(String selectedId) {
		if (source.size() == 0) {
			return false;
		}

		for (int i = 0; i < source.size(); i++) {
			if (source.get(i).getDataId().equals(selectedId)) {
				source.get(i).setSelected(true);
				if (!selected.contains(i)) {
					selected.add(i);
				}
				return true;
			}
		}

		return false;

	}

	/*
	 * 切换指定位置条目的选中状态，返回是否新增了选中项
	 */
	@Override
	public synchronized boolean setSelected(int position, Object...objects) {
		boolean changed = false;

		if (source.size() >= position) {
			if (selected.isEmpty()) {// 什么都没有选择,直接添加
				changed = true;
				selected.add(position);
				for (int i = 0; i < source.size(); i++) {
					if (i == position) {
						source.get(i).setSelected(true);
					} else {
						source.get(i).setSelected(false);
					}
				}
			} else {
				/*
				 * 条目ID为0且未选中时，清除列表并只选中它；ID为0的条目不报告改变
				 */
				String tmpId = source.get(position).getDataId();
				if("0".equals(tmpId) && !selected.contains(position)){
					selected.clear();
					selected.add(position);
				}else if("0".equals(tmpId) && selected.contains(position)){//不能取消必须选
					changed = false;
				}else if(!"0".equals(tmpId) && !selected.contains(position)){
					// Worked case: ids ["0","a","b"] with position 0 chosen. Choosing 1 sees that
					// the first chosen id is "0", clears it, leaves [1] and returns true.
					if("0".equals(source.get(selected.get(0)).getDataId())){
						selected.clear();
					}
					selected.add(position);
					changed = true;
				}else if(!"0".equals(tmpId) && selected.contains(position)){
					selected.remove((Integer)position);
					changed = false;
				}
				
				for (int i=0; i<source.size();i++) {
					if (selected.contains(i)) {
						source.get(i).setSelected(true);
					} else {
						source.get(i).setSelected(false);
					}
				}
			}
		}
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
