/*
 * Models one selectable post tag. A tag is built from a server JSON object, rebuilt from a Parcel,
 * or made as the preselected default tag from string resources. writeToParcel and the Parcel
 * constructor must keep the same field order, because the fields are read back by position.
 */
package com.ixrivel.travel.shine.publish;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.R;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class PostTag implements Parcelable {

    /**
     * Id given to the tag made by createDefaultTag.
     */
    public static final int DEFAULT_TAG_ID = 0;

    public int id;
    public String name;
    public String label;
    public String descriptionHint;
    public String recommendHint;

    /**
     * Not read from JSON, so tags built from a JSONObject start unselected. Only createDefaultTag
     * sets it to true.
     */
    public boolean isSelected;

    public PostTag() {

    }

    /**
     * optString returns a fallback value instead of throwing when a key is absent.
     */
    public PostTag(final JSONObject o) throws JSONException {
        id = Tools.getInt(o, "tagId");
        name = o.optString("tagName");
        label = o.optString("tagLabel");
        descriptionHint = o.optString("description");
        recommendHint = o.optString("tagVal");
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The selection flag comes
     * back from an int, where 1 means true.
     */
    public PostTag(final Parcel source) {
        id = source.readInt();
        name = source.readString();
        label = source.readString();
        descriptionHint = source.readString();
        recommendHint = source.readString();
        isSelected = source.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(descriptionHint);
        dest.writeString(recommendHint);
        // Parcel has no boolean writer used here, so the flag travels as 1 or 0.
        dest.writeInt(isSelected ? 1 : 0);
    }

    public static Creator<PostTag> CREATOR = new Creator<PostTag>() {
        @Override
        public PostTag createFromParcel(Parcel source) {
            return new PostTag(source);
        }

        @Override
        public PostTag[] newArray(int size) {
            return new PostTag[size];
        }
    };

    /**
     * With a null context, name and descriptionHint stay null. label and recommendHint are never
     * set here.
     */
    public static PostTag createDefaultTag(Context context) {
        PostTag tag = new PostTag();
        tag.id = DEFAULT_TAG_ID;
        tag.isSelected = true;
        if (context != null) {
            Resources r = context.getResources();
            tag.name = r.getString(R.string.shine_post_publish_default_tag_name);
            tag.descriptionHint = r.getString(R.string.shine_post_publish_default_tag_describle);
        }
        return tag;
    }
}
