/*
 * Holds one key and value read from the "key" and "value" fields of a JSON object, and carries
 * them between Android components as a Parcelable.
 */
package com.ixrivel.travel.data.condition;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** 一个键值对选项，如翻译语言：key 是代码，value 是显示的名称 */
public class KeyValuePair implements Parcelable {

    public static final Parcelable.Creator<KeyValuePair> CREATOR = new Parcelable.Creator<KeyValuePair>() {

        @Override
        public KeyValuePair[] newArray(final int size) {
            return new KeyValuePair[size];
        }

        @Override
        public KeyValuePair createFromParcel(final Parcel source) {
            return new KeyValuePair(source);
        }
    };

    public String key;
    public String value;

    /**
     * Absent keys become empty strings through optString.
     */
    public KeyValuePair(final JSONObject json) {
        key = json.optString("key");
        value = json.optString("value");
    }

    /**
     * Reads key before value, the order writeToParcel writes them in; CREATOR rebuilds instances
     * through this constructor.
     */
    protected KeyValuePair(final Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
