/*
 * Holds a member's id, nickname, avatar address, IM id and role. The member is read from JSON by
 * parse, written back by toJsonString and passed between screens as a Parcelable. The role is a
 * string in JSON and an int in memory; json2role and getRoleMark convert between them, and the
 * resource helpers map the int to a badge drawable and a color. The JSON constructor calls the
 * overridable parse, and a subclass's own field initializers run after that call and can overwrite
 * what its parse set.
 */
package com.ixrivel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.R;

import elmevan.util.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member as other screens show it: id, nickname, avatar, IM id and role. Subclasses override
 * parse to read their own keys.
 */
public class BaseUser implements Parcelable {

    /**
     * The JSON keys a member is read from and written to (toJsonString).
     */
    public static final String KEY_ID = "memberId";
    public static final String KEY_NICKNAME = "nickName";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_IM_ID = "easeMobUserName";
    public static final String KEY_ROLE = "role";

    /**
     * Roles: 1 expert ("daren"), 2 experiencer ("exper"), 3 planner ("designer"), 0 none.
     */
    public static final int ROLE_NONE = 0;
    public static final int ROLE_DAREN = 1;
    public static final int ROLE_EXPER = 2;
    public static final int ROLE_DESIGNER = 3;

    /**
     * Parcelable requires this static field. It builds users through the protected parcel
     * constructor, so a subclass needs its own CREATOR to come back as its own type.
     */
    public static final Parcelable.Creator<BaseUser> CREATOR = new Parcelable.Creator<BaseUser>() {
        @Override
        public BaseUser createFromParcel(Parcel in) {
            return new BaseUser(in);
        }

        @Override
        public BaseUser[] newArray(int size) {
            return new BaseUser[size];
        }
    };

    public int id;
    public String nickname;
    public String avatarUrl;
    public String imId;
    public int role;

    /**
     * Leaves every field at its default: id 0, role 0 (ROLE_NONE), and the strings null.
     */
    public BaseUser() {
    }

    public BaseUser(int id, String nickname, String avatarUrl, String imId, int role) {
        this.id = id;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.imId = imId;
        this.role = role;
    }

    /**
     * Dispatches to parse, so an overriding subclass decides which keys are read.
     */
    public BaseUser(JSONObject json) throws JSONException {
        parse(json);
    }

    /**
     * Reads in the order writeToParcel writes: id, nickname, avatarUrl, imId, role.
     */
    protected BaseUser(Parcel in) {
        id = in.readInt();
        nickname = in.readString();
        avatarUrl = in.readString();
        imId = in.readString();
        role = in.readInt();
    }

    protected void parse(JSONObject json) throws JSONException {
        id = Tools.getInt(json, KEY_ID);
        // optString gives "" for a missing key, so none of these strings is null after parse.
        nickname = json.optString(KEY_NICKNAME);
        avatarUrl = json.optString(KEY_AVATAR);
        imId = json.optString(KEY_IM_ID);
        // A missing role, or one outside the three known marks, becomes ROLE_NONE; for example
        // "exper" gives 2.
        role = json2role(json.optString(KEY_ROLE));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the parcel constructor; changing one means changing the other.
        dest.writeInt(id);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeString(imId);
        dest.writeInt(role);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * The same keys parse reads, so new BaseUser(new JSONObject(toJsonString(user))) gives the
     * user back.
     */
    public static String toJsonString(BaseUser user) throws JSONException {
        JSONObject json = new JSONObject();
        // id goes in as a number and role as its mark string, for example role 2 as "exper" and
        // role 0 as "".
        json.put(KEY_ID, user.id);
        json.put(KEY_NICKNAME, user.nickname);
        json.put(KEY_AVATAR, user.avatarUrl);
        json.put(KEY_IM_ID, user.imId);
        json.put(KEY_ROLE, getRoleMark(user.role));
        return json.toString();
    }

    /**
     * "designer" is 3, "exper" is 2, "daren" is 1; anything else, null included, is 0.
     */
    public static int json2role(String jsonRole) {
        return "designer".equals(jsonRole) ? ROLE_DESIGNER : "exper".equals(jsonRole) ? ROLE_EXPER : "daren".equals(jsonRole) ? ROLE_DAREN : ROLE_NONE;
    }

    /**
     * The reverse of json2role; role 0 gives "".
     */
    public static String getRoleMark(int role) {
        switch (role) {
            case ROLE_DESIGNER:
                return "designer";
            case ROLE_EXPER:
                return "exper";
            case ROLE_DAREN:
                return "daren";
            default:
                return "";
        }
    }

    /**
     * 0 for a member without a role.
     */
    public static int getRoleSmallResourceId(int role) {
        // Returns the same drawable that getRoleMediumResourceId gives for the role.
        return getRoleMediumResourceId(role);
    }

    public static int getRoleMediumResourceId(int role) {
        // Roles other than 1, 2 and 3 give 0, which is not a valid resource id.
        switch (role) {
            case ROLE_DAREN:
                return R.drawable.icon_expert_big;
            case ROLE_EXPER:
                return R.drawable.icon_experiencer_big;
            case ROLE_DESIGNER:
                return R.drawable.icon_planner_big;
            default:
                return 0;
        }
    }

    public static int getRoleColorResourceId(int role) {
        // Any role other than ROLE_NONE, including values outside 1 to 3, gets the main color.
        return role == ROLE_NONE ? R.color.white : R.color.main;
    }

    /**
     * Fixes the wrapper's type name to BaseUser's class name and passes the paging arguments
     * through unchanged.
     */
    public static class BaseUserListDataWrapper extends ListDataWrapper<BaseUser> {

        public BaseUserListDataWrapper(int page, int nextPage, int total, boolean isClear, List<BaseUser> dataSource) {
            super(BaseUser.class.getName(), page, nextPage, total, isClear, dataSource);
        }
    }
}
