/*
 * A parcelable single-choice list of DefaultItemData that also carries two int bounds, min and
 * max, through a Parcel.
 */
package com.ixrivel.filter;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInputSingleChoose extends BaseSingleChoose<DefaultItemData> {

    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<UserInputSingleChoose> CREATOR = new Parcelable.Creator<UserInputSingleChoose>() {

        @Override
        public UserInputSingleChoose[] newArray(int size) {
            return new UserInputSingleChoose[size];
        }

        @Override
        public UserInputSingleChoose createFromParcel(Parcel source) {
            return new UserInputSingleChoose(source);
        }
    };

    private int min, max;

    public UserInputSingleChoose() {
    }

    public UserInputSingleChoose(Parcel in) {
        super(in);
        int len = in.readInt();
        source.clear();
        for (int i = 0; i < len; i++) {
            source.add((DefaultItemData) in.readParcelable(DefaultItemData.class
                    .getClassLoader()));
        }
        // These are read last and min before max, matching writeToParcel, which appends them after
        // whatever the base writes. Changing the order on one side alone shifts the values that
        // are read.
        min = in.readInt();
        max = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(min);
        dest.writeInt(max);
    }

}
