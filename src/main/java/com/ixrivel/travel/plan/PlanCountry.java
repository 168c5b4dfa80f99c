/*
 * Parcelable country entry built from a JSON object or a parcel, holding an id, two names and a
 * picture URL. The id serves as the hash code and is the only field compared for equality.
 */
package com.ixrivel.travel.plan;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

class PlanCountry implements Parcelable {

    public static final Creator<PlanCountry> CREATOR = new Creator<PlanCountry>() {
        @Override
        public PlanCountry createFromParcel(Parcel parcel) {
            return new PlanCountry(parcel);
        }

        @Override
        public PlanCountry[] newArray(int size) {
            return new PlanCountry[size];
        }
    };

    int id;
    String chineseName, englishName;
    String pictureUrl;

    /**
     * Names and the picture URL use optString, so a missing key gives an empty string instead of
     * an exception.
     */
    PlanCountry(JSONObject json) throws JSONException {
        id = Tools.getInt(json, "id");
        chineseName = json.optString("cnName");
        englishName = json.optString("enName");
        pictureUrl = json.optString("picPath");
    }

    private PlanCountry(Parcel parcel) {
        id = parcel.readInt();
        chineseName = parcel.readString();
        englishName = parcel.readString();
        pictureUrl = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written in the order the parcel constructor reads them: id, Chinese name, English name,
        // picture URL.
        parcel.writeInt(id);
        parcel.writeString(chineseName);
        parcel.writeString(englishName);
        parcel.writeString(pictureUrl);
    }

    @Override
    public boolean equals(Object object) {
        // Compares this id with the other object's hashCode, which for a PlanCountry is its id.
        // Two countries with id 7 are equal whatever their names.
        return object instanceof PlanCountry && id == object.hashCode();
    }

    @Override
    public int hashCode() {
        return id;
    }

}
