/*
 * EditCityDay pairs a list of EditCity entries with a list of EditDay entries and carries them
 * through a Parcel; it has no JSON form.
 */
package com.ixrivel.travel.journey.edit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EditCityDay implements Parcelable {
	
	public static final Parcelable.Creator<EditCityDay> CREATOR = new Parcelable.Creator<EditCityDay>() {

		@Override
		public EditCityDay createFromParcel(Parcel source) {
			return new EditCityDay(source);
		}

		@Override
		public EditCityDay[] newArray(int size) {
			return new EditCityDay[size];
		}
		
	};
	
	public final ArrayList<EditCity> cities = new ArrayList<EditCity>(2);
	public final ArrayList<EditDay> days = new ArrayList<EditDay>(2);
	
	public EditCityDay() {
		
	}
	
	/**
	 * Reads cities before days to match the write order in writeToParcel, because swapping either
	 * side would misread the Parcel.
	 */
	EditCityDay(Parcel source) {
		source.readTypedList(cities, EditCity.CREATOR);
		source.readTypedList(days, EditDay.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(cities);
		dest.writeTypedList(days);
	}

}
