/*
 * Holds one city entry from the home-page cities group, built from a JSON element or rebuilt from
 * a Parcel. writeToParcel and the Parcel constructor must handle the six fields in the same order,
 * ending with index.
 */
package com.ixrivel.travel.index.city;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexCityItem implements Parcelable {
    
    /**
     * Position of this item in its group's data array, set by the caller; IndexGroup passes its
     * loop position.
     */
    protected final int index;
    
    protected final int cityId;
    protected final int countryId;
    protected final String chineseName;
    protected final String englishName;
    protected final String coverUrl;
    
    /**
     * Typed as a creator of Parcelable rather than IndexCityItem, so IndexGroup.Type can return it
     * from getCreator.
     */
    public static final Parcelable.Creator<Parcelable> CREATOR = new Parcelable.Creator<Parcelable>() {
        
        @Override
        public IndexCityItem[] newArray(int size) {
            return new IndexCityItem[size];
        }

        @Override
        public IndexCityItem createFromParcel(Parcel in) {
            return new IndexCityItem(in);
        }

    };
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cityId);
        dest.writeInt(countryId);
        dest.writeString(chineseName);
        dest.writeString(englishName);
        dest.writeString(coverUrl);
        dest.writeInt(index);
    }

    protected IndexCityItem(Parcel in) {
        cityId = in.readInt();
        countryId = in.readInt();
        chineseName = in.readString();
        englishName = in.readString();
        coverUrl = in.readString();
        index = in.readInt();
    }
    
    public IndexCityItem(JSONObject data, int index) throws JSONException {
        cityId = Tools.getInt(data, "id");
        countryId = Tools.getInt(data, "countryId");
        // optString yields an empty string for a missing key, so the name and cover fields are
        // never null when built from JSON.
        chineseName = data.optString("name");
        englishName = data.optString("enName");
        coverUrl = data.optString("pic");
        this.index = index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
