/*
 * Carries a comment on a shine item as an event with action EVENT_ACTION_COMMENT. The ShineComment
 * sits in the base data slot and the target shineId is added, written after the base fields and
 * read back in that same order.
 */
package com.ixrivel.travel.shine.event;

import android.os.Parcel;

import com.ixrivel.travel.shine.ShineComment;

public class ShineCommentEvent extends ShineEvent {

    public static final Creator<ShineCommentEvent> CREATOR = new Creator<ShineCommentEvent>() {

        public ShineCommentEvent[] newArray(int size) {
            return new ShineCommentEvent[size];
        }

        public ShineCommentEvent createFromParcel(Parcel source) {
            return new ShineCommentEvent(source);
        }
    };

    public final int shineId;
    /**
     * This is the only mutable field and it is not written to the parcel, so an instance rebuilt
     * through CREATOR starts with false.
     */
    public boolean isSkipToast;

    public ShineCommentEvent(int id, int shineId, ShineComment comment) {
        super(id, EVENT_ACTION_COMMENT, comment);
        this.shineId = shineId;
    }

    public ShineCommentEvent(Parcel parcel) {
        super(parcel);
        shineId = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(shineId);
    }

}
