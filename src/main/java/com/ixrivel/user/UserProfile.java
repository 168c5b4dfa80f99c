/*
 * Extends the summary user with a numeric role, gender, level, introduction, counts of pictures,
 * topics and destinations, and a designer's experience and hobby. parse fills every field itself
 * from one JSON object, turns the role string into a code from 0 to 3, and derives isDesigner from
 * that code. The Parcel data is appended after SimpleUserInfo's, and isDesigner is not stored but
 * recomputed from role when read back.
 */
package com.ixrivel.user;

import android.os.Parcel;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends SimpleUserInfo {
    /**
     * role holds the code produced by the same mapping as json2role: 3 designer, 2 exper, 1 daren,
     * 0 anything else.
     */
    protected int role, gender, level, postTotal, topicTotal, destinationTotal;
    protected String introduction;
    /**
     * Designer profiles (role 3) show their experience and hobby on an introduction tab.
     */
    public boolean isDesigner;
    protected String experience, hobby;

    /**
     * These fields go after SimpleUserInfo's. The Parcel constructor must read them in this same
     * order: role, introduction, gender, level, the three totals, then experience and hobby.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(role);
        dest.writeString(introduction);
        dest.writeInt(gender);
        dest.writeInt(level);
        dest.writeInt(postTotal);
        dest.writeInt(topicTotal);
        dest.writeInt(destinationTotal);
        dest.writeString(experience);
        dest.writeString(hobby);
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    /**
     * isDesigner is not written to the Parcel, so it is rebuilt from role here; a role of 3 gives
     * true.
     */
    public UserProfile(Parcel in) {
        super(in);
        role = in.readInt();
        introduction = in.readString();
        gender = in.readInt();
        level = in.readInt();
        postTotal = in.readInt();
        topicTotal = in.readInt();
        destinationTotal = in.readInt();
        experience = in.readString();
        hobby = in.readString();
        isDesigner = role == 3;
    }

    public UserProfile(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        // Does not call super.parse, so each inherited field, including those SimpleUserInfo.parse
        // would set, is assigned here under the same keys that method uses.
        id = Tools.getInt(json, "memberId");
        nickname = json.optString("nickName");
        avatarUrl = json.optString("avatar");
        imId = json.optString("easeMobUserName");
        description = json.optString("qualification");
        isRegarded = json.optBoolean("isFollow");
        regards = Tools.getInt(json, "followCount");
        fans = Tools.getInt(json, "followedCount");
        favoureds = Tools.getInt(json, "chanCount");
        postTotal = Tools.getInt(json, "picCount");
        topicTotal = Tools.getInt(json, "topicCount");
        destinationTotal = Tools.getInt(json, "destCount");
        role = 3;
        introduction = json.optString("description");
        gender = Tools.getInt(json, "gender");
        level = Tools.getInt(json, "rank");
        // A missing role key yields an empty string from optString and so falls to role 0; for
        // example "exper" gives 2.
        String tmp = json.optString("role");
        if ("designer".equals(tmp)) {
            role = 3;
        } else if ("exper".equals(tmp)) {
            role = 2;
        } else if ("daren".equals(tmp)) {
            role = 1;
        } else {
            role = 0;
        }
        // Must come after role is settled, since the flag is only a copy of role == 3.
        isDesigner = role == 3;
        experience = json.optString("experience");
        hobby = json.optString("hobby");
    }

    /**
     * Same mapping as parse; a null argument gives 0 because equals on a literal returns false for
     * null.
     */
    public static int json2role(String jsonRole) {
        return "designer".equals(jsonRole) ? 3 : "exper".equals(jsonRole) ? 2 : "daren".equals(jsonRole) ? 1 : 0;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPostTotal() {
        return postTotal;
    }

    public void setPostTotal(int postTotal) {
        this.postTotal = postTotal;
    }

    public int getTopicTotal() {
        return topicTotal;
    }

    public void setTopicTotal(int topicTotal) {
        this.topicTotal = topicTotal;
    }

    public int getDestinationTotal() {
        return destinationTotal;
    }

    public void setDestinationTotal(int destinationTotal) {
        this.destinationTotal = destinationTotal;
    }

    /**
     * Returns the code held by this class, set by parse, the Parcel constructor or setRole.
     */
    @Override
    public int getRole() {
        return role;
    }

    @Override
    public void setRole(int role) {
        this.role = role;
    }

}
