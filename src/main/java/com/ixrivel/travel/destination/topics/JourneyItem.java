/*
 * Holds a journey entry, read from JSON or a Parcel after Item's fields: title text, a feature
 * line, a tag and an optional author. ItemView shows the feature as a styled second line under the
 * title and opens the journey detail screen when the card is clicked.
 */
package com.ixrivel.travel.destination.topics;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.model.BaseUser;

import org.json.JSONException;
import org.json.JSONObject;

class JourneyItem extends Item {

    public static final Parcelable.Creator<JourneyItem> CREATOR = new Parcelable.Creator<JourneyItem>() {
        @Override
        public JourneyItem[] newArray(int size) {
            return new JourneyItem[size];
        }

        @Override
        public JourneyItem createFromParcel(Parcel parcel) {
            return new JourneyItem(parcel);
        }
    };

	String content;
	
	String feature;
	
	String tag;

	BaseUser user;

    public JourneyItem(Parcel in) {
        super(in);
        content = in.readString();
        feature = in.readString();
        tag = in.readString();
        // The user is written with writeParcelable, so a null author comes back here as null.
        user = in.readParcelable(BaseUser.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(content);
        parcel.writeString(feature);
        parcel.writeString(tag);
        parcel.writeParcelable(user, i);
    }

	public JourneyItem(JSONObject obj) throws JSONException {
		super(obj);
	}
	
	@Override
	public void parse(JSONObject obj) throws JSONException {
		super.parse(obj);
		
		content = obj.optString("title");
		feature = obj.optString("introduct");
		tag = obj.optString("tag");
		// Without an "author" key, the user stays null and ItemView hides the avatar. If the key
		// is present but its value is not an object, getJSONObject throws JSONException.
		if (obj.has("author")) {
			user = new BaseUser(obj.getJSONObject("author"));
		}
	}
}
