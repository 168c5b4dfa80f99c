/*
 * Single-choice filter over DefaultItemData items that also carries integer min and max bounds
 * through a Parcel.
 */
package com.ixrivel.filter;

import android.os.Parcel;

public class PriceSingleChoose extends BaseSingleChoose<DefaultItemData> {
	public static final Creator<PriceSingleChoose> CREATOR = new Creator<PriceSingleChoose>() {
		@Override
		public PriceSingleChoose[] newArray(int size) {
			return new PriceSingleChoose[size];
		}
		@Override
		public PriceSingleChoose createFromParcel(Parcel source) {
			return new PriceSingleChoose(source);
		}
	};
	public int min;
	public int max;

	public PriceSingleChoose() {

	}

	/**
	 * Reads the positions through the base constructor, then the items, then min and max.
	 * writeToParcel appends min and max after the base data in that same order.
	 */
	public PriceSingleChoose(Parcel source) {
		super(source);
		int len = source.readInt();
		this.source.clear();
		for (int i = 0; i < len; i++) {
			this.source.add(source
					.<DefaultItemData> readParcelable(DefaultItemData.class
							.getClassLoader()));
		}
		min = source.readInt();
		max = source.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(min);
		dest.writeInt(max);
	}
}
