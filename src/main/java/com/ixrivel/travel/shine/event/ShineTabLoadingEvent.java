/*
 * Carries a tab number and a url for a tab loading notice, and extends HSZEventManager.HSZEvent
 * directly with no action code. After the base fields it parcels tab, then url, and the Parcel
 * constructor reads them back in that order.
 */
package com.ixrivel.travel.shine.event;

import android.os.Bundle;
import android.os.Parcel;

import elmevan.event.HSZEventManager;

public class ShineTabLoadingEvent extends HSZEventManager.HSZEvent {
    
    public static final Creator<ShineTabLoadingEvent> CREATOR = new Creator<ShineTabLoadingEvent>() {
        
        public ShineTabLoadingEvent[] newArray(int size) {
            return new ShineTabLoadingEvent[size];
        }
        
        public ShineTabLoadingEvent createFromParcel(Parcel source) {
            return new ShineTabLoadingEvent(source);
        }
    };
    
    public final int tab;
    public final String url;
    
    public ShineTabLoadingEvent(int eventId, int tab, String url) {
        // This constructor passes a null Bundle to the base, so only the four-argument form
        // attaches extras.
        super(eventId, null);
        this.tab = tab;
        this.url = url;
    }
    
    public ShineTabLoadingEvent(int eventId, Bundle extra, int tab, String url) {
        super(eventId, extra);
        this.tab = tab;
        this.url = url;
    }
    
    public ShineTabLoadingEvent(Parcel parcel) {
        super(parcel);
        tab = parcel.readInt();
        url = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        
        dest.writeInt(tab);
        dest.writeString(url);
    }
    
}
