/*
 * Carries the display data for one flight segment: cities, airports, times, airline, flight
 * duration, transfer count and days crossed. It is built from a JSON object and can travel through
 * a Parcel. The views in this package read its protected fields directly.
 */
package com.ixrivel.newproduct.flight;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class Flight implements Parcelable {
	
	protected String startCity; // 开始城市
	protected String startAirport; // 起飞机场
	protected String endCity; // 到达城市
	protected String endAirport; //降落机场
	protected String startTime; // 起飞时间
	protected String endTime; // 降落时间
	/**
	 * Views use a value above zero to add a superscript "+N" after the arrival time.
	 */
	protected int crossDays; // 到达时间为跨天数 0为不跨天
	protected int transCount; // 中转数 0为直飞
	protected String flightTime; // 飞行花费时间
	protected String airCompany; // 航空公司
	protected String transferTime; //中停时间
	
	public Flight(JSONObject json) throws JSONException {
		// optString yields an empty string for absent keys, while the integer fields go through
		// Tools.getInt.
		airCompany = json.optString("airlineNo");
		startCity = json.optString("depCity");
		startTime = json.optString("depTime");
		startAirport =json.optString("depAirport");
		endCity = json.optString("arrCity");
		endTime = json.optString("arrTime");
		endAirport = json.optString("arrAirport");
		transCount = Tools.getInt(json, "transCount");
		crossDays = Tools.getInt(json, "crossDay");
		flightTime = json.optString("flightTime");
		transferTime = json.optString("transTime");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order differs from the field declaration order, with the airports last; the
		// Parcel constructor reads in this same order, so the two must change together or values
		// land in the wrong fields.
		dest.writeString(airCompany);
		dest.writeString(startCity);
		dest.writeString(startTime);
		dest.writeString(endCity);
		dest.writeString(endTime);
		dest.writeInt(transCount);
		dest.writeInt(crossDays);
		dest.writeString(flightTime);
		dest.writeString(transferTime);
		dest.writeString(startAirport);
		dest.writeString(endAirport);
	}
	
	public static final Parcelable.Creator<Flight> CREATOR = new Creator<Flight>() {
		
		@Override
		public Flight[] newArray(int size) {
			return new Flight[size];
		}
		
		@Override
		public Flight createFromParcel(Parcel source) {
			return new Flight(source);
		}
	};
	
	
	protected Flight(Parcel in) {
		airCompany = in.readString();
		startCity = in.readString();
		startTime = in.readString();
		endCity = in.readString();
		endTime = in.readString();
		transCount = in.readInt();
		crossDays = in.readInt();
		flightTime = in.readString();
		transferTime = in.readString();
		startAirport = in.readString();
		endAirport = in.readString();
	}
	
	
}
