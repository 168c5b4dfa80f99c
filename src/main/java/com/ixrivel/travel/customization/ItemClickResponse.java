package com.ixrivel.travel.customization;

import com.ixrivel.travel.data.make.Option;

/**
 * A single-method callback, so it can be implemented by an anonymous class.
 */
public interface ItemClickResponse {
	/**
	 * @param action 事件类型
	 * @param option {@code Option}
	 * @param isChecked 是否选中
	 */
	public void onEvent(int action, Option option, boolean isChecked);
}
