/*
 * Reports a favour change on a shine item with action EVENT_ACTION_FAVOUR, carrying the shine id,
 * whether it is now favoured and the ShineFavour record. The base data slot holds a separate
 * caller-supplied Parcelable. After the base fields the parcel holds shineId, then the flag, then
 * favour.
 */
package com.ixrivel.travel.shine.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.shine.ShineFavour;

public class ShineFavourEvent extends ShineEvent {

    public static final Creator<ShineFavourEvent> CREATOR = new Creator<ShineFavourEvent>() {

        public ShineFavourEvent[] newArray(int size) {
            return new ShineFavourEvent[size];
        }

        public ShineFavourEvent createFromParcel(Parcel source) {
            return new ShineFavourEvent(source);
        }
    };

    public final int shineId;
    public final boolean isFavoured;
    public final ShineFavour favour;

    public ShineFavourEvent(int id, int shineId, boolean isFavoured, ShineFavour favour,
            Parcelable data) {
        super(id, EVENT_ACTION_FAVOUR, data);
        this.shineId = shineId;
        this.isFavoured = isFavoured;
        this.favour = favour;
    }

    public ShineFavourEvent(int eventId, Bundle data, int shineId, boolean isFavoured,
            ShineFavour favour, Parcelable parcelable) {
        super(eventId, data, EVENT_ACTION_FAVOUR, parcelable);
        this.shineId = shineId;
        this.isFavoured = isFavoured;
        this.favour = favour;
    }

    public ShineFavourEvent(Parcel parcel) {
        super(parcel);
        shineId = parcel.readInt();
        // The flag travels as an int that writeToParcel sets to 1 for true and 0 for false, and
        // any value other than 1 reads back as false.
        isFavoured = parcel.readInt() == 1;
        // ShineFavour's own class loader is used because this field's type is fixed, unlike the
        // base payload whose class name is stored. A null favour written by writeParcelable reads
        // back as null.
        favour = parcel.readParcelable(ShineFavour.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(shineId);
        dest.writeInt(isFavoured ? 1 : 0);
        dest.writeParcelable(favour, flags);
    }

}
