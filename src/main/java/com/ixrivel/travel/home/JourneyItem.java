/*
 * Journey entry adding title text, a feature line, a tag and an optional author. It is filled by
 * overriding the one-argument parse that Item's JSON constructor calls.
 */
package com.ixrivel.travel.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.model.BaseUser;

import org.json.JSONException;
import org.json.JSONObject;

class JourneyItem extends Item {

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Base fields go first, then these in the same order the Parcel constructor reads them.
    super.writeToParcel(dest, flags);
    dest.writeString(content);
    dest.writeString(feature);
    dest.writeString(tag);
    dest.writeParcelable(user, flags);
  }

  public JourneyItem(Parcel in) {
    super(in);
    content = in.readString();
    feature = in.readString();
    tag = in.readString();
    user = in.readParcelable(BaseUser.class.getClassLoader());
  }

  public static final Creator<JourneyItem> CREATOR = new Creator<JourneyItem>() {
    @Override
    public JourneyItem[] newArray(int size) {
      return new JourneyItem[size];
    }

    @Override
    public JourneyItem createFromParcel(Parcel in) {
      return new JourneyItem(in);
    }
  };

  /**
   * Keep these free of initializers: parse sets them inside the super constructor, and an
   * initializer would run afterwards and overwrite them.
   */
  String content;
  String feature;
  String tag;
  BaseUser user;

  public JourneyItem(JSONObject json) throws JSONException {
    super(json);
  }

  public void parse(JSONObject json) throws JSONException {
    super.parse(json);
    content = json.optString("title");
    feature = json.optString("introduct");
    tag = json.optString("tag");
    // Without "author" the user stays null, which hides the avatar in HomeItemView. getJSONObject
    // throws if the key holds something other than an object.
    if (json.has("author")) {
      user = new BaseUser(json.getJSONObject("author"));
    }
  }
}
