/*
 * Contract for a filter's item list and the positions chosen in it, parcelable so that a filter
 * state can be written to a Parcel.
 */
package com.ixrivel.filter;

import android.os.Parcelable;

import java.util.List;

/**
 * 筛选数据源和操作的接口
 * 
 */
public interface IBaseSource<T> extends Parcelable {
	/**
	 * 初始化源数据
	 * 
	 * @param list
	 */
	void setListData(List<T> list);

	List<T> getListData();

	List<Integer> getselectedList();

	boolean setSelected(String selectedId);

	/*
	 * 选中指定位置的条目，返回选中状态是否改变
	 */
	boolean setSelected(int position, Object... objects);

	T getOnePositionData(int position);

	boolean isEmpty();

}
