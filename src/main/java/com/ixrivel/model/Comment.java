package com.ixrivel.model;

import elmevan.util.Tools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visitor's comment on a place.
 */
public class Comment {

	protected String nickname;
	protected String content;
	protected Date time;

	/**
	 * "time" is in seconds; for example 1700000000 becomes 1700000000000 ms.
	 */
	public Comment(JSONObject json) throws JSONException {
		nickname = json.optString("nickName");
		content = json.optString("content");
		time = new Date(Tools.getLong(json, "time") * 1000);
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public Date getTime() {
		return time;
	}
}
