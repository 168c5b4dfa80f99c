/*
 * Carries an event-bus event with an action code and an optional Parcelable payload, and flattens
 * it into a Parcel so it can be rebuilt elsewhere. Writing and reading must keep the same order:
 * the base event's fields, the action, the payload's class name, then the payload.
 */
package com.ixrivel.tehui.list.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import elmevan.event.HSZEventManager;
import elmevan.util.Tools;

public class TehuiEvent extends HSZEventManager.HSZEvent {
    public static final int EVENT_ACTION_FILTER_RESET = 1;
    public static final int EVENT_ACTION_FILTER_OK = 2;
    public static final int EVENT_ACTION_UPDATE_LOCATION = 3;
    public static final int EVENT_ACTION_UPDATE_CALENDER_TAG = 4;

    public final int eventAction;
    public final Parcelable data;

    public TehuiEvent(int type, int eventAction,Parcelable data) {
        super(type);
        this.eventAction = eventAction;
        this.data = data;
    }

    public TehuiEvent(int type, Bundle extras, int eventAction, Parcelable data) {
        super(type,extras);
        this.eventAction = eventAction;
        this.data = data;
    }

    /**
     * A null or empty class name means no payload was written, so nothing more is read; otherwise
     * the name picks the class loader handed to readParcelable.
     */
    public TehuiEvent(Parcel source) {
        super(source);
        eventAction = source.readInt();
        String cls = source.readString();
        if (TextUtils.isEmpty(cls)){
            data = null;
        }else {
            ClassLoader cl = Tools.createClassLoader(cls);
            data = source.readParcelable(cl);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(eventAction);

        // A null name marks the absent payload so the reading constructor knows to skip
        // readParcelable.
        if (data == null){
            dest.writeString(null);
        }else {
            dest.writeString(data.getClass().getName());
            dest.writeParcelable(data, flags);
        }
    }

    public static final Parcelable.Creator<TehuiEvent> CREATOR
            = new Parcelable.Creator<TehuiEvent>() {
        public TehuiEvent[] newArray(int size) {
            return new TehuiEvent[size];
        }

        @Override
        public TehuiEvent createFromParcel(Parcel source) {
            return new TehuiEvent(source);
        }
    };
}
