/*
 * Holds one set of travel search filter choices and carries them between Android components as a
 * Parcelable. The choices are origin city, destination, dates, festival, trip length, budget, sort
 * order, travel type, and three multi-select item lists. Unset values are the string "0", the
 * number 0 or -1, or null. clearMsg restores those values and reseeds the origin city from Config,
 * and isModify compares the current state against them. CREATOR rebuilds an instance through the
 * Parcel constructor, which must read fields in the same order and types that writeToParcel writes
 * them. The three Builder methods join a list's item texts with commas.
 */
package com.ixrivel.tehui.home.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.travel.Config;

import java.util.ArrayList;

public class FlightFilter implements Parcelable{
	protected int fromCityId; // 始发地
	protected int fromCityAreaId;
	protected String fromCityName;
	/**
	 * "0" marks an id as not chosen; isModify compares against this exact string, so a null or
	 * empty id also counts as a change.
	 */
	protected String destinationId = "0"; // 目的地
	protected String destinationName;
	protected String travelStartTime = "0"; // 出行时间
	protected String travelEndTime = "0";
	protected String festivalid = "0"; // 节日
	protected String festivalName;
	protected int travelDaysId; // 行程天数
	protected String travelDaysStrId = "0";
	/**
	 * -1 means no bound on that side; clearMsg restores -1, and budgetMin and budgetMax use the
	 * same convention.
	 */
	protected int travelDaysMin = -1;
	protected int travelDaysMax = -1;
	protected String travelDaysName;

	protected int budgetId; // 预订预算
	protected String budgetStrId;
	protected int budgetMin = -1;
	protected int budgetMax = -1;
	protected String budgetName;

	protected String orderId = "0"; // 排序方式
	protected String orderName;
	protected String orderType;
	protected String orderSort; // 排序

	protected String travelTypeId = "0"; // 旅行类型
	protected String travelTypeName;
	/**
	 * These three lists start empty and non-null; isModify reports a change when any of them is
	 * null or non-empty.
	 */
	protected ArrayList<DefaultItemData> hotelStarData = new ArrayList<DefaultItemData>();// 酒店星级
	protected ArrayList<DefaultItemData> flightData = new ArrayList<DefaultItemData>();// 航班舱位
	protected ArrayList<DefaultItemData> moreData = new ArrayList<DefaultItemData>();// 更多
	
	public FlightFilter() {
		
	}
	
