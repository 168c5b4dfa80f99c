/*
 * Keeps a user's description, whether the viewer follows them, and their follow, fan and like
 * counts on top of the BaseUser fields. The object is filled in one of three ways: parse reads the
 * counts from JSON after letting the base class read its own keys, the Parcel constructor restores
 * them, or the no-argument constructor leaves them empty for the setters. Parcel reading and
 * writing must follow the same field order, always after the base class's data.
 */
package com.ixrivel.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.model.BaseUser;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleUserInfo extends BaseUser implements Parcelable{
    String description;
    boolean isRegarded;//是否被关注
    int regards;// 关注数量
    int fans;// 粉丝数量
    int favoureds;//赞数量

    /**
     * Reads the base fields first, then these five in exactly the order writeToParcel writes them;
     * changing one side without the other shifts every later value.
     */
    protected SimpleUserInfo(Parcel in) {
        super(in);
        description = in.readString();
        isRegarded = in.readInt() == 1;
        regards = in.readInt();
        fans = in.readInt();
        favoureds = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        // The boolean travels as an int, and the Parcel constructor treats only 1 as true.
        dest.writeInt(isRegarded ? 1 : 0);
        dest.writeInt(regards);
        dest.writeInt(fans);
        dest.writeInt(favoureds);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild instances; a subclass with extra fields needs its own
     * CREATOR, as UserProfile declares.
     */
    public static final Creator<SimpleUserInfo> CREATOR = new Creator<SimpleUserInfo>() {
        @Override
        public SimpleUserInfo createFromParcel(Parcel in) {
            return new SimpleUserInfo(in);
        }

        @Override
        public SimpleUserInfo[] newArray(int size) {
            return new SimpleUserInfo[size];
        }
    };

    public SimpleUserInfo(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        super.parse(json);
        // optString and optBoolean give an empty string or false for missing keys instead of
        // throwing, so absent fields leave defaults rather than failing the parse.
        description = json.optString("qualification");
        isRegarded = json.optBoolean("isFollow");
        regards = Tools.getInt(json,"followCount");
        fans = Tools.getInt(json,"followedCount");
        favoureds = Tools.getInt(json,"chanCount");
    }

    /**
     * Leaves every field at its Java default: null description, false, and zero counts.
     */
    public SimpleUserInfo(){

    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRegarded() {
        return isRegarded;
    }

    public void setRegarded(boolean isRegarded) {
        this.isRegarded = isRegarded;
    }

    public int getRegards() {
        return regards;
    }

    public void setRegards(int regards) {
        this.regards = regards;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getFavoureds() {
        return favoureds;
    }

    public void setFavoureds(int favoureds) {
        this.favoureds = favoureds;
    }
}
