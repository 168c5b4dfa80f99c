/*
 * Event for POI screens, sent through HSZEventManager, that adds an action code to the base event
 * id and optional Bundle. writeToParcel writes the base fields first and then the action code, and
 * the Parcel constructor that CREATOR calls reads them back in the same order.
 */
package com.ixrivel.travel.poi.detail;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import elmevan.event.HSZEventManager;

public class PoiEvent extends HSZEventManager.HSZEvent{

    public final int eventAction;
    
    /**
     * Action codes are consecutive from 1: call 1, map 2, order 3, list filter 4, hotel level
     * filter 5, hotel facilities filter 6.
     */
    public static final int EVENT_ACTION_CALL = 1;
    public static final int EVENT_ACTION_MAP = EVENT_ACTION_CALL + 1;
    public static final int EVENT_ACTION_ORDER = EVENT_ACTION_MAP + 1;
    public static final int EVENT_ACTION_POI_LIST_FILTER = EVENT_ACTION_ORDER + 1;
    public static final int EVENT_ACTION_POI_LIST_FILTER_HOTEL_LEVEL = EVENT_ACTION_POI_LIST_FILTER + 1;
    public static final int EVENT_ACTION_POI_LIST_FILTER_HOTEL_FACILITIES = EVENT_ACTION_POI_LIST_FILTER_HOTEL_LEVEL + 1;

    public PoiEvent(int event, int eventAction) {
        super(event);
        this.eventAction = eventAction;
    }

    public PoiEvent(int event, int eventAction, Bundle bundle) {
        super(event, bundle);
        this.eventAction = eventAction;
    }

    /**
     * The base fields must be read first, because writeToParcel writes them before eventAction.
     */
    public PoiEvent(Parcel source) {
        super(source);
        eventAction = source.readInt();
    }
    
    public static final Parcelable.Creator<PoiEvent> CREATOR = new Parcelable.Creator<PoiEvent>() {
        
        @Override
        public PoiEvent[] newArray(int size) {
            return new PoiEvent[size];
        }
        
        @Override
        public PoiEvent createFromParcel(Parcel source) {
            return new PoiEvent(source);
        }
    };
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(eventAction);
    }

}
