/*
 * Holds one post tag as a fixed id plus a text set afterwards, and travels as a Parcel in the
 * order id, text.
 */
package com.ixrivel.shine.post;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag of a post, built from the parallel "tagIds" and "tagNames" lists.
 */
public class Tag implements Parcelable {

	public static final Creator<Tag> CREATOR = new Creator<Tag>() {

		@Override
		public Tag createFromParcel(Parcel source) {
			return new Tag(source);
		}

		@Override
		public Tag[] newArray(int size) {
			return new Tag[size];
		}
	};

	public final int id;
	public String text;

	/**
	 * Only the id is set here, so text stays null until a caller assigns it.
	 */
	public Tag(int id) {
		this.id = id;
	}

	private Tag(Parcel in) {
		id = in.readInt();
		text = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(text);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
