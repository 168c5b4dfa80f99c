/*
 * Holds one world entry, built from a server JSON object or restored from a Parcel, with its
 * pictures in a list that the accessors and Parcel paths lock. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. The picture list is preceded by the
 * class name of its first element, so the reading side can look up that class's Creator. The
 * static regard method checks sign-in and network, sends the regard request, and on failure
 * dispatches an event with the error.
 */
package com.ixrivel.travel.shine.world;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.shine.event.ShineRegardEvent;

import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享世界里面的一个世界条目
 *
 */
public class World implements Parcelable {

	public static final Creator<World> CREATOR = new Creator<World>() {

		@Override
		public World[] newArray(int size) {
			return new World[size];
		}

		@Override
		public World createFromParcel(Parcel source) {
			return new World(source);
		}
	};

	protected int id;
	protected String type;
	protected String name;
	protected String description;
	protected boolean isRegarded;

	/**
	 * Locked on its own monitor in the Parcel paths and accessors; the JSON constructor fills it
	 * without locking.
	 */
	protected final List<WorldPicture> pictures = new ArrayList<>(5);

	protected World(Parcel _in) {
		id = _in.readInt();
		type = _in.readString();
		name = _in.readString();
		description = _in.readString();
		isRegarded = _in.readInt() == 1;

		synchronized (pictures) {
			// A null or empty name means the list was empty when written, so no picture data
			// follows.
			String creator = _in.readString();
			if (!TextUtils.isEmpty(creator)) {
				@SuppressWarnings("unchecked")
				Creator<WorldPicture> c = (Creator<WorldPicture>) Tools.createParcelableCreator(creator);
				_in.readTypedList(pictures, c);
			}
		}
	}

	/**
	 * optString gives an empty string for a missing key, and a missing list gives no pictures. A
	 * non-object element in list throws JSONException.
	 */
	public World(JSONObject data) throws JSONException {
		id = Tools.getInt(data, "id");
		name = data.optString("name");
		description = data.optString("desc");
		type = data.optString("type");
		isRegarded = Tools.getBoolean(data, "isFollow");

		JSONArray pictures = data.optJSONArray("list");
		int length = pictures == null ? 0 : pictures.length();
		for (int i = 0; i < length; ++i) {
			WorldPicture p = new WorldPicture(pictures.getJSONObject(i));
			this.pictures.add(p);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(type);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(isRegarded ? 1 : 0);

		synchronized (pictures) {
			if (pictures.isEmpty()) {
				dest.writeString(null);
			} else {
				// The reading side builds every element with the Creator of this one class, so all
				// elements must share that class.
				dest.writeString(pictures.get(0).getClass().getName());
				dest.writeTypedList(pictures);
			}
		}
	}

	/**
	 * Returns null for an index past the end instead of throwing.
	 */
	public WorldPicture getPicture(int index) {
		synchronized (pictures) {
			return index < pictures.size() ? pictures.get(index) : null;
		}
	}

	public int getPicturesTotal() {
		synchronized (pictures) {
			return pictures.size();
		}
	}

	/**
	 * Returns true only when the request was enqueued, and callers dispatch their own event on
	 * that. It returns false when there is no user (login is opened), no network (a toast is
	 * shown), or the World is null or has an id of 0 or below. isRegarded is never changed here.
	 */
	public static boolean regard(final World data) {
		if (App.SELF == null) {
			Activity host = App.ACTIVITIES.getCurrent();
			if (host != null) {
				BaseActivity.showToast(host, R.string.please_login, Toast.LENGTH_SHORT);
				host.startActivity(new Intent(host, LoginActivity.class));
			}
			return false;
		} else if (!App.PHONE.isNetworkAvailable()) {
			Activity host = App.ACTIVITIES.getCurrent();
			if (host != null) {
				BaseActivity.showToast(host, R.string.err_network, Toast.LENGTH_SHORT);
			}
			return false;
		} else if (data != null && data.id > 0) {
			RequestWrapper req = HTTP.obtainShineRegard(data.id, data.type, App.SELF.getToken());
			NBSOkHttp2Instrumentation.newCall(App.http, req.request).enqueue(new JsonHttpResponse() {
				@Override
				protected void onComplete(Object _data) {
					ELog.i(_data.toString());
				}

				@Override
				protected void onError(int errorCode, String error, Exception e) {
					ELog.e("Error:" + errorCode + " Msg:" + error + " Exception:" + (e == null ? null : e.getMessage()));
					Bundle bundle = new Bundle();
					bundle.putInt("code", errorCode);
					bundle.putString("error", error);
					ShineRegardEvent event = new ShineRegardEvent(-1, bundle, data.id, data.type, !data.isRegarded);
					BaseApplication.dispatchEvent(event);
				}
			});
			return true;
		} else {
			return false;
		}
	}

}
