/*
 * Parcelable travel-preference tag read from JSON or a parcel, with an id, a tag name, a picture
 * URL and a selection flag. The id is the hash code and the only basis for equality, so the
 * selection flag has no effect on matching.
 */
package com.ixrivel.travel.plan;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanPreference implements Parcelable {

    public static final Creator<PlanPreference> CREATOR = new Creator<PlanPreference>() {
        @Override
        public PlanPreference createFromParcel(Parcel parcel) {
            return new PlanPreference(parcel);
        }

        @Override
        public PlanPreference[] newArray(int size) {
            return new PlanPreference[size];
        }
    };

    int id;
    String name, pictureUrl;
    boolean isSelected;

    /**
     * name comes from the "tagName" key. isSelected is not in the JSON and starts false.
     */
    PlanPreference(JSONObject json) throws JSONException {
        id = Tools.getInt(json, "id");
        name = json.optString("tagName");
        pictureUrl = json.optString("pic");
    }

    private PlanPreference(Parcel parcel) {
        id = parcel.readInt();
        name = parcel.readString();
        pictureUrl = parcel.readString();
        // The flag is stored as an int, so only a stored 1 reads back as selected.
        isSelected = parcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(pictureUrl);
        parcel.writeInt(isSelected ? 1 : 0);
    }

    @Override
    public boolean equals(Object object) {
        // Equal when the other preference's hashCode, which is its id, matches this id. A selected
        // and an unselected entry with id 12 compare equal.
        return object instanceof PlanPreference && id == object.hashCode();
    }

    @Override
    public int hashCode() {
        return id;
    }

}
