/*
 * Holds a topic's id, title and description and passes them between components as a Parcelable.
 * Fields are written and read in the same order.
 */
package com.ixrivel.travel.shine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The topic a shine belongs to.
 */
public class ShineTopic implements Parcelable {

    public static final Creator<ShineTopic> CREATOR = new Creator<ShineTopic>() {

        @Override
        public ShineTopic createFromParcel(Parcel source) {
            return new ShineTopic(source);
        }

        @Override
        public ShineTopic[] newArray(int size) {
            return new ShineTopic[size];
        }
    };

    public int id;
    public String title;
    public String description;

    public ShineTopic(int id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    /**
     * Reads id, title and description in the order writeToParcel wrote them.
     */
    private ShineTopic(Parcel source) {
        id = source.readInt();
        title = source.readString();
        description = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
