/*
 * Parcelable record for a top recommendation, separate from the Item hierarchy, built from JSON or
 * from a Parcel.
 */
package com.ixrivel.travel.home;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TopRecommend implements Parcelable {
  protected String title; // (String) 文章标题
  protected String avatarUrl; // (String) 缩略图地址
  protected String tag; // (String) 标签，如旅程、活动等
  protected String linkUrl; // (String) 这个App要跳转到的链接
  protected String content;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order title, avatarUrl, tag, linkUrl, content differs from the JSON assignment
    // order. Only the Parcel constructor's reads have to follow it.
    dest.writeString(title);
    dest.writeString(avatarUrl);
    dest.writeString(tag);
    dest.writeString(linkUrl);
    dest.writeString(content);
  }

  public static final Creator<TopRecommend> CREATOR = new Creator<TopRecommend>() {
    @Override
    public TopRecommend[] newArray(int size) {
      return new TopRecommend[size];
    }

    @Override
    public TopRecommend createFromParcel(Parcel in) {
      return new TopRecommend(in);
    }
  };

  /**
   * title, tag, pic and url are required: getString throws JSONException for any missing key,
   * which fails the whole construction. description is optional and becomes an empty string.
   */
  public TopRecommend(JSONObject json) throws JSONException {
    title = json.getString("title");
    tag = json.getString("tag");
    avatarUrl = json.getString("pic");
    linkUrl = json.getString("url");
    content = json.optString("description");
  }

  public TopRecommend(Parcel in) {
    title = in.readString();
    avatarUrl = in.readString();
    tag = in.readString();
    linkUrl = in.readString();
    content = in.readString();
  }
}
