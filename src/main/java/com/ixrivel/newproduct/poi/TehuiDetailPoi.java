/*
 * Holds a titled group of hot places parsed from JSON and passes it between Android components as
 * a Parcelable. The JSON constructor reads title, the "bi" key into clickType, and each element of
 * the data array into a HotPoi. writeToParcel and the Parcel constructor must keep the same field
 * order: title, clickType, count, then each HotPoi.
 */
package com.ixrivel.newproduct.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.product.poi.HotPoi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TehuiDetailPoi implements Parcelable {

    public String title;
    public String clickType;
    public HotPoi[] data;
    
    public TehuiDetailPoi(JSONObject obj) throws JSONException {
        title = obj.optString("title");
        clickType = obj.optString("bi");
        // A missing or non-array "data" value yields an empty array rather than null, so callers
        // can loop over data directly.
        JSONArray array = obj.optJSONArray("data");
        
        if (array != null) {
            int length = array.length();
            data = new HotPoi[length];
            
            for (int i = 0; i < length; i++) {
                // Each HotPoi also receives its position i in the list.
                data[i] = new HotPoi(array.getJSONObject(i), i);
            }  
        } else {
            data = new HotPoi[0];
        }
        
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(title);
        dest.writeString(clickType);
        // A null array is written as a count of zero, which the Parcel constructor reads back as
        // an empty array.
        int length = data == null ? 0 : data.length;
        dest.writeInt(length);
        for (int i = 0; i < length; ++i) {
            dest.writeParcelable(data[i], flags);
        }
    }
    
    public static final Parcelable.Creator<TehuiDetailPoi> CREATOR = new Parcelable.Creator<TehuiDetailPoi>() {

        @Override
        public TehuiDetailPoi[] newArray(int size)
        {
            return new TehuiDetailPoi[size];
        }
        
        @Override
        public TehuiDetailPoi createFromParcel(Parcel source)
        {
            return new TehuiDetailPoi(source);
        }
    };
    
    public TehuiDetailPoi(Parcel source) {
        title = source.readString();
        clickType = source.readString();
        int length = source.readInt();
        
        data = new HotPoi[length];

        for (int i = 0; i < length; ++i) {
            data[i] = source.readParcelable(HotPoi.class.getClassLoader());
        } 
    }
}
