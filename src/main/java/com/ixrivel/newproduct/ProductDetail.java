/*
 * Builds a product detail page model from a JSON array of typed sections and carries it between
 * Android components as a Parcelable. The JSON constructor walks the array once and fills
 * whichever fields each element's "type" selects, delegating nested sections to their own classes.
 * The Parcel constructor and writeToParcel mirror each other field by field, with arrays and the
 * description list written as a count followed by items. Any field added to one of these two paths
 * has to be added to the other at the same position.
 */
package com.ixrivel.newproduct;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.newproduct.flight.TehuiDetailFlight;
import com.ixrivel.product.hotel.TehuiDetailHotel;
import com.ixrivel.product.place.TehuiDetailPlace;
import com.ixrivel.newproduct.poi.TehuiDetailPoi;
import com.ixrivel.tehui.journey.SimpleJourney;

import elmevan.platform.ShareData;
import elmevan.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail implements Parcelable
{
    protected String productId;
    protected String productIdShow;
    protected String coverUrl; //图片地址
    protected String title;
    /**
     * Compared against STATUS_VALID when parsing to derive hasTravelTimeData.
     */
    protected int status;
    protected boolean isFavorite;
    protected int price;
    protected int priceMarket;
    protected boolean allowOrder;
    protected String bookUrl;
    protected String tag;
    /**
     * Stays null until a "tag" element is parsed; writeToParcel writes null as a count of 0, so
     * after a parcel round-trip it is an empty array instead.
     */
    protected String[] labels;
    protected String dataProvideChinese;
    protected String consultingPhone;
    protected String consultingPeriod;
    protected String recommendTitle;
    protected String recommendContent;

    /**
     * True only when the parsed status equals STATUS_VALID.
     */
    protected boolean hasTravelTimeData;
    protected String travelTimeContent;
    protected String travelTimeClickType;

    protected TehuiDetailFlight flight;
    protected TehuiDetailHotel hotel;
    protected TehuiDetailPlace place;

    /**
     * Final and filled in array order, one entry per "desc" element, so several descriptions
     * accumulate instead of overwriting each other.
     */
    protected final ArrayList<ProductDescribleData> describles = new ArrayList<>();
    protected TehuiDetailPoi hotDestination;
    protected String othersTitle;
    /**
     * writeToParcel treats null as zero journeys, so after a parcel round-trip this is an empty
     * array.
     */
    protected SimpleJourney[] others;
    protected int hotelLiveNight;

    protected ShareData share;

    /**
     * A null array leaves every field at its default. Elements with an unknown type are skipped.
     * For every type except "desc", a later element of the same type overwrites what an earlier
     * one set.
     */
    public ProductDetail(JSONArray array) throws JSONException
    {
        if (array != null)
        {
            JSONObject childJson;
            String type;
            for (int i = 0; i < array.length(); i++)
            {
                childJson = array.optJSONObject(i);
                type = childJson.optString("type");
                if ("base".equals(type))
                {
                    JSONObject data = childJson.optJSONObject("data");
                    if (data != null)
                    {
                        productId = data.optString("productId");
                        productIdShow = data.optString("productCode");
                        coverUrl = data.optString("pic");
                        title = data.optString("title");
                        price = Tools.getInt(data, "price");
                        priceMarket = Tools.getInt(data, "marketPrice");
                        tag = data.optString("productType");
                        allowOrder = Tools.getBoolean(data, "allowOrder");
                        isFavorite = Tools.getBoolean(data, "isFavorite");
                        bookUrl = data.optString("h5Url");
                        status = Tools.getInt(data, "status");
                        // For example, status 2 gives true; any other value, including 0 when the
                        // key is absent, gives false.
                        if (status == STATUS_VALID)
                        {
                            hasTravelTimeData = true;
                        }
                        else
                        {
                            hasTravelTimeData = false;
                        }

                        hotelLiveNight = Tools.getInt(data, "nights");

                        dataProvideChinese = data.optString("otaName");
                        consultingPhone = data.optString("otaPhone");
                    }
                }
                else if ("recommend".equals(type))
                {
                    recommendTitle = childJson.optString("title");
                    recommendContent = childJson.optString("data");
                }
                else if ("tag".equals(type))
                {
                    // A "tag" element whose data is not an array still yields an empty, non-null
                    // labels array. For example, ["a","b"] gives labels of length 2.
                    JSONArray tagArray = childJson.optJSONArray("data");
                    if (tagArray != null)
                    {
                        int labelCount = tagArray.length();
                        labels = new String[labelCount];
                        for (int j = 0; j < labelCount; j++)
                        {
                            labels[j] = tagArray.optString(j);
                        }
                    }
                    else
                    {
                        labels = new String[0];
                    }
                }
                else if ("reserve".equals(type))
                {
                    travelTimeContent = childJson.optString("data");
                }
                else if ("hotel".equals(type))
                {
                    // Each of these nested types is handed the whole element rather than its
                    // "data" object, so they read their own fields from it.
                    hotel = new TehuiDetailHotel(childJson);
                }
                else if ("place".equals(type))
                {
                    place = new TehuiDetailPlace(childJson);
                }
                else if ("airline".equals(type))
                {
                    flight = new TehuiDetailFlight(childJson);
                }
                else if ("desc".equals(type))
                {
                    describles.add(new ProductDescribleData(childJson));
                }
                else if ("share".equals(type))
                {
                    // Unlike the sections above, ShareData receives only the element's "data"
                    // object.
                    share = new ShareData(childJson.optJSONObject("data"));
                }
                else if ("poi".equals(type))
                {
                    hotDestination = new TehuiDetailPoi(childJson);
                }
                else if ("browse".equals(type))
                {
                    // Only the title is taken here; the others array is not filled from this JSON.
                    othersTitle = childJson.optString("title");
                }
            }
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes: strings, ints, booleans stored as 1 or
     * 0, labels, nested parcelables, descriptions, destination, journeys, share.
     */
    protected ProductDetail(Parcel in)
    {
        productId = in.readString();
        productIdShow = in.readString();
        coverUrl = in.readString();
        title = in.readString();
        status = in.readInt();
        isFavorite = (in.readInt() == 1);
        price = in.readInt();
        priceMarket = in.readInt();
        allowOrder = (in.readInt() == 1);
        bookUrl = in.readString();
        tag = in.readString();

        // The count written before the items sizes the array, so a zero count yields an empty
        // array, not null.
        int tagCount = in.readInt();
        labels = new String[tagCount];
        for (int i = 0; i < tagCount; i++)
        {
            labels[i] = in.readString();
        }

        dataProvideChinese = in.readString();
        consultingPhone = in.readString();
        consultingPeriod = in.readString();
        recommendTitle = in.readString();
        recommendContent = in.readString();
        hasTravelTimeData = (in.readInt() == 1);
        travelTimeContent = in.readString();

        // Each read uses the nested type's own class loader so the unmarshalled class can be
        // resolved. A null written by writeParcelable comes back as null.
        flight = in.readParcelable(TehuiDetailFlight.class.getClassLoader());
        hotel = in.readParcelable(TehuiDetailHotel.class.getClassLoader());
        place = in.readParcelable(TehuiDetailPlace.class.getClassLoader());

        int describleCount = in.readInt();
        // Clearing keeps the final list holding only the entries read from this parcel.
        describles.clear();
        ProductDescribleData describle;
        for (int i = 0; i < describleCount; i++)
        {
            // One element is read for each counted item, so describleCount must match what
            // writeToParcel wrote.
            describle = in.readParcelable(ProductDescribleData.class.getClassLoader());
            describles.add(describle);
        }
        hotDestination = in.readParcelable(TehuiDetailPoi.class.getClassLoader());

        othersTitle = in.readString();
        int journeyCount = in.readInt();
        others = new SimpleJourney[journeyCount];
        for (int i = 0; i < journeyCount; i++)
        {
            others[i] = in.readParcelable(SimpleJourney.class.getClassLoader());
        }

        share = in.readParcelable(ShareData.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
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
        // Null labels are written as a count of 0 so the reader always gets a count to size its
        // array.
        int tagCount = (labels == null) ? 0 : labels.length;
        dest.writeInt(tagCount);
        for (int i = 0; i < tagCount; i++)
        {
            dest.writeString(labels[i]);
        }
        dest.writeString(dataProvideChinese);
        dest.writeString(consultingPhone);
        dest.writeString(consultingPeriod);
        dest.writeString(recommendTitle);
        dest.writeString(recommendContent);
        dest.writeInt(hasTravelTimeData ? 1 : 0);
        dest.writeString(travelTimeContent);

        dest.writeParcelable(flight, flags);
        dest.writeParcelable(hotel, flags);
        dest.writeParcelable(place, flags);

        // The description list is final and never null, so its size can be written directly.
        int describleCount = describles.size();
        dest.writeInt(describleCount);
        for (int i = 0; i < describleCount; i++)
        {
            dest.writeParcelable(describles.get(i), flags);
        }

        dest.writeParcelable(hotDestination, flags);

        dest.writeString(othersTitle);
        // Same null-as-zero rule as labels, keeping the reader's count-then-items format intact.
        int journeyCount = (others == null) ? 0 : others.length;
        dest.writeInt(journeyCount);
        for (int i = 0; i < journeyCount; i++)
        {
            dest.writeParcelable(others[i], flags);
        }

        dest.writeParcelable(share, flags);
    }

    /**
     * The status value that marks a product as valid; see the parse of "status" above.
     */
    public static final int STATUS_VALID = 2;

    /**
     * Android looks up this public static field named CREATOR to rebuild instances from a Parcel,
     * delegating to the Parcel constructor.
     */
    public static final Parcelable.Creator<ProductDetail> CREATOR = new Parcelable.Creator<ProductDetail>()
    {
        @Override
        public ProductDetail createFromParcel(Parcel in)
        {
            return new ProductDetail(in);
        }

        @Override
        public ProductDetail[] newArray(int size)
        {
            return new ProductDetail[size];
        }
    };
}
