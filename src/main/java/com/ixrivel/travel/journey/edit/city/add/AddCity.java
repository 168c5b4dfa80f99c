/*
 * Extends a City with whether the user has picked it in the add-cities list. The flag travels
 * through parcels, so restored state keeps the ticks.
 */
package com.ixrivel.travel.journey.edit.city.add;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.destination.City;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCity extends City {

    private boolean isSelected;

    public AddCity(final JSONObject jsonObject, final String offlineDirPath)
            throws JSONException {
        super(jsonObject, offlineDirPath);
    }

    protected AddCity(Parcel in) {
        super(in);
        // The flag is read after City's fields as 1 or 0, matching the order writeToParcel uses;
        // the two must stay in step.
        this.isSelected = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.isSelected ? 1 : 0);
    }

    public static final Parcelable.Creator<AddCity> CREATOR = new Parcelable.Creator<AddCity>() {
        @Override
        public AddCity createFromParcel(Parcel in) {
            return new AddCity(in);
        }

        @Override
        public AddCity[] newArray(int size) {
            return new AddCity[size];
        }
    };

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean isSlected) {
        this.isSelected = isSlected;
    }

}
