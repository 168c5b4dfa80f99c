/*
 * Carries one image post's id, author nickname and cover picture, parsed from JSON or restored
 * from a Parcel in the order writeToParcel writes them.
 */
package com.ixrivel.travel.destination.model;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class DestinationPost implements Parcelable {

	public final int id;

	public final String authorNickname;

	public final String coverUrl;

	private DestinationPost(Parcel source) {
		id = source.readInt();
		authorNickname = source.readString();
		coverUrl = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(authorNickname);
		dest.writeString(coverUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public DestinationPost(JSONObject object, String offlineDirPath) throws JSONException {
		id = Tools.getInt(object, "id");
		authorNickname = object.optString("userName");

		String tmp = object.optString("picture");
		// Follows the same rule as Destination's cover. A value that Tools.isHttp accepts, or any
		// value when offlineDirPath is null, is kept; otherwise it is appended to offlineDirPath.
		coverUrl = Tools.isHttp(tmp) || offlineDirPath == null ? tmp : (offlineDirPath + tmp);
	}

	public static final Parcelable.Creator<DestinationPost> CREATOR = new Parcelable.Creator<DestinationPost>() {

		@Override
		public DestinationPost createFromParcel(Parcel source) {
			return new DestinationPost(source);
		}

		@Override
		public DestinationPost[] newArray(int size) {
			return new DestinationPost[size];
		}

	};

}
