/*
 * Base model for topic feed entries: an id, a type string and a cover url, filled from JSON or a
 * Parcel. Both JSON constructors call parse, which subclasses override, so a subclass's fields are
 * set from inside Item's constructor. Subclasses write their own fields after calling
 * writeToParcel here, and their Parcel constructors must read the fields back in that same order.
 */
package com.ixrivel.travel.destination.topics;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Item implements Parcelable {

    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }

        @Override
        public Item createFromParcel(Parcel parcel) {
            return new Item(parcel);
        }
    };

	public final static String TYPE_JOURNEY = "travelLine";
	
	public final static String TYPE_ACTIVITY = "activity";

    public final static String TYPE_COVER = "cover";

    public final static String TYPE_BAOKUAN = "baokuan";

	public final static String TYPE_TOPIC = "topic";

	public final static String TYPE_COUNTRY = "country";

	public String id;

	protected String type;

	public String coverUrl;

    public Item(Parcel in) {
        id = in.readString();
        type = in.readString();
        coverUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(type);
        parcel.writeString(coverUrl);
    }

    /**
     * Runs the most-derived parse(JSONObject) while the subclass is still being constructed.
     */
    public Item(JSONObject obj) throws JSONException {
		parse(obj);
	}
	
	public Item(JSONObject obj, String dir) throws JSONException {
		parse(obj, dir);
	}
	
	public void parse(JSONObject obj) throws JSONException {
		id = obj.optString("id");
		type = obj.optString("type");
		coverUrl = obj.optString("pic");
	}

	/**
	 * Unlike the single-argument form, this leaves coverUrl unset; TopicItem sets it itself from
	 * the directory path.
	 */
	public void parse(JSONObject obj, String dir) throws JSONException {
		id = obj.optString("id");
		type = obj.optString("type");
	}
	
	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getCoverUrl() {
		return coverUrl;
	}
}
