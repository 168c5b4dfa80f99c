/*
 * Holds the signed-in member's profile, counters and chat credentials. The constructor reads them
 * from a JSON object and getUserJson writes them back as a JSON string, both through the KEY_
 * constants, so the two stay in step. copyFrom overwrites an existing instance in place. The
 * getters, the four setters and the public fields are how the rest of the app reads and changes
 * the member.
 */
package com.ixrivel.travel.data;

import android.text.TextUtils;

import elmevan.system.db.IUser;
import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in member, as login, register and the self-info calls return it. getUserJson writes
 * the same keys the constructor reads, so the cached "self" record gives the user back at start.
 */
public class User implements IUser {

    /**
     * Each constant below is the JSON field name used both when parsing and when writing, so
     * changing one alters the parsed and the stored form together.
     */
    public static final String KEY_ID = "memberId";
    public static final String KEY_TOKEN = "loginToken";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_NICKNAME = "nickName";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_EASEMOB_ID = "easeMobUserName";
    public static final String KEY_EASEMOB_PWD = "easeMobPassword";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_CITY_ID = "cityId";
    public static final String KEY_CITY = "cityName";
    public static final String KEY_TRAVEL_TYPE = "travelType";
    public static final String KEY_TRAVEL_TYPE_NAME = "travelTypeName";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_CHECK_EMAIL = "isCheckEmail";
    public static final String KEY_ROLE = "role";
    public static final String KEY_RANK = "rank";
    public static final String KEY_RANK_SURPLUS = "needExperVal";
    public static final String KEY_RANK_TIP = "nextRankTip";
    public static final String KEY_UP_RATE = "upRate";
    public static final String KEY_UNREAD_NUM = "unReadNum";
    public static final String KEY_FAVOUREDS = "chanCount";
    public static final String KEY_REGARDS = "followCount";
    public static final String KEY_FANS = "followedCount";
    public static final String KEY_SHINE_TOPICS = "shTopicCount";

    /**
     * id and token are protected: other classes read them through getId and getToken, and only the
     * token can be replaced, through setToken.
     */
    protected int id;
    protected String token;
    public String account;
    public String nickname;
    public String avatarUrl;
    public String easemobId;
    public String easemobPwd;
    /**
     * 0 male, 1 female, 2 unknown.
     */
    public int gender;
    protected String description;
    /**
     * yyyy-MM-dd
     */
    public String birthday;
    protected int cityId;
    protected String city;
    /**
     * Travel type ids joined by commas.
     */
    protected String travelType;
    protected String travelTypeName;
    protected String email;
    protected String mobile;
    protected boolean isCheckEmail;
    /**
     * See BaseUser.json2role.
     */
    public int role;
    public int rank;
    public int rankSurplus;
    public String rankTip;
    public int upRate;
    public int unReadNum;
    public int favoureds;
    public int regards;
    public int fans;
    public int shineTopics;

    /**
     * Ints go through Tools.getInt and the email check through Tools.getBoolean; strings use
     * optString, which gives an empty string for an absent key, so a missing nickname or avatar
     * reads as "" rather than null.
     */
    public User(JSONObject json) throws JSONException {
        id = Tools.getInt(json, KEY_ID);
        // Unlike the other strings, a missing token stays null, so a record saved without a token
        // comes back without one rather than with an empty one.
        token = json.optString(KEY_TOKEN, null);
        account = json.optString(KEY_ACCOUNT);
        nickname = json.optString(KEY_NICKNAME);
        avatarUrl = json.optString(KEY_AVATAR);
        easemobId = json.optString(KEY_EASEMOB_ID);
        easemobPwd = json.optString(KEY_EASEMOB_PWD);
        gender = Tools.getInt(json, KEY_GENDER);
        description = json.optString(KEY_DESCRIPTION);
        birthday = json.optString(KEY_BIRTHDAY);
        cityId = Tools.getInt(json, KEY_CITY_ID);
        city = json.optString(KEY_CITY);
        travelType = json.optString(KEY_TRAVEL_TYPE);
        travelTypeName = json.optString(KEY_TRAVEL_TYPE_NAME);
        email = json.optString(KEY_EMAIL);
        mobile = json.optString(KEY_MOBILE);
        // getUserJson writes this back as the number 1 or 0, not as a JSON boolean.
        isCheckEmail = Tools.getBoolean(json, KEY_CHECK_EMAIL);
        // The role arrives as a string mark and is kept as the int BaseUser.json2role maps it to;
        // getUserJson turns it back into a mark with BaseUser.getRoleMark.
        role = com.ixrivel.model.BaseUser.json2role(json.optString(KEY_ROLE));
        rank = Tools.getInt(json, KEY_RANK);
        rankSurplus = Tools.getInt(json, KEY_RANK_SURPLUS);
        rankTip = json.optString(KEY_RANK_TIP);
        upRate = Tools.getInt(json, KEY_UP_RATE);
        unReadNum = Tools.getInt(json, KEY_UNREAD_NUM);
        favoureds = Tools.getInt(json, KEY_FAVOUREDS);
        regards = Tools.getInt(json, KEY_REGARDS);
        fans = Tools.getInt(json, KEY_FANS);
        shineTopics = Tools.getInt(json, KEY_SHINE_TOPICS);
    }

