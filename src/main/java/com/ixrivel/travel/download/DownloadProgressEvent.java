/*
 * An app event that carries one DownloadTask along with the base event type. It is Parcelable, so
 * it can be written into a Parcel and rebuilt from one.
 */
package com.ixrivel.travel.download;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.event.HSZEventManager;

public class DownloadProgressEvent extends HSZEventManager.HSZEvent {
    public final DownloadTask task;

    public DownloadProgressEvent(int type, DownloadTask task) {
        super(type);
        this.task = task;
    }

    /**
     * Reads the fields back in the order writeToParcel writes them: the base event first, then the
     * task.
     */
    protected DownloadProgressEvent(Parcel in) {
        super(in);
        task = in.readParcelable(DownloadTask.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(task, flags);
    }

    /**
     * Parcelable classes need this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<DownloadProgressEvent> CREATOR = new Parcelable.Creator<DownloadProgressEvent>() {
        @Override
        public DownloadProgressEvent createFromParcel(Parcel source) {
            return new DownloadProgressEvent(source);
        }

        @Override
        public DownloadProgressEvent[] newArray(int size) {
            return new DownloadProgressEvent[size];
        }
    };
}
