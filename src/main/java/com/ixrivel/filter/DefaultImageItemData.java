/*
 * Holds one item read from a JSON object (id, "name" and the picture address under "pic") and
 * carries it between screens as a Parcelable. The parcel constructor and writeToParcel must keep
 * the same field order.
 */
package com.ixrivel.filter;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item shown with a picture and a name, such as a kind of product to choose.
 */
public class DefaultImageItemData implements Parcelable {

	public static final Creator<DefaultImageItemData> CREATOR = new Creator<DefaultImageItemData>() {
		@Override
		public DefaultImageItemData[] newArray(int size) {
			return new DefaultImageItemData[size];
		}

		@Override
		public DefaultImageItemData createFromParcel(Parcel source) {
			return new DefaultImageItemData(source);
		}
	};

	protected int id;
	protected String name;
	protected String picurl;

	public DefaultImageItemData(JSONObject obj) throws JSONException {
		id = Tools.getInt(obj, "id");
		name = obj.optString("name");
		// The JSON key is "pic", not "picurl". optString gives "" when the key is missing, so name
		// and picurl are never null after this constructor.
		picurl = obj.optString("pic");
	}

	public DefaultImageItemData(Parcel source) {
		id = source.readInt();
		name = source.readString();
		picurl = source.readString();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPicurl() {
		return picurl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order id, name, picurl must match the parcel constructor, or the fields are read
		// back into the wrong places.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(picurl);
	}
}
