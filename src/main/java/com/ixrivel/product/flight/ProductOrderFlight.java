/*
 * Builds an order-side model of a flight product from JSON and passes it between Android
 * components as a Parcelable. The JSON constructor fills a ProductItemData from the same object,
 * then reads optional outbound and return legs and an optional "all" object with outbound, return
 * and rule lists. writeToParcel and the Parcel constructor share one field order, which must stay
 * in step.
 */
package com.ixrivel.product.flight;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.product.order.ProductItemData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrderFlight implements Parcelable {
	
	public String name;
	
	public Flight simpleFlightGo;
	public Flight simpleFlightBack;
	public Flight[] flightGos;
	public Flight[] flightBacks;
	public FlightIntroduction[] introductions;
	public ProductItemData simpleData;
	
	public ProductOrderFlight(JSONObject json) throws JSONException {
		name = json.optString("title");
		
		simpleData = new ProductItemData(json);
		// The generic item data is built first, then its title and productId are replaced with the
		// "title" and "airId" values.
		simpleData.title = name;
		simpleData.productId = json.optString("airId");
		
		JSONObject jsonTemp = json.optJSONObject("go");
		if (jsonTemp != null) {
			simpleFlightGo = new Flight(jsonTemp, true);
		}
		jsonTemp = json.optJSONObject("back");
		if (jsonTemp != null) {
			simpleFlightBack = new Flight(jsonTemp, false);
		}
		
		// Unlike ProductDetailFlight, a missing or empty list leaves its array null here rather
		// than zero-length.
		jsonTemp = json.optJSONObject("all");
		if (jsonTemp != null) {
			JSONArray array = jsonTemp.optJSONArray("go");
			if (array != null && array.length() > 0) {
				int length = array.length();
				flightGos = new Flight[length];
				for (int i=0;i<length;i++) {
					flightGos[i] = new Flight(array.optJSONObject(i), true);
				}
			}

			array = jsonTemp.optJSONArray("back");
			if (array != null && array.length() > 0) {
				int length = array.length();
				flightBacks = new Flight[length];
				for (int i=0;i<length;i++) {
					flightBacks[i] = new Flight(array.optJSONObject(i), false);
				}
			}

			array = jsonTemp.optJSONArray("rule");
			if (array != null && array.length() > 0) {
				int lenght = array.length();
				introductions = new FlightIntroduction[lenght];
				for (int i=0;i<lenght;i++) {
					introductions[i] = new FlightIntroduction(array.optJSONObject(i));
				}
			}
		}
	}
	
	/**
	 * Reads in the order writeToParcel writes: simpleData, the two single legs, then
	 * count-prefixed outbound, return and rule lists; arrays written as null with count 0 come
	 * back as empty arrays.
	 */
	public ProductOrderFlight(Parcel source) {
		simpleData = source.readParcelable(ProductItemData.class.getClassLoader());
		simpleFlightGo = source.readParcelable(Flight.class.getClassLoader());
		simpleFlightBack = source.readParcelable(Flight.class.getClassLoader());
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
		length = source.readInt();
		introductions = new FlightIntroduction[length];
		for(int i=0;i<length;i++) {
			// Introductions are read in place from the parcel, matching temp.writeToParcel(dest)
			// in writeToParcel, so no class name precedes each one as it would with
			// writeParcelable.
			introductions[i] = new FlightIntroduction(source);
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(simpleData, flags);
		dest.writeParcelable(simpleFlightGo, flags);
		dest.writeParcelable(simpleFlightBack, flags);
		// The count is written even for a null array, so the reader always finds an int before
		// each list.
		dest.writeInt(flightGos == null ? 0 : flightGos.length);
		if (flightGos != null) {
			for (Flight temp : flightGos) {
				dest.writeParcelable(temp, flags);
			}
		}
		dest.writeInt(flightBacks == null ? 0 : flightBacks.length);
		if (flightBacks != null) {
			for (Flight temp : flightBacks) {
				dest.writeParcelable(temp, flags);
			}
		}	
		dest.writeInt(introductions == null ? 0 : introductions.length);
		if (introductions != null) {
			for (FlightIntroduction temp : introductions) {
				temp.writeToParcel(dest);
			}
		}	
	}
	
	public static final Parcelable.Creator<ProductOrderFlight> CREATOR = new Creator<ProductOrderFlight>() {

		@Override
		public ProductOrderFlight[] newArray(int size) {
			return new ProductOrderFlight[size];
		}
		
		@Override
		public ProductOrderFlight createFromParcel(Parcel source) {
			return new ProductOrderFlight(source);
		}
		
	};

}
