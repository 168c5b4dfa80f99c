/*
 * Builds a flight product's detail model from a JSON object and carries it between Android
 * components as a Parcelable. The JSON constructor reads a title, a "bi" value and a nested "data"
 * object that holds an optional outbound leg, an optional return leg and an optional "all" object
 * with full outbound and return leg lists. writeToParcel and the Parcel constructor must keep the
 * same field order for CREATOR to rebuild the object.
 */
package com.ixrivel.product.flight;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailFlight implements Parcelable {

	public String title;
	public String clickType;
	
	public Flight flightGo;
	public Flight flightBack;
	public Flight[] flightGos;
	public Flight[] flightBacks;
	
	public ProductDetailFlight(JSONObject json) throws JSONException {
		title = json.optString("title");
		clickType = json.optString("bi");
		
		JSONObject itemJson = json.optJSONObject("data");
		// Flight gets true for outbound entries and false for return ones, here and in the list
		// loops below; an absent key leaves the field null.
		if (itemJson.has("go")) {
			flightGo = new Flight(itemJson.optJSONObject("go"), true);
		} else {
			flightGo = null;
		}

		if (itemJson.has("back")) {
			flightBack = new Flight(itemJson.optJSONObject("back"), false);
		} else {
			flightBack = null;
		}
		
		// Without an "all" key both arrays stay null; with it, a missing or empty list becomes a
		// zero-length array.
		if (itemJson.has("all")) {
			JSONArray array = itemJson.optJSONObject("all").optJSONArray("go");
			int length = array == null ? 0 : array.length();
			if (array == null || length <= 0) {
				flightGos = new Flight[0];
			} else {
				flightGos = new Flight[length];
				for (int i=0;i<length;i++) {
					flightGos[i] = new Flight(array.optJSONObject(i), true);
				}
			}
			
			array = itemJson.optJSONObject("all").optJSONArray("back");
			length = array == null ? 0 : array.length();
			if (array == null || length <= 0) {
				flightBacks = new Flight[0];
			} else {
				flightBacks = new Flight[length];
				for (int i=0;i<length;i++) {
					flightBacks[i] = new Flight(array.optJSONObject(i), false);
				}
			}
		}
	}
	
	public ProductDetailFlight(Parcel source) {
		title = source.readString();
		flightGo = source.readParcelable(Flight.class.getClassLoader());
		flightBack = source.readParcelable(Flight.class.getClassLoader());
		// Each count is read just before its list, mirroring writeToParcel; a list written from a
		// null array arrives here as an empty array.
		int length = source.readInt();
		flightGos = new Flight[length];
		for(int i=0;i<length;i++) {
			flightGos[i] = source.readParcelable(Flight.class.getClassLoader());
		}
		length = source.readInt();
		flightBacks = new Flight[length];
		for(int i=0;i<length;i++) {
			flightBacks[i] = source.readParcelable(Flight.class.getClassLoader());
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeParcelable(flightGo, flags);
		dest.writeParcelable(flightBack, flags);
		// Parcel layout is title, outbound leg, return leg, then a count followed by each outbound
		// item, then a count followed by each return item.
		int length = flightGos == null ? 0 : flightGos.length;
		dest.writeInt(length);
		for (int i=0;i<length;i++) {
			dest.writeParcelable(flightGos[i], flags);
		}
		length = flightBacks == null ? 0 : flightBacks.length;
		dest.writeInt(length);
		for (int i=0;i<length;i++) {
			dest.writeParcelable(flightBacks[i], flags);
		}
	}
	
	public static final Parcelable.Creator<ProductDetailFlight> CREATOR = new Creator<ProductDetailFlight>() {

		@Override
		public ProductDetailFlight[] newArray(int size) {
			return new ProductDetailFlight[size];
		}

		@Override
		public ProductDetailFlight createFromParcel(Parcel source) {
			return new ProductDetailFlight(source);
		}
		
	};

}
