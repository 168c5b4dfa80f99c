/*
 * Asks for a switch to a target tab with action EVENT_ACTION_SWITCH_TAB, with an option to reload
 * it. It can carry a Parcelable payload and an extra Bundle through ShineEvent. After the base
 * fields it parcels targetTab, then isReload as 1 or 0.
 */
package com.ixrivel.travel.shine.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ShineSwitchTabEvent extends ShineEvent {

    public static final Creator<ShineSwitchTabEvent> CREATOR = new Creator<ShineSwitchTabEvent>() {

        public ShineSwitchTabEvent[] newArray(int size) {
            return new ShineSwitchTabEvent[size];
        }

        public ShineSwitchTabEvent createFromParcel(Parcel source) {
            return new ShineSwitchTabEvent(source);
        }
    };

    public final int targetTab;
    public final boolean isReload;

    public ShineSwitchTabEvent(int targetTab, boolean isReload, Parcelable parcelable) {
        // The event id is fixed at 1 for every switch event, while the other event constructors
        // here take it from the caller.
        super(1, EVENT_ACTION_SWITCH_TAB, parcelable);
        this.targetTab = targetTab;
        this.isReload = isReload;
    }

    public ShineSwitchTabEvent(int targetTab, boolean isReload, Bundle bundle, Parcelable parcelable) {
        super(1, bundle, EVENT_ACTION_SWITCH_TAB, parcelable);
        this.targetTab = targetTab;
        this.isReload = isReload;
    }

    public ShineSwitchTabEvent(Parcel parcel) {
        super(parcel);
        targetTab = parcel.readInt();
        isReload = parcel.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(targetTab);
        dest.writeInt(isReload ? 1 : 0);
    }

}
