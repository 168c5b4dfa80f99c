/*
 * Holds one favorited topic with its author and creation time; every field is final, so it is
 * fixed once built. It is built from a server JSON object or read back from a Parcel, and
 * writeToParcel mirrors the Parcel constructor's read order after the base class's fields.
 */
package com.ixrivel.travel.account.center.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.model.BaseUser;

import elmevan.util.Tools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QingyoujiItem extends BaseFavoriteItem {

	public static final Parcelable.Creator<QingyoujiItem> CREATOR;
	static {
		// Created in a static initializer, so the Creator exists as soon as the class is loaded.
		CREATOR = new Parcelable.Creator<QingyoujiItem>() {

			@Override
			public QingyoujiItem createFromParcel(Parcel in) {
				return new QingyoujiItem(in);
			}

			@Override
			public QingyoujiItem[] newArray(int size) {
				return new QingyoujiItem[size];
			}
		};
	}

	final int id;
	final String title;
	final String pictureUrl;
	final boolean isOfficial;
	final boolean isQuality;
	final BaseUser author;
	final Date createAt;

	protected QingyoujiItem(Parcel in) {
		super(in);
		this.id = in.readInt();
		this.title = in.readString();
		this.pictureUrl = in.readString();
		// Booleans travel as ints; only 1 reads back as true.
		this.isOfficial = (in.readInt() == 1);
		this.isQuality = (in.readInt() == 1);
		// BaseUser's class loader is passed so its Creator can be found while the author is read.
		this.author = in.readParcelable(BaseUser.class.getClassLoader());
		final long ts = in.readLong();
		// A stored 0, which writeToParcel writes for a missing date, or any non-positive value,
		// comes back as null.
		this.createAt = ts > 0 ? new Date(ts) : null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(pictureUrl);
		dest.writeInt(isOfficial ? 1 : 0);
		dest.writeInt(isQuality ? 1 : 0);
		dest.writeParcelable(author, flags);
		dest.writeLong(null == createAt ? 0 : createAt.getTime());
	}

	QingyoujiItem(JSONObject jsonObject) throws JSONException {
		super(Tools.getInt(jsonObject, "fid"));
		id = Tools.getInt(jsonObject, "topicId");
		title = jsonObject.optString("title");
		pictureUrl = jsonObject.optString("pic");
		isOfficial = Tools.getBoolean(jsonObject, "isofficial");
		isQuality = Tools.getBoolean(jsonObject, "isbest");
		// The author is assembled from flat fields of the same JSON object, with null and 0 as the
		// last two arguments.
		author = new BaseUser(Tools.getInt(jsonObject, "ownerId"),
				jsonObject.optString("nickName"),
				jsonObject.optString("avatar"), null, 0);
		// The server value is in seconds and is scaled to milliseconds for Date; for example, 90
		// becomes 90000. A value of 0 leaves createAt null.
		final long ts = Tools.getLong(jsonObject, "createTime") * 1000;
		createAt = ts > 0 ? new Date(ts) : null;
	}

}
