/*
 * Holds one picture in a publish flow: its original path, the chosen filter index, the path of the
 * filtered copy, the uploaded link and an integer state taken from the STATE_ constants. Items are
 * passed between components as Parcelables and saved and restored as JSON, and both formats carry
 * the same five fields. Identity rests on the source path, so collections treat two items made
 * from the same file as one.
 */
package com.ixrivel.travel.shine.publish.imagefilter;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageItem implements Parcelable {

	public static final int STATE_ADD = 0;
	public static final int STATE_SHOW = 1;
	public static final int STATE_UPLOADING = 2;
	public static final int STATE_WAIT = 3;
	public static final int STATE_START = 4;
	public static final int STATE_FINISH = 5;
	public static final int STATE_FAILED = 6;
	public static final int STATE_CANCELED = 7;
	//filter index
	public int filterIndex;
	public int state;
	//源路径
	public String sourcePath;
	//滤镜处理后的文件
	public String filteredPath;
	//上传后的链接
	public String url;

	/**
	 * Leaves filteredPath and url null; only the path, filter index and state are set here.
	 */
	ImageItem(String sourcePath,int filterIndex,int state) {
		super();
		this.sourcePath = sourcePath;
		this.state = state;
		this.filterIndex = filterIndex;
	}

	ImageItem(String sourcePath,int filterIndex) {
		this(sourcePath,filterIndex,STATE_SHOW);
	}
	
	public ImageItem(String sourcePath) {
		this(sourcePath,0);
	}
	
	/**
	 * Builds an item with no path and filter index -1 that carries only a state, such as a
	 * STATE_ADD slot.
	 */
	ImageItem(int state) {
		this(null,-1,state);
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(filterIndex);
		dest.writeInt(state);
		dest.writeString(sourcePath);
		dest.writeString(filteredPath);
		dest.writeString(url);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
	 * mirrored in the other, or values shift into the wrong fields.
	 */
	private ImageItem(Parcel in) {
		filterIndex = in.readInt();
		state = in.readInt();
		sourcePath = in.readString();
		filteredPath = in.readString();
		url = in.readString();
	}

	public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
		public ImageItem createFromParcel(Parcel in) {
			return new ImageItem(in);
		}

		public ImageItem[] newArray(int size) {
			return new ImageItem[size];
		}
	};
	
	@Override
	public boolean equals(Object obj) {
		boolean eq = false;
		if (obj instanceof ImageItem) {
			ImageItem item = (ImageItem)obj;
			// items without a source path are only equal to themselves, matching hashCode()
			eq = this.sourcePath == null ? this == item : this.sourcePath.equals(item.sourcePath);
		}
		return eq;
	}
	
	@Override
	public int hashCode() {
		if (sourcePath == null) {
			return super.hashCode();
		}else {
			return sourcePath.hashCode();
		}
	}
	
	public JSONObject toJSONObject() throws JSONException{
		JSONObject obj = new JSONObject();
		obj.put("filter_index", filterIndex);
		obj.put("state", state);
		obj.put("source_path", sourcePath);
		obj.put("filtered_path", filteredPath);
		obj.put("url", url);
		
		return obj;
	}
	
	/**
	 * Missing keys fall back to 0 for numbers and to an empty string for text, so an absent state
	 * reads back as STATE_ADD.
	 */
	public ImageItem(JSONObject obj) throws JSONException{
		filterIndex = obj.optInt("filter_index");
		state = obj.optInt("state");
		
		sourcePath = obj.optString("source_path");
		filteredPath = obj.optString("filtered_path");
		url = obj.optString("url");
	}
	
}
