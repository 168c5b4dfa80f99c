/*
 * Each constant pairs a key string with the Parcelable creator for its item class; the two get
 * methods turn a key or a position back into a constant.
 */
package com.ixrivel.travel.poi.detail;

import android.os.Parcelable;

import com.ixrivel.travel.poi.detail.dishes.DishesData;
import com.ixrivel.travel.poi.detail.hotel.HotelRoomPicture;
import com.ixrivel.travel.recommend.product.RecommendProductData;
import com.ixrivel.travel.recommend.topic.RecommendTopicData;
import com.ixrivel.travel.shine.Shine;

/**
 * POI详情页服务器参数字段对应实体类型枚举
 * 
 */
public enum PoiParamType {

	TOPIC() {
		@Override
		public String key() {
			return "topic";
		}

		@Override
		public Parcelable.Creator<Parcelable> getCreator() {
			return RecommendTopicData.CREATOR;
		}

	}, PRODUCT() {
		@Override
		public String key() {
			return "product";
		}

		@Override
		public Parcelable.Creator<Parcelable> getCreator() {
			return RecommendProductData.CREATOR;
		}

	}, COMMENT() {

		@Override
		public String key() {
			return "comment";
		}

		@Override
		public Parcelable.Creator<Parcelable> getCreator() {
			return Shine.CREATOR;
		}

	}, DISHES() {

		@Override
		public String key() {
			// Keys need not match constant names: DISHES uses menu and HOTEL_ROOM uses hotelpic.
			return "menu";
		}

		@Override
		public Parcelable.Creator<Parcelable> getCreator() {
			return DishesData.CREATOR;
		}

	}, HOTEL_ROOM() {

		@Override
		public String key() {
			return "hotelpic";
		}

		@Override
		public Parcelable.Creator<Parcelable> getCreator() {
			return HotelRoomPicture.CREATOR;
		}

	};

	/**
	 * Compares param against each key in turn; an unknown or null param returns null, since
	 * equals(null) is false, so callers must handle null.
	 */
	public static PoiParamType get(String param) {
		if (TOPIC.key().equals(param)) {
			return TOPIC;
		}
		if (PRODUCT.key().equals(param)) {
			return PRODUCT;
		}
		if (COMMENT.key().equals(param)) {
			return COMMENT;
		}
		if (DISHES.key().equals(param)) {
			return DISHES;
		}
		if (HOTEL_ROOM.key().equals(param)) {
			return HOTEL_ROOM;
		}
		return null;
	}

	/**
	 * Matches by declaration position, TOPIC 0 through HOTEL_ROOM 4; any other value returns null.
	 * Reordering the constants changes which type a stored position maps to.
	 */
	public static PoiParamType get(int position) {
		if (TOPIC.ordinal() == position) {
			return TOPIC;
		}
		if (PRODUCT.ordinal() == position) {
			return PRODUCT;
		}
		if (COMMENT.ordinal() == position) {
			return COMMENT;
		}
		if (DISHES.ordinal() == position) {
			return DISHES;
		}
		if (HOTEL_ROOM.ordinal() == position) {
			return HOTEL_ROOM;
		}
		return null;
	}

	public abstract String key();

	public abstract Parcelable.Creator<Parcelable> getCreator();

}
