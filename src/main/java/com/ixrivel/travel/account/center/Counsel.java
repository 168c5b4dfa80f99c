/*
 * Holds an item with an id, title, reply id and time, built from JSON or restored from a Parcel in
 * the field order that writeToParcel uses.
 */
package com.ixrivel.travel.account.center;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONObject;

public class Counsel implements Parcelable {
	protected int id;
	protected String title;
	protected int replyId;
	protected Date time;

	public Counsel() {
	}

	public Counsel(JSONObject obj) throws Exception {
		id = obj.getInt("id");
		title = obj.getString("title");
		replyId = obj.getInt("replyId");
		// The JSON time is a string of seconds, and multiplying by 1000 gives the milliseconds
		// that Date expects, so "1500" becomes 1500000 ms. A non-numeric string throws
		// NumberFormatException.
		time = new Date(Long.parseLong(obj.getString("time")) * 1000);
	}

	public static final Creator<Counsel> CREATOR = new Creator<Counsel>() {
		@Override
		public Counsel createFromParcel(Parcel source) {
			return new Counsel(source);
		}

		@Override
		public Counsel[] newArray(int size) {
			return new Counsel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeInt(replyId);
		// Writes milliseconds, so the Parcel constructor builds the Date without rescaling. time
		// must be set before parceling.
		dest.writeLong(time.getTime());
	}

	public Counsel(Parcel in) {
		id = in.readInt();
		title = in.readString();
		replyId = in.readInt();
		time = new Date(in.readLong());
	}

}
