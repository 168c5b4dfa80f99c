/*
 * One search result, either a country, a city or a POI, read from JSON and passed around as a
 * Parcelable. The JSON constructor picks the display title from the type, and the Parcel
 * constructor and writeToParcel keep the same field order. The favourite flag can change after
 * parsing when a favourite query marks the item.
 */
package com.ixrivel.travel.index.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.travel.data.PoiType;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

class DestinationItem implements Parcelable
{
	String title;
	String pictureUrl;
	boolean isFavorite;
	String type;
	int ranking;
	int countryId;
	String countryName;
	int cityId;
	String cityName;
	int poiId;
	String poiName;
	PoiType poiType;
	
	DestinationItem(JSONObject item) throws JSONException
	{
		this.pictureUrl = item.optString("picPath");
		this.isFavorite = Tools.getBoolean(item, "isFavorite");
		this.type = item.optString("type");
		this.ranking = Tools.getInt(item, "rank");
		this.countryId = Tools.getInt(item, "countryId");
		this.countryName = item.optString("countryCnName");
		this.cityId = Tools.getInt(item, "cityId");
		this.cityName = item.optString("cityCnName");
		// The JSON "id" is stored as the POI id whatever the row type; the click and favourite
		// code only use it for "poi" rows.
		this.poiId = Tools.getInt(item, "id");
		this.poiName = item.optString("cnName");
		// poiType round-trips as an int: create builds it here, and getType writes it back to the
		// Parcel.
		this.poiType = PoiType.create(Tools.getInt(item, "poiType"));
		
		// Falls back to the country name when the name for the row's type is empty. For example,
		// type "poi" with an empty cnName fails both checks and gets countryCnName, and so does
		// type "city" with an empty cityCnName.
		if("poi".equals(this.type) && !TextUtils.isEmpty(this.poiName))
			this.title = this.poiName;
		else if("city".equals(this.type) && !TextUtils.isEmpty(this.cityName))
			this.title = this.cityName;
		else
			this.title = this.countryName;
	}
	
	/**
	 * Reads fields in the order writeToParcel writes them, so any new field must be added to both.
	 */
	DestinationItem(Parcel source)
	{
		this.title = source.readString();
		this.pictureUrl = source.readString();
		// The boolean is stored as an int, 1 for true and 0 for false.
		this.isFavorite = source.readInt() == 1;
		this.type = source.readString();
		this.ranking = source.readInt();
		this.countryId = source.readInt();
		this.countryName = source.readString();
		this.cityId = source.readInt();
		this.cityName = source.readString();
		this.poiId = source.readInt();
		this.poiName = source.readString();
		this.poiType = PoiType.create(source.readInt());
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.title);
		dest.writeString(this.pictureUrl);
		dest.writeInt(this.isFavorite ? 1 : 0);
		dest.writeString(this.type);
		dest.writeInt(this.ranking);
		dest.writeInt(this.countryId);
		dest.writeString(this.countryName);
		dest.writeInt(this.cityId);
		dest.writeString(this.cityName);
		dest.writeInt(this.poiId);
		dest.writeString(this.poiName);
		dest.writeInt(this.poiType.getType());
	}
	
	public static final Parcelable.Creator<DestinationItem> CREATOR = new Parcelable.Creator<DestinationItem>()
	{
		@Override
		public DestinationItem createFromParcel(Parcel source)
		{
			return new DestinationItem(source);
		}
		
		@Override
		public DestinationItem[] newArray(int size)
		{
			return new DestinationItem[size];
		}
	};
}
