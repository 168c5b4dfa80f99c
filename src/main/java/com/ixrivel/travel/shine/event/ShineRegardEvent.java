/*
 * Reports a regard state for an item named by an int id and a dataType string, with an isRegarded
 * flag. It extends HSZEventManager.HSZEvent directly, so it has no action code or payload slot
 * from ShineEvent. After the base fields it parcels id, then dataType, then the flag.
 */
package com.ixrivel.travel.shine.event;

import android.os.Bundle;
import android.os.Parcel;

import elmevan.event.HSZEventManager;

public class ShineRegardEvent extends HSZEventManager.HSZEvent {
    
    public static final Creator<ShineRegardEvent> CREATOR = new Creator<ShineRegardEvent>() {
        
        public ShineRegardEvent[] newArray(int size) {
            return new ShineRegardEvent[size];
        }
        
        public ShineRegardEvent createFromParcel(Parcel source) {
            return new ShineRegardEvent(source);
        }
    };
    
    public final int id;
    public final String dataType;
    public final boolean isRegarded;
    
    public ShineRegardEvent(int eventId, int id, String dataType, boolean isRegarded) {
        super(eventId);
        this.id = id;
        this.dataType = dataType;
        this.isRegarded = isRegarded;
    }

    public ShineRegardEvent(int eventId, Bundle data, int id, String dataType, boolean isRegarded) {
        super(eventId, data);
        this.id = id;
        this.dataType = dataType;
        this.isRegarded = isRegarded;
    }
    
    public ShineRegardEvent(Parcel parcel) {
        super(parcel);
        id = parcel.readInt();
        // dataType may be null, since writeString and readString carry null through.
        dataType = parcel.readString();
        // writeToParcel stores 1 or 0, and only 1 restores true.
        isRegarded = parcel.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(id);
        dest.writeString(dataType);
        dest.writeInt(isRegarded ? 1 : 0);
    }
    
}
