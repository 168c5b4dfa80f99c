/*
 * Holds one shared post for the index page and passes it between components as a Parcelable. The
 * JSON constructor reads the post, its optional author and the caller's list position. The Parcel
 * constructor fills the same fields, reading them in the order writeToParcel writes them.
 */
package com.ixrivel.travel.index.shine;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.model.BaseUser;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexShineItem implements Parcelable {

	protected final int id, index;

	protected final String title, destinationType, coverUrl;

	protected final boolean isSelection, isOfficial;

	protected final BaseUser author;

	public IndexShineItem(JSONObject json, int index) throws JSONException {
		this.id = Tools.getInt(json, "id");
		this.title = json.optString("title");
		this.destinationType = json.optString("type");
		this.coverUrl = json.optString("pic");
		this.isSelection = Tools.getBoolean(json, "isTop");
		this.isOfficial = Tools.getBoolean(json, "isOfficial");
		// A missing or non-object "author" leaves author null; the parcel code carries that null
		// through.
		JSONObject jsonTemp = json.optJSONObject("author");
		this.author = jsonTemp == null ? null : new BaseUser(jsonTemp);
		this.index = index;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeString(this.destinationType);
		dest.writeString(this.coverUrl);
		// Booleans are written as the ints 1 or 0; the reader treats only 1 as true.
		dest.writeInt(this.isSelection ? 1 : 0);
		dest.writeInt(this.isOfficial ? 1 : 0);
		dest.writeParcelable(this.author, flags);
		dest.writeInt(this.index);
	}

	protected IndexShineItem(Parcel in) {
		this.id = in.readInt();
		this.title = in.readString();
		this.destinationType = in.readString();
		this.coverUrl = in.readString();
		this.isSelection = in.readInt() == 1 ? true : false;
		this.isOfficial = in.readInt() == 1 ? true : false;
		// The BaseUser class loader lets the nested parcelable be rebuilt; a null written for a
		// missing author reads back as null.
		this.author = in.readParcelable(BaseUser.class.getClassLoader());
		this.index = in.readInt();
	}

	public static final Parcelable.Creator<Parcelable> CREATOR = new Parcelable.Creator<Parcelable>() {
		@Override
		public IndexShineItem[] newArray(int size) {
			return new IndexShineItem[size];
		}

		@Override
		public IndexShineItem createFromParcel(Parcel source) {
			return new IndexShineItem(source);
		}
	};

}
