/*
 * Holds one block of spot text and imagery: an optional title, body text, picture URL and picture
 * caption. The JSON constructor can rewrite the picture URL's suffix and prefix it with an offline
 * directory. getStartType and getEndType report which of the four parts comes first and last,
 * using the int constants below.
 */
package com.ixrivel.travel.journey.detail;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotInfo implements Parcelable {

    public static final int TXT_TITLE = 1;
    public static final int TYPE_TXT = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_DESC = 4;

    public String title;
    public String content;
    public String picUrl;
    public String picDesc;

    public SpotInfo() {

    }

    public SpotInfo(JSONObject json, String offlinePath,String childSpotJoint) throws JSONException {

        title = json.optString("title");
        content = json.optString("value");
        String tmpPicUrl = json.optString("pic");
        int index;
        // With a non-empty childSpotJoint and an '@' in the pic value, everything from the first
        // '@' is replaced by '@' plus childSpotJoint, e.g. "a.jpg@100w" with "200w" gives
        // "a.jpg@200w".
        if (!TextUtils.isEmpty(childSpotJoint) && (index = tmpPicUrl.indexOf("@")) != -1){
            StringBuilder builder = new StringBuilder(tmpPicUrl);
            builder = builder.delete(index, tmpPicUrl.length());
            builder.append("@").append(childSpotJoint);
            tmpPicUrl = builder.toString();
        }
        if (Tools.isHttp(tmpPicUrl) || TextUtils.isEmpty(offlinePath)) {
            picUrl = tmpPicUrl;
        } else {
            picUrl = offlinePath + tmpPicUrl;
        }
        picDesc = json.optString("picDesc");
    }

    /**
     * Checks title, content, picUrl and picDesc in that order and returns the type of the first
     * non-empty one, or -1 when all four are empty. getEndType checks in reverse order, so an
     * entry with only content and picUrl starts with TYPE_TXT and ends with TYPE_IMAGE.
     */
    public int getStartType(){
        return TextUtils.isEmpty(title)?(TextUtils.isEmpty(content)?(TextUtils.isEmpty(picUrl)?(TextUtils.isEmpty(picDesc)?-1:TYPE_DESC):TYPE_IMAGE):TYPE_TXT):TXT_TITLE;
    }

    public int getEndType(){
        return TextUtils.isEmpty(picDesc)?(TextUtils.isEmpty(picUrl)?(TextUtils.isEmpty(content)?(TextUtils.isEmpty(title)?-1:TXT_TITLE):TYPE_TXT):TYPE_IMAGE):TYPE_DESC;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(picUrl);
        dest.writeString(picDesc);
    }

    public SpotInfo(Parcel in) {
        title = in.readString();
        content = in.readString();
        picUrl = in.readString();
        picDesc = in.readString();
    }

    public static final Creator<SpotInfo> CREATOR = new Creator<SpotInfo>() {
        @Override
        public SpotInfo createFromParcel(Parcel in) {
            return new SpotInfo(in);
        }

        @Override
        public SpotInfo[] newArray(int size) {
            return new SpotInfo[size];
        }
    };
}
