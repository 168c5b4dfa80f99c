/*
 * Holds one customization result read from a JSON object and carries it between screens as a
 * Parcelable. The JSON constructor maps server keys onto the fields, builds the city array and
 * joins the city names into one display string. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so both must change together. The nested city item follows the
 * same pattern for its id and name.
 */
package com.ixrivel.travel.customization.result;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizationResult implements Parcelable {
	
	public static class SimpleCityItem implements Parcelable {
		
		public static final Parcelable.Creator<SimpleCityItem> CREATOR = new Parcelable.Creator<SimpleCityItem>() {
			@Override
			public SimpleCityItem createFromParcel(Parcel source) {
				return new SimpleCityItem(source);
			}
			@Override
			public SimpleCityItem[] newArray(int size) {
				return new SimpleCityItem[size];
			}
		};
		
		public final int id;
		public final String name;
		
		/**
		 * Reads id then name, the same order writeToParcel uses; reordering either side corrupts
		 * every item after it in the parcel.
		 */
		protected SimpleCityItem(Parcel source) {
			id = source.readInt();
			name = source.readString();
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(name);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		/**
		 * optString falls back to an empty string when the key is absent, so name is never null
		 * from JSON.
		 */
		protected SimpleCityItem(JSONObject json) throws JSONException {
			id = Tools.getInt(json, "placeId");
			name = json.optString("placeName");
		}
	}
	
	public static final Parcelable.Creator<CustomizationResult> CREATOR = new Parcelable.Creator<CustomizationResult>() {
		@Override
		public CustomizationResult createFromParcel(Parcel source) {
			return new CustomizationResult(source);
		}
		@Override
		public CustomizationResult[] newArray(int size) {
			return new CustomizationResult[size];
		}
	};
	
	public final String id;
	public final String title;
	public final String description;
	public final String coverUrl;
	public float matchRate;
	
	public final String citiesDescription;
	public final SimpleCityItem[] cities;
	
	public final int designerId;
	public final String designerName;
	public final String designerAvatarUrl;
	
	public final int daysTotal;
	public final int poisTotal;
	
	/**
	 * The city array is sized from the count written just before it, then each item is read back
	 * with this class's loader.
	 */
	protected CustomizationResult(Parcel source) {
		id = source.readString();
		title = source.readString();
		description = source.readString();
		coverUrl = source.readString();
		matchRate = source.readFloat();
		citiesDescription = source.readString();
		
		int length = source.readInt();
		cities = new SimpleCityItem[length];
		for (int i = 0; i < length; ++i) {
			cities[i] = source.readParcelable(SimpleCityItem.class.getClassLoader());
		}
		
		designerId = source.readInt();
		designerName = source.readString();
		designerAvatarUrl = source.readString();
		
		daysTotal = source.readInt();
		poisTotal = source.readInt();
	}
	
	public CustomizationResult(JSONObject json) throws JSONException {
		id = json.optString("id");
		title = json.optString("title");
		description = json.optString("spot");
		coverUrl = json.optString("picPath");
		matchRate = Tools.getFloat(json, "tripMatch");
		
		// A missing "places" array yields an empty city array and a null description rather than a
		// null array, so writeToParcel can always read cities.length.
		JSONArray array = json.optJSONArray("places");
		if (array != null) {
			StringBuilder sb = new StringBuilder();
			int length = array.length();
			cities = new SimpleCityItem[length];
			SimpleCityItem item;
			for (int i = 0; i < length; ++i) {
				item = new SimpleCityItem(array.getJSONObject(i));
				// Each name is followed by a full-width comma. For cities A and B the builder
				// holds "A，B，" and the trailing separator is cut below, giving "A，B".
				sb.append(item.name).append('，');
				cities[i] = item;
			}
			// The builder is empty only when the array has no items; an empty array therefore
			// leaves citiesDescription null.
			if (sb.length() > 0) {
				sb.delete(sb.length() - 1, sb.length());
				citiesDescription = sb.toString();
			} else {
				citiesDescription = null;
			}
		} else {
			cities = new SimpleCityItem[0];
			citiesDescription = null;
		}
		
		designerId = Tools.getInt(json, "memberId");
		designerName = json.optString("nickName");
		designerAvatarUrl = json.optString("memberPic");
		
		daysTotal = Tools.getInt(json, "days");
		poisTotal = Tools.getInt(json, "poiCount");
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(coverUrl);
		dest.writeFloat(matchRate);
		dest.writeString(citiesDescription);
		
		// The count is written first so the Parcel constructor knows how many items to read.
		dest.writeInt(cities.length);
		for (int i = 0; i < cities.length; ++i) {
			dest.writeParcelable(cities[i], flags);
		}
		
		dest.writeInt(designerId);
		dest.writeString(designerName);
		dest.writeString(designerAvatarUrl);
		
		dest.writeInt(daysTotal);
		dest.writeInt(poisTotal);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
}
