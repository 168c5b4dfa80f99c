/*
 * Holds one exchange rate: a currency code, a float rate and the time it was updated. It is built
 * from a JSON object and passed between components as a Parcelable. The parcel constructor reads
 * the fields in the same order that writeToParcel writes them: string, float, then the date as
 * epoch milliseconds.
 */
package com.ixrivel.travel.summary;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRate implements Parcelable {
    private String currency;
    private float rate;
    private Date updateAt;

    public static final Creator<ExchangeRate> CREATOR = new Creator<ExchangeRate>() {
        @Override
        public ExchangeRate createFromParcel(Parcel in) {
            return new ExchangeRate(in);
        }

        @Override
        public ExchangeRate[] newArray(int size) {
            return new ExchangeRate[size];
        }
    };

    /**
     * Field order must match writeToParcel exactly; reordering either side shifts every read after
     * it.
     */
    protected ExchangeRate(Parcel in) {
        currency = in.readString();
        rate = in.readFloat();
        updateAt = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currency);
        dest.writeFloat(rate);
        dest.writeLong(updateAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ExchangeRate(JSONObject json) throws JSONException {
        currency = json.getString("currency");
        rate = Float.parseFloat(json.getString("rate"));
        // The "time" value is in seconds and is scaled to milliseconds, so "1500000000" becomes
        // 1500000000000 ms. Rate and time arrive as strings, so a non-numeric value throws
        // NumberFormatException rather than JSONException.
        updateAt = new Date(Long.parseLong(json.getString("time")) * 1000);
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }
}