    /**
     * Takes every field of the other user, the token included.
     */
    public void copyFrom(User user) {
        // Because the fields are overwritten in place, every holder of this object sees the new
        // values without being handed a new User.
        id = user.id;
        token = user.token;
        account = user.account;
        nickname = user.nickname;
        avatarUrl = user.avatarUrl;
        easemobId = user.easemobId;
        easemobPwd = user.easemobPwd;
        gender = user.gender;
        description = user.description;
        birthday = user.birthday;
        cityId = user.cityId;
        city = user.city;
        travelType = user.travelType;
        travelTypeName = user.travelTypeName;
        email = user.email;
        mobile = user.mobile;
        isCheckEmail = user.isCheckEmail;
        role = user.role;
        rank = user.rank;
        rankSurplus = user.rankSurplus;
        rankTip = user.rankTip;
        upRate = user.upRate;
        unReadNum = user.unReadNum;
        favoureds = user.favoureds;
        regards = user.regards;
        fans = user.fans;
        shineTopics = user.shineTopics;
    }

    /**
     * A String field that is null is left out, because JSONObject.put with a null value removes
     * the key. For example, a user with a null token gives JSON without loginToken, and the
     * constructor then reads the token as null again.
     */
    public static String getUserJson(User user) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_ID, user.id);
            json.put(KEY_TOKEN, user.token);
            json.put(KEY_ACCOUNT, user.account);
            json.put(KEY_NICKNAME, user.nickname);
            json.put(KEY_AVATAR, user.avatarUrl);
            json.put(KEY_EASEMOB_ID, user.easemobId);
            json.put(KEY_EASEMOB_PWD, user.easemobPwd);
            json.put(KEY_GENDER, user.gender);
            json.put(KEY_DESCRIPTION, user.description);
            json.put(KEY_BIRTHDAY, user.birthday);
            json.put(KEY_CITY_ID, user.cityId);
            json.put(KEY_CITY, user.city);
            json.put(KEY_TRAVEL_TYPE, user.travelType);
            json.put(KEY_TRAVEL_TYPE_NAME, user.travelTypeName);
            json.put(KEY_EMAIL, user.email);
            json.put(KEY_MOBILE, user.mobile);
            json.put(KEY_CHECK_EMAIL, user.isCheckEmail ? 1 : 0);
            json.put(KEY_ROLE, com.ixrivel.model.BaseUser.getRoleMark(user.role));
            json.put(KEY_RANK, user.rank);
            json.put(KEY_RANK_SURPLUS, user.rankSurplus);
            json.put(KEY_RANK_TIP, user.rankTip);
            json.put(KEY_UP_RATE, user.upRate);
            json.put(KEY_UNREAD_NUM, user.unReadNum);
            json.put(KEY_FAVOUREDS, user.favoureds);
            json.put(KEY_REGARDS, user.regards);
            json.put(KEY_FANS, user.fans);
            json.put(KEY_SHINE_TOPICS, user.shineTopics);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The id required by IUser.
     */
    @Override
    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    /**
     * Only the token, the unread count, the regards and the fans have setters; other fields change
     * through copyFrom or, for the public ones, by direct assignment.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * False for null and for the empty string optString gives, so a user parsed from JSON without
     * an avatar key has no avatar.
     */
    public boolean hasAvatar() {
        return !TextUtils.isEmpty(avatarUrl);
    }

    public String getEasemobId() {
        return easemobId;
    }

    public String getEasemobPwd() {
        return easemobPwd;
    }

    public int getGender() {
        return gender;
    }

    public String getDescription() {
        return description;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCity() {
        return city;
    }

    public String getTravelType() {
        return travelType;
    }

    public String getTravelTypeName() {
        return travelTypeName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isCheckEmail() {
        return isCheckEmail;
    }

    public int getRole() {
        return role;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public int getRegards() {
        return regards;
    }

    public void setRegards(int regards) {
        this.regards = regards;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }
}
