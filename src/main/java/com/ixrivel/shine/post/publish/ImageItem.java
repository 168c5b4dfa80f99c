/*
 * Represents one photo in a post being published: its original file path, the path of its filtered
 * copy, the chosen filter index, its upload state and the URL it ends up with. Items can be passed
 * between Android components as a Parcel or stored as JSON, and both formats carry the same five
 * fields. Equality and hashing use only the source path, so the same photo matches regardless of
 * its upload progress.
 */
package com.ixrivel.shine.post.publish;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageItem implements Parcelable {

  /**
   * Upload states. ImageItemView draws STATE_ADD as the add-photo tile, and PublishProgressView
   * treats STATE_FINISH as a completed upload.
   */
  public static final int STATE_ADD = 0;
  public static final int STATE_SHOW = 1;
  public static final int STATE_UPLOADING = 2;
  public static final int STATE_WAIT = 3;
  public static final int STATE_START = 4;
  public static final int STATE_FINISH = 5;
  public static final int STATE_FAILED = 6;
  public static final int STATE_CANCELED = 7;

  String sourcePath;
  String filteredPath;
  int filterIndex;
  int state;
  String url;

  ImageItem(String sourcePath, int filterIndex, int state) {
    this.sourcePath = sourcePath;
    this.state = state;
    this.filterIndex = filterIndex;
  }

  ImageItem(String sourcePath, int filterIndex) {
    this(sourcePath, filterIndex, STATE_SHOW);
  }

  public ImageItem(String sourcePath) {
    this(sourcePath, 0, STATE_SHOW);
  }

  /**
   * Builds an item with no file: source path null and filter index -1. Such items fall back to
   * identity in equals and hashCode.
   */
  ImageItem(int state) {
    this(null, -1, state);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The private Parcel constructor reads these fields in exactly this order, so the two must
    // change together.
    dest.writeInt(filterIndex);
    dest.writeInt(state);
    dest.writeString(sourcePath);
    dest.writeString(filteredPath);
    dest.writeString(url);
  }

  public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {

    @Override
    public ImageItem createFromParcel(Parcel source) {
      return new ImageItem(source);
    }

    @Override
    public ImageItem[] newArray(int size) {
      return new ImageItem[size];
    }
  };

  private ImageItem(Parcel in) {
    filterIndex = in.readInt();
    state = in.readInt();
    sourcePath = in.readString();
    filteredPath = in.readString();
    url = in.readString();
  }

  @Override
  public boolean equals(Object o) {
    boolean equals = false;
    if (o instanceof ImageItem) {
      ImageItem target = (ImageItem) o;
      // With a null source path, an item equals only itself. Otherwise two items with the same
      // source path are equal even when their states, filters or URLs differ.
      equals = sourcePath == null ? this == target : sourcePath.equals(target.sourcePath);
    }
    return equals;
  }

  @Override
  public int hashCode() {
    // Follows the same split as equals, so hash-based collections stay consistent with it.
    return sourcePath == null ? super.hashCode() : sourcePath.hashCode();
  }

  public JSONObject toJSONObject() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("filter_index", filterIndex);
    json.put("state", state);
    json.put("source_path", sourcePath);
    json.put("filtered_path", filteredPath);
    json.put("url", url);
    return json;
  }

  /**
   * A missing key gives 0 from optInt, so a missing "state" reads back as STATE_ADD. Because put
   * with a null value drops the key, a null path saved by toJSONObject comes back as an empty
   * string.
   */
  public ImageItem(JSONObject json) throws JSONException {
    filterIndex = json.optInt("filter_index");
    state = json.optInt("state");
    sourcePath = json.optString("source_path");
    filteredPath = json.optString("filtered_path");
    url = json.optString("url");
  }
}
