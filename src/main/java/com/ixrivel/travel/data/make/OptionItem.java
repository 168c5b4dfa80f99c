/*
 * Adds a cover image id and URL to the shared item data and reads two JSON shapes. Objects with
 * "id" take their label from "value", "cnName" or "tagName". Objects with only "tagVal" use it as
 * the id and "tagName" as the label.
 */
package com.ixrivel.travel.data.make;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.filter.DefaultItemData;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionItem extends DefaultItemData {
	
	protected int coverId;
	protected String coverUrl;
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields come first, then coverId and coverUrl, the same order the Parcel constructor
		// reads.
		super.writeToParcel(dest, flags);
		dest.writeInt(coverId);
		dest.writeString(coverUrl);
	}
	
	public static final Parcelable.Creator<OptionItem> CREATOR = new Parcelable.Creator<OptionItem>() {
        public OptionItem createFromParcel(Parcel in) {
            return new OptionItem(in);
        }

        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };
	
	protected OptionItem(Parcel in) {
		super(in);
		coverId = in.readInt();
		coverUrl = in.readString();
    }
	
	public OptionItem(String id, String text){
		this.id = id;
		this.text = text;
	}
	
	public OptionItem(JSONObject jo) throws JSONException{
		super(jo);
		if(jo.has("id")){
			if(jo.has("value")){
				text = jo.optString("value");
			}else if(jo.has("tagName")&&jo.has("cnName")){
				text = jo.optString("cnName");
			}else{
				if(jo.has("tagName")){
					text = jo.optString("tagName");
				}else if(jo.has("cnName")){
					text = jo.optString("cnName");
				}
			}
			if(jo.has("picId")){
				// picId is read as a string and parsed, so a non-numeric value throws
				// NumberFormatException rather than JSONException; without picId, coverId stays 0.
				coverId = Integer.parseInt(jo.getString("picId"));
			}
			if(jo.has("picPath")){
				coverUrl = jo.getString("picPath");
			}
		}else if(jo.has("tagVal")){
			id = jo.getString("tagVal");
			if(jo.has("tagName")){
				text = jo.getString("tagName");
			}
		}
	}

	public int getCoverId() {
		return coverId;
	}

	public void setCoverId(int coverId) {
		this.coverId = coverId;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	
}
