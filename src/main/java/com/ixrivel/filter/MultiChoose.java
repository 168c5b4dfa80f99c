/*
 * Multi-choice filter over DefaultItemData items with no extra fields.
 */
package com.ixrivel.filter;

import android.os.Parcel;

/**
 * 多选数据提供结构实现.
 * 
 */
public class MultiChoose extends BaseMultiChoose<DefaultItemData> {

	public static final Creator<MultiChoose> CREATOR = new Creator<MultiChoose>() {
		@Override
		public MultiChoose[] newArray(int size) {
			return new MultiChoose[size];
		}

		@Override
		public MultiChoose createFromParcel(Parcel source) {
			return new MultiChoose(source);
		}
	};
	
	public MultiChoose() {
		super();
	}

	/**
	 * The base constructor reads the chosen positions first; this then reads the item count and
	 * each item, matching the base writeToParcel order.
	 */
	public MultiChoose(Parcel source) {
		super(source);
		int len = source.readInt();
		this.source.clear();
		for (int i = 0; i < len; i++) {
			this.source.add(source
					.<DefaultItemData> readParcelable(DefaultItemData.class
							.getClassLoader()));
		}
	}
}
