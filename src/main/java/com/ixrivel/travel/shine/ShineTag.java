/*
 * Holds one tag's id and three strings and passes them between components as a Parcelable.
 * writeToParcel and the Parcel constructor keep one field order: id, name, label, labelData.
 */
package com.ixrivel.travel.shine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tag of a shine: its name, the label shown beside it and the value the user gave it.
 */
public class ShineTag implements Parcelable {

    public static final Creator<ShineTag> CREATOR = new Creator<ShineTag>() {

        @Override
        public ShineTag createFromParcel(Parcel source) {
            return new ShineTag(source);
        }

        @Override
        public ShineTag[] newArray(int size) {
            return new ShineTag[size];
        }
    };

    public int id;
    public String name;
    public String label;
    public String labelData;

    public ShineTag(int id, String name, String label, String labelData) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.labelData = labelData;
    }

    /**
     * Private, so parcels are turned into objects only through CREATOR. The read order must match
     * writeToParcel.
     */
    private ShineTag(Parcel source) {
        id = source.readInt();
        name = source.readString();
        label = source.readString();
        labelData = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(labelData);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
