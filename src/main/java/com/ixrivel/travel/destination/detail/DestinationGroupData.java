/*
 * Holds one titled section of the destination page: header texts, a show-more flag, the section's
 * DestinationType and its entries. The JSON constructor picks the entry class from the type for
 * each element of list. The Parcel constructor and writeToParcel move the fields in a fixed order,
 * storing the type by ordinal so the reader can choose the matching creator for the entries.
 */
package com.ixrivel.travel.destination.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.destination.detail.city.DestinationCityData;
import com.ixrivel.travel.destination.detail.line.DestinationLineData;
import com.ixrivel.travel.destination.detail.shine.DestinationShineData;
import com.ixrivel.travel.recommend.product.RecommendProductData;
import com.ixrivel.travel.recommend.topic.RecommendTopicData;

import elmevan.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DestinationGroupData implements Parcelable {
    public String title;//分组标题
    public String moreTitle;//查看分组下的更多数据列表标题
    public String describle;//分组说明
    public String moreOpenTypeName;//查看更多时的openType字段内容
    public boolean hasMore;//判断是否有查看更多的按钮
    /**
     * Element class depends on type: DestinationCityData for HOT_CITY, DestinationShineData for
     * SHINE, DestinationLineData for LINE, RecommendTopicData for TOPIC, and RecommendProductData
     * for both PRODUCT and JOURNEY_PRODUCT.
     */
    public ArrayList<Parcelable> data = new ArrayList<Parcelable>();
    public DestinationType type;

    /**
     * countryId is used only for HOT_CITY entries. A type outside the six branches leaves data
     * empty, and hasMore is read from isShowMore whether or not list exists.
     */
    public DestinationGroupData(JSONObject jsonObj, DestinationType desType, int countryId) throws JSONException {
        type = desType;
        title = jsonObj.optString("title");
        moreTitle = jsonObj.optString("moreTitle");
        describle = jsonObj.optString("desc");
        moreOpenTypeName = jsonObj.optString("typeName");
        JSONArray jsonArr = jsonObj.optJSONArray("list");
        if (jsonArr != null && jsonArr.length() > 0) {
            int num = jsonArr.length();
            data.clear();
            for (int i = 0; i < num; i++) {
                JSONObject tempJson = jsonArr.optJSONObject(i);
                if (DestinationType.HOT_CITY.equals(desType)) {
                    DestinationCityData tempData = new DestinationCityData(tempJson, countryId);
                    data.add(tempData);
                } else if (DestinationType.SHINE.equals(desType)) {
                    DestinationShineData tempData = new DestinationShineData(tempJson);
                    data.add(tempData);
                } else if (DestinationType.LINE.equals(desType)) {
                    DestinationLineData tempData = new DestinationLineData(tempJson);
                    data.add(tempData);
                } else if (DestinationType.TOPIC.equals(desType)) {
                    RecommendTopicData tempData = new RecommendTopicData(tempJson);
                    data.add(tempData);
                } else if (DestinationType.PRODUCT.equals(desType)) {
                    RecommendProductData tempData = new RecommendProductData(tempJson);
                    data.add(tempData);
                } else if (DestinationType.JOURNEY_PRODUCT.equals(desType)) {
                    RecommendProductData tempData = new RecommendProductData(tempJson);
                    data.add(tempData);
                }
            }
        }
        hasMore = Tools.getBoolean(jsonObj, "isShowMore");
    }

    public DestinationGroupData(Parcel source) {
        title = source.readString();
        moreTitle = source.readString();
        describle = source.readString();
        moreOpenTypeName = source.readString();
        // hasMore travels as 1 or 0, since writeToParcel writes it with writeInt.
        hasMore = source.readInt() == 1;
        // A value of -1 marks a null type; then no entry list was written, so none is read and
        // data stays empty. Otherwise the ordinal selects the type, whose creator builds the typed
        // entries.
        int position = source.readInt();
        if (position == -1) {
            type = null;
        } else {
            type = DestinationType.get(position);
            source.readTypedList(data, type.getCreator());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(moreTitle);
        dest.writeString(describle);
        dest.writeString(moreOpenTypeName);
        dest.writeInt(hasMore ? 1 : 0);
        if (type == null) {
            dest.writeInt(-1);
        } else {
            // The reader passes this ordinal to DestinationType.get, so the enum's constant order
            // must be the same when writing and reading.
            dest.writeInt(type.ordinal());
            dest.writeTypedList(data);
        }
    }

    public static final Parcelable.Creator<DestinationGroupData> CREATOR = new Parcelable.Creator<DestinationGroupData>() {

        @Override
        public DestinationGroupData createFromParcel(Parcel source) {
            return new DestinationGroupData(source);
        }

        @Override
        public DestinationGroupData[] newArray(int size) {
            return new DestinationGroupData[size];
        }

    };
}
