/*
 * Describes a cover entry with an author, tag, location and share link, parsed from JSON or
 * restored from a Parcel. The two tag colours become opaque ARGB ints, and each has a fixed
 * fallback when the JSON gives none.
 */
package com.ixrivel.travel.destination.topics;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverItem extends Item {

	public String authorName;
	
	public String tag;

	public int tagBgColor;

	public int tagColor;

	public String location;

    public String locationType;

    public String locationId;

	public String markCoverUrl;
	
	public String shareUrl;
	
	public String date;

	public static final Parcelable.Creator<CoverItem> CREATOR = new Parcelable.Creator<CoverItem>(){

		@Override
		public CoverItem[] newArray(int size) {
			return new CoverItem[size];
		}

		@Override
		public CoverItem createFromParcel(Parcel source) {
			return new CoverItem(source);
		}
		
	};

	/**
	 * The read order here must match writeToParcel exactly: the strings come first and the two
	 * colour ints come last.
	 */
	public CoverItem(Parcel in) {
		super(in);
		authorName = in.readString();
		tag = in.readString();
		location = in.readString();
        locationType = in.readString();
        locationId = in.readString();
		markCoverUrl = in.readString();
		shareUrl = in.readString();
		date = in.readString();
		tagBgColor = in.readInt();
		tagColor = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(authorName);
		dest.writeString(tag);
		dest.writeString(location);
        dest.writeString(locationType);
        dest.writeString(locationId);
		dest.writeString(markCoverUrl);
		dest.writeString(shareUrl);
		dest.writeString(date);
		dest.writeInt(tagBgColor);
		dest.writeInt(tagColor);
	}

	public CoverItem(JSONObject obj) throws JSONException {
		super(obj);
	}
	
	@Override
	public void parse(JSONObject obj) throws JSONException {
		super.parse(obj);
		authorName = obj.optString("author");
		tag = obj.optString("tag");
		location = obj.optString("location");
        locationType = obj.optString("locationType");
        locationId = obj.optString("locationId");
		markCoverUrl = obj.optString("picWater");
		shareUrl = obj.optString("shareUrl");

		// The colour arrives as hex digits without alpha. "FF5500" parses to 0xFF5500, and the OR
		// forces the alpha to FF, giving 0xFFFF5500. Non-hex text, or more digits than an int can
		// hold, makes parseInt throw NumberFormatException rather than JSONException.
		String color = obj.optString("tagBgColor");
		if (!TextUtils.isEmpty(color)){
			tagBgColor = Integer.parseInt(color, 16);
			tagBgColor = tagBgColor | 0xFF000000;
		}else{
			tagBgColor = 0xFF02B7F0;
		}

		// Applies the same conversion to the text colour, which falls back to opaque white when
		// absent.
		color = obj.optString("tagColor");
		if (!TextUtils.isEmpty(color)){
			tagColor = Integer.parseInt(color, 16);
			tagColor = tagColor | 0xFF000000;
		}else{
			tagColor = 0xFFFFFFFF;
		}
	}
}
