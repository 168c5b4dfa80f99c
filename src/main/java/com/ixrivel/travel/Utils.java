/*
 * Works out which city the user works with and returns it as a DefaultItemData. A saved three-part
 * choice in Config takes precedence. Without one, getLocationData matches the located city name,
 * or else the default name, against the cached "cond_fromcity" list. It persists any match through
 * Config.setUserChooseCityData, so later calls read it back. When nothing matches, a default item
 * with id and parent id "0" and the default name is returned.
 */
package com.ixrivel.travel;

import android.content.Context;
import android.text.TextUtils;

import com.ixrivel.filter.DefaultItemData;

import elmevan.location.HSZLocation;

import java.util.List;

public class Utils {

	/**
	 * 获取用户选择的城市
	 * @param context  上下文 
	 * @param loc  位置信息
	 * @return 城市数据
	 */
	public static DefaultItemData getUserChooseCityData(final Context context,
			HSZLocation loc) {
		final String default_city_name = context.getResources().getString(
				R.string.default_location_city_name);
		DefaultItemData cityData = new DefaultItemData();
		cityData.setId("0");
		cityData.setParentId("0");
		cityData.setText(default_city_name);
		// A saved array whose length is not 3 leaves the default untouched. Null id or parent
		// entries become "0", while the text is taken as stored.
		if (Config.getUserChooseCityData() != null) {
			String[] cityArray = Config.getUserChooseCityData();
			if (cityArray != null && cityArray.length == 3) {
				cityData.setId(cityArray[0] == null ? "0" : cityArray[0]);
				cityData.setParentId(cityArray[1] == null ? "0" : cityArray[1]);
				cityData.setText(cityArray[2]);
			}
		} else {
			// The location and cache are consulted only when no choice has been saved.
			cityData = getLocationData(context, default_city_name, loc);
		}
		return cityData;
	}

	/**
	 * 获取定位到的城市信息
	 * @param context
	 * @param default_city_name
	 * @param location
	 * @return 城市数据
	 */
	public static DefaultItemData getLocationData(Context context,
			String default_city_name, HSZLocation location) {
		DefaultItemData cityTemp = null;
		DefaultItemData defaultCityTemp = null;
		DefaultItemData cityData = new DefaultItemData();
		cityData.setId("0");
		cityData.setParentId("0");
		cityData.setText(default_city_name);
		List<DefaultItemData> cityList = DefaultItemData
				.getCache("cond_fromcity");

		// Without a location, the cached city whose text equals the default name is returned and
		// persisted. If none matches, the default city name with id and parent id "0" is returned.
		if (location == null) { // 没有定位信息
			if (cityList != null && cityList.size() > 0) {
				// The loop does not break, so if several entries match, the last one fills
				// cityData and is the one persisted.
				for (int i = 0; i < cityList.size(); i++) {
					if (cityList.get(i).getText().equals(default_city_name)) {
						DefaultItemData itemData = cityList.get(i);
						cityData.setId(itemData.getDataId());
						cityData.setParentId(itemData.getParentId());
						cityData.setText(itemData.getText());
						Config.setUserChooseCityData(itemData.getDataId(),
								itemData.getParentId(), itemData.getText());
					}
				}
				return cityData;
			} else {//无缓存数据
				return cityData;
			}
		} else {//定位成功
			String cityName = location.getCity();
			if (!TextUtils.isEmpty(cityName)) {
				// Drops exactly one trailing character when the name ends with the R.string.shi
				// suffix, so "Name" plus suffix compares as "Name".
				if (cityName.endsWith(context.getResources().getString(R.string.shi))) {
					cityName = cityName.substring(0, cityName.length() - 1);
				}
			} else {
				// An empty located city name falls back exactly as a missing location does.
				if (cityList != null && cityList.size() > 0) {
					for (int i = 0; i < cityList.size(); i++) {
						if (cityList.get(i).getText().equals(default_city_name)) {
							DefaultItemData itemData = cityList.get(i);
							cityData.setId(itemData.getDataId());
							cityData.setParentId(itemData.getParentId());
							cityData.setText(itemData.getText());
							Config.setUserChooseCityData(itemData.getDataId(),
									itemData.getParentId(), itemData.getText());
						}
					}
					return cityData;
				} else {//无缓存数据
					return cityData;
				}
			}
			if (cityList != null && cityList.size() > 0) {
				String cityTemp_l = null;
				// Keeps the last entry equal to cityName and the last equal to the default name.
				// Because of the else-if, an entry equal to both counts only as cityTemp.
				for (int i = 0; i < cityList.size(); i++) {
					cityTemp_l = cityList.get(i).getText();
					if (cityTemp_l.equals(cityName)) {
						cityTemp = cityList.get(i);
					} else if (cityTemp_l.equals(default_city_name)) {
						defaultCityTemp = cityList.get(i);
					}
				}
				// The located city wins over the default. cityData then refers to the cached item
				// itself rather than the fresh default object.
				if (cityTemp == null && defaultCityTemp != null) {
					cityData = defaultCityTemp;
				} else if (cityTemp != null) {
					cityData = cityTemp;
				}
				// The choice is saved only when an entry actually matched.
				if (cityTemp != null || defaultCityTemp != null) {
					Config.setUserChooseCityData(cityData.getDataId(),
							cityData.getParentId(), cityData.getText());
				}
			}
			// With no cached list, cityData is still the default set above (id "0", parent "0",
			// the default name) and nothing is persisted.
			return cityData;

		}
	}
}
