/*
 * A Parcelable single-choice filter whose items are DefaultItemData; the parcel constructor lets
 * the base class read its part first, then reads an item count and that many items.
 */
package com.ixrivel.filter;

import android.os.Parcel;
import android.os.Parcelable;

public class SingleChoose extends BaseSingleChoose<DefaultItemData> {

	public static final Parcelable.Creator<SingleChoose> CREATOR = new Parcelable.Creator<SingleChoose>() {

		public SingleChoose[] newArray(int size) {
			return new SingleChoose[size];
		}

		public SingleChoose createFromParcel(Parcel source) {
			return new SingleChoose(source);
		}
	};

	public SingleChoose() {
		super();
	}

	public SingleChoose(Parcel in) {
		super(in);
		int len = in.readInt();
		// Cleared first so that the parcel's items replace whatever the base constructor left in
		// source, rather than being added to it.
		source.clear();
		for (int i = 0; i < len; i++) {
			source.add((DefaultItemData) in.readParcelable(DefaultItemData.class.getClassLoader()));
		}
	}

}
