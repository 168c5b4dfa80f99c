/*
 * Describes one flight, parsed from JSON or a Parcel, and may nest its connecting flight in
 * transferFlight, which is itself a Flight built the same way. The nesting recurses in both paths:
 * the JSON constructor builds the transfer from the "transfer" object, and the parcel writes and
 * reads it with writeParcelable and readParcelable. Tag lists are kept as string arrays.
 */
package com.ixrivel.tehui.journey;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One flight of a deal journey. A flight with a stop holds its connecting flight as transfer,
 * which lands at the final airport.
 */
public class Flight implements Parcelable {

	protected String company;
	protected String code;
	protected String fromAirport;
	protected String toAirport;
	protected String toAirportInfo;
	protected String[] toAirportTags;
	protected String takeoffTime;
	protected String landingTime;
	protected String duration;
	protected String[] flightTags;
	protected String transferCity;
	protected Flight transferFlight;

	public Flight(JSONObject json) throws JSONException {
		company = json.optString("company");
		code = json.optString("code");
		fromAirport = json.optString("fromAirport");
		toAirport = json.optString("toAirport");
		toAirportInfo = json.optString("toAirportInfo");
		// Missing tag arrays become empty arrays through readTags, so getToAirportTags and
		// getFlightTags return arrays of length 0, not null, for flights built from JSON.
		toAirportTags = readTags(json.optJSONArray("toAirportTags"));
		takeoffTime = json.optString("takeoffTime");
		landingTime = json.optString("landingTime");
		duration = json.optString("duration");
		flightTags = readTags(json.optJSONArray("flightTags"));
		transferCity = json.optString("transferCity");
		// Without a "transfer" object, transferFlight stays null. A transfer that carries its own
		// "transfer" recurses one more level.
		JSONObject transfer = json.optJSONObject("transfer");
		if (transfer != null) {
			transferFlight = new Flight(transfer);
		}
	}

	protected Flight(Parcel in) {
		company = in.readString();
		code = in.readString();
		fromAirport = in.readString();
		toAirport = in.readString();
		toAirportInfo = in.readString();
		toAirportTags = in.createStringArray();
		takeoffTime = in.readString();
		landingTime = in.readString();
		duration = in.readString();
		flightTags = in.createStringArray();
		transferCity = in.readString();
		// The class loader lets readParcelable find Flight's CREATOR. A null transfer written by
		// writeParcelable reads back as null.
		transferFlight = in.readParcelable(Flight.class.getClassLoader());
	}

	/**
	 * Converts a JSON array to one string per element, for example ["wifi","meal"] to a
	 * two-element array, while a null array gives length 0.
	 */
	private static String[] readTags(JSONArray array) {
		int length = array == null ? 0 : array.length();
		String[] tags = new String[length];
		for (int i = 0; i < length; i++) {
			tags[i] = array.optString(i);
		}
		return tags;
	}

	public String getCompany() {
		return company;
	}

	public String getCode() {
		return code;
	}

	public String getFromAirport() {
		return fromAirport;
	}

	public String getToAirport() {
		return toAirport;
	}

	public String getToAirportInfo() {
		return toAirportInfo;
	}

	public String[] getToAirportTags() {
		return toAirportTags;
	}

	public String getTakeoffTime() {
		return takeoffTime;
	}

	public String getLandingTime() {
		return landingTime;
	}

	public String getDuration() {
		return duration;
	}

	public String[] getFlightTags() {
		return flightTags;
	}

	public String getTransferCity() {
		return transferCity;
	}

	public Flight getTransferFlight() {
		return transferFlight;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(company);
		dest.writeString(code);
		dest.writeString(fromAirport);
		dest.writeString(toAirport);
		dest.writeString(toAirportInfo);
		dest.writeStringArray(toAirportTags);
		dest.writeString(takeoffTime);
		dest.writeString(landingTime);
		dest.writeString(duration);
		dest.writeStringArray(flightTags);
		dest.writeString(transferCity);
		// The transfer is written last, so readParcelable in the Parcel constructor must also stay
		// last; otherwise the fields after it would shift.
		dest.writeParcelable(transferFlight, flags);
	}

	public static final Parcelable.Creator<Flight> CREATOR = new Parcelable.Creator<Flight>() {

		@Override
		public Flight createFromParcel(Parcel in) {
			return new Flight(in);
		}

		@Override
		public Flight[] newArray(int size) {
			return new Flight[size];
		}
	};
}
