/*
 * Carries a discovery event through HSZEventManager: the base event type plus an int eventAction,
 * such as the two constants here, with optional Bundle extras and Parcel support.
 */
package com.ixrivel.travel.discovery;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import elmevan.event.HSZEventManager;

public class DiscoverEvent extends HSZEventManager.HSZEvent {
    public static final int EVENT_ACTION_PLCARD = 1;
    public static final int EVENT_ACTION_LOADING = 2;

    public final int eventAction;

    public DiscoverEvent(int type, int eventAction) {
        super(type);
        this.eventAction = eventAction;
    }

    public DiscoverEvent(int type, int action, Bundle extras) {
        super(type, extras);
        eventAction = action;
    }

    /**
     * Rebuilds events through the Parcel constructor.
     */
    public static final Parcelable.Creator<DiscoverEvent> CREATOR = new Parcelable.Creator<DiscoverEvent>() {
        @Override
        public DiscoverEvent[] newArray(int size) {
            return new DiscoverEvent[size];
        }

        @Override
        public DiscoverEvent createFromParcel(Parcel source) {
            return new DiscoverEvent(source);
        }
    };

    /**
     * Reads in the order writeToParcel writes: superclass fields first, then eventAction; changing
     * one side alone would misread the parcel.
     */
    public DiscoverEvent(Parcel source) {
        super(source);
        eventAction = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(eventAction);
    }
}
