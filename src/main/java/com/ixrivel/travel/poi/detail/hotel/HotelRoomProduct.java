/*
 * Holds one bookable room offer, parsed from a server JSON object and passed between Android
 * components as a Parcelable. The JSON constructor maps server keys onto fields, swapping names
 * for the two prices and scaling the time value. The Parcel constructor and writeToParcel handle
 * the same sixteen fields in the same order. The detail panel reads these fields to render the
 * offer, and it puts the whole object into the booking event.
 */
package com.ixrivel.travel.poi.detail.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelRoomProduct implements Parcelable {

    protected int roomId;

    protected int hotelId;

    protected String productId;

    /**
     * Sale price, read from the "salePrice" key, whereas marketPrice comes from "price"; the panel
     * strikes out marketPrice only when it is greater than this.
     */
    public int price;

    protected int marketPrice;

    /**
     * JSON value multiplied by 1000; for example 1700000000 becomes 1700000000000.
     */
    public long time;

    protected String confrimName;

    protected String confrimDescrible;

    protected String refundName;

    protected String refundDescrible;

    public String roomTypeDescrible;

    protected String restrictLive;

    protected String restrictBreakfast;

    protected String restrictExtraBed;

    protected String restrictBedType;

    /**
     * Raw text of the "json" key, stored unparsed.
     */
    public String jsonPrams;

    /**
     * Each string field is read with optString, so an absent key gives an empty string instead of
     * an exception or null.
     */
    public HotelRoomProduct(JSONObject json) throws JSONException {
        roomId = Tools.getInt(json, "roomId");
        hotelId = Tools.getInt(json, "hotelId");
        productId = json.optString("productId");
        price = Tools.getInt(json, "salePrice");
        marketPrice = Tools.getInt(json, "price");
        time = Tools.getLong(json, "time") * 1000;
        confrimName = json.optString("reserveType");
        confrimDescrible = json.optString("reserveContent");
        refundName = json.optString("refundType");
        refundDescrible = json.optString("refund");

        roomTypeDescrible = json.optString("roomName");

        restrictLive = json.optString("personCount");
        restrictBreakfast = json.optString("breakfastId");
        restrictExtraBed = json.optString("extraBed");
        restrictBedType = json.optString("bedType");
        jsonPrams = json.optString("json");
    }

    /**
     * Reads must follow the exact order of writeToParcel; a new field has to go in at the same
     * position in both methods, or every later value shifts.
     */
    public HotelRoomProduct(Parcel in) {
        roomId = in.readInt();
        hotelId = in.readInt();
        productId = in.readString();
        price = in.readInt();
        marketPrice = in.readInt();
        time = in.readLong();
        confrimName = in.readString();
        confrimDescrible = in.readString();
        refundName = in.readString();
        refundDescrible = in.readString();
        roomTypeDescrible = in.readString();
        restrictLive = in.readString();
        restrictBreakfast = in.readString();
        restrictExtraBed = in.readString();
        restrictBedType = in.readString();
        jsonPrams = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(roomId);
        dest.writeInt(hotelId);
        dest.writeString(productId);
        dest.writeInt(price);
        dest.writeInt(marketPrice);
        dest.writeLong(time);
        dest.writeString(confrimName);
        dest.writeString(confrimDescrible);
        dest.writeString(refundName);
        dest.writeString(refundDescrible);
        dest.writeString(roomTypeDescrible);
        dest.writeString(restrictLive);
        dest.writeString(restrictBreakfast);
        dest.writeString(restrictExtraBed);
        dest.writeString(restrictBedType);
        dest.writeString(jsonPrams);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel, which is how the
     * product survives being put into a Bundle.
     */
    public static final Parcelable.Creator<HotelRoomProduct> CREATOR = new Parcelable.Creator<HotelRoomProduct>() {
        @Override
        public HotelRoomProduct createFromParcel(Parcel in) {
            return new HotelRoomProduct(in);
        }

        @Override
        public HotelRoomProduct[] newArray(int size) {
            return new HotelRoomProduct[size];
        }
    };
}
