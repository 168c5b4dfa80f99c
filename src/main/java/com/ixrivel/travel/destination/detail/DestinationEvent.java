/*
 * An event for the destination detail page that adds an integer action code to the base HSZEvent
 * and carries it through a Parcel after the base class's own fields.
 */
package com.ixrivel.travel.destination.detail;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import elmevan.event.HSZEventManager;

/**
 *
 * 目的地详情页面，事件数据。
 *
 */
public class DestinationEvent extends HSZEventManager.HSZEvent {

    //城市的当前消息：天气、时区等
    public static final int EVENT_ACTION_CITY_CURRENT_MESSAGE = 1;

    public final int eventAction;

    public DestinationEvent(final int eventType, final int eventAction) {
        super(eventType);
        this.eventAction = eventAction;
    }

    public DestinationEvent(int eventType, int eventAction, Bundle extras) {
        super(eventType, extras);
        this.eventAction = eventAction;
    }

    /**
     * Reads the base event first and eventAction last, mirroring writeToParcel; the two orders
     * must stay matched.
     */
    public DestinationEvent(final Parcel parcel) {
        super(parcel);
        eventAction = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(eventAction);
    }

    /**
     * Lets Parcel recreate a DestinationEvent rather than the base event type, so eventAction
     * survives.
     */
    public static final Parcelable.Creator<DestinationEvent> CREATOR = new Parcelable.Creator<DestinationEvent>() {
        @Override
        public DestinationEvent[] newArray(int size) {
            return new DestinationEvent[size];
        }

        @Override
        public DestinationEvent createFromParcel(Parcel source) {
            return new DestinationEvent(source);
        }
    };
}
