package com.ixrivel.shine.detail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elmevan.util.Tools;

/**
 * The topic shown by TopicDetailActivity: the shine topic with its creator kept as plain fields,
 * read from the same topic JSON as the main version's topic page.
 */
public class Topic extends com.ixrivel.travel.shine.Topic {

	public int total;
	public boolean isPrivate;
	public boolean isAddable;
	public int creatorId;
	public String creatorNickname;
	public String creatorAuthorUrl;
	public String shareUrl;
	protected boolean isRegarded;

	public Topic(JSONObject json) throws JSONException {
		id = Tools.getInt(json, "id");
		name = json.optString("value");
		description = json.optString("description");
		JSONArray paths = json.optJSONArray("picPath");
		coverUrl = paths != null && paths.length() > 0 ? paths.getString(0) : null;
		total = Tools.getInt(json, "picCount");
		isPrivate = Tools.getBoolean(json, "isPrivate");
		isAddable = Tools.getBoolean(json, "enableUpload");
		creatorId = Tools.getInt(json, "memberId");
		creatorNickname = json.optString("nickName");
		creatorAuthorUrl = json.optString("avatar");
		isRegarded = Tools.getBoolean(json, "isFollow");
		JSONObject share = json.optJSONObject("share");
		if (share != null) {
			shareUrl = share.optString("url");
		}
	}

	public boolean isRegarded() {
		return isRegarded;
	}

	public void setRegarded(boolean isRegarded) {
		this.isRegarded = isRegarded;
	}
}
