/*
 * Holds a folder of pictures, its name and its image paths, and can pass through a Parcel. The
 * fields are written as the name and then the path list, and the private constructor reads them
 * back in that same order.
 */
package com.ixrivel.travel.shine.publish.album;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A folder of the phone's pictures: its name and the paths of its images.
 */
public class Album implements Parcelable {

	public static final Creator<Album> CREATOR = new Creator<Album>() {

		@Override
		public Album createFromParcel(Parcel source) {
			return new Album(source);
		}

		@Override
		public Album[] newArray(int size) {
			return new Album[size];
		}
	};

	public final String name;
	public final ArrayList<String> images = new ArrayList<String>();

	public Album(String name) {
		this.name = name;
	}

	private Album(Parcel source) {
		name = source.readString();
		// readStringList fills the list that the field initializer already created, so the images
		// list is never null.
		source.readStringList(images);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeStringList(images);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
