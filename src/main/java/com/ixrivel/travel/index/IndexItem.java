/*
 * Holds one index entry read from a JSON object and carries it between Android components as a
 * Parcelable. The JSON constructor fills each field from a fixed key and builds the creator from a
 * member id or, failing that, from an author name. The Parcel constructor and writeToParcel must
 * handle the fields in exactly the same order, and CREATOR joins them so Android can rebuild
 * instances.
 */
package com.ixrivel.travel.index;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.model.BaseUser;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexItem implements Parcelable
{
	/**
	 * Values the type field can hold; the JSON constructor stores the server number as given,
	 * without checking it against these.
	 */
	public static final int TYPE_TOPIC = 1;
	public static final int TYPE_SHINE_TOPIC = 2;
	public static final int TYPE_JOURNEY = 3;
	public static final int TYPE_PRODUCT = 4;
	public static final int TYPE_ACTIVITY = 5;
	
	/**
	 * Reference picture size of 640 by 340, a width-to-height ratio of about 1.88.
	 */
	public static final int PICTURE_RELATIVE_WIDTH = 640;
	public static final int PICTURE_RELATIVE_HEIGHT = 340;
	
	public String id;
	public int type;
	public String title;
	public String pictureUrl;
	public String url;
	public String destination;
	public int viewsTotal;
	public int picturesTotal;
	public int originalCost;
	public int cost;
	/**
	 * Stays null when the JSON has neither a positive memberId nor a non-empty author.
	 */
	public BaseUser creator;
	
	public IndexItem(JSONObject item) throws JSONException
	{
		this.id = item.optString("id");
		this.type = Tools.getInt(item, "type");
		this.title = item.optString("title");
		this.pictureUrl = item.optString("pic");
		this.url = item.optString("url");
		this.destination = item.optString("place");
		this.viewsTotal = Tools.getInt(item, "viewCount");
		this.picturesTotal = Tools.getInt(item, "picCount");
		this.originalCost = Tools.getInt(item, "basePrice");
		this.cost = Tools.getInt(item, "price");
		
		// A positive memberId gives a full user with name and icon. Otherwise a non-empty author
		// gives a user with id 0 and only a name. For example, memberId 0 with an empty author
		// leaves creator null.
		final int creatorId = Tools.getInt(item, "memberId");
		if(creatorId > 0)
			this.creator = new BaseUser(creatorId, item.optString("memberName"), item.optString("memberIcon"), null, 0);
		else
		{
			final String author = item.optString("author");
			if(!TextUtils.isEmpty(author))
				this.creator = new BaseUser(0, author, null, null, 0);
		}
	}
	
	/**
	 * Reads fields in the same order writeToParcel writes them, so adding a field means changing
	 * both in step.
	 */
	private IndexItem(Parcel source)
	{
		this.id = source.readString();
		this.type = source.readInt();
		this.title = source.readString();
		this.pictureUrl = source.readString();
		this.url = source.readString();
		this.destination = source.readString();
		this.viewsTotal = source.readInt();
		this.picturesTotal = source.readInt();
		this.originalCost = source.readInt();
		this.cost = source.readInt();
		// Uses BaseUser's class loader to rebuild the creator; a null written by writeParcelable
		// comes back as null.
		this.creator = source.readParcelable(BaseUser.class.getClassLoader());
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.id);
		dest.writeInt(this.type);
		dest.writeString(this.title);
		dest.writeString(this.pictureUrl);
		dest.writeString(this.url);
		dest.writeString(this.destination);
		dest.writeInt(this.viewsTotal);
		dest.writeInt(this.picturesTotal);
		dest.writeInt(this.originalCost);
		dest.writeInt(this.cost);
		dest.writeParcelable(this.creator, flags);
	}
	
	public static final Parcelable.Creator<IndexItem> CREATOR = new Parcelable.Creator<IndexItem>()
	{
		@Override
		public IndexItem createFromParcel(Parcel source)
		{
			return new IndexItem(source);
		}
		
		@Override
		public IndexItem[] newArray(int size)
		{
			return new IndexItem[size];
		}
	};
}
