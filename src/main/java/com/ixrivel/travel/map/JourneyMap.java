/*
 * Holds one day of a travel line: its ids, day counters, text notes and the ordered points of
 * interest for that day. An instance is built from a server JSON object, with each Poi given the
 * offline directory path. It can also be rebuilt from a Parcel. All fields are final and set once
 * by either constructor, and the first and last points are read from the array ends.
 */
package com.ixrivel.travel.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.data.Poi;

import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyMap implements Parcelable{

	public final String id;
	public final int currentDay;
	public final int totalDays;
	public final String remark;
	public final String lightspot;
	public final String tip;
	public final Poi[] pois;

	/**
	 * Reads fields in exactly the order writeToParcel writes them: six scalars, then a count
	 * followed by that many Poi. Changing one side requires the same change on the other.
	 */
	protected JourneyMap(Parcel in) {
		id = in.readString();
		currentDay = in.readInt();
		totalDays = in.readInt();
		remark = in.readString();
		lightspot = in.readString();
		tip = in.readString();
		
		int size = in.readInt();
		pois = new Poi[size];
		for(int i=0;i<size;i++){
			pois[i] = in.readParcelable(Poi.class.getClassLoader());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(currentDay);
		dest.writeInt(totalDays);
		dest.writeString(remark);
		dest.writeString(lightspot);
		dest.writeString(tip);
		dest.writeInt(pois.length);
		for(int i=0;i<pois.length;i++){
			dest.writeParcelable(pois[i], flags);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<JourneyMap> CREATOR = new Parcelable.Creator<JourneyMap>() {

		@Override
		public JourneyMap createFromParcel(Parcel source) {
			return new JourneyMap(source);
		}

		@Override
		public JourneyMap[] newArray(int size) {
			return new JourneyMap[size];
		}
	};
	
	/**
	 * Absent string keys give empty strings through optString. A missing "dayPoi" array gives an
	 * empty pois array rather than null.
	 */
	public JourneyMap(JSONObject json,String offlineDirPath) throws JSONException{
		id = json.optString("lineId");
		currentDay = Tools.getInt(json, "days");
		totalDays = Tools.getInt(json, "allDays");
		remark = json.optString("remark");
		lightspot = json.optString("tips");
		tip = json.optString("tips");
		
		JSONArray array = json.optJSONArray("dayPoi");
		int length = array == null ? 0 : array.length();
		pois = new Poi[length];
		for(int i=0;i<length;i++){
			// Throws JSONException if an array element is not a JSON object, so one bad entry
			// aborts the whole construction.
			pois[i] = new Poi(array.getJSONObject(i),offlineDirPath);
		}
	}
	
	/**
	 * Returns null when the day has no points, for example when "dayPoi" was absent.
	 */
	public Poi getFirstPoi(){
		return pois.length > 0 ? pois[0] : null;
	}
	
	public Poi getLastPoi(){
		return pois.length > 0 ? pois[pois.length - 1] : null;
	}
}
