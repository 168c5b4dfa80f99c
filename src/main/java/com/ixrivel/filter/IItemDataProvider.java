/*
 * Contract for one filter item: its id, parent id, display text and a settable selected flag.
 */
package com.ixrivel.filter;

import android.os.Parcelable;

/**
 * 
 * 子项目数据提供结构接口
 * 
 */
public interface IItemDataProvider extends Parcelable {

	String getDataId();

	String getParentId();

	String getText();

	boolean isSelected();

	void setSelected(boolean isSelected);
	
	

}
