package com.ixrivel.travel.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.model.BaseUser;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicItem extends Item {

  String describle;
  String content;
  String tag;
  String url;
  BaseUser user;

  /**
   * Reads back in the order writeToParcel writes, after the base fields.
   */
  public TopicItem(Parcel in) {
    super(in);
    describle = in.readString();
    content = in.readString();
    tag = in.readString();
    url = in.readString();
    user = in.readParcelable(BaseUser.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(describle);
    dest.writeString(content);
    dest.writeString(tag);
    dest.writeString(url);
    dest.writeParcelable(user, flags);
  }

  public static final Creator<TopicItem> CREATOR = new Creator<TopicItem>() {
    @Override
    public TopicItem[] newArray(int size) {
      return new TopicItem[size];
    }

    @Override
    public TopicItem createFromParcel(Parcel in) {
      return new TopicItem(in);
    }
  };

  public TopicItem(JSONObject json) throws JSONException {
    // A null directory leaves pic and url exactly as given.
    super(json, null);
  }

  public TopicItem(JSONObject json, String offlineDirPath)
      throws JSONException {
    super(json, offlineDirPath);
  }

  /**
   * Overrides the two-argument parse that Item's constructor invokes, so it runs during super
   * construction. This is why the fields above have no initializers.
   */
  public void parse(JSONObject json, String offlineDirPath)
      throws JSONException {
    super.parse(json, offlineDirPath);
    describle = json.optString("description");
    content = json.optString("title");
    tag = json.optString("tag");
    if (json.has("author")) {
      user = new BaseUser(json.getJSONObject("author"));
    }
    String coverPath = json.optString("pic");
    // The directory is prepended with no separator added: "cache/topic/" plus "a.jpg" gives
    // "cache/topic/a.jpg", while "cache/topic" would give "cache/topica.jpg". HTTP values pass
    // through unchanged.
    if (offlineDirPath != null && !Tools.isHttp(coverPath)) {
      coverPath = offlineDirPath + coverPath;
    }
    coverUrl = coverPath;
    String urlPath = json.optString("url");
    // The page url follows the same rule as the cover.
    if (offlineDirPath != null && !Tools.isHttp(urlPath)) {
      urlPath = offlineDirPath + urlPath;
    }
    url = urlPath;
  }

  public String getDescrible() {
    return describle;
  }

  public String getContent() {
    return content;
  }

  public String getTag() {
    return tag;
  }

  public String getUrl() {
    return url;
  }

  public BaseUser getUser() {
    return user;
  }

}
