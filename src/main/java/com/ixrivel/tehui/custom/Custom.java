/*
 * A travel customization request. It holds the departure city, destination, planned dates, trip
 * length, budget, travel time, companions and a list of preferences, most of them as an id plus a
 * display name. It can be parsed from a server JSON object, copied through a Parcel, or edited
 * through a few setters. getFavorBuilder turns the preference list into a comma-joined string of
 * names.
 */
package com.ixrivel.tehui.custom;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.filter.DefaultItemData;

import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Custom implements Parcelable {
    public int id;
    // 出发城市
    public int fromCityId;
    public String fromCityName;
    // 目的地
    public String destinationId;
    public String destinationName;
    // 计划出行时间
    public String travelStartTime;
    public String travelEndTime;
    // 行程天数
    public int travelDaysId;
    public String travelDaysName;
    // 预算
    public int budgetId;
    public String budgetName;
    // 出行时间
    public int travelTimeId;
    public String travelTimeName;
    // 与谁同行
    public int togetherWithId;
    public String togetherWithName;
    // 喜好
    public List<DefaultItemData> favorData = new ArrayList<DefaultItemData>();

    public Custom() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field in
     * one method without the other misaligns every later read.
     */
    public Custom(Parcel in) {
        id = in.readInt();
        fromCityId = in.readInt();
        fromCityName = in.readString();
        destinationId = in.readString();
        destinationName = in.readString();
        travelStartTime = in.readString();
        travelEndTime = in.readString();
        travelDaysId = in.readInt();
        travelDaysName = in.readString();
        budgetId = in.readInt();
        budgetName = in.readString();
        travelTimeId = in.readInt();
        travelTimeName = in.readString();
        togetherWithId = in.readInt();
        togetherWithName = in.readString();
        in.readTypedList(favorData, DefaultItemData.CREATOR);
    }

    public Custom(JSONObject obj) throws Exception {
        id = Tools.getInt(obj, "id");
        fromCityId = Tools.getInt(obj, "fromCityId");
        fromCityName = obj.optString("fromCityName");

        String destStr = obj.optString("toCityCode");
        // Every underscore in the destination code becomes a hyphen, so "a_b_c" becomes "a-b-c".
        // optString returns an empty string, not null, for a missing key.
        if (destStr != null && destStr.contains("_")) {
            destStr = destStr.replace("_", "-");
        }
        destinationId = destStr;

        destinationName = obj.optString("toCityName");
        travelStartTime = obj.optString("travelDate");
        travelEndTime = obj.optString("travelDateEnd");
        travelDaysId = Tools.getInt(obj, "days");
        travelDaysName = obj.optString("daysValue");
        budgetId = Tools.getInt(obj, "budget");
        budgetName = obj.optString("budgetValue");
        travelTimeId = Tools.getInt(obj, "times");
        travelTimeName = obj.optString("timesValue");
        togetherWithId = Tools.getInt(obj, "together");
        togetherWithName = obj.optString("togetherValue");
        String travelTypes = obj.optString("travelType");

        // An empty string or "0" means no preferences, which leaves favorData empty.
        if (!TextUtils.isEmpty(travelTypes) && !"0".equals(travelTypes)) {
            // The ids and names are two parallel comma-separated lists. split drops trailing empty
            // strings, so "1,2," yields two ids.
            String[] temp = travelTypes.split("\\,");
            String[] tempName = obj.optString("travelTypeValue").split("\\,");

            // Items are paired by position only when both lists have the same length. For example,
            // travelType "3,7" with travelTypeValue "Sea,Hills" gives the items (3, Sea) and (7,
            // Hills). A single name for two ids adds nothing.
            if (temp.length == tempName.length) {
                for (int i = 0; i < temp.length; i++) {
                    DefaultItemData item = new DefaultItemData();
                    item.setId(temp[i]);
                    item.setText(tempName[i]);
                    favorData.add(item);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(fromCityId);
        dest.writeString(fromCityName);
        dest.writeString(destinationId);
        dest.writeString(destinationName);
        dest.writeString(travelStartTime);
        dest.writeString(travelEndTime);
        dest.writeInt(travelDaysId);
        dest.writeString(travelDaysName);
        dest.writeInt(budgetId);
        dest.writeString(budgetName);
        dest.writeInt(travelTimeId);
        dest.writeString(travelTimeName);
        dest.writeInt(togetherWithId);
        dest.writeString(togetherWithName);
        // Must stay last to match the readTypedList call that ends the Parcel constructor.
        dest.writeTypedList(favorData);
    }

    public static final Parcelable.Creator<Custom> CREATOR = new Parcelable.Creator<Custom>() {

        @Override
        public Custom[] newArray(int size) {
            return new Custom[size];
        }

        @Override
        public Custom createFromParcel(Parcel source) {
            return new Custom(source);
        }
    };

    /**
     * Joins each preference's text with commas and no spaces, so three items A, B and C give
     * "A,B,C". An empty list gives an empty string.
     */
    public String getFavorBuilder() {
        String result = "";
        int size = favorData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                result += favorData.get(i).getText();
                if (i < size - 1) {
                    result += ",";
                }
            }
        }
        return result;
    }

    public int getId() {
        return id;
    }

    public void setFromCityId(int fromCityId) {
        this.fromCityId = fromCityId;
    }

    public void setFromCityName(String fromCityName) {
        this.fromCityName = fromCityName;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }
}
