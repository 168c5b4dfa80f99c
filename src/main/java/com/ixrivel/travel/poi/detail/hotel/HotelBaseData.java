/*
 * Parses a hotel's facility list and policy list from JSON, keeps a room group object handed in by
 * the caller, and carries all three across a Parcel. A list that is missing or empty in the JSON
 * leaves its array null. writeToParcel writes a null array as a count of 0, so after a round trip
 * the array comes back empty instead of null. HotelBaseView tests both null and length, so it
 * treats the two cases the same way.
 */
package com.ixrivel.travel.poi.detail.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.poi.detail.MenuItemData;
import com.ixrivel.travel.poi.detail.PoiGroupData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelBaseData implements Parcelable {

    protected String facilitiesTitle;

    protected HotelFacility[] facilities;

    protected String policyTitle;

    protected MenuItemData[] policy;

    protected PoiGroupData room;

    public HotelBaseData(JSONObject json, PoiGroupData room)
            throws JSONException {
        // The facilities heading comes from the key "faciTitle".
        facilitiesTitle = json.optString("faciTitle");
        JSONArray array = json.optJSONArray("facilities");
        // Only a present, non-empty array allocates facilities; otherwise the field stays null.
        if (array != null && array.length() > 0) {
            final int length = array.length();
            facilities = new HotelFacility[length];
            for (int i = 0; i < length; i++) {
                facilities[i] = new HotelFacility(array.optJSONObject(i));
            }
        }

        policyTitle = json.optString("policyTitle");
        array = json.optJSONArray("policylist");
        if (array != null && array.length() > 0) {
            final int length = array.length();
            // Each policy entry becomes a MenuItemData built from its "title" and "content"
            // strings.
            policy = new MenuItemData[length];
            for (int i = 0; i < length; i++) {
                JSONObject itemJson = array.optJSONObject(i);
                String title = itemJson.optString("title");
                String content = itemJson.optString("content");
                policy[i] = new MenuItemData(title, content);
            }
        }

        // room is not parsed from json; the caller supplies it already built, and it may be null.
        this.room = room;
    }

    /**
     * Reads in writeToParcel's order: title, count, items for facilities, then the same for
     * policy, then room. A count of 0 yields a zero-length array, not null.
     */
    public HotelBaseData(Parcel parcel) {
        facilitiesTitle = parcel.readString();
        int length = parcel.readInt();
        facilities = new HotelFacility[length];
        for (int i = 0; i < length; i++) {
            facilities[i] = parcel
                    .readParcelable(HotelFacility.class.getClassLoader());
        }

        policyTitle = parcel.readString();
        length = parcel.readInt();
        policy = new MenuItemData[length];
        for (int i = 0; i < length; i++) {

            policy[i] = parcel
                    .readParcelable(MenuItemData.class.getClassLoader());
        }

        room = parcel.readParcelable(PoiGroupData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(facilitiesTitle);
        // The count is written before the items so the reader can size its array; a null array is
        // written as 0 with no items.
        dest.writeInt(facilities == null ? 0 : facilities.length);
        if (facilities != null) {

            for (int i = 0; i < facilities.length; i++) {
                dest.writeParcelable(facilities[i], flags);
            }
        }

        dest.writeString(policyTitle);
        dest.writeInt(policy == null ? 0 : policy.length);
        if (policy != null) {
            for (int i = 0; i < policy.length; i++) {
                dest.writeParcelable(policy[i], flags);
            }
        }

        // writeParcelable accepts a null room, and readParcelable returns null for it.
        dest.writeParcelable(room, flags);
    }

    public static final Parcelable.Creator<HotelBaseData> CREATOR
            = new Parcelable.Creator<HotelBaseData>() {

        @Override
        public HotelBaseData createFromParcel(Parcel in) {
            return new HotelBaseData(in);
        }

        public HotelBaseData[] newArray(int size) {
            return new HotelBaseData[size];
        }
    };

}
