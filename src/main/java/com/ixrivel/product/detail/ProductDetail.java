/*
 * Builds a product detail page model from a JSON array of typed blocks, where each object's "type"
 * decides which fields it fills. The JSON constructor walks the array once and then assembles the
 * ordered describles list, adding placeholder introduction and booking-notice sections when the
 * data lacks them. Nested hotel, place, flight, share, line and recommended-product objects are
 * built by their own classes from the block. writeToParcel and the Parcel constructor must stay in
 * lockstep, because every field, count and nested Parcelable is written and read positionally in
 * the same sequence.
 */
package com.ixrivel.product.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.product.flight.ProductDetailFlight;
import com.ixrivel.product.hotel.TehuiDetailHotel;
import com.ixrivel.product.line.ProductLine;
import com.ixrivel.product.place.TehuiDetailPlace;
import com.ixrivel.travel.App;
import com.ixrivel.travel.recommend.product.RecommendProductData;

import elmevan.platform.ShareData;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详情
 */
public class ProductDetail implements Parcelable {

    /**
     * In the JSON constructor, only this status value makes hasTravelTimeData true.
     */
    public static final int STATUS_VALID = 2; // 正常

    public static final Creator<ProductDetail> CREATOR = new Creator<ProductDetail>() {
        @Override
        public ProductDetail createFromParcel(Parcel in) {
            return new ProductDetail(in);
        }

        @Override
        public ProductDetail[] newArray(int size) {
            return new ProductDetail[size];
        }
    };
    /**
     * Used as the clickType of the introduction section, both when matching desc blocks and when
     * making its placeholder.
     */
    private final String TAG_PRODUCT = "product";
    /**
     * Serves twice: as the block type that carries travel-time data and as the clickType of the
     * booking-notice section.
     */
    private final String TAG_TIP = "reserve";
    /**
     * Ordered sections: the introduction first, then cost if present, then the booking notice. For
     * any non-null array the JSON constructor adds at least the introduction and the notice; for a
     * null array the list stays empty.
     */
    protected final ArrayList<ProductDescribleData> describles = new ArrayList<ProductDescribleData>();
    protected String productId;//数据ID
    protected String productIdShow;//产品编号，用于显示
    protected String coverUrl;//产品封面
    protected String title;//产品标题
    protected int status;//状态
    protected boolean isFavorite;//是否收藏
    protected int price;//价格
    protected int priceMarket;//市场价
    protected boolean allowOrder;//能够预定
    protected String bookUrl;//预约地址
    protected String tag;//类型标签
    protected String[] labels;//标签
    protected String dataProvideChinese;//数据提供方
    protected String consultingPhone;//资讯电话
    protected String consultingPeriod;//资讯时间
    protected String recommendTitle;//推荐标题
    protected String recommendContent;//推荐内容
    protected boolean hasTravelTimeData;// 是否有出行日期数据
    protected String travelTimeDateStr; // 出行时期字符串
    protected String travelTimeContent;// 出行时间内容
    protected ProductDetailFlight flight;//航班
    protected TehuiDetailHotel hotel;//酒店
    protected TehuiDetailPlace place;//景点
    protected int hotelLiveNight;//入住晚数

    /**
     * Kept apart from describles. It stays null unless a desc block has clickType "tips", and it
     * is parcelled separately after the list.
     */
    protected ProductDescribleData describleIxrivelTip = null;
    protected ShareData share;
    protected ProductLine line;
    protected String recommendLineTitle;
    protected String recommendProductTitle;
    /**
     * Stays null when built from JSON without a recommendProducts block. After a Parcel round trip
     * it becomes an empty array, since null is written as count 0.
     */
    protected RecommendProductData[] products;


    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored on the other.
     */
    protected ProductDetail(Parcel in) {
        productId = in.readString();
        productIdShow = in.readString();
        coverUrl = in.readString();
        title = in.readString();
        status = in.readInt();
        // Booleans travel as ints: 1 means true, and any other value reads back as false.
        isFavorite = in.readInt() == 1;
        price = in.readInt();
        priceMarket = in.readInt();
        allowOrder = in.readInt() == 1;
        bookUrl = in.readString();
        tag = in.readString();
        // The count variable is reused for the labels, describles and products lengths, each of
        // which is written just before its elements.
        int count = in.readInt();
        // Null labels are written as count 0, so they come back as an empty array rather than
        // null.
        labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = in.readString();
        }
        dataProvideChinese = in.readString();
        consultingPhone = in.readString();
        consultingPeriod = in.readString();
        recommendTitle = in.readString();
        recommendContent = in.readString();
        hasTravelTimeData = in.readInt() == 1;
        travelTimeContent = in.readString();
        travelTimeDateStr = in.readString();
        flight = in.readParcelable(ProductDetailFlight.class.getClassLoader());
        hotel = in.readParcelable(TehuiDetailHotel.class.getClassLoader());
        place = in.readParcelable(TehuiDetailPlace.class.getClassLoader());
        //describle
        {
            count = in.readInt();
            // Clears the list before filling it, so describles holds exactly the parcelled entries
            // in their original order.
            describles.clear();
            for (int i = 0; i < count; i++) {
                describles.add((ProductDescribleData) in.readParcelable(ProductDescribleData.class.getClassLoader()));
            }
            // Read after the list entries, matching where writeToParcel puts the tip; a null tip
            // comes back as null.
            describleIxrivelTip = in.readParcelable(ProductDescribleData.class.getClassLoader());
        }
        share = in.readParcelable(ShareData.class.getClassLoader());
        line = in.readParcelable(ProductLine.class.getClassLoader());

