/*
 * Base feed entry holding an id, a type string and a cover URL, built from JSON or restored from a
 * Parcel. Its JSON constructors call the overridable parse methods, so a subclass's override fills
 * its own fields during super construction. ItemFactory chooses the subclass from the type string.
 */
package com.ixrivel.travel.home;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Item implements Parcelable {
  protected String id;
  protected String type;
  protected String coverUrl;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order id, type, coverUrl must match the reads in the Parcel constructor; subclasses
    // append their fields after these.
    dest.writeString(id);
    dest.writeString(type);
    dest.writeString(coverUrl);
  }

  public Item(Parcel in) {
    id = in.readString();
    type = in.readString();
    coverUrl = in.readString();
  }

  /**
   * Rebuilds only the base class; each subclass declares its own CREATOR.
   */
  public static final Creator<Item> CREATOR = new Creator<Item>() {
    @Override
    public Item[] newArray(int size) {
      return new Item[size];
    }

    @Override
    public Item createFromParcel(Parcel in) {
      return new Item(in);
    }
  };

  /**
   * Values of the JSON "type" field. ItemFactory maps the first five to classes.
   */
  public static final String TYPE_JOURNEY = "travelLine";
  public static final String TYPE_TOPIC = "topic";
  public static final String TYPE_ACTIVITY = "activity";
  public static final String TYPE_BAOKUAN = "baokuan";
  public static final String TYPE_COVER = "cover";
  public static final String TYPE_COUNTRY = "country";

  public Item(JSONObject json) throws JSONException {
    parse(json);
  }

  public Item(JSONObject json, String offlineDirPath) throws JSONException {
    parse(json, offlineDirPath);
  }

  public void parse(JSONObject json) throws JSONException {
    // optString yields an empty string for a missing key, so none of these fields is null after
    // this call.
    id = json.optString("id");
    type = json.optString("type");
    coverUrl = json.optString("pic");
  }

  /**
   * Leaves coverUrl unset. Subclasses that use this form, such as TopicItem, assign it themselves.
   */
  public void parse(JSONObject json, String offlineDirPath)
      throws JSONException {
    id = json.optString("id");
    type = json.optString("type");
  }

  public String getId() {
    return id;
  }

  public String getType() {
    return type;
  }

  public String getCoverUrl() {
    return coverUrl;
  }

}
