/*
 * Event that carries two progress values and the backstage task they belong to through
 * HSZEventManager, and that can be written to and rebuilt from a Parcel. The two plain
 * constructors differ only in whether a Bundle of arguments is passed to the base event.
 */
package com.ixrivel.travel.shine.publish;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import elmevan.backstage.BackstageTask;
import elmevan.event.HSZEventManager;

public class ShinePublishProgressEvent extends HSZEventManager.HSZEvent {

    public final int progress;
    public final int requestProgress;
    public final BackstageTask task;

    /**
     * Android uses this to rebuild events from a Parcel; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ShinePublishProgressEvent> CREATOR = new Parcelable.Creator<ShinePublishProgressEvent>() {
        @Override
        public ShinePublishProgressEvent[] newArray(int size) {
            return new ShinePublishProgressEvent[size];
        }

        @Override
        public ShinePublishProgressEvent createFromParcel(Parcel source) {
            return new ShinePublishProgressEvent(source);
        }
    };

    public ShinePublishProgressEvent(int type, int progress, int requestProgress, BackstageTask task) {
        super(type);
        this.progress = progress;
        this.requestProgress = requestProgress;
        this.task = task;
    }

    public ShinePublishProgressEvent(int type, Bundle args, int progress, int requestProgress, BackstageTask task) {
        super(type, args);
        this.progress = progress;
        this.requestProgress = requestProgress;
        this.task = task;
    }

    /**
     * Fields are read after the base event's data and in the same order writeToParcel writes them.
     * Any change to one side must be made to the other side too.
     */
    public ShinePublishProgressEvent(Parcel parcel) {
        super(parcel);
        progress = parcel.readInt();
        requestProgress = parcel.readInt();
        // BackstageTask's class loader is used to resolve the concrete Parcelable class that was
        // written.
        task = parcel.readParcelable(BackstageTask.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(progress);
        dest.writeInt(requestProgress);
        dest.writeParcelable(task, flags);
    }

}
