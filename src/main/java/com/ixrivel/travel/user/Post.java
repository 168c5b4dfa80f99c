/*
 * Holds one post that is parsed from a JSON object and exposed through the detail-info interface
 * as a cover URL, location text, id and picture count. The JSON constructor fills the fields
 * through parseJson. The parcel constructor and writeToParcel move the same six fields in the same
 * order, which lets a Post move between screens or saved state.
 */
package com.ixrivel.travel.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.shine.topic.detail.IDetailInfo;

import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Post implements Parcelable, IDetailInfo {

    protected int id;
    protected int locationId;
    protected String location;
    protected String coverUrl;
    protected String type;

    protected int picCount;

    public Post(JSONObject json) throws JSONException {
        parseJson(json);
    }

    /**
     * optString returns an empty string for a missing "location", so location is never null after
     * parsing.
     */
    protected void parseJson(JSONObject json) throws JSONException {
        //{"isLiked":0,"id":451,"cityId":172,"location":"闽侯","city":"福州","country":"中国","picCount":6,"path":"..."}
        id = Tools.getInt(json, "id");
        locationId = Tools.getInt(json, "cityId");
        location = json.optString("location");
        picCount = Tools.getInt(json, "picCount");
        // "path" may be a single URL string or an array of URLs; for an array the first entry
        // becomes the cover. An empty array or any other type leaves coverUrl null.
        Object obj = json.opt("path");
        if (obj instanceof String) {
            coverUrl = (String) obj;
        } else if (obj instanceof JSONArray) {
            JSONArray array = (JSONArray) obj;
            if (array != null && array.length() > 0) {
                coverUrl = array.getString(0);
            }
        }
    }

    @Override
    public String getFirstCover() {
        return coverUrl;
    }

    @Override
    public CharSequence getText() {
        return location;
    }

    @Override
    public int getId() {
        // Calling equals on the literal tolerates a null type. "pic" returns the post id, and
        // anything else, including null, returns the city id.
        return "pic".equals(type) ? id : locationId;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getCoverTotal() {
        return picCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(locationId);
        dest.writeString(location);
        dest.writeString(coverUrl);
        dest.writeString(type);
        dest.writeInt(picCount);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected Post(Parcel in) {
        id = in.readInt();
        locationId = in.readInt();
        location = in.readString();
        coverUrl = in.readString();
        type = in.readString();
        picCount = in.readInt();
    }

    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
