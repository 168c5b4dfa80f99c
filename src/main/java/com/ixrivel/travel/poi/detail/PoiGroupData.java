/*
 * Holds one section of the POI detail page: its title texts, a show-more flag and a list of items
 * whose class depends on PoiParamType. The JSON constructor uses the type to choose which item
 * class parses each list element. When sent through a Parcel, the type's ordinal is written ahead
 * of the list so the reader can pick the matching creator for the items.
 */
package com.ixrivel.travel.poi.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.poi.detail.dishes.DishesData;
import com.ixrivel.travel.poi.detail.hotel.HotelRoomPicture;
import com.ixrivel.travel.recommend.product.RecommendProductData;
import com.ixrivel.travel.recommend.topic.RecommendTopicData;
import com.ixrivel.travel.shine.Shine;

import elmevan.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiGroupData implements Parcelable{

    /**
     * Decides both how JSON list items are parsed and which creator rebuilds them from a Parcel;
     * when it is null, the parcel holds no list.
     */
    public PoiParamType type;

    public String title;
    public String moreTitle;
    public String describle;
    public String moreOpenTypeName;
    public boolean hasMore;

    public static final String LIST_TYPE_TOPIC = "topic"; // 专题
    public static final String LIST_TYPE_LINE = "line"; // 线路

    /**
     * Holds RecommendTopicData, RecommendProductData, Shine, DishesData or HotelRoomPicture items
     * to match type; any other type leaves it empty.
     */
    public ArrayList<Parcelable> data = new ArrayList<Parcelable>();

    public PoiGroupData(){}

    public PoiGroupData(Parcel in){
        title = in.readString();
        moreTitle = in.readString();
        describle = in.readString();
        moreOpenTypeName = in.readString();
        hasMore = in.readInt() == 1;
        // -1 stands for a null type, and then no list follows in the parcel, so data stays empty.
        // Any other value goes to PoiParamType.get, and that type's creator reads the list.
        int ordinal = in.readInt();
        if(ordinal == -1){
            type = null;
        }else{
            type = PoiParamType.get(ordinal);
            in.readTypedList(data, type.getCreator());
        }
    }

    public PoiGroupData(JSONObject jsonObj, PoiParamType type) throws JSONException{
        super();
        this.type = type;
        // optString returns an empty string for a missing key, so absent texts become "" rather
        // than null.
        title = jsonObj.optString("title");
        moreTitle = jsonObj.optString("moreTitle");
        describle = jsonObj.optString("desc");
        moreOpenTypeName = jsonObj.optString("typeName");
        hasMore = Tools.getBoolean(jsonObj, "isShowMore");
        JSONArray productArray = jsonObj.optJSONArray("list");
        // A missing or empty "list" array skips the loop and leaves data empty.
        if(null != productArray && 0 < productArray.length()){
            int size = productArray.length();
            data.clear();
            JSONObject data_json = null;
            for(int i = 0; i < size; i++){
                data_json = productArray.optJSONObject(i);
                if(PoiParamType.TOPIC.equals(type)){
                    data.add(new RecommendTopicData(data_json));
                }else if(PoiParamType.PRODUCT.equals(type)){
                    data.add(new RecommendProductData(data_json));
                }else if(PoiParamType.COMMENT.equals(type)){
                    // hasMore is cleared only when at least one comment item exists, since an
                    // empty list never enters this loop.
                    hasMore = false; // 点评不显示更多
                    data.add(new Shine(data_json));
                }else if(PoiParamType.DISHES.equals(type)) {
                    data.add(new DishesData(data_json));
                }else if(PoiParamType.HOTEL_ROOM.equals(type)) {
                    data.add(new HotelRoomPicture(data_json));
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(moreTitle);
        out.writeString(describle);
        out.writeString(moreOpenTypeName);
        out.writeInt(hasMore ? 1 : 0);
        // The write order must match the Parcel constructor: four strings, hasMore as 1 or 0, then
        // the ordinal or -1, then the list only when type is set.
        if(type == null){
            out.writeInt(-1);
        }else{
            out.writeInt(type.ordinal());
            // Each item must be a Parcelable that the creator of type can rebuild, because the
            // reader uses that creator for every element.
            out.writeTypedList(data);
        }
    }

    public static final Creator<PoiGroupData> CREATOR = new Creator<PoiGroupData>(){

        @Override
        public PoiGroupData createFromParcel(Parcel in) {
            return new PoiGroupData(in);
        }

        @Override
        public PoiGroupData[] newArray(int size) {
            return new PoiGroupData[size];
        }
    };

}
