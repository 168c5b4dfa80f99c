/*
 * Single-choice filter over Festival items that also carries min and max as strings through a
 * Parcel.
 */
package com.ixrivel.filter;

import android.os.Parcel;

import com.ixrivel.tehui.home.filter.Festival;

public class FestivalSingleChoose  extends BaseSingleChoose<Festival> {
	public static final Creator<FestivalSingleChoose> CREATOR = new Creator<FestivalSingleChoose>() {
		@Override
		public FestivalSingleChoose[] newArray(int size) {
			return new FestivalSingleChoose[size];
		}
		@Override
		public FestivalSingleChoose createFromParcel(Parcel source) {
			return new FestivalSingleChoose(source);
		}
	};
	public String min;
	public String max;

	public FestivalSingleChoose() {

	}

	/**
	 * The base constructor has already read the chosen positions. The item count and the items
	 * follow, then min and max, matching the base writeToParcel followed by the two strings below.
	 */
	public FestivalSingleChoose(Parcel source) {
		super(source);
		int len = source.readInt();
		this.source.clear();
		for (int i = 0; i < len; i++) {
			this.source.add(source
					.<Festival> readParcelable(Festival.class
							.getClassLoader()));
		}
		min = source.readString();
		max = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(min);
		dest.writeString(max);
	}
}
