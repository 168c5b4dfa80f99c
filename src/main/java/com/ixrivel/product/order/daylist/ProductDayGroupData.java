/*
 * Holds one itinerary day of an order: the day number, date text, header colour, city names and
 * that day's products. It is built either from the server JSON or restored from a Parcel.
 * writeToParcel must emit the fields in exactly the order the Parcel constructor reads them.
 */
package com.ixrivel.product.order.daylist;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.product.order.ProductItemData;

import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>产品订单的每天行程的数据</p>
 */
public class ProductDayGroupData implements Parcelable {
	/**
	 * 天数
	 */
	public int days;
	/**
	 * 标题
	 */
	public String[] cities;
	/**
	 * 时间
	 */
	public String time;
	/**
	 * 颜色
	 */
	public int color;
	/**
	 * 产品列表
	 */
	public ProductItemData[] products;
	
	public ProductDayGroupData() {}
	
	/**
	 * Reads in the same order writeToParcel writes. A null array was written as length 0, so it
	 * comes back as an empty array rather than null.
	 */
	public ProductDayGroupData(Parcel in) {
		days = in.readInt();
		time = in.readString();
		color = in.readInt();
		int length = in.readInt();
		cities = new String[length];
		for(int i = 0; i < length; i++) {
			cities[i] = in.readString();
		}
		length = in.readInt();
		products = new ProductItemData[length];
		for(int i = 0; i < length; i++) {
			products[i] = in.readParcelable(ProductItemData.class.getClassLoader());
		}
	}
	
	/**
	 * 解析返回的行程
	 * @param json
	 * @param first
	 * @param last
	 */
	public ProductDayGroupData(JSONObject json, boolean first, boolean last) throws JSONException {
		days = Tools.getInt(json, "days");
		time = json.optString("date");
		// A missing colour leaves color at 0, which is fully transparent. For example, "3a8fe1"
		// parses to 0x3a8fe1 and becomes 0xff3a8fe1.
		String code = json.optString("color");
		if(!TextUtils.isEmpty(code)) {
			// 十六进制颜色值，补全不透明的alpha
			color = Integer.parseInt(code, 16) | 0xff000000;
		}
		
		// A missing or empty place or product array leaves cities or products null. The adapter
		// and group view treat null as empty.
		JSONArray array = json.optJSONArray("place");
		if(array != null && array.length() > 0) {
			int length = array.length();
			cities = new String[length];
			for(int i = 0; i < length; i++) {
				cities[i] = array.optString(i);
			}
		}
		
		array = json.optJSONArray("product");
		if(array != null && array.length() > 0) {
			int length = array.length();
			products = new ProductItemData[length];
			ProductItemData itemData;
			for(int i = 0; i < length; i++) {
				itemData = new ProductItemData(array.optJSONObject(i));
				// Every product of the first day receives the first flag. Only the final product
				// of the last day receives the last flag.
				itemData.setIndicatorType(first, last && i == array.length() - 1);
				products[i] = itemData;
			}
		}
	}
	
	public static final Creator<ProductDayGroupData> CREATOR = new Creator<ProductDayGroupData>() {

		@Override
		public ProductDayGroupData createFromParcel(Parcel source) {
			return new ProductDayGroupData(source);
		}

		@Override
		public ProductDayGroupData[] newArray(int size) {
			return new ProductDayGroupData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(days);
		dest.writeString(time);
		dest.writeInt(color);
		dest.writeInt(cities == null ? 0 : cities.length);
		if(cities != null) {
			for(String i : cities) {
				dest.writeString(i);
			}
		}
		// The count is written before the items so the reader knows how many parcelables follow.
		dest.writeInt(products == null ? 0 : products.length);
		if(products != null) {
			for(ProductItemData i : products) {
				dest.writeParcelable(i, flags);
			}
		}
	}

}
