/*
 * A recommended user: the BaseUser profile fields plus a description, a follow flag and the list
 * of pictures sent with them. It can be built from a server JSON object or passed through a
 * Parcel, where it appends its own fields after BaseUser's.
 */
package com.ixrivel.travel.shine.recommend;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.shine.ShinePicture;

import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendUser extends BaseUser {
	
	public String description;
	
	public boolean isRegarded;
	
	public final List<ShinePicture> pictures = new ArrayList<ShinePicture>(8);
	
	public RecommendUser() {
		super();
	}
	
	public RecommendUser(int id,String nickname,String avatar,String imId,int role) {
		super(id,nickname,avatar,imId,role);
	}
	
	/**
	 * Reads the base fields first, then the description, the flag stored as 1 or 0, and the
	 * picture list, mirroring writeToParcel's order; the two methods must change together.
	 */
	public RecommendUser(Parcel in) {
		super(in);
		description = in.readString();
		isRegarded = in.readInt() == 1;
		in.readTypedList(pictures,ShinePicture.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out,int flags) {
		super.writeToParcel(out,flags);
		out.writeString(description);
		out.writeInt(isRegarded ? 1 :0);
		out.writeTypedList(pictures);
	}
	
	public static final Parcelable.Creator<RecommendUser> CREATOR = new Parcelable.Creator<RecommendUser>() {
		public RecommendUser createFromParcel(Parcel in) {
			return new RecommendUser(in);
		}
		
		public RecommendUser[] newArray(int size) {
			return new RecommendUser[size];
		}
	};
	
	/**
	 * Fills fields from the server's keys. An absent pics array yields an empty picture list, and
	 * each array entry is a string handed to ShinePicture.
	 */
	public RecommendUser(JSONObject json) throws JSONException {
		id = Tools.getInt(json, "memberId");
		nickname = json.optString("nickName");
		avatarUrl = json.optString("avatar");
		role = json2role(json.optString("role"));
		description = json.optString("qualification");
		isRegarded = Tools.getBoolean(json,"isFollow");
		JSONArray array = json.optJSONArray("pics");
		int length = array == null ? 0 : array.length();
		for (int i = 0; i < length; i ++) {
			pictures.add(new ShinePicture(array.getString(i)));
		}
	}

}
