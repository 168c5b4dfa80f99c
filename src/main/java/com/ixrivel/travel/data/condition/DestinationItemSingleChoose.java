/*
 * Holds a single choice among the child DestinationItems of one destination. It can be restored
 * from a Parcel, and isContain tests membership by data id.
 */
package com.ixrivel.travel.data.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.filter.BaseSingleChoose;

/** 目的地孙类单选 */
public class DestinationItemSingleChoose extends BaseSingleChoose<DestinationItem> {

    public static final Parcelable.Creator<DestinationItemSingleChoose> CREATOR = new Parcelable.Creator<DestinationItemSingleChoose>() {

        @Override
        public DestinationItemSingleChoose[] newArray(final int size) {
            return new DestinationItemSingleChoose[size];
        }

        @Override
        public DestinationItemSingleChoose createFromParcel(final Parcel source) {
            return new DestinationItemSingleChoose(source);
        }
    };

    public DestinationItemSingleChoose() {
        super();
    }

    /**
     * After the parent state, the Parcel holds a count followed by that many items; source is
     * cleared first so it holds only these parcelled items.
     */
    public DestinationItemSingleChoose(final Parcel in) {
        super(in);
        final int length = in.readInt();
        source.clear();
        for (int i = 0; i < length; ++i) {
            source.add(in.<DestinationItem> readParcelable(DestinationItem.class.getClassLoader()));
        }
    }

    /**
     * Compares by getDataId only, so an item counts as contained if any entry shares its id, even
     * when the names differ; an empty source always gives false.
     */
    public boolean isContain(final DestinationItem data) {
        if (!source.isEmpty()) {
            for (int i = 0; i < source.size(); i++) {
                if (source.get(i).getDataId().equals(data.getDataId())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
