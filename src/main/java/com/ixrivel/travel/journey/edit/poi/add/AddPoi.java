package com.ixrivel.travel.journey.edit.poi.add;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.data.Poi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Poi with a selection flag that survives parceling.
 */
public class AddPoi extends Poi {

    private boolean isSelected;

    public AddPoi(final JSONObject jsonObject, final String offlineDirPath)
            throws JSONException {
        super(jsonObject, offlineDirPath);
    }

    protected AddPoi(Parcel in) {
        super(in);
        // Poi's fields first, then the flag as 1 or 0, as writeToParcel writes them.
        this.isSelected = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.isSelected ? 1 : 0);
    }

    /**
     * Lets parcels written by this class be read back as AddPoi rather than plain Poi.
     */
    public static final Parcelable.Creator<AddPoi> CREATOR = new Parcelable.Creator<AddPoi>() {
        @Override
        public AddPoi createFromParcel(Parcel in) {
            return new AddPoi(in);
        }

        @Override
        public AddPoi[] newArray(int size) {
            return new AddPoi[size];
        }
    };

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

}
