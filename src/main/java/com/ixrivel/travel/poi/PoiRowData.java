/*
 * Parcelable pair of Poi objects that writes data1 then data2 into a Parcel and rebuilds the pair
 * through CREATOR.
 */
package com.ixrivel.travel.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.data.Poi;

public class PoiRowData implements Parcelable {

    //注意,参数成员顺序要保持一致
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data1, PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(data2, PARCELABLE_WRITE_RETURN_VALUE);
    }

    /**
     * Reads in the order writeToParcel wrote; reversing either side would swap data1 and data2.
     * Poi's class loader is used to rebuild each Poi.
     */
    protected PoiRowData(Parcel in) {
        data1 = in.readParcelable(Poi.class.getClassLoader());
        data2 = in.readParcelable(Poi.class.getClassLoader());
    }

    public static final Creator<PoiRowData> CREATOR = new Creator<PoiRowData>() {
        @Override
        public PoiRowData createFromParcel(Parcel in) {
            return new PoiRowData(in);
        }

        @Override
        public PoiRowData[] newArray(int size) {
            return new PoiRowData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    protected Poi data1;
    protected Poi data2;

    public PoiRowData(Poi data1, Poi data2) {
        this.data1 = data1;
        this.data2 = data2;
    }

}
