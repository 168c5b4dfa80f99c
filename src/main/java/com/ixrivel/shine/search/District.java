/*
 * Tree node for a selectable district with an id, a display value, a list of child options and a
 * parent link, passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must use the same order: id, value, parent, then the option count followed by each
 * option. Nested Districts are written and read through their own writeToParcel and CREATOR.
 */
package com.ixrivel.shine.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class District implements Parcelable{
	protected String id;
	protected String value;
	protected List<District> options = new ArrayList<District>();
	protected District parent;

	public static final Creator<District> CREATOR = new Creator<District>() {
		public District[] newArray(int size) {
			return new District[size];
		}

		public District createFromParcel(Parcel source) {
			return new District(source);
		}
	};

	public District() {
	}

	public District(Parcel in) {
		id = in.readString();
		value = in.readString();
		// readParcelable uses District's class loader to find CREATOR, and it returns null when a
		// null parent was written.
		parent = (District) in.readParcelable(District.class.getClassLoader());
		int len = in.readInt();
		options.clear();
		for (int i = 0; i < len; i++) {
			options.add((District)in.readParcelable(District.class.getClassLoader()));
		}
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(value);
		dest.writeParcelable(parent, flags);
		dest.writeInt(options.size());
		for (int i=0;i<options.size();i++) {
			dest.writeParcelable(options.get(i), flags);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the parent field; setChild below likewise writes parent.
	 */
	public District getChild() {
		return parent;
	}

	public void setChild(District child) {
		this.parent = child;
	}

	public List<District> getOptions() {
		return options;
	}

	/**
	 * Stores the passed list itself rather than a copy, so later changes to that list show up in
	 * this node.
	 */
	public void setOptions(List<District> options) {
		this.options = options;
	}
}
