/*
 * Holds a topic built either from a server JSON object or from a Parcel, and exposes it through
 * ITopic. Its picture entries are kept as TopicItem objects in a list the object owns. The JSON
 * constructor fills the id, name, description, both flags and the items. The parcel path restores
 * every field in exactly the order writeToParcel writes them, so those two must change together.
 * Counts and item lookups all read the same list.
 */
package com.ixrivel.travel.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.shine.square.ITopic;
import com.ixrivel.shine.topic.InfoItem;

import elmevan.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTopic implements Parcelable, ITopic
{

    public static final Creator<UserTopic> CREATOR = new Creator<UserTopic>()
    {
        
        @Override
        public UserTopic createFromParcel(Parcel source)
        {
            return new UserTopic(source);
        }
        
        @Override
        public UserTopic[] newArray(int size)
        {
            return new UserTopic[size];
        }
    };
    
    /**
     * Final and filled in place by both constructors. getTotal, getShownTotal and getItem all read
     * it, and getItem hands out TopicItem entries as InfoItem.
     */
    protected final ArrayList<TopicItem> items = new ArrayList<TopicItem>();
    
    protected int id;
    
    protected String name;
    
    protected String description;
    
    protected boolean isOfficial;

    protected boolean isEssence;
    
    protected int creatorId;
    
    protected String creatorAvatarUrl;
    
    
    /**
     * Reads in the order writeToParcel writes: id, name, description, the two flags as ints,
     * creator id, avatar URL, then the typed item list.
     */
    protected UserTopic(Parcel in)
    {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        // Flags travel as ints, and only 1 reads as true, matching the 1 or 0 that writeToParcel
        // writes.
        isOfficial = in.readInt() == 1;
        isEssence = in.readInt() == 1;
        creatorId = in.readInt();
        creatorAvatarUrl = in.readString();
        in.readTypedList(items, TopicItem.CREATOR);
    }
    
    /**
     * The key "dest" supplies the description. creatorId and creatorAvatarUrl are not read here,
     * so they stay 0 and null for topics built from JSON.
     */
    public UserTopic(JSONObject json) throws JSONException
    {
        id = Tools.getInt(json, "id");
        name = json.optString("name");
        description = json.optString("dest");
        isOfficial = Tools.getBoolean(json, "isofficial");
        isEssence = Tools.getBoolean(json, "isbest");
        
        JSONArray array = json.optJSONArray("picList");
        // A missing or non-array picList counts as length 0 and leaves items empty. An element
        // that is not an object makes getJSONObject throw JSONException.
        int length = array==null ? 0 : array.length();
        for( int i = 0; i < length; i ++ )
            items.add(new TopicItem(array.getJSONObject(i)));
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(isOfficial?1:0);
        dest.writeInt(isEssence?1:0);
        dest.writeInt(creatorId);
        dest.writeString(creatorAvatarUrl);
        dest.writeTypedList(items);
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public int getId()
    {
        return id;
    }


    @Override
    public String getName()
    {
        return name;
    }


    @Override
    public String getDescription()
    {
        return description;
    }


    @Override
    public boolean isOfficial()
    {
        return isOfficial;
    }

    @Override
    public boolean isEssence()
    {
        return isEssence;
    }

    @Override
    public String getType()
    {
        // A fixed type tag, the same for every instance of this class.
        return "topic";
    }

    @Override
    public int getCreatorId()
    {
        return creatorId;
    }

    @Override
    public String getCreatorAvatarUrl()
    {
        return creatorAvatarUrl;
    }
    

    @Override
    public int getTotal()
    {
        return items.size();
    }


    @Override
    public int getShownTotal()
    {
        // Gives the same value as getTotal, because every parsed item counts as shown.
        return items.size();
    }
    
    

    @Override
    public InfoItem getItem(int index)
    {
        // Has no bounds check, so an index outside 0 to size-1 throws IndexOutOfBoundsException.
        return items.get(index);
    }
    
    

}
