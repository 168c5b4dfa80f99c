package com.ixrivel.travel.journey.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A POI of a day as the day's list shows it: with the POI after it (null for the last), and
 * where its downloaded pictures are when the journey is shown without a network.
 */
public class JourneyChild implements Parcelable {

    public final JourneyPoi poi;
    public final JourneyPoi nextPoi;
    public final String offlinePath;
    public final boolean isOfflineMode;

    public JourneyChild(JourneyPoi poi, JourneyPoi nextPoi, String offlinePath, boolean isOfflineMode) {
        this.poi = poi;
        this.nextPoi = nextPoi;
        this.offlinePath = offlinePath;
        this.isOfflineMode = isOfflineMode;
    }

    protected JourneyChild(Parcel in) {
        poi = in.readParcelable(JourneyPoi.class.getClassLoader());
        nextPoi = in.readParcelable(JourneyPoi.class.getClassLoader());
        offlinePath = in.readString();
        isOfflineMode = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(poi, flags);
        dest.writeParcelable(nextPoi, flags);
        dest.writeString(offlinePath);
        dest.writeInt(isOfflineMode ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JourneyChild> CREATOR = new Creator<JourneyChild>() {
        @Override
        public JourneyChild createFromParcel(Parcel in) {
            return new JourneyChild(in);
        }

        @Override
        public JourneyChild[] newArray(int size) {
            return new JourneyChild[size];
        }
    };
}
