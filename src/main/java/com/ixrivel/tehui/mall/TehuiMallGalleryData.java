/*
 * Holds one gallery banner entry read from a JSON object and passes it through a Parcel, so that
 * TehuiMallFragment can save and restore its gallery list.
 */
package com.ixrivel.tehui.mall;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class TehuiMallGalleryData implements Parcelable {
	
	/**
	 * ID
	 */
	protected int id;
	/**
	 * 图片
	 */
	protected String coverUrl;
	/**
	 * 网址
	 */
	protected String url;
	/**
	 * 分享标题
	 */
	protected String shareTitle;
	/**
	 * 分享内容
	 */
	protected String shareContent;
	/**
	 * Position of the entry in its source JSON array.
	 */
	protected int index;
	
	public TehuiMallGalleryData(JSONObject json, int index) throws JSONException {
		id = Tools.getInt(json, "id");
		coverUrl = json.optString("pic");
		url = json.optString("url");
		// shareTitle and shareContent both read the "title" key.
		shareTitle = json.optString("title");
		shareContent = json.optString("title");
		this.index = index;
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing only one side
	 * misaligns every later field.
	 */
	public TehuiMallGalleryData(Parcel source) {
		id = source.readInt();
		coverUrl = source.readString();
		url = source.readString();
		shareTitle = source.readString();
		shareContent = source.readString();
		index = source.readInt();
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
		dest.writeString(shareTitle);
		dest.writeString(shareContent);
		dest.writeInt(index);
	}
	
	/**
	 * Bundle.getParcelableArrayList uses this to rebuild the entries on restore.
	 */
	public static Parcelable.Creator<TehuiMallGalleryData> CREATOR = new Parcelable.Creator<TehuiMallGalleryData>() {
		
		@Override
		public TehuiMallGalleryData[] newArray(int size) {
			return new TehuiMallGalleryData[size];
		}

		@Override
		public TehuiMallGalleryData createFromParcel(Parcel source) {
			return new TehuiMallGalleryData(source);
		}
		
	};
	
}
