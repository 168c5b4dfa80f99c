/*
 * Holds one titled description section, built from a JSON object or restored from a Parcel. The
 * JSON constructor converts the text's newlines to <br> and keeps the "bi" value as the click
 * type. writeToParcel writes the three strings in the same order the Parcel constructor reads them
 * back.
 */
package com.ixrivel.product.detail;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 产品描述
 */
public class ProductDescribleData implements Parcelable {
    public static final Creator<ProductDescribleData> CREATOR = new Creator<ProductDescribleData>() {
        @Override
        public ProductDescribleData[] newArray(int size) {
            return new ProductDescribleData[size];
        }

        @Override
        public ProductDescribleData createFromParcel(Parcel source) {
            return new ProductDescribleData(source);
        }
    };

    protected String title;
    protected String content;
    protected String clickType;

    /**
     * Leaves all three fields null; ProductDetail uses this to build placeholder sections, setting
     * title and clickType itself and leaving content null.
     */
    public ProductDescribleData() {
    }

    public ProductDescribleData(JSONObject json) {
        title = json.optString("title");
        // optString yields an empty string when "data" is absent, so content is never null here.
        // Newlines become <br> before trim runs, so "a\n" ends up as "a<br>" and the trailing
        // break is kept.
        content = json.optString("data").replaceAll("\n", "<br>").trim();
        clickType = json.optString("bi");
    }

    /**
     * Must read in the same order writeToParcel writes: title, content, clickType.
     */
    public ProductDescribleData(Parcel in) {
        title = in.readString();
        content = in.readString();
        clickType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(clickType);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