	/**
	 * Field initializers run before this body, so the three lists already exist when readTypedList
	 * fills them. Every read must match the type and position of the matching write in
	 * writeToParcel. Adding a field to only one side shifts every later value and misreads the
	 * rest of the parcel.
	 */
	public FlightFilter(Parcel in) {
		fromCityId = in.readInt();
		fromCityAreaId = in.readInt();
		fromCityName = in.readString();
		destinationId = in.readString();
		destinationName = in.readString();
		travelStartTime = in.readString();
		travelEndTime = in.readString();
		festivalid = in.readString();
		festivalName = in.readString();
		travelDaysId = in.readInt();
		travelDaysStrId = in.readString();
		travelDaysMin = in.readInt();
		travelDaysMax = in.readInt();
		travelDaysName = in.readString();
		budgetId = in.readInt();
		budgetStrId = in.readString();
		budgetMin = in.readInt();
		budgetMax = in.readInt();
		budgetName = in.readString();
		orderId = in.readString();
		orderName = in.readString();
		orderType = in.readString();
		orderSort = in.readString();
		travelTypeId = in.readString();
		travelTypeName = in.readString();
		// readTypedList fills the list created by the field initializer, using
		// DefaultItemData.CREATOR to rebuild each element.
		in.readTypedList(hotelStarData, DefaultItemData.CREATOR);
		in.readTypedList(flightData, DefaultItemData.CREATOR);
		in.readTypedList(moreData, DefaultItemData.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(fromCityId);
		dest.writeInt(fromCityAreaId);
		dest.writeString(fromCityName);
		dest.writeString(destinationId);
		dest.writeString(destinationName);
		dest.writeString(travelStartTime);
		dest.writeString(travelEndTime);
		dest.writeString(festivalid);
		dest.writeString(festivalName);
		dest.writeInt(travelDaysId);
		dest.writeString(travelDaysStrId);
		dest.writeInt(travelDaysMin);
		dest.writeInt(travelDaysMax);
		dest.writeString(travelDaysName);
		dest.writeInt(budgetId);
		dest.writeString(budgetStrId);
		dest.writeInt(budgetMin);
		dest.writeInt(budgetMax);
		dest.writeString(budgetName);
		dest.writeString(orderId);
		dest.writeString(orderName);
		dest.writeString(orderType);
		dest.writeString(orderSort);
		dest.writeString(travelTypeId);
		dest.writeString(travelTypeName);
		dest.writeTypedList(hotelStarData);
		dest.writeTypedList(flightData);
		dest.writeTypedList(moreData);
	}

	/**
	 * Resets every filter to its not-chosen value. When Config returns a three-element array of
	 * id, area id and name, the origin city is taken from it; otherwise the origin fields keep
	 * their current values. For example, {"12","3","Name"} gives fromCityId 12 and fromCityAreaId
	 * 3. A null element gives 0, and non-numeric text makes Integer.valueOf throw
	 * NumberFormatException before anything else is reset.
	 */
	public void clearMsg() {
		if(Config.getUserChooseCityData() != null){
			String[] temp = Config.getUserChooseCityData();
			if(temp != null && temp.length == 3){
				fromCityId = temp[0] == null ? 0 : Integer.valueOf(temp[0]);
				fromCityAreaId = temp[1] == null ? 0 : Integer.valueOf(temp[1]);
				fromCityName = temp[2];
			}
		}	
		destinationId = "0";
		destinationName = null;
		travelStartTime = "0";
		travelEndTime = "0";
		festivalid = "0";
		festivalName = null;
		travelDaysId = 0;
		// isModify reads travelDaysId, not this string, so null here does not affect that check.
		travelDaysStrId = null;
		travelDaysMin = -1;
		travelDaysMax = -1;
		travelDaysName = null;
		budgetId = 0;
		budgetStrId = null;
		budgetMin = -1;
		budgetMax = -1;
		budgetName = null;
		orderId = "0";
		orderName = null;
		orderType = null;
		orderSort = null;
		travelTypeId = "0";
		travelTypeName = null;
		// clear() empties the existing list objects in place, so any list reference a caller got
		// from a getter is emptied as well.
		hotelStarData.clear();
		flightData.clear();
		moreData.clear();
	}

	/**
	 * 搜索条件是否有修改过
	 */
	public boolean isModify() {
		// Returns true as soon as one checked filter differs from its cleared value. Origin city,
		// display names, min/max bounds, budgetStrId, orderType and orderSort are not examined, so
		// changing only those still returns false. For example, after clearMsg, setBudgetId(2)
		// makes this return true, and setBudgetMin(100) alone does not.
		return  !"0".equals(destinationId)||
				!"0".equals(travelStartTime)||
				!"0".equals(travelEndTime)||
				!"0".equals(festivalid)||
	    travelDaysId !=0 ||
		budgetId != 0 ||
		!"0".equals(orderId)||
		hotelStarData==null||hotelStarData.size()!=0||
		flightData==null||flightData.size()!=0||
		!"0".equals(travelTypeId)||
		moreData==null||moreData.size()!=0;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written to the parcel.
		return 0;
	}
	
	public int getFromCityId() {
		return fromCityId;
	}

	public void setFromCityId(int fromCityId) {
		this.fromCityId = fromCityId;
	}
	
	public int getFromCityAreaId() {
		return fromCityAreaId;
	}

	public void setFromCityAreaId(int fromCityAreaId) {
		this.fromCityAreaId = fromCityAreaId;
	}
	
	public String getFromCityName() {
		return fromCityName;
	}

	public void setFromCityName(String fromCityName) {
		this.fromCityName = fromCityName;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getTravelStartTime() {
		return travelStartTime;
	}

	public void setTravelStartTime(String travelStartTime) {
		this.travelStartTime = travelStartTime;
	}

	public String getTravelEndTime() {
		return travelEndTime;
	}

	public void setTravelEndTime(String travelEndTime) {
		this.travelEndTime = travelEndTime;
	}

	public String getFestivalid() {
		return festivalid;
	}

	public void setFestivalid(String festivalid) {
		this.festivalid = festivalid;
	}

	public String getFestivalName() {
		return festivalName;
	}

	public void setFestivalName(String festivalName) {
		this.festivalName = festivalName;
	}

	public int getTravelDaysId() {
		return travelDaysId;
	}

	public void setTravelDaysId(int travelDaysId) {
		this.travelDaysId = travelDaysId;
	}

	public String getTravelDaysStrId() {
		return travelDaysStrId;
	}

	public void setTravelDaysStrId(String travelDaysStrId) {
		this.travelDaysStrId = travelDaysStrId;
	}

	public int getTravelDaysMin() {
		return travelDaysMin;
	}

	public void setTravelDaysMin(int travelDaysMin) {
		this.travelDaysMin = travelDaysMin;
	}

	public int getTravelDaysMax() {
		return travelDaysMax;
	}

	public void setTravelDaysMax(int travelDaysMax) {
		this.travelDaysMax = travelDaysMax;
	}

	public String getTravelDaysName() {
		return travelDaysName;
	}

	public void setTravelDaysName(String travelDaysName) {
		this.travelDaysName = travelDaysName;
	}

	public int getBudgetId() {
		return budgetId;
	}

	public void setBudgetId(int budgetId) {
		this.budgetId = budgetId;
	}

	public String getBudgetStrId() {
		return budgetStrId;
	}

	public void setBudgetStrId(String budgetStrId) {
		this.budgetStrId = budgetStrId;
	}

	public int getBudgetMin() {
		return budgetMin;
	}

	public void setBudgetMin(int budgetMin) {
		this.budgetMin = budgetMin;
	}

	public int getBudgetMax() {
		return budgetMax;
	}

	public void setBudgetMax(int budgetMax) {
		this.budgetMax = budgetMax;
	}

	public String getBudgetName() {
		return budgetName;
	}

	public void setBudgetName(String budgetName) {
		this.budgetName = budgetName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderSort() {
		return orderSort;
	}

	public void setOrderSort(String orderSort) {
		this.orderSort = orderSort;
	}

	public ArrayList<DefaultItemData> getHotelStarData() {
		return hotelStarData;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to it show up here; a null
	 * list makes isModify return true.
	 */
	public void setHotelStarData(ArrayList<DefaultItemData> hotelStarData) {
		this.hotelStarData = hotelStarData;
	}

	public ArrayList<DefaultItemData> getFlightData() {
		return flightData;
	}

	public void setFlightData(ArrayList<DefaultItemData> flightData) {
		this.flightData = flightData;
	}

	public ArrayList<DefaultItemData> getMoreData() {
		return moreData;
	}

	public String getTravelTypeId() {
		return travelTypeId;
	}

	public void setTravelTypeId(String travelTypeId) {
		this.travelTypeId = travelTypeId;
	}

	public String getTravelTypeName() {
		return travelTypeName;
	}

	public void setTravelTypeName(String travelTypeName) {
		this.travelTypeName = travelTypeName;
	}
	
	public void setMoreData(ArrayList<DefaultItemData> moreData) {
		this.moreData = moreData;
	}
	/**
	 * Joins each item's getText with commas and adds no trailing comma; an empty list yields "".
	 * For example, texts A, B and C give "A,B,C". The local String shadows the field, so the list
	 * is reached through this.
	 */
	public String getMoreDataBuilder() {
		int size = moreData.size();
		String moreData = "";
		if(size > 0) {
			for (int i = 0; i < size; i++) {
				moreData += this.moreData.get(i).getText();
				if(i < size - 1) {
					moreData += ",";
				}
			}
		}
		return moreData;
	}
	
	/**
	 * Same joining rule as getMoreDataBuilder, applied to hotelStarData; one item X gives "X".
	 */
	public String getHotelStarDataBuilder() {
		int size = hotelStarData.size();
		String hotelStarData = "";
		if(size > 0) {
			for (int i = 0; i < size; i++) {
				hotelStarData += this.hotelStarData.get(i).getText();
				if(i < size - 1) {
					hotelStarData += ",";
				}
			}
		}
		return hotelStarData;
	}
	
	/**
	 * Same joining rule for flightData; two items P and Q give "P,Q".
	 */
	public String getFlightDataBuilder() {
		int size = flightData.size();
		String flightData = "";
		if(size > 0) {
			for (int i = 0; i < size; i++) {
				flightData += this.flightData.get(i).getText();
				if(i < size - 1) {
					flightData += ",";
				}
			}
		}
		return flightData;
	}

	/**
	 * Parcelable requires this static CREATOR. createFromParcel delegates to the Parcel
	 * constructor, and newArray gives an array of the requested size with every slot null.
	 */
	public static final Parcelable.Creator<FlightFilter> CREATOR = new Parcelable.Creator<FlightFilter>() {
		@Override
		public FlightFilter[] newArray(int size) {
			return new FlightFilter[size];
		}

		@Override
		public FlightFilter createFromParcel(Parcel source) {
			return new FlightFilter(source);
		}
	};
}
