/*
 * Holds one recommended topic read from a JSON object and passes it between Android components as
 * a Parcelable. The JSON constructor maps server keys onto fields: "pic" goes to coverUrl,
 * "viewCount" to scanNum and "memberIcon" to memberAvatar. The Parcel constructor reads back
 * exactly what writeToParcel writes, in the same order.
 */
package com.ixrivel.travel.recommend.topic;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendTopicData implements Parcelable
{
    public int type;
    public String id;
    public String title;
    public String coverUrl;
    public int scanNum;
    public String url;
    
    /**
     * These member fields are protected rather than public, so they are reachable only from this
     * package, where the item view reads them.
     */
    protected int memberId;
    protected String memberName;
    protected String memberAvatar;
    
    public RecommendTopicData(JSONObject root) throws JSONException
    {
        this.type = Tools.getInt(root, "type");
        this.id = root.optString("id");
        this.title = root.optString("title");
        this.coverUrl = root.optString("pic");
        this.scanNum = Tools.getInt(root, "viewCount");
        this.url = root.optString("url");
        this.memberId = Tools.getInt(root, "memberId");
        this.memberName = root.optString("memberName");
        this.memberAvatar = root.optString("memberIcon");
        
        // A memberId of 0 means no member is attached, so the display name comes from the "author"
        // key instead. memberAvatar keeps whatever "memberIcon" gave. optString returns "" for a
        // missing key, so names read from JSON are never null.
        if (this.memberId == 0)
        {
            this.memberName = root.optString("author");
        }
    }
    
    /**
     * The fields must be read in exactly the order writeToParcel writes them. Adding or reordering
     * a field in only one of the two methods shifts every later value.
     */
    public RecommendTopicData(Parcel in)
    {
        this.type = in.readInt();
        this.id = in.readString();
        this.title = in.readString();
        this.coverUrl = in.readString();
        this.scanNum = in.readInt();
        this.url = in.readString();
        this.memberId = in.readInt();
        this.memberName = in.readString();
        this.memberAvatar = in.readString();
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.type);
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.scanNum);
        dest.writeString(this.url);
        dest.writeInt(this.memberId);
        dest.writeString(this.memberName);
        dest.writeString(this.memberAvatar);
    }
    
    /**
     * CREATOR is typed on Parcelable, but its methods return RecommendTopicData and arrays of it,
     * which Java's covariant return types allow.
     */
    public static final Parcelable.Creator<Parcelable> CREATOR = new Parcelable.Creator<Parcelable>()
    {
        
        @Override
        public RecommendTopicData createFromParcel(Parcel in)
        {
            return new RecommendTopicData(in);
        }
        
        @Override
        public RecommendTopicData[] newArray(int size)
        {
            return new RecommendTopicData[size];
        }
    };
}
