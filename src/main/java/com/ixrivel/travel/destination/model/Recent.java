package com.ixrivel.travel.destination.model;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place named by its title: a recently seen city, POI or journey, or a recommended POI of a
 * city page.
 */
public class Recent implements Parcelable {

	public final int id;

	public final String title;

	/**
	 * Field order must match writeToParcel.
	 */
	private Recent(Parcel source) {
		id = source.readInt();
		title = source.readString();
	}

	public Recent(JSONObject object) throws JSONException {
		id = Tools.getInt(object, "id");
		title = object.optString("title");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Recent> CREATOR = new Parcelable.Creator<Recent>() {

		@Override
		public Recent createFromParcel(Parcel source) {
			return new Recent(source);
		}

		@Override
		public Recent[] newArray(int size) {
			return new Recent[size];
		}

	};

}
