/*
 * Holds one entry of the top gallery, read from a JSON object or rebuilt from a Parcel. Both
 * constructors fill the same five final fields. writeToParcel and the Parcel constructor must keep
 * the same order (id, coverUrl, url, title, type), or values shift into the wrong fields and the
 * int read misaligns the strings.
 */
package com.ixrivel.travel.index;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页顶部的一张活动图。type 为 "topic" 时打开专题页，其余打开网页。
 */
public class GalleryItem implements Parcelable {

	public static final Parcelable.Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {

		@Override
		public GalleryItem[] newArray(int size) {
			return new GalleryItem[size];
		}

		@Override
		public GalleryItem createFromParcel(Parcel source) {
			return new GalleryItem(source);
		}
	};

	/**
	 * 活动id
	 */
	public final int id;
	/**
	 * 图片链接
	 */
	public final String coverUrl;
	/**
	 * 点击图片跳转的web地址
	 */
	public final String url;
	/**
	 * 活动标题
	 */
	public final String title;
	/**
	 * 活动类型
	 */
	public final String type;

	public GalleryItem(JSONObject json) throws JSONException {
		id = Tools.getInt(json, "id");
		// optString turns a missing key into an empty string rather than null, so coverUrl, url,
		// title and type are never null after JSON parsing.
		coverUrl = json.optString("pic");
		url = json.optString("url");
		title = json.optString("title");
		type = json.optString("type");
	}

	protected GalleryItem(Parcel in) {
		id = in.readInt();
		coverUrl = in.readString();
		url = in.readString();
		title = in.readString();
		type = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(coverUrl);
		dest.writeString(url);
		dest.writeString(title);
		dest.writeString(type);
	}
}
