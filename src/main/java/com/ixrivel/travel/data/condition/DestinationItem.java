/*
 * Holds one selectable destination entry, adding an English name, a type and a pinyin spelling to
 * the fields of the parent item. It can be built from JSON, from a Parcel, or directly from field
 * values, which the Destination class uses for synthetic entries. isHit matches a search key
 * against the three names, and equals and hashCode extend the parent's versions with the three
 * extra fields.
 */
package com.ixrivel.travel.data.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.filter.DefaultItemData;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** 目的地作为旅游条件的数据类 */
public class DestinationItem extends DefaultItemData {

    public static final Parcelable.Creator<DestinationItem> CREATOR = new Parcelable.Creator<DestinationItem>() {

        @Override
        public DestinationItem[] newArray(final int size) {
            return new DestinationItem[size];
        }

        @Override
        public DestinationItem createFromParcel(final Parcel source) {
            return new DestinationItem(source);
        }
    };

    /**
     * When built from JSON, these three fields are never null, because optString returns an empty
     * string for a missing key.
     */
    public String englishName;
    public String type;

    public String pinyin;

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The parent fields are written first and then the three strings, in the same order the
        // Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(englishName);
        dest.writeString(type);
        dest.writeString(pinyin);
    }

    public DestinationItem() {
        super();
    }

    protected DestinationItem(final Parcel in) {
        super(in);
        englishName = in.readString();
        type = in.readString();
        pinyin = in.readString();
    }

    public DestinationItem(final JSONObject json) throws JSONException {
        super(json);
        // "name" wins when it is present, and "cnName" is the fallback.
        if (json.has("name")) {
            setText(json.optString("name"));
        } else {
            setText(json.optString("cnName"));
        }
        englishName = json.optString("enName");
        type = json.optString("type");
        pinyin = json.optString("pyName");
    }

    public DestinationItem(final JSONObject json, final String parentId) throws JSONException {
        this(json);
        // Assigns the inherited field directly, overriding any parentId that super(json) may have
        // set.
        this.parentId = parentId;
    }

    /**
     * Builds an entry without JSON, for example the no-limit or whole-destination child that
     * Destination adds with its own id as parentId.
     */
    protected DestinationItem(final String id, final String parentId, final String chineseName,
            final String englishName, final String type, final String pinyin) {
        setId(id);
        setText(chineseName);
        setParentId(parentId);
        this.englishName = englishName;
        this.type = type;
        this.pinyin = pinyin;
    }

    /**
     * The Chinese text is searched with the key exactly as given, but englishName and pinyin are
     * lowercased first, so a lowercase key "par" hits an englishName of "Paris".
     */
    public boolean isHit(final String key, final Locale locale) {
        return text.indexOf(key) != -1 || englishName.toLowerCase(locale).indexOf(key) != -1
                || pinyin.toLowerCase(locale).indexOf(key) != -1;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the parent hash and folds in englishName, pinyin and type, counting null as
        // 0, so objects that are equal under equals also hash alike.
        int result = super.hashCode();
        result = prime * result + (englishName == null ? 0 : englishName.hashCode());
        result = prime * result + (pinyin == null ? 0 : pinyin.hashCode());
        result = prime * result + (type == null ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // An exact class match is required, so a Destination never equals a plain DestinationItem
        // that has the same fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DestinationItem other = (DestinationItem) obj;
        if (englishName == null) {
            if (other.englishName != null) {
                return false;
            }
        } else if (!englishName.equals(other.englishName)) {
            return false;
        }
        if (pinyin == null) {
            if (other.pinyin != null) {
                return false;
            }
        } else if (!pinyin.equals(other.pinyin)) {
            return false;
        }
        if (type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!type.equals(other.type)) {
            return false;
        }
        return true;
    }
}
