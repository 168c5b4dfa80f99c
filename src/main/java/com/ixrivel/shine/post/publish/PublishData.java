/*
 * Holds a post draft for publishing: its text, topic, tags, place, coordinates, share flags and
 * list of ImageItems, plus an overall upload state. It travels between components as a Parcel
 * under the intent extra "data" and can also be stored as JSON. Both formats carry the same
 * fields, and every nested image goes through ImageItem's own Parcel and JSON code. toPost turns
 * the draft into a Post for showing locally. It fills the author fields from App.SELF and uses the
 * images' filtered files as file-scheme cover URLs.
 */
package com.ixrivel.shine.post.publish;

import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.ixrivel.shine.post.Post;
import com.ixrivel.travel.App;

import elmevan.util.ImageTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishData implements Parcelable {

  int postId;
  String shareUrl;
  String content;
  int topicId;
  String topic;
  String tagIds, tagNames;
  int countryId;
  String country;
  int cityId;
  String city;
  int cityType;
  int poiId;
  String poi;
  double lat;
  double lng;
  long createAt;
  boolean isShareQq;
  boolean isShareWeixin;
  boolean isShareWeibo;
  /**
   * Uses the ImageItem state codes. PublishProgressView reacts to 2 (uploading), 5 (finished), 6
   * (failed) and 7 (canceled).
   */
  public int state;
  List<ImageItem> images;

  /**
   * 2 is ImageItem.STATE_UPLOADING.
   */
  PublishData() {
    // uploading
    state = 2;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(postId);
    dest.writeString(shareUrl);
    dest.writeString(content);
    dest.writeInt(topicId);
    dest.writeString(topic);
    dest.writeString(tagIds);
    dest.writeString(tagNames);
    dest.writeInt(countryId);
    dest.writeString(country);
    dest.writeInt(cityId);
    dest.writeString(city);
    dest.writeInt(cityType);
    dest.writeInt(poiId);
    dest.writeString(poi);
    dest.writeDouble(lat);
    dest.writeDouble(lng);
    dest.writeLong(createAt);
    // Booleans are stored as 1 or 0, and the Parcel constructor treats only 1 as true.
    dest.writeInt(isShareQq ? 1 : 0);
    dest.writeInt(isShareWeixin ? 1 : 0);
    dest.writeInt(isShareWeibo ? 1 : 0);
    // The image list and state are written last, and the Parcel constructor reads them last, in
    // the same order.
    dest.writeTypedList(images);
    dest.writeInt(state);
  }

  public static final Parcelable.Creator<PublishData> CREATOR = new Parcelable.Creator<PublishData>() {

    @Override
    public PublishData createFromParcel(Parcel source) {
      return new PublishData(source);
    }

    @Override
    public PublishData[] newArray(int size) {
      return new PublishData[size];
    }
  };

  private PublishData(Parcel in) {
    state = 2;
    postId = in.readInt();
    shareUrl = in.readString();
    content = in.readString();
    topicId = in.readInt();
    topic = in.readString();
    tagIds = in.readString();
    tagNames = in.readString();
    countryId = in.readInt();
    country = in.readString();
    cityId = in.readInt();
    city = in.readString();
    cityType = in.readInt();
    poiId = in.readInt();
    poi = in.readString();
    lat = in.readDouble();
    lng = in.readDouble();
    createAt = in.readLong();
    // Must follow the writeToParcel order field by field; any mismatch shifts every later read.
    isShareQq = in.readInt() == 1;
    isShareWeixin = in.readInt() == 1;
    isShareWeibo = in.readInt() == 1;
    // The list is created here before being filled, so a parcelled draft has a non-null list of
    // images.
    images = new ArrayList<ImageItem>();
    in.readTypedList(images, ImageItem.CREATOR);
    state = in.readInt();
  }

  public PublishData(JSONObject json) throws JSONException {
    // This is replaced by the "state" read at the end of the constructor. A missing key there
    // yields 0, not 2.
    state = 2;
    postId = json.optInt("post_id");
    shareUrl = json.optString("share_url");
    content = json.optString("content");
    topicId = json.optInt("topic_id");
    topic = json.optString("topic");
    tagIds = json.optString("tag_ids");
    tagNames = json.optString("tag_names");
    countryId = json.optInt("country_id");
    country = json.optString("country");
    cityId = json.optInt("city_id");
    city = json.optString("city");
    cityType = json.optInt("city_type");
    poiId = json.optInt("poi_id");
    poi = json.optString("poi");
    // optDouble gives NaN when the key is missing, so a draft saved without coordinates reads back
    // with NaN for lat and lng.
    lat = json.optDouble("lat");
    lng = json.optDouble("lng");
    createAt = json.optLong("create_at");
    isShareQq = json.optBoolean("is_share_qq");
    isShareWeixin = json.optBoolean("is_share_weixin");
    isShareWeibo = json.optBoolean("is_share_weibo");
    state = json.optInt("state");

    // A missing or non-array "images" gives an empty list rather than null.
    JSONArray array = json.optJSONArray("images");
    int length = array == null ? 0 : array.length();
    images = new ArrayList<ImageItem>(length);
    for (int i = 0; i < length; i++) {
      images.add(new ImageItem(array.getJSONObject(i)));
    }
  }

  /**
   * Needs at least one image; an empty list throws IndexOutOfBoundsException.
   */
  public String getFirstCoverPath() {
    return images.get(0).filteredPath;
  }

  /**
   * Needs at least one image. The loop tolerates a null or empty list, but the first-cover size
   * below always reads images.get(0).
   */
  public Post toPost(String backstageId, int firstCoverWidth) {
    Post post = new Post();
    post.setId(postId);
    post.setContent(content);
    post.setCreateAt(new Date(createAt));
    post.setAuthor(App.SELF.getNickname());
    post.setAuthorId(App.SELF.getId());
    post.setAuthorAvatarUrl(App.SELF.getAvatarUrl());
    post.setAuthorImId(App.SELF.getEasemobId());
    post.setAuthorRole(App.SELF.getRole());
    post.setCountry(country);
    post.setCountryId(countryId);
    post.setCity(city);
    post.setCityId(cityId);
    post.setPoi(poi);
    post.setPoiId(poiId);
    post.setTopic(topic);
    post.setTopicId(topicId);
    post.setShareUrl(shareUrl);
    List<String> covers = post.getCovers();
    int count = images == null ? 0 : images.size();
    for (int i = 0; i < count; i++) {
      // Covers point at the local filtered files as file-scheme URIs that the image loader can
      // open directly.
      String url = ImageDownloader.Scheme.FILE.wrap(images.get(i).filteredPath);
      covers.add(url);
    }
    post.setCoverTotal(count);
    post.setFirstCoverWidth(firstCoverWidth);

    // Scales the first image's height to the requested width. For example, 1080x1920 at width 540
    // gives 1920*540/1080 = 960.
    BitmapFactory.Options opt = ImageTools.getImageSize(images.get(0).filteredPath);
    if (opt.outWidth >= opt.outHeight) {
      int firstCoverHeight = opt.outHeight * firstCoverWidth / opt.outWidth;
      post.setFirstCoverHeight(firstCoverHeight);
    } else {
      int firstCoverHeight = opt.outHeight * firstCoverWidth / opt.outWidth;
      post.setFirstCoverHeight(firstCoverHeight);
    }

    return post;
  }

  /**
   * put drops keys whose value is null, so null strings are left out of the JSON. A null image
   * list is written as an empty array.
   */
  public JSONObject toJSONObject() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("post_id", postId);
    json.put("share_url", shareUrl);
    json.put("content", content);
    json.put("topic_id", topicId);
    json.put("topic", topic);
    json.put("tag_ids", tagIds);
    json.put("tag_names", tagNames);
    json.put("country_id", countryId);
    json.put("country", country);
    json.put("city_id", cityId);
    json.put("city", city);
    json.put("city_type", cityType);
    json.put("poi_id", poiId);
    json.put("poi", poi);
    json.put("lat", lat);
    json.put("lng", lng);
    json.put("create_at", createAt);
    json.put("is_share_qq", isShareQq);
    json.put("is_share_weixin", isShareWeixin);
    json.put("is_share_weibo", isShareWeibo);
    json.put("state", state);
    JSONArray array = new JSONArray();
    int length = images == null ? 0 : images.size();
    for (int i = 0; i < length; i++) {
      array.put(images.get(i).toJSONObject());
    }
    json.put("images", array);
    return json;
  }
}
