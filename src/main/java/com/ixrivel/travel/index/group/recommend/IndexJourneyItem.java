/*
 * Carries one recommended trip parsed from a JSON object: names, cover, match text, author,
 * country and the list of destination places. The JSON constructor also derives a display string
 * that joins the place names, and the caller-supplied index records the item's position. The same
 * state round-trips through a Parcel, where the read order in the Parcel constructor must mirror
 * writeToParcel.
 */
package com.ixrivel.travel.index.group.recommend;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.model.BaseUser;

import elmevan.system.model.IntStringOption;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexJourneyItem implements Parcelable {

    public static final Parcelable.Creator<Parcelable> CREATOR = new Creator<Parcelable>() {

        @Override
        public IndexJourneyItem[] newArray(int size) {
            return new IndexJourneyItem[size];
        }

        @Override
        public IndexJourneyItem createFromParcel(Parcel source) {
        	return new IndexJourneyItem(source);
        }
    };

    /**
     * 行程id
     */
    protected String id;
    /**
     * 行程中文的标题
     */
    protected String chineseName;
    /**
     * 行程英语的标题
     */
    protected String englishName;
    
    protected String description;
    protected String coverUrl;
    protected String match;
    
    protected boolean isMostBeautiful;
    
    /**
     * 国家名
     */
    protected String country;

    protected String location;
    
    /**
     * The list is final and created empty, so both constructors fill this same list in place
     * rather than assigning a new one.
     */
    protected final List<IntStringOption> destinations = new ArrayList<>();
    
    protected BaseUser author;
    
    protected int index;
    
    protected IndexJourneyItem(Parcel in) {
        id = in.readString();
        chineseName = in.readString();
        englishName = in.readString();
        description = in.readString();
        coverUrl = in.readString();
        match = in.readString();
        // The flag travels as an int, 1 for true and 0 for false, matching writeToParcel.
        isMostBeautiful = in.readInt() == 1;
        country = in.readString();
        location = in.readString();
        author = in.readParcelable(BaseUser.class.getClassLoader());
        // Author is read before destinations because writeToParcel writes them in that order.
        in.readTypedList(destinations, IntStringOption.CREATOR);
        index = in.readInt();
    }
    
    public IndexJourneyItem(JSONObject json, int i) throws JSONException {
        id = json.optString("id");
        chineseName = json.optString("title");
        englishName = json.optString("titleEn");
        description = json.optString("description");
        coverUrl = json.optString("pic");
        match = json.optString("tripMatch");
        country = json.optString("countryCnName");
        isMostBeautiful = Tools.getBoolean(json, "mostbeautiful");
        JSONObject jsonAuthor = json.optJSONObject("author");
        if (jsonAuthor != null) {
            author = new BaseUser(jsonAuthor);
        }
        StringBuilder builder = new StringBuilder();
        // A missing or non-array place value yields null and is treated as zero places.
        // getJSONObject still throws JSONException if an element is not an object.
        JSONArray jsonPlaces = json.optJSONArray("place");
        int len = jsonPlaces == null ? 0 : jsonPlaces.length();
        for (int index = 0; index < len; index ++) {
        	JSONObject temp = jsonPlaces.getJSONObject(index);
            IntStringOption destination = new IntStringOption(Tools.getInt(temp, "id"), temp.optString("name"));
            destinations.add(destination);
            builder.append(destination.getValue()).append(" - ");
        }
        // Each name is followed by the separator, so places A and B build "A - B - ", and the
        // trailing separator is cut to leave "A - B". With no places, location stays empty.
        if (builder.length() > " - ".length()) {
            builder.delete(builder.length() - " - ".length(), builder.length());
        }
        location = builder.toString();
        this.index = i;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(chineseName);
        dest.writeString(englishName);
        dest.writeString(description);

        dest.writeString(coverUrl);

        dest.writeString(match);
        dest.writeInt(isMostBeautiful ? 1 : 0);

        dest.writeString(country);

        dest.writeString(location);

        dest.writeParcelable(author, flags);
        dest.writeTypedList(destinations);
        
        dest.writeInt(index);
    }

}
