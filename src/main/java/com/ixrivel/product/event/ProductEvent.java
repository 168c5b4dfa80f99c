/*
 * Extends the event type from HSZEventManager with an eventAction code. A posted event then
 * carries both its type and which product action it stands for, and can travel inside a Parcel.
 */
package com.ixrivel.product.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import elmevan.event.HSZEventManager;

public class ProductEvent extends HSZEventManager.HSZEvent {

    public static final int EVENT_ACTION_UPDATE_PRODUCT_SELECT_STATE = 1;
    public static final int EVENT_ACTOIN_FLIGHT_DETAIL = 2;
    public final int eventAction;

    public ProductEvent(int type, int eventAction) {
        super(type);
        this.eventAction = eventAction;
    }

    public ProductEvent(int type, int eventAction, Bundle bundle) {
        super(type, bundle);
        this.eventAction = eventAction;
    }

    public ProductEvent(Parcel in) {
        super(in);
        eventAction = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first and eventAction last. The Parcel constructor reads
        // them back in that same order, so the two methods must change together.
        super.writeToParcel(dest, flags);
        dest.writeInt(eventAction);
    }

    public static final Parcelable.Creator<ProductEvent> CREATOR = new Parcelable.Creator<ProductEvent>() {

        @Override
        public ProductEvent[] newArray(int size) {
            return new ProductEvent[size];
        }

        @Override
        public ProductEvent createFromParcel(Parcel source) {
            return new ProductEvent(source);
        }
    };
}
