/*
 * Groups a titled list of MenuItem entries, parsed from a JSON object's "options" array or
 * restored from a Parcel.
 */
package com.ixrivel.travel.destination.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuGroup implements Parcelable {

	public final String title;

	public final MenuItem[] menus;

	/**
	 * Unlike Destination, a zero count gives an empty array, not null, so menus is never null
	 * after unparcelling.
	 */
	private MenuGroup(Parcel source) {
		title = source.readString();

		int size = source.readInt();
		menus = new MenuItem[size];
		for (int i = 0; i < size; i++) {
			menus[i] = source.readParcelable(MenuItem.class.getClassLoader());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		// The length is written without a null check, which holds because both constructors always
		// set menus.
		dest.writeInt(menus.length);
		for (int i = 0; i < menus.length; i++) {
			dest.writeParcelable(menus[i], flags);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public MenuGroup(JSONObject root, String offlineDirPath) throws JSONException {
		title = root.optString("title");

		// The JSON must contain an "options" array. Each element becomes one MenuItem that shares
		// offlineDirPath.
		JSONArray array = root.optJSONArray("options");
		int count = array.length();
		menus = new MenuItem[count];
		for (int i = 0; i < count; i++) {
			menus[i] = new MenuItem(array.getJSONObject(i), offlineDirPath);
		}
	}

	public static final Parcelable.Creator<MenuGroup> CREATOR = new Parcelable.Creator<MenuGroup>() {

		@Override
		public MenuGroup createFromParcel(Parcel source) {
			return new MenuGroup(source);
		}

		@Override
		public MenuGroup[] newArray(int size) {
			return new MenuGroup[size];
		}

	};

}
