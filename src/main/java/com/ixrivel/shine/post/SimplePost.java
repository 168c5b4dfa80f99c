/*
 * Holds a post summary made of id, text, type, follow flag, declared picture count and cover
 * paths, built from JSON or restored from a Parcel. parseJson() fills the fields from the server
 * object. writeToParcel() and the Parcel constructor must keep the same field order for a round
 * trip to work. Several getters implement IDetailInfo.
 */
package com.ixrivel.shine.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.shine.topic.detail.IDetailInfo;

import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimplePost implements Parcelable, IDetailInfo {
    
    protected int id, totalCovers;
    protected String type, text;
    protected boolean isRegard;
    /**
     * A final list: both constructors append to it, so each instance is filled once.
     */
    protected final List<String> covers = new ArrayList<String>();
    
    public static final Creator<SimplePost> CREATOR = new Creator<SimplePost>() {
        
        public SimplePost createFromParcel(Parcel source) {
            return new SimplePost(source);
        }
        
        public SimplePost[] newArray(int size) {
            return new SimplePost[size];
        }
    };
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side requires
     * changing the other.
     */
    protected SimplePost(Parcel in) {
        id = in.readInt();
        text = in.readString();
        type = in.readString();
        // The boolean travels as an int, with 1 meaning true.
        isRegard = in.readInt() == 1;
        totalCovers = in.readInt();
        in.readStringList(covers);
    }

    public SimplePost(JSONObject json) throws JSONException {
        parseJson(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeString(type);
        dest.writeInt(isRegard ? 1 : 0);
        dest.writeInt(totalCovers);
        dest.writeStringList(covers);
    }

    protected void parseJson(JSONObject json) throws JSONException {
        id = Tools.getInt(json, "id");
        text = json.optString("name");
        type = json.optString("type");
        // The follow state comes from the isFollow key.
        isRegard = json.optBoolean("isFollow");
        // picCount takes precedence, and count is the fallback key.
        if (json.has("picCount")) {
            totalCovers = Tools.getInt(json, "picCount");
        } else {
            totalCovers = Tools.getInt(json, "count");
        }
        
        // path may be a single string or an array of strings; any other type, or a missing key,
        // leaves covers empty.
        Object obj = json.opt("path");
        if (obj instanceof String) { // 单个图片路径
            covers.add((String) obj);
        } else if (obj instanceof JSONArray) {
            JSONArray array = (JSONArray) obj;
            int len = array.length();
            for (int i = 0; i < len; i++) {
                covers.add(array.getString(i));
            }
        }
    }
    
    @Override
    public String getFirstCover() {
        // Null when there are no covers.
        return covers.isEmpty() ? null : covers.get(0);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    public boolean isRegard() {
        return isRegard;
    }
    
    public void setRegard(boolean isRegard) {
        this.isRegard = isRegard;
    }
    
    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * Declared count from JSON, which is stored apart from the covers list and need not equal
     * covers.size().
     */
    public int getTotalCovers() {
        return totalCovers;
    }
    
    public void setTotalCovers(int total) {
        totalCovers = total;
    }
    
    public List<String> getCovers() {
        return covers;
    }
    
    /**
     * Same value as getTotalCovers(), exposed through IDetailInfo.
     */
    @Override
    public int getCoverTotal() {
        return totalCovers;
    }
}
