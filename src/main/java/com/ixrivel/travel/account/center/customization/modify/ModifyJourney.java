/*
 * Holds one modified journey for the list, built by the controller from one JSON list item and
 * passed through a Parcel when the list is saved with instance state. Both constructors fill the
 * same six final fields.
 */
package com.ixrivel.travel.account.center.customization.modify;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class ModifyJourney implements Parcelable {

    final int id;
    final String title;
    final String coverUrl;
    final int days;
    final int pois;
    final Date modifyAt;

    public static final Parcelable.Creator<ModifyJourney> CREATOR = new Parcelable.Creator<ModifyJourney>() {

        @Override
        public ModifyJourney createFromParcel(Parcel in) {
            return new ModifyJourney(in);
        }

        @Override
        public ModifyJourney[] newArray(int size) {
            return new ModifyJourney[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other would shift values into the wrong fields.
     */
    private ModifyJourney(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.coverUrl = in.readString();
        this.days = in.readInt();
        this.pois = in.readInt();
        this.modifyAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeInt(days);
        dest.writeInt(pois);
        // Both constructors always assign modifyAt, so getTime() here has a value to write.
        dest.writeLong(modifyAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    ModifyJourney(JSONObject json) throws JSONException {
        this.id = Tools.getInt(json, "id");
        this.title = json.optString("title");
        this.coverUrl = json.optString("pic");
        this.days = Tools.getInt(json, "days");
        this.pois = Tools.getInt(json, "poiCount");
        // update time is given in seconds; fall back to now when missing
        long modifyTime = Tools.getLong(json, "updateTime");
        // For example, updateTime 1500000000 becomes 1500000000000 ms. A value of 0, whether
        // absent or actually zero, is replaced by the current time.
        this.modifyAt = new Date(modifyTime == 0 ? System.currentTimeMillis() : (modifyTime * 1000L));
    }

}
