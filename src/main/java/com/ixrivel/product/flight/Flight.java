/*
 * Holds one flight leg's departure, arrival, timing and transfer details, built either from a JSON
 * object or from a Parcel so it can be passed between Android components. The JSON constructor
 * maps server keys to fields. writeToParcel flattens those fields in a fixed order, and CREATOR
 * rebuilds an instance through the Parcel constructor, which reads them in that same order.
 */
package com.ixrivel.product.flight;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class Flight implements Parcelable {
    public String airCompany;
    public String startCity;
    public String startTime;
    public String startAirport;
    public String endCity;
    public String endTime;
    public String endAirport;
    public int transCount;
    public int crossDays;
    public String flightTime;
    public String transferTime;
    /**
     * Picks between the go and back icon in FlightSimpleItemView; the caller supplies it, since it
     * is not read from the JSON.
     */
    public boolean isGo;

    public Flight(JSONObject json, boolean isGo) throws JSONException {
        // With a carrier key, the flight name is carrier followed by airlineNo, so "XX" and "123"
        // give "XX123"; otherwise only airlineNo is used. optString yields an empty string for a
        // missing key.
        if (json.has("carrier")) {
            airCompany = new StringBuilder().append(json.optString("carrier"))
                    .append(json.optString("airlineNo")).toString();
        } else {
            airCompany = json.optString("airlineNo");
        }

        startCity = json.optString("depCity");
        startTime = json.optString("depTime");
        startAirport = json.optString("depAirport");

        endCity = json.optString("arrCity");
        endTime = json.optString("arrTime");
        endAirport = json.optString("arrAirport");


        transCount = Tools.getInt(json, "transCount");
        crossDays = Tools.getInt(json, "crossDay");

        flightTime = json.optString("flightTime");
        transferTime = json.optString("transTime");

        this.isGo = isGo;
    }

    // 序列化 1
    @Override
    public int describeContents() {
        return 0;
    }

    // 序列化 2
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(airCompany);
        dest.writeString(startCity);
        dest.writeString(startTime);
        dest.writeString(startAirport);

        dest.writeString(endCity);
        dest.writeString(endTime);
        dest.writeString(endAirport);

        dest.writeInt(transCount);
        dest.writeInt(crossDays);

        dest.writeString(flightTime);
        dest.writeString(transferTime);

        // The boolean is stored as 1 or 0 and read back as true only when the int equals 1.
        dest.writeInt(isGo ? 1 : 0);
    }

    // 序列化 3
    public static final Creator<Flight> CREATOR = new Parcelable.Creator<Flight>() {
        public Flight createFromParcel(Parcel in) {
            return new Flight(in);
        }

        public Flight[] newArray(int size) {
            return new Flight[size];
        }
    };

    // 序列化 4
    protected Flight(Parcel in) {
        airCompany = in.readString();
        startCity = in.readString();
        startTime = in.readString();
        startAirport = in.readString();

        endCity = in.readString();
        endTime = in.readString();
        endAirport = in.readString();

        transCount = in.readInt();
        crossDays = in.readInt();

        flightTime = in.readString();
        transferTime = in.readString();

        isGo = in.readInt() == 1;
    }
}
