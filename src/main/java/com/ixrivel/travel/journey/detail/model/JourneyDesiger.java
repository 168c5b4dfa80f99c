package com.ixrivel.travel.journey.detail.model;

import android.text.TextUtils;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The designer of a journey, with the contacts the journey's owner may use.
 */
public class JourneyDesiger {

    public final int id;
    public final String nickname;
    public final String avatarUrl;
    public final String roleName;
    public final String weixin;
    public final String phone;

    /**
     * A relative avatar path is joined to offlineDirPath, when given.
     */
    public JourneyDesiger(JSONObject json, String offlineDirPath) throws JSONException {
        id = Tools.getInt(json, "memberId");
        nickname = json.optString("nickName");
        String url = json.optString("avatar");
        avatarUrl = !Tools.isHttp(url) && !TextUtils.isEmpty(offlineDirPath) ? offlineDirPath + url : url;
        roleName = json.optString("roleName");
        weixin = json.optString("weixin");
        phone = json.optString("phone");
    }

    public int getId() {
        return id;
    }
}
