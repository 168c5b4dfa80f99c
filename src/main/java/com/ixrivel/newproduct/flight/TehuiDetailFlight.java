/*
 * Holds the flight section of a detail response: title, click type, summary Flights for outbound
 * and return, and arrays of outbound and return segments. The JSON constructor reads these from a
 * nested "data" object. The class also round-trips through a Parcel, writing each array as a count
 * followed by its items.
 */
package com.ixrivel.newproduct.flight;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TehuiDetailFlight implements Parcelable {
	
	public String title;     //飞机航班信息标题；来源：接口返回
	public String clickType; //来源：接口返回
	public Flight flightGo; //去程航班信息；来源：接口返回，用于绘制“去程”
	public Flight flightBack; //返程航班信息；来源：接口返回，用于绘制“返程”
	public Flight[] flightGos; //去程航班配置；来源：接口返回
	public Flight[] flightBacks; //返程航班配置；来源：接口返回
	
	public TehuiDetailFlight(JSONObject json) throws JSONException {
		title = json.optString("title");
		clickType = json.optString("bi");
		// All flight data is read from the nested "data" object; the title and click type sit at
		// the top level.
		JSONObject itemJson = json.optJSONObject("data");
		// An absent "go" or "back" key leaves that summary null, and FlightDetailPanelView then
		// skips that direction.
		if (itemJson.has("go")) {
			flightGo = new Flight(itemJson.optJSONObject("go"));
		} else {
			flightGo = null;
		}
		if (itemJson.has("back")) {
			flightBack = new Flight(itemJson.optJSONObject("back"));
		} else {
			flightBack = null;
		}
		// When "all" is missing, both arrays stay null; a missing or empty inner array becomes a
		// zero-length array instead.
		if (itemJson.has("all")) {
			JSONArray array = itemJson.optJSONObject("all").optJSONArray("go");
			int length = array == null ? 0 : array.length();
			if (array != null && length > 0) {
				flightGos = new Flight[length];
				for (int j = 0; j < length; ++j) {
					flightGos[j] = new Flight(array.optJSONObject(j));
				}
			} else {
				flightGos = new Flight[0];
			}
			array = itemJson.optJSONObject("all").optJSONArray("back");
			length = array == null ? 0 : array.length();
			if (array != null && length > 0) {
				flightBacks = new Flight[length];
				for (int j = 0; j < length; ++j) {
					flightBacks[j] = new Flight(array.optJSONObject(j));
				}
			} else {
				flightBacks = new Flight[0];
			} 
		}
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(clickType);
		// writeParcelable accepts null and readParcelable returns null for it, so an absent
		// summary survives the round trip.
		dest.writeParcelable(flightGo, flags);
		dest.writeParcelable(flightBack, flags);
		// A null array is written as count 0, so it comes back from the Parcel as an empty array
		// rather than null.
		if (flightGos == null) {
			dest.writeInt(0);
		} else {
			int size = flightGos.length;
			dest.writeInt(size);
			for (int i = 0; i < size; ++i) {
				dest.writeParcelable(flightGos[i], flags);
			}
		}
		if (flightBacks == null) {
			dest.writeInt(0);
		} else {
			int size = flightBacks.length;
			dest.writeInt(size);
			for (int i = 0; i < size; ++i) {
				dest.writeParcelable(flightBacks[i], flags);
			}
		}
	}
	
	public static final Parcelable.Creator<TehuiDetailFlight> CREATOR = new Creator<TehuiDetailFlight>() {
		
		@Override
		public TehuiDetailFlight[] newArray(int size) {
			return new TehuiDetailFlight[size];
		}
		
		@Override
		public TehuiDetailFlight createFromParcel(Parcel source) {
			return new TehuiDetailFlight(source);
		}
	};
	
	/**
	 * Read order must match writeToParcel: title, clickType, go, back, outbound count and items, then return
	 * count and items.
	 */
	public TehuiDetailFlight(Parcel in) {
		title = in.readString();
		clickType = in.readString();
		flightGo = in.readParcelable(Flight.class.getClassLoader());
		flightBack = in.readParcelable(Flight.class.getClassLoader());
		int length = in.readInt();
		// A count of 0 yields a zero-length array.
		flightGos = new Flight[length];
		for (int i = 0; i < length; i++) {
			flightGos[i] = in.readParcelable(Flight.class.getClassLoader());
		}
		length = in.readInt();
		flightBacks = new Flight[length];
		for (int i = 0; i < length; i++) {
			flightBacks[i] = in.readParcelable(Flight.class.getClassLoader());
		}
	}
}
