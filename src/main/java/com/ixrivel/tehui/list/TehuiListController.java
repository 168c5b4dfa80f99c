/*
 * Reads the cached filter-condition JSON from CacheUtil and turns it into filter models.
 * getDefaultTripType picks a trip type id from the top-level "tripType" array. json2FilterData
 * reads the "columns" under extend.<tripTypeId> to make one TehuiFilterLabel per column, then
 * fills each label's source with a chooser built from the top-level array or object named by the
 * label's jsonKey, restoring earlier choices from the caller's map. resetFilterData later clears
 * the selections held in those sources in place, so it works on a list json2FilterData produced.
 */
package com.ixrivel.tehui.list;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.FestivalSingleChoose;
import com.ixrivel.filter.IItemDataProvider;
import com.ixrivel.filter.MultiChoose;
import com.ixrivel.filter.PriceSingleChoose;
import com.ixrivel.filter.SingleChoose;
import com.ixrivel.filter.TravelDaysSingleChoose;
import com.ixrivel.tehui.home.filter.Festival;
import com.ixrivel.travel.data.condition.Destination;
import com.ixrivel.travel.data.condition.DestinationItem;
import com.ixrivel.travel.data.condition.DestinationItemSingleChoose;
import com.ixrivel.travel.data.condition.DestinationSingleChoose;
import com.ixrivel.travel.util.CacheUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TehuiListController {

	/**
	 * 获取缓存中defaultTripType的默认值
	 */
	public int getDefaultTripType() {
		// The result stays 0 when the cache is empty, has no non-empty "tripType" array, or fails
		// to parse.
		int defaultTripType = 0;
		String strJson = CacheUtil.getCacheData(
				CacheUtil.CacheType.CACHE_FILTER_CONDITION, true);
		if (!TextUtils.isEmpty(strJson)) {
			try {

				JSONObject fJSON = NBSJSONObjectInstrumentation.init(strJson);
				JSONArray tripTypeJson = fJSON.optJSONArray("tripType");
				if (tripTypeJson != null && tripTypeJson.length() != 0) {
					JSONObject defaultTripTypeJson = tripTypeJson
							.optJSONObject(0);
					DefaultItemData data = new DefaultItemData(
							defaultTripTypeJson);
					if (data != null) {

						// The first entry decides: ids ["0","3",...] return 3 from the second
						// entry, while ids ["2",...] return 2. Integer.valueOf needs a numeric id
						// string.
						if ("0".equals(data.getDataId())) {// 如果默认是全部，就取第二个
							JSONObject tripTypeJson1 = tripTypeJson
									.optJSONObject(1);
							data = new DefaultItemData(tripTypeJson1);
							if (data != null) {
								defaultTripType = Integer.valueOf(data
										.getDataId());
							}
						} else {
							defaultTripType = Integer.valueOf(data.getDataId());
						}

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultTripType;
	}

	/**
	 * 通过缓存的json转换成数组
	 * 
	 * @param tripTypeId
	 * @param selectedData
	 */
	public ArrayList<TehuiFilterLabel> json2FilterData(int tripTypeId,
			Map<String, IItemDataProvider> selectedData) {

		// Null is returned when the cache is empty, "extend" or its tripTypeId entry is absent,
		// "columns" is missing or empty, or any JSONException occurs. For example, tripTypeId 2
		// reads extend["2"].columns.
		try {
			String strJson = CacheUtil.getCacheData(
					CacheUtil.CacheType.CACHE_FILTER_CONDITION, true);
			if (TextUtils.isEmpty(strJson)) {
				return null;
			}

			JSONObject fJSON = NBSJSONObjectInstrumentation.init(strJson);
			JSONObject eJSON = fJSON.optJSONObject("extend");
			if (eJSON == null) {
				return null;
			}
			JSONObject tJSON = eJSON.optJSONObject(String.valueOf(tripTypeId));
			if (tJSON == null) {
				return null;
			}
			JSONArray dataArray = tJSON.optJSONArray("columns");
			if (dataArray == null || dataArray.length() == 0) {
				return null;
			}
			ArrayList<TehuiFilterLabel> result = new ArrayList<TehuiFilterLabel>();
			result.clear();
			// One label per column, kept in column order; the labels decide which filters appear
			// and in what order.
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject jobj = dataArray.optJSONObject(i);
				result.add(new TehuiFilterLabel(jobj));
			}
			// The jsonKey picks the chooser type, but the option data always comes from the
			// top-level JSON, not from "extend". When a key has no top-level array, its label's
			// source is left as the constructor set it.
			for (int i = 0; i < result.size(); i++) {
				TehuiFilterLabel l = result.get(i);
				String key = l.jsonKey;
				if ("fromCity".equals(key)) {
					// Reusing dataArray does not disturb the outer loop, which runs over result.
					dataArray = fJSON.optJSONArray(key);
					if (dataArray != null) {
						int len = dataArray.length();
						ArrayList<DefaultItemData> data = new ArrayList<DefaultItemData>(
								len);
						for (int i1 = 0; i1 < len; i1++) {
							// getJSONObject throws on a non-object entry, which aborts the whole
							// build and makes the method return null.
							JSONObject tmpJobj = dataArray.getJSONObject(i1);
							data.add(new DefaultItemData(tmpJobj));
						}
						SingleChoose itemData = new SingleChoose();
						itemData.setListData(data);
						// An earlier choice is looked up by the same jsonKey, and its id is
						// re-applied to the new chooser. selectedData must be non-null once any
						// key has data.
						IItemDataProvider selectedDataItem = selectedData
								.get(key);
						if (selectedDataItem != null) {
							itemData.setSelected(selectedDataItem.getDataId());
						}
						l.source = itemData;
					}
				} else if ("toCity".equals(key)) {
					dataArray = fJSON.optJSONArray(key);
					if (dataArray != null) {
						int len = dataArray.length();
						ArrayList<Destination> data = new ArrayList<Destination>(
								len);
						for (int i1 = 0; i1 < len; i1++) {
							JSONObject tmpJobj = dataArray.getJSONObject(i1);
							data.add(new Destination(tmpJobj, false));
						}
						DestinationSingleChoose itemData = new DestinationSingleChoose();
						itemData.getListData().addAll(data);
						IItemDataProvider selectedDataItem = selectedData
								.get(key);
						if (selectedDataItem != null) {
							itemData.setSelected(selectedDataItem.getDataId());
						}
						l.source = itemData;
					}

				} else if ("months".equals(key)) {
					// Unlike the other keys, "months" is read with getJSONObject, so a missing
					// object, or a missing "all", "festival" or "month" inside it, throws and the
					// method returns null.
					JSONObject jsonObject = fJSON.getJSONObject(key);
					ArrayList<Festival> listData = new ArrayList<Festival>();
					JSONObject allJsonObject = jsonObject.getJSONObject("all");
					// 类型：1 全部，2 节日，3 月份
					listData.add(new Festival(1, allJsonObject));

					JSONArray tmpArray = jsonObject.getJSONArray("festival");
					// FESTIVAL_LENGTH is static state shared with Festival and overwritten on
					// every call. With "all", 3 festivals and 12 months, the list holds 16 entries
					// in that order and FESTIVAL_LENGTH is 3.
					Festival.FESTIVAL_LENGTH = tmpArray.length();
					for (int i1 = 0; i1 < tmpArray.length(); i1++) {
						JSONObject tmpJobj = tmpArray.getJSONObject(i1);
						listData.add(new Festival(2, tmpJobj));
					}

					tmpArray = jsonObject.getJSONArray("month");
					for (int i1 = 0; i1 < tmpArray.length(); i1++) {
						JSONObject tmpJobj = tmpArray.getJSONObject(i1);
						listData.add(new Festival(3, tmpJobj));
					}

					FestivalSingleChoose itemData = new FestivalSingleChoose();
					itemData.setListData(listData);
					IItemDataProvider selectedDataItem = selectedData.get(key);
					if (selectedDataItem != null) {
						itemData.setSelected(selectedDataItem.getDataId());
					}
					l.source = itemData;
				} else if ("travelDays".equals(key)) {
					dataArray = fJSON.optJSONArray(key);
					if (dataArray != null) {
						int len = dataArray.length();
						ArrayList<DefaultItemData> data = new ArrayList<DefaultItemData>(
								len);
						for (int i1 = 0; i1 < len; i1++) {
							JSONObject tmpJobj = dataArray.getJSONObject(i1);
							data.add(new DefaultItemData(tmpJobj));
						}
						TravelDaysSingleChoose itemData = new TravelDaysSingleChoose();
						itemData.setListData(data);
						IItemDataProvider selectedDataItem = selectedData
								.get(key);
						if (selectedDataItem != null) {
							itemData.setSelected(selectedDataItem.getDataId());
						}
						l.source = itemData;
					}
				} else if ("flightType".equals(key)
						| "hotelStar".equals(key) | "brightSpot".equals(key)) {
					dataArray = fJSON.optJSONArray(key);
					if (dataArray != null) {
						int len = dataArray.length();
						ArrayList<DefaultItemData> data = new ArrayList<DefaultItemData>(
								len);
						for (int i1 = 0; i1 < len; i1++) {
							JSONObject tmpJobj = dataArray.getJSONObject(i1);
							data.add(new DefaultItemData(tmpJobj));
						}
						MultiChoose itemData = new MultiChoose();
						itemData.setListData(data);
						IItemDataProvider selectedDataItem = selectedData
								.get(key);
						if (selectedDataItem != null) {
							itemData.setSelected(selectedDataItem.getDataId());
						}
						l.source = itemData;
					}
				} else if ("tripType".equals(key)) {// 去除"全部"的选项
					// Entries with id "0" are dropped, so ids "0","1","2" yield options "1" and
					// "2". This matches getDefaultTripType, which also skips "0".
					dataArray = fJSON.optJSONArray(key);
					if (dataArray != null) {
						int len = dataArray.length();
						ArrayList<DefaultItemData> data = new ArrayList<DefaultItemData>(
								len);
						for (int i1 = 0; i1 < len; i1++) {
							JSONObject tmpJobj = dataArray.getJSONObject(i1);
							DefaultItemData itemData = new DefaultItemData(
									tmpJobj);
							if (!"0".equals(itemData.getDataId())) {
								data.add(itemData);
							}

						}
						SingleChoose itemData = new SingleChoose();
						itemData.setListData(data);
						IItemDataProvider selectedDataItem = selectedData
								.get(key);
						if (selectedDataItem != null) {
							itemData.setSelected(selectedDataItem.getDataId());
						}
						l.source = itemData;
					}

				} else if ("price".equals(key)) {
					dataArray = fJSON.optJSONArray(key);
					if (dataArray != null) {
						int len = dataArray.length();
						ArrayList<DefaultItemData> data = new ArrayList<DefaultItemData>(
								len);
						for (int i1 = 0; i1 < len; i1++) {
							JSONObject tmpJobj = dataArray.getJSONObject(i1);
							data.add(new DefaultItemData(tmpJobj));
						}
						// Price options get their own chooser type; resetFilterData later zeros
						// its min and max.
						PriceSingleChoose itemData = new PriceSingleChoose();
						itemData.setListData(data);
						IItemDataProvider selectedDataItem = selectedData
								.get(key);
						if (selectedDataItem != null) {
							itemData.setSelected(selectedDataItem.getDataId());
						}
						l.source = itemData;
					}
				} else {
					// Any key not matched above becomes a plain SingleChoose built from its
					// top-level array.
					dataArray = fJSON.optJSONArray(key);
					if (dataArray != null) {
						int len = dataArray.length();
						ArrayList<DefaultItemData> data = new ArrayList<DefaultItemData>(
								len);
						for (int i1 = 0; i1 < len; i1++) {
							JSONObject tmpJobj = dataArray.getJSONObject(i1);
							data.add(new DefaultItemData(tmpJobj));
						}
						SingleChoose itemData = new SingleChoose();
						itemData.setListData(data);
						IItemDataProvider selectedDataItem = selectedData
								.get(key);
						if (selectedDataItem != null) {
							itemData.setSelected(selectedDataItem.getDataId());
						}
						l.source = itemData;
					}
				}
			}
			// Labels whose data was missing are still returned, with their source unchanged.
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 重置筛选，不移除
	public void resetFilterData(List<TehuiFilterLabel> result) {
		// The list must be non-null; an empty list does nothing. Sources are changed in place, so
		// the same chooser objects stay attached to their labels.
		if (result.size() != 0) {
			for (int i = 0; i < result.size(); i++) {
				TehuiFilterLabel l = result.get(i);
				String key = l.jsonKey;
				if ("travelDays".equals(key)) {
					// The instanceof checks skip labels whose source is of another type or null,
					// for example when json2FilterData found no data for the key.
					if (l.source instanceof TravelDaysSingleChoose) {
						TravelDaysSingleChoose itemData = (TravelDaysSingleChoose) l.source;
						// Clearing the selected list alone is not enough: each option also carries
						// its own selected flag, and both are reset. The min and max range is
						// zeroed as well.
						itemData.getselectedList().clear();
						List<DefaultItemData> listDatas = itemData.getListData();
						if (listDatas != null) {
							// 重置数据源状态
							for (int j = 0; j < listDatas.size(); j++) {
								DefaultItemData data = listDatas.get(j);
								data.setSelected(false);
							}
						}
						itemData.min = 0;
						itemData.max = 0;
					}
				} else if ("price".equals(key)) {
					if (l.source instanceof PriceSingleChoose) {
						PriceSingleChoose itemData = (PriceSingleChoose) l.source;
						// Same reset as travelDays: the selected list, each option's flag, and the
						// numeric min and max.
						itemData.getselectedList().clear();
						List<DefaultItemData> listDatas = itemData.getListData();
						if (listDatas != null) {
							// 重置数据源状态
							for (int j = 0; j < listDatas.size(); j++) {
								DefaultItemData data = listDatas.get(j);
								data.setSelected(false);
							}
						}
						itemData.min = 0;
						itemData.max = 0;
					}
				} else if ("months".equals(key)) {

					if (l.source instanceof FestivalSingleChoose) {
						FestivalSingleChoose itemData = (FestivalSingleChoose) l.source;
						// The festival chooser keeps min and max as strings, so they are reset to
						// "0" rather than 0.
						itemData.getselectedList().clear();
						List<Festival> listDatas = itemData.getListData();
						if (listDatas != null) {
							// 重置数据源状态
							for (int j = 0; j < listDatas.size(); j++) {
								Festival data = listDatas.get(j);
								data.setSelected(false);
							}
						}

						itemData.min = "0";
						itemData.max = "0";
					}
				} else if ("toCity".equals(key)) {
					if (l.source instanceof DestinationSingleChoose) {
						DestinationSingleChoose itemData = (DestinationSingleChoose) l.source;
						itemData.getselectedList().clear();
						// The list is iterated without a null check. This relies on getListData
						// being non-null, as json2FilterData assumed when it called addAll on it.
						List<Destination> listDatas = itemData.getListData();
						// 重置数据源状态
						for (int j = 0; j < listDatas.size(); j++) {
							Destination data = listDatas.get(j);
							data.setSelected(false);
							// A destination may hold a nested list whose items are cleared too;
							// its entries are read as DestinationItem.
							DestinationItemSingleChoose item = data.getItem();
							if (item != null) {
								item.getselectedList().clear();
								for (int m = 0; m < item.getListData().size(); m++) {
									DestinationItem destinationItem = item
											.getListData().get(m);
									destinationItem.setSelected(false);
								}
							}
							
						}
						
					}
				} else if (!"tripType".equals(key)) {
					l.source.getselectedList().clear();
					List<? extends IItemDataProvider> data = l.source
							.getListData();
					if (data != null) {
						// 重置数据源状态
						for (int j = 0; j < data.size(); j++) {
							IItemDataProvider d = data.get(j);
							// Options are unselected through the IItemDataProvider interface, so
							// this also covers the MultiChoose and SingleChoose sources.
							d.setSelected(false);
						}
					}
				}

			}
		}
	}

}
