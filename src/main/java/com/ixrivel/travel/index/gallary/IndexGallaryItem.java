/*
 * Holds one gallery slide, built from a JSON object plus its position in the list, and passed
 * between components as a Parcel.
 */
package com.ixrivel.travel.index.gallary;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexGallaryItem implements Parcelable{

	public static final Parcelable.Creator<Parcelable> CREATOR = new Creator<Parcelable>() {

		@Override
		public IndexGallaryItem[] newArray(int size) {
			return new IndexGallaryItem[size];
		}

		@Override
		public IndexGallaryItem createFromParcel(Parcel source) {
			return new IndexGallaryItem(source);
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
	 * 当前图片的下标
	 */
	public final int index;
	/**
	 * 活动标题
	 */
	public final String title;
	/**
	 * 活动描述
	 */
	public final String content;
	/**
	 * optString yields an empty string for absent keys, so the string fields are not null when
	 * built this way. index comes from the caller, not from the JSON.
	 */
	public IndexGallaryItem(JSONObject json,int index)throws JSONException{
		id = Tools.getInt(json, "id");
		coverUrl = json.optString("pic");
		url = json.optString("url");
		this.index = index;
		title = json.optString("title");
		content = json.optString("content");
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
		dest.writeInt(index);
		dest.writeString(title);
		dest.writeString(content);
	}
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
	 * other shifts every later value.
	 */
	protected IndexGallaryItem(Parcel in){
		id = in.readInt();
		coverUrl = in.readString();
		url = in.readString();
		index = in.readInt();
		title = in.readString();
		content = in.readString();
	}

}
