package com.ixrivel.travel.location;

import android.content.Context;
import android.text.TextUtils;

import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.R;
import com.ixrivel.travel.util.CacheUtil;

import elmevan.location.HSZLocation;

import java.util.List;

public class Utils {

	/**
	 * Returns the city saved in Config when there is one, and otherwise works it out from the
	 * location and the cached city list. Saved data that is not exactly three entries leaves the
	 * default city with id and parent id "0". A null id or parent id also falls back to "0".
	 */
	public static DefaultItemData getUserChooseCityData(Context context,HSZLocation loc)
	{
		String defaultCityName = context.getResources().getString(R.string.default_location_city_name);
		DefaultItemData cityData = new DefaultItemData();
		cityData.setId("0");
		cityData.setParentId("0");
		cityData.setText(defaultCityName);
		if(Config.getUserChooseCityData() != null)
		{
			String[] city = Config.getUserChooseCityData();
			if(city != null && city.length == 3)
			{
				cityData.setId(city[0] == null ? "0" : city[0]);
				cityData.setParentId(city[1] == null ? "0" : city[1]);
				cityData.setText(city[2]);
			}
		}
		else
		{
			cityData = getLocationData(context,defaultCityName,loc);
		}
		return cityData;
	}
	
	/**
	 * Whenever the cached list is null or empty, or holds neither the located nor the default city,
	 * the default city name with id and parent id "0" is returned. The choice is saved to Config
	 * only when a cached city matches.
	 */
	private static DefaultItemData getLocationData(Context context,String defaultCityName,HSZLocation loc)
	{
	
		List<DefaultItemData> data = DefaultItemData.getCache(CacheUtil.CacheType.CACHE_FROM_CITY.cacheName());
		DefaultItemData city = new DefaultItemData();
		city.setId("0");
		city.setParentId("0");
		city.setText(defaultCityName);
		if(loc == null)//定位失败
		{
			//使用默认城市
			if (data != null && data.size() > 0) 
			{
				for (int i = 0; i < data.size(); i++) 
				{
					// The loop does not stop at a match, so the last entry with the default name
					// wins.
					if(data.get(i).getText().equals(defaultCityName))//为默认城市
					{
						DefaultItemData temp = data.get(i);
						city.setId(temp.getDataId());
						city.setParentId(temp.getParentId());
						city.setText(temp.getText());
						Config.setUserChooseCityData(temp.getDataId(), temp.getParentId(), temp.getText());
					}
				}
			}
		}
		else//定位成功
		{
			String cityName = loc.getCity();
			if(!TextUtils.isEmpty(cityName))//如果定位到城市有信息
			{
				//去掉城市后面市的字样
				if(cityName.endsWith(context.getResources().getString(R.string.shi)))
				{
					// Removes just one trailing character, so the suffix string is expected to be
					// a single character.
					cityName = cityName.substring(0, cityName.length() - 1);
				}
			
				DefaultItemData defaultCity = null;//默认城市（用于定位到的城市不在列表中时候使用）
				DefaultItemData locationCity = null;//定位到的城市（用于定位到的城市在列表中时候使用）
				if (data != null && data.size() > 0) 
				{
					for (int i = 0; i < data.size(); i++) 
					{
						String cityTemp = data.get(i).getText();
						if(cityTemp.equals(cityName))
						{
							locationCity = data.get(i);
						}else if(cityTemp.equals(defaultCityName))
						{
							defaultCity = data.get(i);
						}	
					}
					// A located city found in the list wins over the default. If neither is found,
					// city keeps the default name with id and parent id "0", and nothing is saved.
					DefaultItemData match = locationCity != null ? locationCity : defaultCity;
					if(match != null)
					{
						city = match;
						Config.setUserChooseCityData(city.getDataId(), city.getParentId(), city.getText());
					}
				}
			}
			else//定位到的城市没有数据
			{
				if (data != null && data.size() > 0)//使用默认城市
				{
					for (int i = 0; i < data.size(); i++) 
					{
						if(data.get(i).getText().equals(defaultCityName))//为默认城市
						{
							DefaultItemData temp = data.get(i);
							city.setId(temp.getDataId());
							city.setParentId(temp.getParentId());
							city.setText(temp.getText());
							Config.setUserChooseCityData(temp.getDataId(), temp.getParentId(), temp.getText());
						}
					}
				}
			}
		}
		return city;
	}
}
