package com.ixrivel.travel.poi.detail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One titled text of a POI detail (its recommendation, guide, tips, suggested time, cuisine, a
 * hotel policy): the title shown as the name, then the content.
 */
public class MenuItemData implements Parcelable {

	public String name;

	public String content;

	public MenuItemData(String name, String content) {
		this.name = name;
		this.content = content;
	}

	/**
	 * Field order must match writeToParcel.
	 */
	protected MenuItemData(Parcel source) {
		name = source.readString();
		content = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(content);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<MenuItemData> CREATOR = new Parcelable.Creator<MenuItemData>() {

		@Override
		public MenuItemData createFromParcel(Parcel source) {
			return new MenuItemData(source);
		}

		@Override
		public MenuItemData[] newArray(int size) {
			return new MenuItemData[size];
		}

	};

}
