/*
 * Holds one child entry of an Info: its id, display text, cover URL, type string, follow flag and
 * a role value. It is filled from a JSON object or a Parcel, read through IDetailInfo, and each
 * field has a setter for changes after construction.
 */
package com.ixrivel.shine.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.shine.topic.detail.IDetailInfo;
import com.ixrivel.user.UserProfile;

import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪荐的item，可有可能是国家，城市或POI地点
 * 
 *
 */
public class InfoItem implements Parcelable,IDetailInfo {
	
    protected int id;

    protected String text;

    protected String coverUrl;
    
    protected String type;

    protected boolean isRegard;

    /**
     * Role value converted by UserProfile.json2role from the "role" string.
     */
    protected int role;

    /* (non-Javadoc)
     * @see com.ixrivel.shine.topic.detail.IDetailInfo#getFirstCover()
     */
    @Override
    public String getFirstCover() {
        return this.coverUrl;
    }

    /* (non-Javadoc)
     * @see com.ixrivel.shine.topic.detail.IDetailInfo#getText()
     */
    @Override
    public String getText() {
        return this.text;
    }
    
    /* (non-Javadoc)
     * @see com.ixrivel.shine.topic.detail.IDetailInfo#getCoverTotal()
     */
    @Override
    public int getCoverTotal() {
        // Always 0, whatever "path" held.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.ixrivel.shine.topic.detail.IDetailInfo#getId()
     */
    @Override
    public int getId() {
        return this.id;
    }

    /* (non-Javadoc)
     * @see com.ixrivel.shine.topic.detail.IDetailInfo#getType()
     */
    @Override
    public String getType() {
        return this.type;
    }

    public boolean isRegard() {
        return this.isRegard;
    }

    public void setRegard(boolean regard) {
        this.isRegard = regard;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRole() { return role; }

    public void setRole(int role) { this.role = role; }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Same order that InfoItem(Parcel) reads. The follow flag goes out as 1 or 0, and only 1
        // reads back as true.
        p.writeInt(this.id);
        p.writeString(this.text);
        p.writeString(this.coverUrl);
        p.writeString(this.type);
        p.writeInt(this.isRegard ? 1 : 0);
        p.writeInt(this.role);
    }

    protected InfoItem(Parcel p) {
        this.id = p.readInt();
        this.text = p.readString();
        this.coverUrl = p.readString();
        this.type = p.readString();
        this.isRegard = p.readInt() == 1;
        this.role = p.readInt();
    }

    public InfoItem(JSONObject json) throws JSONException {
        parseJson(json);
    }

    protected void parseJson(final JSONObject json) throws JSONException {
        this.id = Tools.getInt(json, "id");
        // The "name" key feeds text. optString gives an empty string for a missing key, and
        // optBoolean gives false for a missing "isFollow".
        this.text = json.optString("name");
        this.type = json.optString("type");
        this.isRegard = json.optBoolean("isFollow");

        // Unlike Info.parseJson, get throws JSONException when "path" is absent, so an item
        // without it fails to parse and also aborts the parent Info's construction.
        final Object obj = json.get("path");
        if (obj instanceof JSONArray) {
            final JSONArray arr = (JSONArray) obj;
            if (arr.length() > 0) {
                // An empty array, or a path that is neither array nor string, leaves coverUrl
                // null.
                this.coverUrl = arr.optString(0);
            }
        } else if (obj instanceof String) {
            this.coverUrl = (String) obj;
        }

        this.role = UserProfile.json2role(json.optString("role"));
    }

    /**
     * Used by Info's readTypedList to rebuild the children from a Parcel.
     */
    public static final Creator<InfoItem> CREATOR = new Creator<InfoItem>() {

        @Override
        public InfoItem[] newArray(int size) {
            return new InfoItem[size];
        }

        @Override
        public InfoItem createFromParcel(Parcel p) {
            return new InfoItem(p);
        }
    };

}
