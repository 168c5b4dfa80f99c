package com.ixrivel.travel.journey.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import elmevan.event.HSZEventManager;

/**
 * Event that carries an action code alongside the base id and optional Bundle.
 */
public class JourneyEvent extends HSZEventManager.HSZEvent {

    /**
     * 选择的天数
     */
    public static final int EVENT_ACTION_JOURNEY_DETAIL_SELECT_DAYS = 1;
    /**
     * Action codes are consecutive: 1, 2, 3, 4. Appending a new one keeps the existing values
     * stable.
     */
    public static final int EVENT_ACTION_JOURNEY_OPEN_MAP_LIST = EVENT_ACTION_JOURNEY_DETAIL_SELECT_DAYS + 1;
    public static final int EVENT_ACTION_JOURNEY_CHANGE = EVENT_ACTION_JOURNEY_OPEN_MAP_LIST + 1;
    public static final int EVENT_ACTION_CALL = EVENT_ACTION_JOURNEY_CHANGE + 1;

    /**
     * Event change type, one of
     * {@link #EVENT_ACTION_JOURNEY_DETAIL_SELECT_DAYS},
     * {@link #EVENT_ACTION_JOURNEY_OPEN_MAP_LIST},
     * {@link #EVENT_ACTION_JOURNEY_CHANGE},
     * {@link #EVENT_ACTION_CALL}
     */
    public final int eventAction;

    /**
     * Create event
     *
     * @param id This event id
     */
    public JourneyEvent(int id, int action) {
        super(id);
        eventAction = action;
    }

    /**
     * Create an event with some data that need to deliver
     *
     * @param id   The event id
     * @param data The data
     */
    public JourneyEvent(int id, int action, Bundle data) {
        super(id, data);
        eventAction = action;
    }

    public JourneyEvent(Parcel source) {
        super(source);

        // Read after the base fields, in the same order writeToParcel writes them. Reordering
        // either side breaks unparceling.
        eventAction = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Must stay last, matching the read in the Parcel constructor.
        dest.writeInt(eventAction);
    }

    public static final Parcelable.Creator<JourneyEvent> CREATOR = new Parcelable.Creator<JourneyEvent>() {

        @Override
        public JourneyEvent[] newArray(int size) {
            return new JourneyEvent[size];
        }

        @Override
        public JourneyEvent createFromParcel(Parcel source) {
            return new JourneyEvent(source);
        }

    };
}
