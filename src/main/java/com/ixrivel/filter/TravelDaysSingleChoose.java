/*
 * A Parcelable single-choice filter over DefaultItemData items that also carries a min and max
 * travel-day bound. The parcel layout is the base class's data, then an item count and the items,
 * then min and max.
 */
package com.ixrivel.filter;

import android.os.Parcel;
import android.os.Parcelable;

public class TravelDaysSingleChoose extends BaseSingleChoose<DefaultItemData> {

	public static final Parcelable.Creator<TravelDaysSingleChoose> CREATOR = new Parcelable.Creator<TravelDaysSingleChoose>() {

		public TravelDaysSingleChoose[] newArray(int size) {
			return new TravelDaysSingleChoose[size];
		}

		public TravelDaysSingleChoose createFromParcel(Parcel source) {
			return new TravelDaysSingleChoose(source);
		}
	};

	/**
	 * Plain bounds with no check that min is at most max; a parcel that does not set them restores
	 * them as 0.
	 */
	public int min;
	public int max;

	public TravelDaysSingleChoose() {
		super();
	}

	public TravelDaysSingleChoose(Parcel in) {
		super(in);
		int len = in.readInt();
		source.clear();
		for (int i = 0; i < len; i++) {
			source.add((DefaultItemData) in.readParcelable(DefaultItemData.class.getClassLoader()));
		}
		// min and max are read last, and in this order, to mirror writeToParcel, which appends
		// them after the base class's data; any change to either side shifts every value that
		// follows.
		this.min = in.readInt();
		this.max = in.readInt();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(min);
		dest.writeInt(max);
	}

}
