/*
 * An Item for a featured deal with a price, a title text and a tag, built from JSON or restored
 * from a Parcel.
 */
package com.ixrivel.travel.home;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

class BaoKuanItem extends Item {
    
    /**
     * Rebuilds instances through the Parcel constructor so this subtype survives saved state.
     */
    public static final Parcelable.Creator<BaoKuanItem> CREATOR = new Parcelable.Creator<BaoKuanItem>() {
        @Override
        public BaoKuanItem[] newArray(int size) {
            return new BaoKuanItem[size];
        }
        
        @Override
        public BaoKuanItem createFromParcel(Parcel source) {
            return new BaoKuanItem(source);
        }
    };

    int price;
    String content;
    String tag;
    
    /**
     * The field order here must match writeToParcel, after the superclass's fields.
     */
    public BaoKuanItem(Parcel in) {
        super(in);
        price = in.readInt();
        content = in.readString();
        tag = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(price);
        dest.writeString(content);
        dest.writeString(tag);
    }
    
    public BaoKuanItem(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        // The price is read as an int through Tools.getInt.
        price = Tools.getInt(json, "price");
        // content takes its value from the JSON "title" key.
        content = json.optString("title");
        tag = json.optString("tag");
    }
    
}
