/*
 * Carries login and logout tips, a link and share data, all built from one JSON object and
 * parceled in a fixed field order.
 */
package com.ixrivel.travel.account.center;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.platform.ShareData;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInMessage implements Parcelable {
	public String loginTip;
	public String logoutTip;
	public String url;
	public ShareData shareData;

	public SignInMessage() {
	}

	public SignInMessage(JSONObject json) throws JSONException {
		this.loginTip = json.optString("loginTip");
		this.logoutTip = json.optString("logoutTip");
		this.url = json.optString("url");

		// The share data reuses the message's url, so the shared link always matches it. Any
		// missing keys become empty strings.
		this.shareData = new ShareData();
		this.shareData.title = json.optString("shareTitle");
		this.shareData.content = json.optString("shareDesc");
		this.shareData.url = this.url;
		this.shareData.imageUrl = json.optString("sharePicUrl");
	}

	public SignInMessage(Parcel in) {
		this.loginTip = in.readString();
		this.logoutTip = in.readString();
		this.url = in.readString();
		// Reads ShareData with its own class loader. The order must match writeToParcel: three
		// strings, then the parcelable.
		this.shareData = in.readParcelable(ShareData.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(loginTip);
		dest.writeString(logoutTip);
		dest.writeString(url);
		dest.writeParcelable(shareData, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SignInMessage> CREATOR = new Creator<SignInMessage>() {
		@Override
		public SignInMessage[] newArray(int size) {
			return new SignInMessage[size];
		}

		@Override
		public SignInMessage createFromParcel(Parcel source) {
			return new SignInMessage(source);
		}
	};

}
