/*
 * Base event for shine actions, adding an int action code and an optional Parcelable payload to
 * HSZEventManager.HSZEvent. Subclasses call super.writeToParcel first and then append their own
 * fields, and their Parcel constructors call super(parcel) first, so the stream is read in the
 * order it was written. The payload goes out as its class name followed by the object, which lets
 * the reader pick a class loader for whatever concrete type was stored.
 */
package com.ixrivel.travel.shine.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import elmevan.event.HSZEventManager;
import elmevan.util.Tools;

public class ShineEvent extends HSZEventManager.HSZEvent {

    public static final int EVENT_ACTION_FAVOUR = 1;
    public static final int EVENT_ACTION_COMMENT = 2;
    public static final int EVENT_ACTION_SHARE = EVENT_ACTION_COMMENT + 1;
    public static final int EVENT_ACTION_FAVORITE = EVENT_ACTION_SHARE + 1;
    /**
     * FAVORITE + 2 makes this 6, so no action here uses 5, and PUBLISH, SWITCH_TAB and
     * DELETE_QINGYOUJI follow as 7, 8 and 9.
     */
    public static final int EVENT_ACTION_DELETE = EVENT_ACTION_FAVORITE + 2;
    public static final int EVENT_ACTION_PUBLISH = EVENT_ACTION_DELETE + 1;
    public static final int EVENT_ACTION_SWITCH_TAB = EVENT_ACTION_PUBLISH + 1;
    public static final int EVENT_ACTION_DELETE_QINGYOUJI = EVENT_ACTION_SWITCH_TAB + 1;

    public static final Creator<ShineEvent> CREATOR = new Creator<ShineEvent>() {

        public ShineEvent[] newArray(int size) {
            return new ShineEvent[size];
        }

        public ShineEvent createFromParcel(Parcel source) {
            return new ShineEvent(source);
        }
    };

    public final int eventAction;
    public final Parcelable data;

    public ShineEvent(int eventId, int eventAction, Parcelable data) {
        super(eventId);

        this.eventAction = eventAction;
        this.data = data;
    }

    public ShineEvent(int eventId, Bundle data, int eventAction, Parcelable parcelableData) {
        super(eventId, data);

        this.eventAction = eventAction;
        this.data = parcelableData;
    }

    public ShineEvent(Parcel parcel) {
        super(parcel);

        eventAction = parcel.readInt();

        // the data's class name is written first so a matching class loader can read it back
        final String className = parcel.readString();
        // A null payload is written as a null class name, which comes back null here, so data
        // stays null and readParcelable is skipped.
        if (TextUtils.isEmpty(className)) {
            data = null;
        } else {
            final ClassLoader cl = Tools.createClassLoader(className);
            data = parcel.readParcelable(cl);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(eventAction);
        if (data == null) {
            dest.writeString(null);
        } else {
            dest.writeString(data.getClass().getName());
            dest.writeParcelable(data, flags);
        }
    }

}