        recommendLineTitle = in.readString();
        recommendProductTitle = in.readString();
        count = in.readInt();
        products = new RecommendProductData[count];
        for (int i = 0; i < count; i++) {
            products[i] = in.readParcelable(RecommendProductData.class.getClassLoader());
        }
    }

    /**
     * A null array leaves every field at its default and describles empty. A later block of a
     * handled type replaces what an earlier block of that type set.
     */
    public ProductDetail(JSONArray array) throws JSONException {
        if (array != null) {
            ProductDescribleData describleIntroduce = null;//项目介绍
            ProductDescribleData describleCost = null;//费用说明
            ProductDescribleData describleOrderTip = null;//预订须知
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                String type = json.optString("type");
                if ("base".equals(type)) {//基础
                    JSONObject itemJson = json.optJSONObject("data");
                    if (itemJson != null) {
                        productId = itemJson.optString("productId");
                        productIdShow = itemJson.optString("productCode");
                        coverUrl = itemJson.optString("pic");
                        title = itemJson.optString("title");
                        price = Tools.getInt(itemJson, "price");
                        priceMarket = Tools.getInt(itemJson, "marketPrice");
                        tag = itemJson.optString("productType");
                        allowOrder = Tools.getBoolean(itemJson, "allowOrder");
                        isFavorite = Tools.getBoolean(itemJson, "isFavorite");
                        bookUrl = itemJson.optString("h5Url");
                        status = Tools.getInt(itemJson, "status");
                        // Derived from status alone: for example, status 2 gives true and status 1
                        // gives false.
                        hasTravelTimeData = status == STATUS_VALID;
                        hotelLiveNight = Tools.getInt(itemJson, "nights");
                        dataProvideChinese = itemJson.optString("otaName");
                        consultingPhone = itemJson.optString("otaPhone");
                    }
                } else if ("recommend".equals(type)) {//推荐标题和内容
                    recommendTitle = json.optString("title");
                    recommendContent = json.optString("data");
                } else if ("tag".equals(type)) {//标签
                    JSONArray itemArray = json.optJSONArray("data");
                    if (itemArray != null) {
                        int length = itemArray.length();
                        // Labels are sized to the array; optString turns non-string elements into
                        // their string form and missing ones into "".
                        labels = new String[length];
                        for (int j = 0; j < length; j++) {
                            labels[j] = itemArray.optString(j);

                        }
                    } else {
                        // A tag block without a data array gives an empty array, while no tag
                        // block at all leaves labels null.
                        labels = new String[0];
                    }
                } else if (TAG_TIP.equals(type)) { // 预约条件 和 出行时期
                    travelTimeContent = json.optString("data");
                    JSONArray calendarArray = json.optJSONArray("calendar");
                    StringBuffer tmp = new StringBuffer();
                    // travelTimeDateStr is set only when the calendar has entries; otherwise it
                    // keeps its earlier value, which is null unless an earlier reserve block set
                    // it.
                    if (calendarArray != null && calendarArray.length() > 0) {
                        int length = calendarArray.length();
                        for (int j = 0; j < length; j++) {
                            // Calendar entries are in seconds and are scaled to milliseconds for
                            // Date; a non-numeric entry makes getLong throw JSONException out of
                            // the constructor.
                            long time = calendarArray.getLong(j) * 1000L;
                            tmp.append(App.MM_DD_FORMAT.format(new Date(time)));
                            // Commas go only between dates: two entries give "x,y" with no
                            // trailing separator.
                            if (j != length - 1) {
                                tmp.append(",");
                            }
                        }
                        travelTimeDateStr = tmp.toString();
                    }
                } else if ("hotel".equals(type)) {//酒店
                    hotel = new TehuiDetailHotel(json);
                } else if ("place".equals(type)) {//景点
                    place = new TehuiDetailPlace(json);
                } else if ("airline".equals(type)) {//航线
                    flight = new ProductDetailFlight(json);
                } else if ("desc".equals(type)) {//describles
                    ProductDescribleData itemData = new ProductDescribleData(json);
                    // clickType picks the slot. "tips" goes to describleIxrivelTip rather than the
                    // list, and unknown clickTypes are dropped.
                    if (TAG_PRODUCT.equals(itemData.clickType)) {//项目介绍
                        // A second desc block with the same clickType replaces the first, so each
                        // slot keeps only the last match.
                        describleIntroduce = itemData;
                    } else if ("charge".equals(itemData.clickType)) {//费用说明
                        describleCost = itemData;
                    } else if (TAG_TIP.equals(itemData.clickType)) {//预订须知
                        describleOrderTip = itemData;
                    } else if ("tips".equals(itemData.clickType)) {//温馨提示
                        describleIxrivelTip = itemData;
                    }
                } else if ("share".equals(type)) {//分享
                    share = new ShareData(json.optJSONObject("data"));
                } else if ("recommendTravel".equals(type)) {//推荐线路
                    line = new ProductLine(json.optJSONObject("data"));
                    recommendLineTitle = json.optString("title");
                } else if ("recommendProducts".equals(type)) {//推荐产品
                    recommendProductTitle = json.optString("title");
                    JSONArray itemArray = json.optJSONArray("data");
                    // A missing data array gives an empty products array rather than null.
                    int length = itemArray == null ? 0 : itemArray.length();
                    this.products = new RecommendProductData[length];
                    for (int j = 0; j < length; j++) {
                        JSONObject tmp = itemArray.optJSONObject(j);
                        this.products[j] = new RecommendProductData(tmp);
                        // These assignments run after the RecommendProductData constructor and
                        // override whatever it set: id comes from "id" and price from
                        // "originPrice".
                        this.products[j].id = tmp.optString("id");
                        this.products[j].price = Tools.getInt(tmp, "originPrice");
                        this.products[j].marketPrice = Tools.getInt(tmp, "marketPrice");
                    }
                }
            }
            // The placeholder keeps the introduction slot present, with a default title and null
            // content.
            if (describleIntroduce == null) {//没有项目介绍
                describleIntroduce = new ProductDescribleData();
                describleIntroduce.clickType = TAG_PRODUCT;
                describleIntroduce.title = "产品介绍";
            }
            // For example, if the only desc block has clickType "charge", the list becomes
            // [placeholder introduction, charge, placeholder booking notice].
            describles.add(describleIntroduce);
            if (describleCost != null) {
                describles.add(describleCost);
            }
            if (describleOrderTip == null) {//没有预订须知
                describleOrderTip = new ProductDescribleData();
                describleOrderTip.clickType = TAG_TIP;
                describleOrderTip.title = "预订须知";
            }
            describles.add(describleOrderTip);
        }
    }

    /**
     * Field order here defines the Parcel layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(productIdShow);
        dest.writeString(coverUrl);
        dest.writeString(title);
        dest.writeInt(status);
        dest.writeInt(isFavorite ? 1 : 0);
        dest.writeInt(price);
        dest.writeInt(priceMarket);
        dest.writeInt(allowOrder ? 1 : 0);
        dest.writeString(bookUrl);
        dest.writeString(tag);
        // Null labels are written as count 0 so the reader can always read a count first.
        int count = labels == null ? 0 : labels.length;
        dest.writeInt(count);
        for (int i = 0; i < count; i++) {
            dest.writeString(labels[i]);
        }
        dest.writeString(dataProvideChinese);
        dest.writeString(consultingPhone);
        dest.writeString(consultingPeriod);
        dest.writeString(recommendTitle);
        dest.writeString(recommendContent);
        dest.writeInt(hasTravelTimeData ? 1 : 0);
        dest.writeString(travelTimeContent);
        dest.writeString(travelTimeDateStr);
        dest.writeParcelable(flight, flags);
        dest.writeParcelable(hotel, flags);
        dest.writeParcelable(place, flags);
        //describle
        {
            count = describles.size();
            dest.writeInt(count);
            for (int i = 0; i < count; i++) {
                dest.writeParcelable(describles.get(i), flags);
            }
            // Written after the list even when null, because the reader always expects this slot.
            dest.writeParcelable(describleIxrivelTip, flags);
        }
        dest.writeParcelable(share, flags);
        dest.writeParcelable(line, flags);

        dest.writeString(recommendLineTitle);
        dest.writeString(recommendProductTitle);
        // Null products are written as count 0, the same way labels are.
        count = products == null ? 0 : products.length;
        dest.writeInt(count);
        for (int i = 0; i < count; i++) {
            dest.writeParcelable(products[i], flags);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
