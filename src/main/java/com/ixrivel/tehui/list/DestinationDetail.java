package com.ixrivel.tehui.list;

import org.json.JSONObject;

/**
 * What a deal list shows about its destination above the deals: cover, names and introduction,
 * then one line each for journeys, costs, traffic, visa, hot cities and places, hotel areas and
 * the lowest price with where it departs.
 */
public class DestinationDetail {

	public String coverUrl;
	public String description;
	public String chineseTitle;
	public String englishTitle;
	public String journey;
	public String price;
	public String traffic;
	public String trafficTime;
	public String visa;
	public String hotCity;
	public String hotPlace;
	public String hotelArea;
	public String minPrice;
	public String minPriceAt;

	public DestinationDetail(JSONObject json) {
		coverUrl = json.optString("pic");
		description = json.optString("description");
		chineseTitle = json.optString("cnName");
		englishTitle = json.optString("enName");
		journey = json.optString("journey");
		price = json.optString("price");
		traffic = json.optString("traffic");
		trafficTime = json.optString("trafficTime");
		visa = json.optString("visa");
		hotCity = json.optString("hotCity");
		hotPlace = json.optString("hotPlace");
		hotelArea = json.optString("hotelArea");
		minPrice = json.optString("minPrice");
		minPriceAt = json.optString("minPriceAt");
	}
}
