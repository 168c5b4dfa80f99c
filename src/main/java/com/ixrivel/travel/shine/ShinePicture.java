/*
 * Holds a picture url with its source pixel width and height, and passes them between components
 * as a Parcelable. The width and height stay 0 until set, and resize treats non-positive values as
 * unknown.
 */
package com.ixrivel.travel.shine;

import android.os.Parcel;
import android.os.Parcelable;

public class ShinePicture implements Parcelable {

	public final String url;
	public int srcWidth, srcHeight;

	public ShinePicture(String url) {
		this.url = url;
	}

	/**
	 * Fields are read in the order writeToParcel writes them: url, width, height. Both must change
	 * together.
	 */
	protected ShinePicture(Parcel in) {
		this.url = in.readString();
		this.srcWidth = in.readInt();
		this.srcHeight = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.url);
		dest.writeInt(this.srcWidth);
		dest.writeInt(this.srcHeight);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ShinePicture> CREATOR = new Parcelable.Creator<ShinePicture>() {
		public ShinePicture createFromParcel(Parcel source) {
			return new ShinePicture(source);
		}

		public ShinePicture[] newArray(int size) {
			return new ShinePicture[size];
		}
	};

	@Override
	public String toString() {
		return url;
	}
}
