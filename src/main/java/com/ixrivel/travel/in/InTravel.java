/*
 * Holds one in-travel day or city as built from a server JSON object: names, cover, greeting,
 * time, current and coming weather, tips, place and product menu entries, and the day's links to
 * the days before and after. It can be sent through a Parcel, and its identity is a key built from
 * the day id when there is one, otherwise from the city id.
 */
package com.ixrivel.travel.in;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.data.Weather;
import com.ixrivel.travel.index.IndexItem;

import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InTravel implements Parcelable {

	/**
	 * Kinds of id used in keys: a day id is tagged 1 and a city id is tagged 2.
	 */
	public static final int ID_TYPE_DAY = 1;
	public static final int ID_TYPE_CITY = 2;

	public int dayId;
	public int previousDayId;
	public int nextDayId;
	public int day;
	public int cityId;
	public int countryId;
	public String chineseName;
	public String englishName;
	public String coverUrl;
	public String language;
	public String greeting;
	public long timestamp;
	public final List<Tip> tips = new ArrayList<>();
	public final List<PoiMenuItem> menus = new ArrayList<>();
	public final List<ProductMenuItem> productMenus = new ArrayList<>();
	public TodayJourney todayJourney;
	public Weather currentWeather;
	public final List<Weather> futureWeather = new ArrayList<>();
	public final ListDataWrapper<IndexItem> dataSourceWrapper;

	public String title;
	public String subTitle;

	/**
	 * Missing arrays and objects leave their lists empty or their fields at defaults, but an array
	 * element that is not an object raises JSONException. The fields title and subTitle are never
	 * set here.
	 */
	InTravel(JSONObject json) throws JSONException {
		cityId = Tools.getInt(json, "cityId");
		countryId = Tools.getInt(json, "countryId");
		chineseName = json.optString("cnName");
		englishName = json.optString("enName");
		coverUrl = json.optString("picture");
		greeting = json.optString("greeting");
		language = json.optString("language");

		JSONObject jsonNode = json.optJSONObject("timeInfo");
		if (jsonNode != null && jsonNode.has("timestamp")) {
			// Server time is in seconds and is stored in milliseconds, so 1000 becomes 1000000.
			timestamp = Tools.getLong(jsonNode, "timestamp") * 1000L;
		}

		jsonNode = json.optJSONObject("weatherInfo");
		if (jsonNode != null) {
			currentWeather = new Weather();
			currentWeather.temperature = jsonNode.optString("temp");
			currentWeather.code = Tools.getInt(jsonNode, "iconCode");
			currentWeather.dayTxt = jsonNode.optString("weather");
			// Parsed after timeInfo on purpose, so that the current weather takes over the
			// timestamp that was just read (0 if timeInfo was missing).
			currentWeather.timestamp = timestamp;
		}

		JSONArray jsonArray = json.optJSONArray("nextFewDays");
		int count = jsonArray == null ? 0 : jsonArray.length();
		Weather item;

		for (int i = 0; i < count; ++i) {
			jsonNode = jsonArray.getJSONObject(i);
			item = new Weather(jsonNode);
			futureWeather.add(item);
		}

		jsonArray = json.optJSONArray("tips");
		count = jsonArray == null ? 0 : jsonArray.length();

		for (int i = 0; i < count; ++i) {
			tips.add(new Tip(jsonArray.getJSONObject(i)));
		}

		jsonArray = json.optJSONArray("poiIcon");
		count = jsonArray == null ? 0 : jsonArray.length();

		for (int i = 0; i < count; ++i) {
			menus.add(new PoiMenuItem(jsonArray.getJSONObject(i)));
		}

		jsonArray = json.optJSONArray("productTypes");
		count = jsonArray == null ? 0 : jsonArray.length();
		// A single jumptehui value from the top level is handed to every product entry.
		String jumpTehuiId = json.optString("jumptehui");

		for (int i = 0; i < count; ++i) {
			productMenus.add(new ProductMenuItem(jsonArray.getJSONObject(i), jumpTehuiId));
		}

		jsonNode = json.optJSONObject("dayDetail");
		// Day fields stay 0 when dayDetail is missing, which makes getKey and getId fall back to
		// the city.
		if (jsonNode != null) {
			dayId = Tools.getInt(jsonNode, "dayId");
			previousDayId = Tools.getInt(jsonNode, "prevDayId");
			nextDayId = Tools.getInt(jsonNode, "nextDayId");
			day = Tools.getInt(jsonNode, "dayNum");

			todayJourney = new TodayJourney(jsonNode);
		}

		dataSourceWrapper = new ListDataWrapper<IndexItem>(IndexItem.class.getName(), 0, -1, 0, false);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
	 * method needs the same change in the other.
	 */
	protected InTravel(Parcel in) {
		dayId = in.readInt();
		previousDayId = in.readInt();
		nextDayId = in.readInt();
		day = in.readInt();
		cityId = in.readInt();
		countryId = in.readInt();
		chineseName = in.readString();
		englishName = in.readString();
		coverUrl = in.readString();
		language = in.readString();
		greeting = in.readString();
		timestamp = in.readLong();
		in.readTypedList(tips, Tip.CREATOR);
		in.readTypedList(menus, PoiMenuItem.CREATOR);
		in.readTypedList(productMenus, ProductMenuItem.CREATOR);
		todayJourney = in.readParcelable(TodayJourney.class.getClassLoader());
		currentWeather = in.readParcelable(Weather.class.getClassLoader());
		in.readTypedList(futureWeather, Weather.CREATOR);
		dataSourceWrapper = in.readParcelable(ListDataWrapper.class.getClassLoader());
		title = in.readString();
		subTitle = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dayId);
		dest.writeInt(previousDayId);
		dest.writeInt(nextDayId);
		dest.writeInt(day);
		dest.writeInt(cityId);
		dest.writeInt(countryId);
		dest.writeString(chineseName);
		dest.writeString(englishName);
		dest.writeString(coverUrl);
		dest.writeString(language);
		dest.writeString(greeting);
		dest.writeLong(timestamp);
		dest.writeTypedList(tips);
		dest.writeTypedList(menus);
		dest.writeTypedList(productMenus);
		dest.writeParcelable(todayJourney, flags);
		dest.writeParcelable(currentWeather, flags);
		dest.writeTypedList(futureWeather);
		dest.writeParcelable(dataSourceWrapper, flags);
		dest.writeString(title);
		dest.writeString(subTitle);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<InTravel> CREATOR = new Creator<InTravel>() {
		@Override
		public InTravel createFromParcel(Parcel in) {
			return new InTravel(in);
		}

		@Override
		public InTravel[] newArray(int size) {
			return new InTravel[size];
		}
	};

	/**
	 * For example, dayId 57 gives "57_1", and dayId 0 with cityId 12 gives "12_2". The static
	 * getKey builds the same form from a pair, so it matches the pair that getId returns.
	 */
	public String getKey() {
		return dayId > 0 ? (dayId + "_" + ID_TYPE_DAY) : (cityId + "_" + ID_TYPE_CITY);
	}

	public static String getKey(int id, int idType) {
		return id + "_" + idType;
	}

	/**
	 * Returns a pair of id and id type, using the same day-or-city rule as getKey.
	 */
	public int[] getId() {
		return dayId > 0 ? new int[] {dayId, ID_TYPE_DAY} : new int[] {cityId, ID_TYPE_CITY};
	}

}
