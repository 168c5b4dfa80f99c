/*
 * Holds one hotel entry, built from JSON, from a Parcel or from a name and stay segment, where
 * live and liveName group hotels into stay segments. The Parcel constructor must read fields in
 * the same order writeToParcel writes them (chineseName, englishName, live, liveName, star), which
 * is not the declaration order.
 */
package com.ixrivel.product.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class Hotel implements Parcelable {
	protected String chineseName;
	protected String englishName;
	protected int star;
	
	public int live;
	protected String liveName;
	
	/**
	 * Only the name and stay segment are set here, so englishName stays null and star stays 0.
	 */
	public Hotel(String name, int live, String liveName){
		this.chineseName = name;
		this.live = live;
		this.liveName = liveName;
	}
	
	/**
	 * optString gives an empty string for a missing key, so the text fields are never null after
	 * this constructor; the JSON key for live is "sequence".
	 */
	public Hotel(JSONObject json) throws JSONException{
		chineseName = json.optString("cnName");
		englishName = json.optString("enName");
		star = Tools.getInt(json, "star");
		live = Tools.getInt(json, "sequence");
		liveName = json.optString("sequenceName");
	}
	
	/**
	 * Changing the read order here without changing writeToParcel the same way would shift every
	 * later field.
	 */
	protected Hotel(Parcel in) {
		chineseName = in.readString();
		englishName = in.readString();
		live = in.readInt();
		liveName = in.readString();
		star = in.readInt();
	}
	
	@Override
	public int describeContents(){
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags){
		dest.writeString(chineseName);
		dest.writeString(englishName);
		dest.writeInt(live);
		dest.writeString(liveName);
		dest.writeInt(star);
	}
	
	public static final Parcelable.Creator<Hotel> CREATOR = new Parcelable.Creator<Hotel>() {
		
		@Override
		public Hotel createFromParcel(Parcel in) {
			return new Hotel(in);
		}
		
		@Override
		public Hotel[] newArray(int size) {
			return new Hotel[size];
		}
	};
}
