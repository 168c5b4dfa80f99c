/*
 * Describes one hotel facility: a numeric id, a display name and a drawable resource chosen from
 * that id. The icon is worked out once, in the JSON constructor, and then parcelled as a plain int
 * with the other fields. Unparcelling therefore restores it without running the mapping again. The
 * Parcel order is key, value, iconResId, and the Parcel constructor and writeToParcel must keep
 * that order in step. HotelBaseView shows value as the label text and iconResId as the label's
 * left icon.
 */
package com.ixrivel.travel.poi.detail.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.R;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelFacility implements Parcelable {

	protected int key;

	protected String value;

	protected int iconResId;

	public HotelFacility(JSONObject json) throws JSONException {
		key = Tools.getInt(json, "id");
		value = json.optString("name");

		// Must run after key is set, because the icon is looked up from the id just read.
		iconResId = getIconResId(key);
	}

	/**
	 * Reads back the stored resource id instead of recomputing it from key.
	 */
	public HotelFacility(Parcel parcel) {
		key = parcel.readInt();
		value = parcel.readString();
		iconResId = parcel.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(key);
		dest.writeString(value);
		dest.writeInt(iconResId);
	}

	public static final Parcelable.Creator<HotelFacility> CREATOR = new Parcelable.Creator<HotelFacility>() {

		@Override
		public HotelFacility createFromParcel(Parcel in) {
			return new HotelFacility(in);
		}

		public HotelFacility[] newArray(int size) {
			return new HotelFacility[size];
		}
	};

	/**
	 * Maps ids 1 through 22 to the icon_hotel_facilities drawable with the same two-digit number;
	 * for example, key 7 gives icon_hotel_facilities07. Any other id, including 0 or a negative
	 * number, falls through and returns 0, which means no icon.
	 */
	private int getIconResId(int key) {
		int id = 0;
		switch (key) {
		case 1:
			id = R.drawable.icon_hotel_facilities01;
			break;
		case 2:
			id = R.drawable.icon_hotel_facilities02;
			break;
		case 3:
			id = R.drawable.icon_hotel_facilities03;
			break;
		case 4:
			id = R.drawable.icon_hotel_facilities04;
			break;
		case 5:
			id = R.drawable.icon_hotel_facilities05;
			break;
		case 6:
			id = R.drawable.icon_hotel_facilities06;
			break;
		case 7:
			id = R.drawable.icon_hotel_facilities07;
			break;
		case 8:
			id = R.drawable.icon_hotel_facilities08;
			break;
		case 9:
			id = R.drawable.icon_hotel_facilities09;
			break;
		case 10:
			id = R.drawable.icon_hotel_facilities10;
			break;
		case 11:
			id = R.drawable.icon_hotel_facilities11;
			break;
		case 12:
			id = R.drawable.icon_hotel_facilities12;
			break;
		case 13:
			id = R.drawable.icon_hotel_facilities13;
			break;
		case 14:
			id = R.drawable.icon_hotel_facilities14;
			break;
		case 15:
			id = R.drawable.icon_hotel_facilities15;
			break;
		case 16:
			id = R.drawable.icon_hotel_facilities16;
			break;
		case 17:
			id = R.drawable.icon_hotel_facilities17;
			break;
		case 18:
			id = R.drawable.icon_hotel_facilities18;
			break;
		case 19:
			id = R.drawable.icon_hotel_facilities19;
			break;
		case 20:
			id = R.drawable.icon_hotel_facilities20;
			break;
		case 21:
			id = R.drawable.icon_hotel_facilities21;
			break;
		case 22:
			id = R.drawable.icon_hotel_facilities22;
			break;
		}
		return id;
	}

}
