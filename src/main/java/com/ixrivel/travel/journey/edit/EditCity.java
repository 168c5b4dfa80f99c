/*
 * Holds one city of a journey day being edited, as an id and a name, and carries it between
 * screens through a Parcel. writeToParcel and the Parcel constructor must keep the same order: id,
 * then name. Two cities are equal when their ids match, whatever their names.
 */
package com.ixrivel.travel.journey.edit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city of an edited journey day. Equality uses only id.
 */
public class EditCity implements Parcelable {

	public final int id;
	public final String name;

	public EditCity(int id, String name) {
		this.id = id;
		this.name = name;
	}

	protected EditCity(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<EditCity> CREATOR = new Creator<EditCity>() {
		@Override
		public EditCity createFromParcel(Parcel in) {
			return new EditCity(in);
		}

		@Override
		public EditCity[] newArray(int size) {
			return new EditCity[size];
		}
	};

	@Override
	public EditCity clone() {
		return new EditCity(this.id, this.name);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EditCity && ((EditCity) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returns the id itself, which keeps it consistent with equals: equal ids give equal
		// hashes.
		return id;
	}
}
