package com.ixrivel.travel.destination.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A city page: the destination with the city's topic of the moment, its weather now and two
 * recommended POIs (by time of day and by weather), either of which may be null.
 */
public class City extends Destination {

	public final String topic;

	public final String temperature;

	public final String weatherIconUrl;

	public final Recent recommend1;

	public final Recent recommend2;

	/**
	 * Reads the Destination fields first, as Destination(Parcel) does, then this class's own.
	 */
	protected City(Parcel source) {
		super(source);
		topic = source.readString();
		temperature = source.readString();
		weatherIconUrl = source.readString();
		recommend1 = source.readParcelable(Recent.class.getClassLoader());
		recommend2 = source.readParcelable(Recent.class.getClassLoader());
	}

	public City(JSONObject root, String offlineDirPath) throws JSONException {
		super(root, offlineDirPath);
		topic = root.getJSONObject("info").optString("topic");
		JSONObject weather = root.optJSONObject("weatherInfo");
		temperature = weather == null ? null : weather.optString("temp");
		weatherIconUrl = weather == null ? null : weather.optString("icon");
		JSONObject item = root.optJSONObject("recommend1");
		recommend1 = item == null ? null : new Recent(item);
		item = root.optJSONObject("recommend2");
		recommend2 = item == null ? null : new Recent(item);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(topic);
		dest.writeString(temperature);
		dest.writeString(weatherIconUrl);
		dest.writeParcelable(recommend1, flags);
		dest.writeParcelable(recommend2, flags);
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {

		@Override
		public City createFromParcel(Parcel source) {
			return new City(source);
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}

	};

}
