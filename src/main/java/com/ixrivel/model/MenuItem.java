/*
 * Holds an id, a name and a selected flag. The flag is never read from JSON, only set through the
 * constructors or setSelected, and it is parceled as an int.
 */
package com.ixrivel.model;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named, selectable entry such as a tag or topic of a post.
 */
public class MenuItem implements Parcelable {

	protected int id;
	protected String name;
	protected boolean selected;

	public MenuItem() {
	}

	public MenuItem(int id, String name, boolean selected) {
		this.id = id;
		this.name = name;
		this.selected = selected;
	}

	/**
	 * Reads "id" and "value"; it starts unselected.
	 */
	public MenuItem(JSONObject json) throws JSONException {
		id = Tools.getInt(json, "id");
		// The name comes from the "value" key; optString gives "" when it is missing.
		name = json.optString("value");
	}

	/**
	 * The read order must match writeToParcel: id, name, selected.
	 */
	public MenuItem(Parcel in) {
		id = in.readInt();
		name = in.readString();
		// Any value other than 1 reads as unselected; writeToParcel writes only 1 or 0.
		selected = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(selected ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable requires this static field. It rebuilds items with the public parcel constructor.
	 */
	public static final Parcelable.Creator<MenuItem> CREATOR = new Parcelable.Creator<MenuItem>() {
		public MenuItem createFromParcel(Parcel in) {
			return new MenuItem(in);
		}

		public MenuItem[] newArray(int size) {
			return new MenuItem[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
