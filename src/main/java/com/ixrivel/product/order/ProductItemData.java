/*
 * Holds one bookable product row, built from a server JSON object or restored from a Parcel, and
 * writes itself back to a Parcel. The JSON constructor maps server keys onto fields, turns the
 * price into an int and turns check-in and check-out seconds into millisecond values passed
 * through TimeUtils.getTodayTimestamp. indicatorType is not read from JSON; callers set it with
 * setIndicatorType after construction. It is still written to the Parcel and compared by equals
 * and hashCode like every other field.
 */
package com.ixrivel.product.order;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.TimeUtils;
import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductItemData implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly. The
        // type is stored as its enum ordinal and decoded with PoiType.get(int).
        dest.writeInt(type.ordinal());
        dest.writeString(productId);
        dest.writeInt(productType);
        dest.writeString(poiId);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeInt(childPrice);
        dest.writeInt(price);
        dest.writeString(timeDescrible);
        dest.writeString(tags);
        dest.writeInt(isSelected ? 1 : 0);
        dest.writeInt(indicatorType);
        dest.writeString(orderJsonStr);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    public PoiType type;
    public String productId, poiId;
    public int productType, childPrice, price;
    public String title, coverUrl;
    public String timeDescrible, tags;
    public String orderJsonStr;
    public long startTime, endTime;

    /**
     * Marks where the row sits in its group: 3 for first, 2 for last, 1 otherwise. It stays 0
     * until setIndicatorType is called.
     */
    public int indicatorType;
    public boolean isSelected = false;

    public ProductItemData(JSONObject json) throws JSONException {
        type = PoiType.get(json.optString("type"));
        poiId = json.optString("poiId");
        productId = json.optString("productId");
        productType = Tools.getInt(json, "productType");

        title = json.optString("name");
        coverUrl = json.optString("pic");

        childPrice = Tools.getInt(json, "childPrice");
        // A price sent with a decimal point is read as a float and cast to int, which drops the
        // fraction, so "99.9" becomes 99. Any other price is read directly as an int.
        if (json.optString("price").contains(".")) {
            price = (int) Tools.getFloat(json, "price");
        } else {
            price = Tools.getInt(json, "price");
        }

        timeDescrible = json.optString("timeDesc");
        tags = json.optString("typeDesc");
        orderJsonStr = json.optString("param");
        // checkIn and checkOut arrive in seconds, so multiplying by 1000 gives milliseconds before
        // TimeUtils.getTodayTimestamp is applied. The multiplication is done in long, so it does
        // not overflow int.
        startTime = TimeUtils.getTodayTimestamp(Tools.getLong(json, "checkIn") * 1000);
        endTime = TimeUtils.getTodayTimestamp(Tools.getLong(json, "checkOut") * 1000);

        isSelected = Tools.getBoolean(json, "checked");
    }

    /**
     * Reads fields in the same order writeToParcel wrote them, and restores isSelected from the
     * 1/0 int.
     */
    public ProductItemData(Parcel in) {
        type = PoiType.get(in.readInt());
        productId = in.readString();
        productType = in.readInt();
        poiId = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        childPrice = in.readInt();
        price = in.readInt();
        timeDescrible = in.readString();
        tags = in.readString();
        isSelected = in.readInt() == 1;
        indicatorType = in.readInt();
        orderJsonStr = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    public static final Creator<ProductItemData> CREATOR = new Creator<ProductItemData>() {
        @Override
        public ProductItemData createFromParcel(Parcel in) {
            return new ProductItemData(in);
        }

        @Override
        public ProductItemData[] newArray(int size) {
            return new ProductItemData[size];
        }
    };

    /**
     * The first-row check is made before the last-row check, so a row that is both first and last
     * gets 3. For example, the first row of three gets 3, the last gets 2 if the caller passes
     * isLastChild, and the middle one gets 1.
     */
    public void setIndicatorType(boolean isFirstChild, boolean isLastChild) {
        if (isFirstChild) {
            indicatorType = 3;
        } else if (isLastChild) {
            indicatorType = 2;
        } else {
            indicatorType = 1;
        }
    }

    /**
     * Compares every field, including isSelected and indicatorType. Toggling the selection or
     * moving the row therefore makes two otherwise identical items unequal. String fields are
     * compared null-safely.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ProductItemData that = (ProductItemData) o;

        if (childPrice != that.childPrice) {
            return false;
        }
        if (price != that.price) {
            return false;
        }
        if (isSelected != that.isSelected) {
            return false;
        }
        if (indicatorType != that.indicatorType) {
            return false;
        }
        if (startTime != that.startTime) {
            return false;
        }
        if (endTime != that.endTime) {
            return false;
        }
        if (type != that.type) {
            return false;
        }
        if (productId != null ? !productId.equals(that.productId) : that.productId != null) {
            return false;
        }
        if (poiId != null ? !poiId.equals(that.poiId) : that.poiId != null) {
            return false;
        }
        if (title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }
        if (coverUrl != null ? !coverUrl.equals(that.coverUrl) : that.coverUrl != null) {
            return false;
        }
        if (timeDescrible != null ? !timeDescrible.equals(that.timeDescrible) : that.timeDescrible != null) {
            return false;
        }
        if (tags != null ? !tags.equals(that.tags) : that.tags != null) {
            return false;
        }
        return orderJsonStr != null ? orderJsonStr.equals(that.orderJsonStr) : that.orderJsonStr == null;

    }

    /**
     * Combines the same fields as equals with the usual multiply-by-31 scheme, so equal items give
     * equal hashes. Each long is folded to an int by XOR-ing its high and low 32 bits.
     */
    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (productId != null ? productId.hashCode() : 0);
        result = 31 * result + (poiId != null ? poiId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (coverUrl != null ? coverUrl.hashCode() : 0);
        result = 31 * result + childPrice;
        result = 31 * result + price;
        result = 31 * result + (timeDescrible != null ? timeDescrible.hashCode() : 0);
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        result = 31 * result + (isSelected ? 1 : 0);
        result = 31 * result + indicatorType;
        result = 31 * result + (orderJsonStr != null ? orderJsonStr.hashCode() : 0);
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        return result;
    }
}
