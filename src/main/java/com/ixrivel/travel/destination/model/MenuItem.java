/*
 * Describes one destination menu entry: its id, label, link, type and an icon picked from the
 * type. The JSON constructor resolves relative links against an offline directory and maps the
 * type string to a drawable resource. The Parcel constructor reads the five fields back in the
 * order writeToParcel writes them.
 */
package com.ixrivel.travel.destination.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.R;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem implements Parcelable {

	public final int id;

	public final int iconResId;

	public final String text;

	public final String url;

	public final String type;

	/**
	 * Reads must match writeToParcel exactly: two ints, then three strings.
	 */
	private MenuItem(Parcel source) {
		id = source.readInt();
		iconResId = source.readInt();
		text = source.readString();
		url = source.readString();
		type = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(iconResId);
		dest.writeString(text);
		dest.writeString(url);
		dest.writeString(type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public MenuItem(JSONObject root, String offlineDirPath) throws JSONException {
		type = root.optString("type");
		// Prefers "id" and falls back to "tagId" only when "id" is absent.
		id = root.has("id") ? Tools.getInt(root, "id") : Tools.getInt(root, "tagId");
		text = root.optString("option");

		String tmp = root.optString("url");
		// Relative links are joined to offlineDirPath by plain concatenation. Links that
		// Tools.isHttp accepts, and all links when offlineDirPath is null, stay as given.
		url = Tools.isHttp(tmp) || offlineDirPath == null ? tmp : (offlineDirPath + tmp);

		// Matching is exact and case-sensitive, so "visa" gets icon_color_visa, but "Visa", an
		// empty type or any unlisted type falls through to icon_color_more. The two impress types
		// share one icon.
		if ("cityImpress".equals(type) || "countryImpress".equals(type)) {
			iconResId = R.drawable.icon_color_impress;
		} else if ("cityList".equals(type)) {
			iconResId = R.drawable.icon_color_city;
		} else if ("playspots".equals(type)) {
			iconResId = R.drawable.icon_color_recommend;
		} else if ("holiday".equals(type)) {
			iconResId = R.drawable.icon_color_festival;
		} else if ("gift".equals(type)) {
			iconResId = R.drawable.icon_color_gift;
		} else if ("traffic".equals(type)) {
			iconResId = R.drawable.icon_color_traffic;
		} else if ("suggest".equals(type)) {
			iconResId = R.drawable.icon_color_tips;
		} else if ("visa".equals(type)) {
			iconResId = R.drawable.icon_color_visa;
		} else if ("travel".equals(type)) {
			iconResId = R.drawable.icon_color_list;
		} else if ("language".equals(type)) {
			iconResId = R.drawable.icon_color_translate;
		} else if ("currency".equals(type)) {
			iconResId = R.drawable.icon_color_exchange_rate;
		} else if ("ixrivelTopic".equals(type)) {
			iconResId = R.drawable.icon_color_coffee;
		} else if ("movie".equals(type)) {
			iconResId = R.drawable.icon_color_movie;
		} else if ("hot".equals(type)) {
			iconResId = R.drawable.icon_color_hot;
		} else if ("restaurant".equals(type)) {
			iconResId = R.drawable.icon_color_dining;
		} else if ("scenic".equals(type)) {
			iconResId = R.drawable.icon_color_poi;
		} else if ("shopping".equals(type)) {
			iconResId = R.drawable.icon_color_shopping;
		} else if ("experience".equals(type)) {
			iconResId = R.drawable.icon_color_activity;
		} else if ("countryPark".equals(type)) {
			iconResId = R.drawable.icon_color_park;
		} else {
			iconResId = R.drawable.icon_color_more;
		}
	}

	/**
	 * Lets a Parcel rebuild MenuItem entries, which MenuGroup reads back through readParcelable.
	 */
	public static final Parcelable.Creator<MenuItem> CREATOR = new Parcelable.Creator<MenuItem>() {

		@Override
		public MenuItem createFromParcel(Parcel source) {
			return new MenuItem(source);
		}

		@Override
		public MenuItem[] newArray(int size) {
			return new MenuItem[size];
		}

	};

}
