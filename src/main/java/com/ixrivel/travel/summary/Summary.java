/*
 * Holds a destination summary (a cover image URL, a language string and an ordered array of menu
 * entries) that can be built from a JSON object or rebuilt from a Parcel. Both constructors fill
 * the same three final fields, and each nested MenuItem is built by its own matching JSON or
 * Parcel constructor. writeToParcel and the Parcel constructors must write and read fields in the
 * same order.
 */
package com.ixrivel.travel.summary;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Summary implements Parcelable {

	/**
	 * These are the values that SummaryFragment compares with MenuItem.type to choose what a
	 * button opens; any other type falls through to its default branch.
	 */
	public static final int TYPE_IMPRESSION = 0;
	public static final int TYPE_TRANSLATION = 3;
	public static final int TYPE_EXCHANGE_RATE = 4;
	public static final int TYPE_TRAVEL_LIST = 6;

	protected final String coverUrl;
	protected final String language;
	protected final MenuItem[] items;

	public static final Creator<Summary> CREATOR = new Creator<Summary>() {
		@Override
		public Summary createFromParcel(Parcel source) {
			return new Summary(source);
		}

		@Override
		public Summary[] newArray(int size) {
			return new Summary[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.coverUrl);
		dest.writeString(this.language);
		// The array is written with its length and each element's class, which lets
		// readParcelableArray in the constructor rebuild the MenuItem objects.
		dest.writeParcelableArray(this.items, flags);
	}

	protected Summary(Parcel in) {
		this.coverUrl = in.readString();
		this.language = in.readString();
		// The array comes back typed as Parcelable[], so each element is cast to MenuItem one at a
		// time; Summary's class loader resolves the nested class.
		Parcelable[] tmp = in.readParcelableArray(getClass().getClassLoader());
		this.items = new MenuItem[tmp.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = (MenuItem) tmp[i];
		}
		System.out.println(items);
	}

	public Summary(JSONObject json) throws JSONException {
		// A missing coverUrl or language becomes an empty string, but items is required:
		// getJSONArray throws JSONException when it is absent or not an array.
		this.coverUrl = json.optString("coverUrl");
		this.language = json.optString("language");
		JSONArray array = json.getJSONArray("items");
		final int length = array.length();
		this.items = new MenuItem[length];
		for (int i = 0; i < length; i++)
			this.items[i] = new MenuItem(array.getJSONObject(i));
	}

	public static class MenuItem implements Parcelable {

		protected final int id;
		protected final int type;
		protected final String chineseName;
		protected final String englishName;
		protected final String iconName;
		protected final boolean singleLine;

		public static final Creator<MenuItem> CREATOR = new Creator<Summary.MenuItem>() {
			@Override
			public MenuItem createFromParcel(Parcel source) {
				return new MenuItem(source);
			}

			@Override
			public MenuItem[] newArray(int size) {
				return new MenuItem[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.id);
			dest.writeInt(this.type);
			dest.writeString(this.chineseName);
			dest.writeString(this.englishName);
			dest.writeString(this.iconName);
			// The boolean is stored as 1 or 0, and the Parcel constructor reads only 1 as true.
			dest.writeInt(this.singleLine ? 1 : 0);
		}

		protected MenuItem(Parcel in) {
			this.id = in.readInt();
			this.type = in.readInt();
			this.chineseName = in.readString();
			this.englishName = in.readString();
			this.iconName = in.readString();
			this.singleLine = in.readInt() == 1;
		}

		protected MenuItem(JSONObject json) throws JSONException {
			// id and type are read as strings and then parsed, so a non-numeric value throws
			// NumberFormatException rather than JSONException.
			this.id = Integer.parseInt(json.getString("id"));
			this.type = Integer.parseInt(json.getString("type"));
			this.chineseName = json.optString("cnName");
			this.englishName = json.optString("enName");
			this.iconName = json.optString("typeName");
			this.singleLine = json.optBoolean("isSingleLine");
		}

	}

}
