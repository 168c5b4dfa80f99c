/*
 * Holds one topic's fields, passes them between Android components as a Parcelable, and sends add
 * or remove favorite requests for a topic id. writeToParcel and the parcel constructor must handle
 * fields in the same order: booleans travel as 1 or 0 ints, a null date as 0, and the creator as
 * its class name followed by its parcelable body. favorite checks login and network first, then
 * queues an asynchronous HTTP call. Its callbacks report the outcome by dispatching FavoriteEvent
 * objects through BaseApplication, not through the return value.
 */
package com.ixrivel.travel.shine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Request;
import com.ixrivel.event.FavoriteEvent;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.Date;

public class Topic implements Parcelable {

	public static final String TYPE = "topic";

	public int id;
	public String type;
	public String name;
	public String description;
	public String coverUrl;
	public boolean isFavorite;
	public boolean isTop;
	public boolean isOfficial;
	public boolean isQuality;
	public Date createAt;
	public BaseUser creator;
	public int picturesTotal;
	public int favoursTotal;
	public int viewsTotal;
	
	public Topic() {
	}
	
	/**
	 * Reads fields in the order writeToParcel wrote them; a change on one side must be copied to
	 * the other, or every later field is read from the wrong place.
	 */
	protected Topic(Parcel parcel) {
		this.id = parcel.readInt();
		this.type = parcel.readString();
		this.name = parcel.readString();
		this.description = parcel.readString();
		this.coverUrl = parcel.readString();
		this.isFavorite = parcel.readInt() == 1;
		this.isTop = parcel.readInt() == 1;
		this.isOfficial = parcel.readInt() == 1;
		this.isQuality = parcel.readInt() == 1;
		this.picturesTotal = parcel.readInt();
		this.favoursTotal = parcel.readInt();
		this.viewsTotal = parcel.readInt();
		// A stored 0 marks a missing date, so createAt stays null; a real epoch-zero Date would
		// also come back as null.
		long time = parcel.readLong();
		if (time > 0)
			this.createAt = new Date(time);
		// The class name comes before the creator's body so a class loader can be built for that
		// concrete BaseUser subclass; a null name means no body follows.
		String clsName = parcel.readString();
		if (!TextUtils.isEmpty(clsName)) {
			ClassLoader loader = Tools.createClassLoader(clsName);
			this.creator = parcel.readParcelable(loader);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.type);
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeString(this.coverUrl);
		dest.writeInt(this.isFavorite ? 1 : 0);
		dest.writeInt(this.isTop ? 1 : 0);
		dest.writeInt(this.isOfficial ? 1 : 0);
		dest.writeInt(this.isQuality ? 1 : 0);
		dest.writeInt(this.picturesTotal);
		dest.writeInt(this.favoursTotal);
		dest.writeInt(this.viewsTotal);
		dest.writeLong(this.createAt == null ? 0 : this.createAt.getTime());
		if (this.creator == null) {
			dest.writeString(null);
		} else {
			dest.writeString(this.creator.getClass().getName());
			dest.writeParcelable(this.creator, flags);
		}
	}
	
	public static final Creator<Topic> CREATOR = new Creator<Topic>() {
		
		@Override
		public Topic[] newArray(int size) {
			return new Topic[size];
		}
		
		@Override
		public Topic createFromParcel(Parcel parcel) {
			return new Topic(parcel);
		}
	};
	
	/**
	 * 发送话题收藏请求
	 * @param id
	 * @param isFavorited 是否为收藏动作
	 * @return 访问服务器的请求tag
	 */
	public static String favorite(int id, boolean isFavorited) {
		// Returned as null when the user is not logged in, the network is down, id is not
		// positive, or no request parameters are built.
		String tag = null;
		
		// Without App.SELF there is no token to send, so the current activity, if there is one,
		// shows a login prompt and opens LoginActivity.
		if (App.SELF == null) {
			Activity activity = App.ACTIVITIES.getCurrent();
			if (activity != null) {
				BaseActivity.showToast(activity, R.string.please_login, Toast.LENGTH_SHORT);
				activity.startActivity(new Intent(activity, LoginActivity.class));
			}
		} else if (!App.PHONE.isNetworkAvailable()) {
			Activity activity = App.ACTIVITIES.getCurrent();
			if (activity != null) {
				BaseActivity.showToast(activity, R.string.err_network, Toast.LENGTH_SHORT);
			}
		} else if (id > 0) {
			final int fid = id;
			final boolean favored = isFavorited;
			
			JsonHttpResponse response = new JsonHttpResponse() {
				
				@Override
				protected void onComplete(Object data) {
					String json = data.toString();
					ELog.i(json);
					// Success dispatches events with codes 9 and 10, both carrying the requested
					// state.
					FavoriteEvent event = new FavoriteEvent(9, fid, "shtopic", favored);
					BaseApplication.dispatchEvent(event);
					event = new FavoriteEvent(10, fid, "shtopic", favored);
					BaseApplication.dispatchEvent(event);
				}

				@Override
				protected void onError(int statusCode, String error, Exception e) {
					String str = "Error:" + statusCode + " Msg:" + error + " Exception:" + (e == null ? null : e.getMessage());
					ELog.e(str);
					
					Bundle args = new Bundle();
					args.putInt("code", statusCode);
					args.putString("error", error);
					// Failure dispatches events with codes 9 and -1 that carry the status code and
					// error in a Bundle and the opposite of the requested state.
					FavoriteEvent event = new FavoriteEvent(9, args, fid, "shtopic", !favored);
					BaseApplication.dispatchEvent(event);
					
					event = new FavoriteEvent(-1, args, fid, "shtopic", !favored);
					BaseApplication.dispatchEvent(event);
				}
			};
			
			RequestParams params = null;
			if (favored) {
				params = HTTP.addFavorite(String.valueOf(fid), "shtopic", App.SELF.getToken());
			} else {
				params = HTTP.removeFavorite(String.valueOf(fid), "shtopic", App.SELF.getToken());
			}
			if (params != null) {
				Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
				// The tag is read before the call is queued, so the caller gets an identifier for
				// the pending request while the response comes later through the callback.
				tag = request.tag().toString();
				NBSOkHttp2Instrumentation.newCall(App.http, request).enqueue(response);
			}
		}
		
		return tag;
	}

}
