/*
 * Holds a shine's numeric id and its cover picture, built either from a JSON object or back from a
 * Parcel. The Parcel constructor reads the id and then the cover, in the same order writeToParcel
 * writes them, so the two must change together.
 */
package com.ixrivel.travel.shine;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseShine implements IShine {

    public int id;
    public ShinePicture cover;

    protected BaseShine() {
    }

    public BaseShine(JSONObject jo) throws JSONException {
        id = Tools.getInt(jo, "id");
        // A missing "pic" key gives an empty string from optString, so cover is non-null after
        // JSON construction; only a Parcel can leave it null, which getCoverUrl allows for.
        cover = new ShinePicture(jo.optString("pic"));
    }

    protected BaseShine(Parcel in) {
        id = in.readInt();
        cover = in.readParcelable(ShinePicture.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeParcelable(cover, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getCoverUrl() {
        return cover == null ? null : cover.url;
    }

    @Override
    public String getText() {
        // A base shine carries no text, so callers of getText must accept null.
        return null;
    }


    public static final Parcelable.Creator<BaseShine> CREATOR = new Parcelable.Creator<BaseShine>() {

        @Override
        public BaseShine[] newArray(int size) {
            return new BaseShine[size];
        }

        @Override
        public BaseShine createFromParcel(Parcel source) {
            return new BaseShine(source);
        }
    };

}
