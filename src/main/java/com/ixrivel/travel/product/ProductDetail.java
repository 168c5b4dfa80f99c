/*
 * Parses a product detail from JSON on top of what TehuiJourney reads, filling inherited fields
 * from the server's keys, and rebuilds one from a Parcel through the superclass constructor alone.
 */
package com.ixrivel.travel.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.tehui.journey.TehuiJourney;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail extends TehuiJourney {
	
	public static final Parcelable.Creator<ProductDetail> CREATOR = new Parcelable.Creator<ProductDetail>() {
		
		@Override
		public ProductDetail[] newArray(int size) {
			return new ProductDetail[size];
		}
		
		@Override
		public ProductDetail createFromParcel(Parcel source) {
			return new ProductDetail(source);
		}
	};
	
	public ProductDetail(Parcel in) {
		super(in);
	}
	
	public ProductDetail(JSONObject json) throws JSONException {
		super(json);
		
		lineId = Tools.getInt(json, "id");
		titleDetail = json.optString("titleDesc");
		toCity = json.optString("toCity");
		tag = json.optString("tagName");
		dataProvideChinese = json.optString("dataFromName");
		// Each <br> in these three text fields becomes a newline and surrounding whitespace is
		// trimmed; optString returns an empty string for an absent key, so replaceAll never gets
		// null.
		introduce = json.optString("content").replaceAll("<br>", "\n").trim();
		costInfo = json.optString("contentPrice").replaceAll("<br>", "\n").trim();
		bookInfo = json.optString("notice").replaceAll("<br>", "\n").trim();
		bookUrl = json.optString("urlH5");
		consultingPhone = json.optString("dataFromPhone");
		
		days = Tools.getInt(json, "days");
		// Unlike the optString reads, getString throws JSONException when daysShow is missing, and
		// the constructor passes it to its caller.
		daysValue = json.getString("daysShow");
		hotelStars = Tools.getInt(json, "hotelStars");
		price = Tools.getInt(json, "price");
		priceCompare = Tools.getInt(json, "priceBase");
		isDirect = Tools.getBoolean(json, "nonstop");
		surplus = Tools.getInt(json, "quantity");
	}
	
}
