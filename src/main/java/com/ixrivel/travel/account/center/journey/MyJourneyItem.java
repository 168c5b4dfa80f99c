/*
 * Holds one journey summary, built from explicit values, from a server JSON entry or from a
 * Parcel. dataToJson writes the same keys the JSON constructor reads, so a summary can be stored
 * as text and rebuilt. The departure time is in seconds in JSON and in milliseconds in the Date
 * and the parcel, and 0 stands for no date in both. equals and hashCode give the items value
 * semantics.
 */
package com.ixrivel.travel.account.center.journey;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJourneyItem implements Parcelable {
    public static final Creator<MyJourneyItem> CREATOR = new Creator<MyJourneyItem>() {
        @Override
        public MyJourneyItem createFromParcel(Parcel in) {
            return new MyJourneyItem(in);
        }

        @Override
        public MyJourneyItem[] newArray(int size) {
            return new MyJourneyItem[size];
        }
    };
    final String id;
    String title;
    final String coverUrl;
    final int countryCount;
    final int cities;
    final int pois;
    Date departDate;
    String departCityId;
    String backCityId;

    public MyJourneyItem(String id, String title, String coverUrl, int countryCount, int cities, int pois,
                         Date departDate, String departCityId, String backCityId) {
        this.id = id;
        this.title = title;
        this.coverUrl = coverUrl;
        this.countryCount = countryCount;
        this.cities = cities;
        this.pois = pois;
        this.departDate = departDate;
        this.departCityId = departCityId;
        this.backCityId = backCityId;
    }

    MyJourneyItem(JSONObject json) throws JSONException {
        id = json.optString("lineId");
        title = json.optString("title");
        coverUrl = json.optString("pic");
        countryCount = Tools.getInt(json, "countryCount");
        cities = Tools.getInt(json, "cityCount");
        pois = Tools.getInt(json, "poiCount");
        // departureTime is in seconds
        long did = Tools.getLong(json, "departureTime");
        // For example, departureTime 1500000000 becomes a Date at 1500000000000 ms; a value of 0
        // or less gives null.
        departDate = did > 0 ? new Date(did * 1000) : null;
        departCityId = json.optString("departureCityId");
        backCityId = json.optString("backCityId");
    }

    /**
     * Returns null for a null item or when building the JSON throws. Dividing by 1000 drops any
     * sub-second part, and a null date is written as 0, which the JSON constructor reads back as
     * null.
     */
    public static String dataToJson(MyJourneyItem data) {
        if (data != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("lineId", data.id);
                json.put("title", data.title);
                json.put("pic", data.coverUrl);
                json.put("countryCount", data.countryCount);
                json.put("cityCount", data.cities);
                json.put("poiCount", data.pois);
                json.put("departureTime", data.departDate == null ? 0 : data.departDate.getTime()/1000);
                json.put("departureCityId", data.departCityId);
                json.put("backCityId", data.backCityId);
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The read order must match writeToParcel exactly: three strings, three ints, a long, then two
     * strings.
     */
    private MyJourneyItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        countryCount = in.readInt();
        cities = in.readInt();
        pois = in.readInt();
        long depart = in.readLong();
        departDate = depart > 0 ? new Date(depart) : null;
        departCityId = in.readString();
        backCityId = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeInt(countryCount);
        dest.writeInt(cities);
        dest.writeInt(pois);
        // A null date is written as 0, which the parcel constructor turns back into null.
        dest.writeLong(departDate == null ? 0 : departDate.getTime());
        dest.writeString(departCityId);
        dest.writeString(backCityId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MyJourneyItem that = (MyJourneyItem) o;
        // Two nulls count as equal for each nullable field; countryCount is not compared.
        return cities == that.cities && pois == that.pois && !(id != null ? !id.equals(that.id) : that.id != null) && !(title != null ? !title.equals(that.title) : that.title != null) && !(coverUrl != null ? !coverUrl.equals(that.coverUrl) : that.coverUrl != null) && !(departDate != null ? !departDate.equals(that.departDate) : that.departDate != null) && !(departCityId != null ? !departCityId.equals(that.departCityId) : that.departCityId != null) && !(backCityId != null ? !backCityId.equals(that.backCityId) : that.backCityId != null);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal items always have equal hashes.
        int result = id !=null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result  + (coverUrl != null ? coverUrl.hashCode() : 0);
        result = 31 * result  + cities;
        result = result * 31 + pois;
        result = 31 * result  + (departDate != null ? departDate.hashCode() : 0);
        result = 31 * result  + (departCityId != null ? departCityId.hashCode() : 0);
        result = 31 * result  + (backCityId != null ? backCityId.hashCode() : 0);
        return result;
    }
}
