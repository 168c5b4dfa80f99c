/*
 * Holds one titled description section, built either from a JSON element or from a Parcel. Its
 * parcel constructor and writeToParcel both use the order title, content, clickType, so the two
 * must change together.
 */
package com.ixrivel.newproduct;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ProductDescribleData implements Parcelable
{
    protected String title;
    protected String clickType;
    protected String content;

    public static final Parcelable.Creator<ProductDescribleData> CREATOR = new Parcelable.Creator<ProductDescribleData>()
    {
        public ProductDescribleData[] newArray(int size)
        {
            return new ProductDescribleData[size];
        }

        public ProductDescribleData createFromParcel(Parcel source)
        {
            return new ProductDescribleData(source);
        }
    };

    public ProductDescribleData(JSONObject json)
    {
        title = json.optString("title");
        // optString yields an empty string for a missing key, so replaceAll never sees null. Trim
        // runs after the replacement and strips only whitespace, so "Line1\nLine2\n" becomes
        // "Line1<br>Line2<br>".
        content = json.optString("data").replaceAll("\n", "<br>").trim();
        clickType = json.optString("bi");
    }

    /**
     * Reads in the exact order writeToParcel writes; reordering either side shifts every later
     * field.
     */
    public ProductDescribleData(Parcel in)
    {
        title = in.readString();
        content = in.readString();
        clickType = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(clickType);
    }
}
