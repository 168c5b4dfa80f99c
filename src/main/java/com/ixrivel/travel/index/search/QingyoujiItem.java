/*
 * A search result for one topic, holding its id, title, cover URL and an author built from the
 * same JSON object. It is Parcelable, and the parcel constructor reads the fields in the same
 * order writeToParcel writes them: id, title, pictureUrl, then author.
 */
package com.ixrivel.travel.index.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.model.BaseUser;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class QingyoujiItem implements Parcelable {

	int id;

	String title;
	String pictureUrl;
	BaseUser author;

	QingyoujiItem(JSONObject o) throws JSONException {
		id = Tools.getInt(o, "topicId");

		// optString returns "" for a missing key, so title and pictureUrl are never null when
		// built from JSON.
		title = o.optString("title");
		pictureUrl = o.optString("coverpic");
		// The author is built from memberId, nickName and avatar, with the remaining two arguments
		// fixed at null and 0.
		author = new BaseUser(Tools.getInt(o, "memberId"), o.optString("nickName"), o.optString("avatar"), null, 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(pictureUrl);
		dest.writeParcelable(author, flags);
	}

	public static final Parcelable.Creator<QingyoujiItem> CREATOR = new Parcelable.Creator<QingyoujiItem>() {
		@Override
		public QingyoujiItem createFromParcel(Parcel source) {
			return new QingyoujiItem(source);
		}

		@Override
		public QingyoujiItem[] newArray(int size) {
			return new QingyoujiItem[size];
		}
	};

	QingyoujiItem(Parcel source) {
		id = source.readInt();

		title = source.readString();
		pictureUrl = source.readString();
		// BaseUser's class loader is passed so the nested Parcelable can be recreated.
		author = source.readParcelable(BaseUser.class.getClassLoader());
	}
}
