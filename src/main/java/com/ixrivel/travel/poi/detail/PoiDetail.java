/*
 * Holds a point-of-interest detail parsed from a server JSON object and carries it between Android
 * components as a Parcelable. The JSON constructor maps response keys to fields and builds the
 * optional sections only when their text or list is non-empty, leaving the others null. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order. The
 * comments group is never set by the JSON constructor but still travels through the parcel.
 */
package com.ixrivel.travel.poi.detail;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.travel.data.PoiType;
import com.ixrivel.travel.poi.detail.base.PoiBaseData;
import com.ixrivel.travel.poi.detail.hotel.HotelBaseData;

import elmevan.platform.ShareData;
import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiDetail implements Parcelable {

	public int poiId;

	public int countryId;

	public String countryName;

	public int cityId;

	public String cityName;

	public String tehuiId;

	protected int tehuiTripType;

	/**
	 * Stored as an int in the parcel and rebuilt with PoiType.create on both construction paths.
	 */
	protected PoiType type;

	public String chineseName;

	protected String englishName;

	/**
	 * Holds the first picPath entry, possibly prefixed with the offline directory. It stays null
	 * when picPath is absent or empty.
	 */
	protected String coverUrl;

	protected int coverNum;

	protected String coverAuthorName;

	protected String rankDescrible;

	protected int rankStar;

	protected String positive;

	protected boolean isRecommend;

	protected MenuItemData recommend;

	protected MenuItemData guide;

	protected MenuItemData tip;

	/**
	 * Stays null unless hotelStar or hoteltype is non-empty.
	 */
	protected String hotelTips;

	protected MenuItemData suggestion = null;

	protected MenuItemData cuisine = null;

	protected ShareData share;

	protected boolean isFavorite;

	protected PoiGroupData topics;

	protected PoiGroupData products;

	/**
	 * The JSON constructor leaves this null; only the parcel path fills it here.
	 */
	public PoiGroupData comments;

	protected PoiGroupData dishes;

	protected HotelBaseData hotel;

	protected PoiBaseData baseData;

	/**
	 * offlineDirPath may be null or empty, in which case relative cover paths are kept unchanged.
	 */
	public PoiDetail(JSONObject json, int poiId,String offlineDirPath) throws JSONException {
		this.poiId = poiId;
		type = PoiType.create(Tools.getInt(json, "poiType"));
		countryId = Tools.getInt(json, "countryId");
		countryName = json.optString("countryName");
		cityId = Tools.getInt(json, "cityId");
		cityName = json.optString("cityName");
		// When a key is missing, optString yields an empty string, so these text fields are ""
		// rather than null.
		tehuiId = json.optString("jumptehui");
		tehuiTripType = Tools.getInt(json, "tripType");
		chineseName = json.optString("cnName");
		englishName = json.optString("enName");
		JSONArray array = json.optJSONArray("picPath");
		if (array != null && array.length() > 0) {
			String tmpCoverUrl = array.optString(0);
			// Only non-http paths get the prefix. For example, "img/1.jpg" with offline dir
			// "/data/poi/" becomes "/data/poi/img/1.jpg".
			if (!Tools.isHttp(tmpCoverUrl) && !TextUtils.isEmpty(offlineDirPath)) {
				coverUrl = offlineDirPath+tmpCoverUrl;
			} else {
				coverUrl = tmpCoverUrl;
			}
		}
		coverNum = Tools.getInt(json, "picNums");
		coverAuthorName = json.optString("picOwner");
		rankDescrible = json.optString("ranking");
		rankStar = Tools.getInt(json, "positiveStar");
		positive = json.optString("positive");
		isRecommend = Tools.getBoolean(json, "isRecommend");
		StringBuilder builder = new StringBuilder();
		String hotelStarStr = json.optString("hotelStar");
		String hotelTypeStr = json.optString("hoteltype");
		// Joined with no separator, so star "5" and type "Resort" give "5Resort".
		builder.append(hotelStarStr);
		builder.append(hotelTypeStr);
		if (builder.length() > 0) {
			hotelTips = builder.toString();
		}
		String content = json.optString("spot");
		String title;
		// Each menu section exists only when its content is non-empty; its title may still be
		// empty.
		if (!TextUtils.isEmpty(content)) {
			title = json.optString("spotTitle");
			recommend = new MenuItemData(title, content);
		}
		content = json.optString("desc");
		if (!TextUtils.isEmpty(content)) {
			title = json.optString("descTitle");
			guide = new MenuItemData(title, content);
		}
		content = json.optString("tips");
		if (!TextUtils.isEmpty(content)) {
			title = json.optString("tipsTitle");
			tip = new MenuItemData(title, content);
		}

		content = json.optString("playTime");
		if (!TextUtils.isEmpty(content)) {
			title = json.optString("playTimeTitle");
			suggestion = new MenuItemData(title, content);
		}
		// Shopping text is used only when playTime gave no suggestion.
		if (suggestion == null) {
			// 如果没有建议就用shopping数据代替
			content = json.optString("shopping");
			if (!TextUtils.isEmpty(content)) {
				title = json.optString("shoppingTitle");
				suggestion = new MenuItemData(title, content);
			}
		}

		// 添加美食
		content = json.optString("cuisine");
		if (!TextUtils.isEmpty(content)) {
			title = json.optString("cuisineTitle");
			cuisine = new MenuItemData(title, content);
		}

		// Always built, even when "share" is missing and optJSONObject passes null.
		share = new ShareData(json.optJSONObject("share"));
		isFavorite = Tools.getBoolean(json, "isFavorite");
		// Each group is kept only when its list array has entries. An empty or missing list leaves
		// the field null.
		JSONObject itemObj = json.optJSONObject(PoiParamType.TOPIC.key());
		if (itemObj != null) {
			array = itemObj.optJSONArray("list");
			if (array != null && array.length() > 0) {
				topics = new PoiGroupData(itemObj, PoiParamType.TOPIC);
			}
		}
		itemObj = json.optJSONObject(PoiParamType.PRODUCT.key());
		if (itemObj != null) {
			array = itemObj.optJSONArray("list");
			if (array != null && array.length() > 0) {
				products = new PoiGroupData(itemObj, PoiParamType.PRODUCT);
			}
		}
		itemObj = json.optJSONObject(PoiParamType.DISHES.key());
		if (itemObj != null) {
			array = itemObj.optJSONArray("list");
			if (array != null && array.length() > 0) {
				dishes = new PoiGroupData(itemObj, PoiParamType.DISHES);
			}
		}
		PoiGroupData hotelRooms = null;
		// Room pictures under hotelpic are not stored on their own; they go into HotelBaseData.
		itemObj = json.optJSONObject("hotelpic");
		if (itemObj != null) {
			array = itemObj.optJSONArray("list");
			if (array != null && array.length() > 0) {
				hotelRooms = new PoiGroupData(itemObj, PoiParamType.HOTEL_ROOM);
			}
		}
		// has only checks that the key exists, so a value that is not an object reaches
		// HotelBaseData as null.
		if (json.has("hotel")){
			hotel = new HotelBaseData(json.optJSONObject("hotel"), hotelRooms);
		}
		// PoiBaseData reads from the whole response object.
		baseData = new PoiBaseData(json);
	}

	/**
	 * Reads in exactly the order writeToParcel writes, so adding a field means changing both at
	 * the same position.
	 */
	public PoiDetail(Parcel in) {
		poiId = in.readInt();
		countryId = in.readInt();
		countryName = in.readString();
		cityId = in.readInt();
		cityName = in.readString();
		tehuiId = in.readString();
		tehuiTripType = in.readInt();
		type = PoiType.create(in.readInt());
		chineseName = in.readString();
		englishName = in.readString();
		coverUrl = in.readString();
		coverNum = in.readInt();
		coverAuthorName = in.readString();
		rankDescrible = in.readString();
		rankStar = in.readInt();
		positive = in.readString();
		// Booleans travel as 1 or 0 ints.
		isRecommend = in.readInt() == 1;
		// A section written as null comes back as null.
		recommend = in.readParcelable(MenuItemData.class.getClassLoader());
		guide = in.readParcelable(MenuItemData.class.getClassLoader());
		tip = in.readParcelable(MenuItemData.class.getClassLoader());
		hotelTips = in.readString();
		suggestion = in.readParcelable(MenuItemData.class.getClassLoader());
		cuisine = in.readParcelable(MenuItemData.class.getClassLoader());
		share = in.readParcelable(ShareData.class.getClassLoader());
		isFavorite = in.readInt() == 1;
		topics = in.readParcelable(PoiGroupData.class.getClassLoader());
		products = in.readParcelable(PoiGroupData.class.getClassLoader());
		comments = in.readParcelable(PoiGroupData.class.getClassLoader());
		dishes = in.readParcelable(PoiGroupData.class.getClassLoader());
		hotel = in.readParcelable(HotelBaseData.class.getClassLoader());
		baseData = in.readParcelable(PoiBaseData.class.getClassLoader());
	}

	/**
	 * Parcelable uses this to rebuild instances, for example from Intent extras.
	 */
	public static final Creator<PoiDetail> CREATOR = new Creator<PoiDetail>() {
		@Override
		public PoiDetail[] newArray(int size) {
			return new PoiDetail[size];
		}

		@Override
		public PoiDetail createFromParcel(Parcel in) {
			return new PoiDetail(in);
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are carried.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(poiId);
		dest.writeInt(countryId);
		dest.writeString(countryName);
		dest.writeInt(cityId);
		dest.writeString(cityName);
		dest.writeString(tehuiId);
		dest.writeInt(tehuiTripType);
		// Only the type's int is written; PoiType.create rebuilds the type when the parcel is
		// read.
		dest.writeInt(type.getType());
		dest.writeString(chineseName);
		dest.writeString(englishName);
		dest.writeString(coverUrl);
		dest.writeInt(coverNum);
		dest.writeString(coverAuthorName);
		dest.writeString(rankDescrible);
		dest.writeInt(rankStar);
		dest.writeString(positive);
		dest.writeInt(isRecommend ? 1 : 0);
		dest.writeParcelable(recommend, flags);
		dest.writeParcelable(guide, flags);
		dest.writeParcelable(tip, flags);
		dest.writeString(hotelTips);
		dest.writeParcelable(suggestion, flags);
		dest.writeParcelable(cuisine, flags);
		dest.writeParcelable(share, flags);
		dest.writeInt(isFavorite ? 1 : 0);
		dest.writeParcelable(topics, flags);
		dest.writeParcelable(products, flags);
		dest.writeParcelable(comments, flags);
		dest.writeParcelable(dishes, flags);
		dest.writeParcelable(hotel, flags);
		dest.writeParcelable(baseData, flags);
	}
}
