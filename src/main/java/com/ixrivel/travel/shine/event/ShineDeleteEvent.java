/*
 * Signals a delete with action EVENT_ACTION_DELETE and carries only the int id of the removed
 * item. The base data is always null, so the base parcel form stores a null class name and reads
 * data back as null.
 */
package com.ixrivel.travel.shine.event;

import android.os.Bundle;
import android.os.Parcel;

public class ShineDeleteEvent extends ShineEvent {

    public static final Creator<ShineDeleteEvent> CREATOR = new Creator<ShineDeleteEvent>() {

        public ShineDeleteEvent[] newArray(int size) {
            return new ShineDeleteEvent[size];
        }

        public ShineDeleteEvent createFromParcel(Parcel source) {
            return new ShineDeleteEvent(source);
        }
    };

    /**
     * This id is separate from the eventId handed to super. It is written after the base fields,
     * so the Parcel constructor must read it last.
     */
    public final int id;

    public ShineDeleteEvent(int eventId, int id) {
        super(eventId, EVENT_ACTION_DELETE, null);
        this.id = id;
    }

    public ShineDeleteEvent(int eventId, Bundle data, int id) {
        super(eventId, data, EVENT_ACTION_DELETE, null);
        this.id = id;
    }

    public ShineDeleteEvent(Parcel parcel) {
        super(parcel);
        id = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(id);
    }

}
