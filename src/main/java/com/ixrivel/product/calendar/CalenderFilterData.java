/*
 * Holds one calendar filter read from JSON: a parameter name, a title, the option strings and the
 * option currently picked, and carries all four across a Parcel. The view layer reads the options
 * to build tags and changes the pick through setSelected and clearSelctedState.
 */
package com.ixrivel.product.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalenderFilterData implements Parcelable {
    protected String paramsName;
    protected String title;

    /**
     * Option labels in the order of the JSON "value" array; the list stays empty when that key is
     * missing or is not an array.
     */
    protected final ArrayList<String> source = new ArrayList<String>();
    /**
     * Null means no option is picked.
     */
    protected String selected;

    public CalenderFilterData(JSONObject json) throws JSONException {
        paramsName = json.optString("name");
        title = json.optString("title");
        JSONArray jsonArray = json.optJSONArray("value");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                source.add(jsonArray.optString(i));
            }
        }
    }

    /**
     * Returns null instead of throwing when the list is empty or the position is at or past its
     * end.
     */
    public String getOnePositionData(int position) {
        String data = null;
        if (source.size() != 0 && position < source.size()) {
            data = source.get(position);
        }
        return data;
    }

    public void setSelected(int position) {
        // A position at or past the end leaves the current pick unchanged.
        if (source.size() != 0 && position < source.size()) {
            selected = source.get(position);
        }
    }

    public void clearSelctedState() {
        this.selected = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor, which reads name, title,
        // selected and then the list.
        dest.writeString(paramsName);
        dest.writeString(title);
        dest.writeString(selected);
        dest.writeStringList(source);
    }

    public static final Parcelable.Creator<CalenderFilterData> CREATOR = new Parcelable.Creator<CalenderFilterData>() {

        @Override
        public CalenderFilterData[] newArray(int size) {
            return new CalenderFilterData[size];
        }

        @Override
        public CalenderFilterData createFromParcel(Parcel source) {
            return new CalenderFilterData(source);
        }
    };

    public CalenderFilterData(Parcel in) {
        paramsName = in.readString();
        title = in.readString();
        selected = in.readString();
        in.readStringList(source);
    }
}
