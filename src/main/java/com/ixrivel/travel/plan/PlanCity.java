/*
 * Parcelable city choice for plan building, filled from a JSON object or a parcel. It carries a
 * selection flag and a two-element play-time range. clone copies every field into a new instance,
 * including the array values, so the copy's selection can change without touching the original.
 * Equality and hashing rest only on countryId and cityId, combined into one number.
 */
package com.ixrivel.travel.plan;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

class PlanCity implements Parcelable {

    public static final Creator<PlanCity> CREATOR = new Creator<PlanCity>() {
        @Override
        public PlanCity createFromParcel(Parcel parcel) {
            return new PlanCity(parcel);
        }

        @Override
        public PlanCity[] newArray(int size) {
            return new PlanCity[size];
        }
    };

    int cityId, countryId;
    String pictureUrl, chineseName, englishName, description;
    /**
     * Index 0 holds travelDayStart and index 1 holds travelDayEnd. The array is final and always
     * has length 2, so the parcel read fills it in place.
     */
    final int[] playTime = new int[2];
    int beenTotals;
    boolean isSelected;

    PlanCity() {}

    /**
     * Reads in the same order writeToParcel writes. readIntArray needs the stored array to be as
     * long as playTime, which holds because both are always 2.
     */
    private PlanCity(Parcel parcel) {
        cityId = parcel.readInt();
        countryId = parcel.readInt();
        pictureUrl = parcel.readString();
        chineseName = parcel.readString();
        englishName = parcel.readString();
        description = parcel.readString();
        beenTotals = parcel.readInt();
        parcel.readIntArray(playTime);
        // The boolean travels as an int: 1 for true, 0 for false.
        isSelected = parcel.readInt() == 1;
    }

    /**
     * isSelected is not read from the JSON and starts false.
     */
    PlanCity(JSONObject json) throws JSONException {
        cityId = Tools.getInt(json, "id");
        countryId = Tools.getInt(json, "countryId");
        pictureUrl = json.optString("pic");
        chineseName = json.optString("name");
        englishName = json.optString("enName");
        description = json.optString("desc");
        beenTotals = Tools.getInt(json, "positive");

        playTime[0] = Tools.getInt(json, "travelDayStart");
        playTime[1] = Tools.getInt(json, "travelDayEnd");
    }

    @Override
    protected Object clone() {
        PlanCity obj = new PlanCity();
        obj.cityId = cityId;
        obj.countryId = countryId;
        obj.pictureUrl = pictureUrl;
        obj.chineseName = chineseName;
        obj.englishName = englishName;
        obj.description = description;
        obj.beenTotals = beenTotals;
        obj.isSelected = isSelected;

        // The array is final, so the values are copied into the new instance's own array rather
        // than sharing the reference.
        obj.playTime[0] = playTime[0];
        obj.playTime[1] = playTime[1];

        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(cityId);
        parcel.writeInt(countryId);
        parcel.writeString(pictureUrl);
        parcel.writeString(chineseName);
        parcel.writeString(englishName);
        parcel.writeString(description);
        parcel.writeInt(beenTotals);
        parcel.writeIntArray(playTime);
        parcel.writeInt(isSelected ? 1 : 0);
    }

    @Override
    public boolean equals(Object object) {
        // Two cities are equal when their combined countryId and cityId numbers match. Other
        // fields, such as isSelected, are ignored.
        return object instanceof PlanCity && hashCode() == object.hashCode();
    }

    @Override
    public int hashCode() {
        // Packs the pair into one int: countryId 3 with cityId 42 gives 3 * 100000 + 42 = 300042.
        return countryId * 100000 + cityId;
    }

}
