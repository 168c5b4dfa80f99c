/*
 * Holds one recommended topic (title, icon, link, type and two hide flags), read from a JSON
 * object or its text form and carried between components as a Parcelable. toString writes the same
 * keys the JSON constructor reads, so its output can be passed back into the String constructor.
 * The id is final and set once by each constructor.
 */
package com.ixrivel.travel.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendTopic implements Parcelable {

    public final int id;
    public String title;
    public String iconUrl;
    public String url;
    public String type;
    public boolean isHideForPlan;
    public boolean isHideForPreTravel;
    
    public RecommendTopic(JSONObject json) throws JSONException{
        id = Tools.getInt(json, "id");
        title = json.optString("title");
        iconUrl = json.optString("icon");
        url = json.optString("url");
        type = json.optString("type");
        isHideForPlan = Tools.getBoolean(json, "isHideForPlan");
        isHideForPreTravel = Tools.getBoolean(json, "isHideForPreTravel");
    }
    
    public RecommendTopic(String json) throws JSONException{
        // new JSONObject throws JSONException when the text is not valid JSON, and the exception
        // propagates out of this constructor.
        this(new JSONObject(json));
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the private Parcel constructor exactly.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(iconUrl);  
        dest.writeString(url);
        dest.writeString(type);
        dest.writeInt(isHideForPlan ? 1 : 0);
        dest.writeInt(isHideForPreTravel ? 1 : 0);
    }
    
    private RecommendTopic(Parcel in) {
        id = in.readInt();
        title = in.readString();
        iconUrl = in.readString();
        url = in.readString();
        type = in.readString();
        // Only 1 reads back as true, matching the 1/0 written by writeToParcel.
        isHideForPlan = in.readInt() == 1;
        isHideForPreTravel = in.readInt() == 1;
    }
    
    public static final Parcelable.Creator<RecommendTopic> CREATOR = new Parcelable.Creator<RecommendTopic>() {
        @Override
        public RecommendTopic createFromParcel(Parcel in) {
            return new RecommendTopic(in);
        }

        @Override
        public RecommendTopic[] newArray(int size) {
            return new RecommendTopic[size];
        }
    };

    @Override
    public String toString() {
        // The keys mirror those read by the JSONObject constructor, with "icon" for iconUrl, so
        // the JSON text round-trips.
        final JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("title", title);
            json.put("icon", iconUrl);
            json.put("url", url);
            json.put("type", type);
            json.put("isHideForPlan", isHideForPlan);
            json.put("isHideForPreTravel", isHideForPreTravel);
        } catch (JSONException e) {
        }finally{
            // Because this return sits in finally, any JSONException thrown by put is dropped, and
            // whatever keys were added before the failure are still serialized.
            return NBSJSONObjectInstrumentation.toString(json);
        }
    }
}
