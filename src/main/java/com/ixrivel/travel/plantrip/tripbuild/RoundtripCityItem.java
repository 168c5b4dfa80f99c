package com.ixrivel.travel.plantrip.tripbuild;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city the trip can start from or return to. The city picker hands the chosen one back in a
 * parcel.
 */
public class RoundtripCityItem implements Parcelable {

    public final int id;
    public final String name;

    public RoundtripCityItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    private RoundtripCityItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RoundtripCityItem> CREATOR = new Parcelable.Creator<RoundtripCityItem>() {

        @Override
        public RoundtripCityItem createFromParcel(Parcel in) {
            return new RoundtripCityItem(in);
        }

        @Override
        public RoundtripCityItem[] newArray(int size) {
            return new RoundtripCityItem[size];
        }
    };
}
