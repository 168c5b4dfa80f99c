/*
 * Carries a creator id and whether that creator is regarded, on top of the base event's type and
 * optional extras. It is parcelable: the base class's data is written first, then the id, then the
 * flag as an int. The parcel constructor reads them back in the same order.
 */
package com.ixrivel.travel.user;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import elmevan.event.HSZEventManager;

public class UserRegardEvent extends HSZEventManager.HSZEvent {

    public final int creatorId;
    public final boolean isRegarded;

    public UserRegardEvent(int type, int creatorId, boolean isRegarded) {
        super(type);
        this.creatorId = creatorId;
        this.isRegarded = isRegarded;
    }

    public UserRegardEvent(int type, Bundle extras, int creatorId, boolean isRegarded) {
        super(type, extras);
        this.creatorId = creatorId;
        this.isRegarded = isRegarded;
    }

    public UserRegardEvent(Parcel in) {
        super(in);
        this.creatorId = in.readInt();
        // The flag was written as 1 or 0, and any value other than 1 reads as false.
        this.isRegarded = in.readInt() == 1;
    }

    public static final Parcelable.Creator<UserRegardEvent> CREATOR = new Parcelable.Creator<UserRegardEvent>() {
        @Override
        public UserRegardEvent[] newArray(int size) {
            return new UserRegardEvent[size];
        }

        @Override
        public UserRegardEvent createFromParcel(Parcel source) {
            return new UserRegardEvent(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data goes first, because UserRegardEvent(Parcel) calls super(in) before
        // it reads the two fields.
        super.writeToParcel(dest, flags);
        dest.writeInt(creatorId);
        dest.writeInt(isRegarded ? 1 : 0);
    }
}
