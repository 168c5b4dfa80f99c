/*
 * Holds one travel route offer (TehuiJourney) and builds it either from a server JSON object or
 * from a Parcel, so it can be passed between Android components. The JSON constructor maps server
 * keys onto fields, turns "<br>" markup into newlines and fills the nested Visa, Hotel, Flight,
 * SimpleJourney and HotJourney objects. writeToParcel and the Parcel constructor must handle
 * fields in exactly the same order, because a Parcel has no field names, only position. Every
 * array field is non-null after either constructor, and writeToParcel relies on that. The nested
 * HotJourney class follows the same pattern on a smaller scale.
 */
package com.ixrivel.tehui.journey;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TehuiJourney implements Parcelable {
	
	/**
	 * Integer route id, read through Tools.getInt from "lineId"; HotJourney keeps its own id as a
	 * String instead.
	 */
	protected int lineId;
	
	protected String title;
	protected String titleDetail;
	protected String coverUrl;
	protected String fromCity;
	protected String fromCityCode;
	protected String toCityShow;
	protected String toCity;
	protected String toCityCode;
	protected String tag;
	protected String travelTime;
	protected String dataProvideChinese;
	protected String introduce;
	protected String teamInfo;
	protected String costInfo;
	protected String bookInfo;
	protected String destinationInfo;
	protected String hotInfo;
	protected String shareUrl;
	
	protected boolean hasWebBook;
	protected String bookUrl;
	protected boolean hasConsultingPhone;
	protected String consultingPhone;
	
	protected String daysValue;
	protected int days;
	protected int hotelStars;
	protected int nights;
	protected int price;
	protected int priceCompare;
	protected int surplus;
	protected int recommends;
	public static final int STATUS_EXPIRED = 0;//过期
	/**
	 * Both constructors overwrite this, so the STATUS_EXPIRED default only holds for an object
	 * that neither constructor has filled.
	 */
	protected int status = STATUS_EXPIRED;
	protected boolean isDirect;
	protected boolean isFavorite;
	protected String flightDuration;
	protected String flightAverage;
	protected boolean allowOrder;
	/**
	 * After construction these four arrays are empty when their JSON key is missing, never null;
	 * writeToParcel reads their lengths without a null check.
	 */
	protected String[] spots;
	protected String[] hotDestinations;
	protected Hotel[] hotels;
	protected SimpleJourney[] others;
	
	/**
	 * Stays null when the matching JSON object is absent, and the null survives a Parcel round
	 * trip through writeParcelable and readParcelable.
	 */
	protected Visa visa;
	protected Flight flightGo;
	protected Flight flightBack;
	protected HotJourney hotJourney;
	
	public boolean isAllowOrder() {
		return allowOrder;
	}

	public void setAllowOrder(boolean allowOrder) {
		this.allowOrder = allowOrder;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(lineId);
		dest.writeString(title);
		dest.writeString(titleDetail);
		dest.writeString(coverUrl);
		dest.writeString(fromCity);
		dest.writeString(fromCityCode);
		dest.writeString(toCityShow);
		dest.writeString(toCity);
		dest.writeString(toCityCode);
		dest.writeString(tag);
		dest.writeString(travelTime);
		dest.writeString(dataProvideChinese);
		dest.writeString(introduce);
		dest.writeString(teamInfo);
		dest.writeString(costInfo);
		dest.writeString(bookInfo);
		dest.writeString(destinationInfo);
		dest.writeString(hotInfo);
		dest.writeString(shareUrl);
		// Parcel has no boolean writer in this code, so each flag goes as 1 or 0; the reader
		// treats only 1 as true.
		dest.writeInt(hasWebBook? 1: 0);
		dest.writeString(bookUrl);
		dest.writeInt(hasConsultingPhone? 1: 0);
		dest.writeString(consultingPhone);
		dest.writeString(daysValue);
		dest.writeInt(days);
		dest.writeInt(hotelStars);
		dest.writeInt(nights);
		dest.writeInt(price);
		dest.writeInt(priceCompare);
		dest.writeInt(surplus);
		dest.writeInt(recommends);
		dest.writeInt(status);
		dest.writeInt(isDirect? 1: 0);
		dest.writeInt(isFavorite? 1:0);
		dest.writeString(flightDuration);
		dest.writeString(flightAverage);
		// Each array is written as its length followed by its elements, so the reader can size the
		// array first. A null array set through a setter makes .length throw here.
		int count = spots.length;
		dest.writeInt(count);
		for (int k = 0; k < count; ++k) {
			dest.writeString(spots[k]);
		}
		count = hotDestinations.length;
		dest.writeInt(count);
		for (int k = 0; k < count; ++k) {
			dest.writeString(hotDestinations[k]);
		}
		count = hotels.length;
		dest.writeInt(count);
		for (int k = 0; k < count; ++k) {
			// The caller's flag is passed on to each nested Parcelable unchanged.
			dest.writeParcelable(hotels[k], flag);
		}
		count = others.length;
		dest.writeInt(count);
		for (int k = 0; k < count; ++k) {
			dest.writeParcelable(others[k], flag);
		}
		// These four objects may be null; writeParcelable records the null and readParcelable on
		// the other side returns null.
		dest.writeParcelable(visa, flag);
		dest.writeParcelable(flightGo, flag);
		dest.writeParcelable(flightBack, flag);
		dest.writeParcelable(hotJourney, flag);
		// Written last because the Parcel constructor reads allowOrder last; both sides must keep
		// it in that position.
		dest.writeInt(allowOrder? 1: 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Android finds this static field by name to rebuild TehuiJourney objects from a Parcel.
	 */
	public static final Parcelable.Creator<TehuiJourney> CREATOR = new Parcelable.Creator<TehuiJourney>() {

		@Override
		public TehuiJourney createFromParcel(Parcel source) {
			return new TehuiJourney(source);
		}

		@Override
		public TehuiJourney[] newArray(int size) {
			return new TehuiJourney[size];
		}
	};
	
	/**
	 * Reads the values in the order writeToParcel wrote them. Only the CREATOR and subclasses use
	 * it, because it is protected.
	 */
	protected TehuiJourney(Parcel source) {
		lineId = source.readInt();
		this.title = source.readString();
		this.titleDetail = source.readString();
		this.coverUrl = source.readString();
		this.fromCity = source.readString();
		this.fromCityCode = source.readString();
		this.toCityShow = source.readString();
		this.toCity = source.readString();
		this.toCityCode = source.readString();
		this.tag = source.readString();
		this.travelTime = source.readString();
		this.dataProvideChinese = source.readString();
		this.introduce = source.readString();
		this.teamInfo = source.readString();
		this.costInfo = source.readString();
		this.bookInfo = source.readString();
		this.destinationInfo = source.readString();
		this.hotInfo = source.readString();
		this.shareUrl = source.readString();
		this.hasWebBook = source.readInt() == 1;
		this.bookUrl = source.readString();
		this.hasConsultingPhone = source.readInt() == 1;
		this.consultingPhone = source.readString();
		this.daysValue = source.readString();
		this.days = source.readInt();
		this.hotelStars = source.readInt();
		this.nights = source.readInt();
		this.price = source.readInt();
		this.priceCompare = source.readInt();
		this.surplus = source.readInt();
		this.recommends = source.readInt();
		this.status = source.readInt();
		this.isDirect = source.readInt() == 1;
		this.isFavorite = source.readInt() == 1;
		this.flightDuration = source.readString();
		this.flightAverage = source.readString();
		// Reads the length first, then exactly that many elements. For example, a stored count of
		// 2 gives a two-slot array filled by two readString calls.
		int count = source.readInt();
		spots = new String[count];
		for (int k = 0; k < count; ++k) {
			spots[k] = source.readString();
		}
		count = source.readInt();
		hotDestinations = new String[count];
		for (int k = 0; k < count; ++k) {
			hotDestinations[k] = source.readString();
		}
		count = source.readInt();
		hotels = new Hotel[count];
		for (int k = 0; k < count; ++k) {
			// Each nested read is given its own class's loader, so the Parcel can find the
			// concrete class it is rebuilding.
			hotels[k] = source.readParcelable(Hotel.class.getClassLoader());
		}
		count = source.readInt();
		others = new SimpleJourney[count];
		for (int k = 0; k < count; ++k) {
			others[k] = source.readParcelable(SimpleJourney.class.getClassLoader());
		}
		visa = source.readParcelable(Visa.class.getClassLoader());
		flightGo = source.readParcelable(Flight.class.getClassLoader());
		flightBack = source.readParcelable(Flight.class.getClassLoader());
		hotJourney = source.readParcelable(HotJourney.class.getClassLoader());
		allowOrder = source.readInt() == 1;
	}
	
	/**
	 * Maps server keys to fields, and several keys differ from the field names (for example
	 * "titleAll" becomes titleDetail and "picPath" becomes coverUrl). optString gives an empty
	 * string for a missing key. The get... calls instead throw JSONException when their key is
	 * missing, so missing required keys inside the nested objects abort the whole build.
	 */
	public TehuiJourney(JSONObject json) throws JSONException {
		lineId = Tools.getInt(json, "lineId");
		title = json.optString("title");
		titleDetail = json.optString("titleAll");
		coverUrl = json.optString("picPath");
		fromCity = json.optString("fromCity");
		fromCityCode = json.optString("fromCityCode");
		// toCityShow keeps the display name from "toCity", while toCity and toCityCode come from
		// the separate keys used for ordering.
		toCityShow = json.optString("toCity");
		toCity = json.optString("toCityNameForOrder");
		toCityCode = json.optString("toCityForOrder");
		tag = json.optString("travelType");
		// Turns the server's "<br>" tags into newlines and trims the ends, so text such as
		// "Mon<br>Wed " becomes "Mon\nWed". The same steps are applied to the long text fields
		// below.
		travelTime = json.optString("travelDepTimeShow").replaceAll("<br>", "\n").trim();
		
		dataProvideChinese =  json.optString("dataFromName");
		introduce =  json.optString("schedule").replaceAll("<br>", "\n").trim();
		teamInfo =  json.optString("teamTrip").replaceAll("<br>", "\n").trim();
		costInfo =  json.optString("costInclude").replaceAll("<br>", "\n").trim();
		bookInfo =  json.optString("notes").replaceAll("<br>", "\n").trim();  
		hotInfo = json.optString("desHot");
		shareUrl =  json.optString("shareUrl");
		hasWebBook =Tools.getBoolean(json, "isBookWeb");
		bookUrl = json.optString("fromUrl");
		
		hasConsultingPhone = Tools.getBoolean(json, "isBookPhone");
		consultingPhone = json.optString("dataFromPhone");
		
		destinationInfo =  json.optString("desc").replaceAll("<br>", "\n").trim();
		if (!TextUtils.isEmpty(destinationInfo)) {
			 destinationInfo= destinationInfo.replaceAll("<br>", "\n").trim();
		}
		days = Tools.getInt(json, "days");
		daysValue = json.optString("daysShow");
		hotelStars = Tools.getInt(json, "hotelStar");
		json.optString("hotelStar");
		
		price = Tools.getInt(json, "price");
		priceCompare =Tools.getInt(json, "priceAnalysis");
		String extra = json.optString("bit");
		// An empty "bit" value becomes 0, otherwise the text is parsed. A non-numeric value such
		// as "abc" throws NumberFormatException, which is not a JSONException and is not declared
		// here.
		surplus = extra == null || extra.length() == 0? 0: Integer.parseInt(extra);
		
		extra = json.optString("recommended");
		// Unlike surplus, a missing "recommended" value defaults to 1, not 0.
		recommends = extra == null || extra.length() == 0? 1: Integer.parseInt(extra);
		status = Tools.getInt(json, "status");
		isDirect = Tools.getBoolean(json, "isDirect");
		isFavorite = Tools.getBoolean(json, "isFavorite");
		JSONObject jsonJourney = json.optJSONObject("visa");
		// An empty visa object is treated the same as a missing one, leaving visa null.
		if (jsonJourney != null && jsonJourney.length() > 0) {
			visa = new Visa(jsonJourney);
		}
		// nights is set only from "hotelNum" inside the hotel object and stays 0 when that object
		// or that key is missing. A non-empty "hotelNum" also makes the "list" array required.
		jsonJourney = json.optJSONObject("hotel");
		if (jsonJourney == null) {
			hotels = new Hotel[0];
		} else {
			extra = jsonJourney.optString("hotelNum");
			if (TextUtils.isEmpty(extra)) {
				hotels = new Hotel[0];
			} else {
				nights = Integer.parseInt(extra);
				JSONArray jsonHotel = jsonJourney.getJSONArray("list");
				int count = jsonHotel.length();
				hotels = new Hotel[count];
				for (int k = 0; k < count; ++k) {
					hotels[k] = new Hotel(jsonHotel.getJSONObject(k));
				}
			}
		}
		jsonJourney = json.optJSONObject("airport");
		// "flightTimeCnt" and "flightTimeAage" are required once a non-empty airport object is
		// present. The flight list is optional.
		if (jsonJourney != null && jsonJourney.length() > 0) {
			flightDuration = jsonJourney.getString("flightTimeCnt");
			flightAverage = jsonJourney.getString("flightTimeAage");
			JSONArray jsonFlights = jsonJourney.optJSONArray("list");
			if (jsonFlights != null) {
				int count = jsonFlights.length();
				// The first list entry is the outbound flight and the second the return flight;
				// later entries are ignored. For example, a list of 3 fills flightGo from index 0
				// and flightBack from index 1. A list of 1 leaves flightBack null.
				if (count > 0) {
					flightGo = new Flight(jsonFlights.getJSONObject(0));
				}
				if (count > 1) {
					flightBack = new Flight(jsonFlights.getJSONObject(1));
				}
			}
		}
		// The local name jsonSpots is reused for three unrelated arrays. Each missing array
		// becomes an empty array rather than null.
		JSONArray jsonSpots = json.optJSONArray("brightSpotTag");
		if (jsonSpots == null) {
			spots = new String[0];
		} else {
			int count = jsonSpots.length();
			spots = new String[count];
			for (int k = 0; k < count; ++k) {
				spots[k] = jsonSpots.getString(k);
			} 
		}
		jsonSpots = json.optJSONArray("hotPlace");
		if (jsonSpots == null) {
			hotDestinations = new String[0];
		} else {
			int count = jsonSpots.length();
			hotDestinations = new String[count];
			for (int k = 0; k < count; ++k) {
				hotDestinations[k] = jsonSpots.getString(k);
			}
		}
		jsonSpots = json.optJSONArray("browseLine");
		if (jsonSpots == null) {
			others = new SimpleJourney[0];
		} else {
			int count = jsonSpots.length();
			others = new SimpleJourney[count];
			for (int k = 0; k < count; ++k) {
				others[k] = new SimpleJourney(jsonSpots.getJSONObject(k));
			}
		}
		
		JSONObject jsobj = json.optJSONObject("hotLine");
		// hotJourney is built only from a non-empty "hotLine" object; otherwise it stays null.
		if(jsobj!= null&&jsobj.length()>0){
			hotJourney = new HotJourney(json.getJSONObject("hotLine"));
		}
		// The lowercase key "alloworder" is read here, and a Parcel carries the value as the final
		// int.
		allowOrder = Tools.getBoolean(json, "alloworder");
	}
	
	
	/**
	 * Short summary of one featured route, nested so TehuiJourney can carry it through a Parcel as
	 * a single object.
	 */
	public static class HotJourney implements Parcelable{
		
		 protected String id;
		 protected String title;
		 protected String spot;
		 protected String coverUrl;
		 
		 /**
		  * Android finds this static field by name to rebuild a HotJourney; the outer class's
		  * reader relies on it.
		  */
		 public static final Parcelable.Creator<HotJourney> CREATOR = new Parcelable.Creator<HotJourney>() {

			@Override
			public HotJourney createFromParcel(Parcel source) {
				return new HotJourney(source);
			}

			@Override
			public HotJourney[] newArray(int size) {
				return new HotJourney[size];
			}
		};
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(title);
			dest.writeString(spot);
			dest.writeString(coverUrl);
		}

		 protected HotJourney(Parcel source){

			 this.id = source.readString();
			 this.title = source.readString();
			 this.spot = source.readString();
			 this.coverUrl = source.readString();
		 }
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		/**
		 * All four keys are required: any missing key throws JSONException, and that exception
		 * also aborts the enclosing TehuiJourney constructor.
		 */
		protected HotJourney(JSONObject json) throws JSONException{
			// The route id is kept as a String here, unlike the outer class's int lineId.
			this.id = json.getString("lineId");
			this.title=json.getString("title");
			this.spot =json.getString("spot");
			this.coverUrl = json.getString("picPath");
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSpot() {
			return spot;
		}

		public void setSpot(String spot) {
			this.spot = spot;
		}

		public String getCoverUrl() {
			return coverUrl;
		}

		public void setCoverUrl(String coverUrl) {
			this.coverUrl = coverUrl;
		}
	}
	
	
	public int getLineId() {
		return lineId;
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleDetail() {
		return titleDetail;
	}

	public void setTitleDetail(String titleDetail) {
		this.titleDetail = titleDetail;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getFromCity() {
		return fromCity;
	}

	public void setFromCity(String fromCity) {
		this.fromCity = fromCity;
	}

	public String getFromCityCode() {
		return fromCityCode;
	}

	public void setFromCityCode(String fromCityCode) {
		this.fromCityCode = fromCityCode;
	}

	public String getToCityShow() {
		return toCityShow;
	}

	public void setToCityShow(String toCityShow) {
		this.toCityShow = toCityShow;
	}

	public String getToCity() {
		return toCity;
	}

	public void setToCity(String toCity) {
		this.toCity = toCity;
	}

	public String getToCityCode() {
		return toCityCode;
	}

	public void setToCityCode(String toCityCode) {
		this.toCityCode = toCityCode;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDataProvideChinese() {
		return dataProvideChinese;
	}

	public void setDataProvideChinese(String dataProvideChinese) {
		this.dataProvideChinese = dataProvideChinese;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getTeamInfo() {
		return teamInfo;
	}

	public void setTeamInfo(String teamInfo) {
		this.teamInfo = teamInfo;
	}

	public String getCostInfo() {
		return costInfo;
	}

	public void setCostInfo(String costInfo) {
		this.costInfo = costInfo;
	}

	public String getBookInfo() {
		return bookInfo;
	}

	public void setBookInfo(String bookInfo) {
		this.bookInfo = bookInfo;
	}

	public String getDestinationInfo() {
		return destinationInfo;
	}

	public void setDestinationInfo(String destinationInfo) {
		this.destinationInfo = destinationInfo;
	}

	public String getHotInfo() {
		return hotInfo;
	}

	public void setHotInfo(String hotInfo) {
		this.hotInfo = hotInfo;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	/**
	 * True when the JSON's "isBookWeb" was set; bookUrl holds the matching link from "fromUrl".
	 */
	public boolean hasWebBook() {
		return hasWebBook;
	}

	public void setHasWebBook(boolean hasWebBook) {
		this.hasWebBook = hasWebBook;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

	/**
	 * Paired with consultingPhone, which comes from "dataFromPhone".
	 */
	public boolean hasConsultingPhone() {
		return hasConsultingPhone;
	}

	public void setHasConsultingPhone(boolean hasConsultingPhone) {
		this.hasConsultingPhone = hasConsultingPhone;
	}

	public String getConsultingPhone() {
		return consultingPhone;
	}

	public void setConsultingPhone(String consultingPhone) {
		this.consultingPhone = consultingPhone;
	}

	/**
	 * Display text from "daysShow", kept apart from the numeric days value.
	 */
	public String getDaysValue() {
		return daysValue;
	}

	public void setDaysValue(String daysValue) {
		this.daysValue = daysValue;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public String getTravelTime() {
		return travelTime;
	}

	public void setTravelTime(String travelTime) {
		this.travelTime = travelTime;
	}

	public int getHotelStars() {
		return hotelStars;
	}

	public void setHotelStars(int hotelStars) {
		this.hotelStars = hotelStars;
	}

	/**
	 * Filled from the hotel object's "hotelNum", not from a key of its own, so it is 0 when no
	 * hotel data was sent.
	 */
	public int getNights() {
		return nights;
	}

	public void setNights(int nights) {
		this.nights = nights;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPriceCompare() {
		return priceCompare;
	}

	public void setPriceCompare(int priceCompare) {
		this.priceCompare = priceCompare;
	}

	public int getSurplus() {
		return surplus;
	}

	public void setSurplus(int surplus) {
		this.surplus = surplus;
	}

	public int getRecommends() {
		return recommends;
	}

	public void setRecommends(int recommends) {
		this.recommends = recommends;
	}

	/**
	 * Compare the result with STATUS_EXPIRED; any other value comes straight from the JSON or
	 * Parcel.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isDirect() {
		return isDirect;
	}

	public void setDirect(boolean isDirect) {
		this.isDirect = isDirect;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getFlightDuration() {
		return flightDuration;
	}

	public void setFlightDuration(String flightDuration) {
		this.flightDuration = flightDuration;
	}

	public String getFlightAverage() {
		return flightAverage;
	}

	public void setFlightAverage(String flightAverage) {
		this.flightAverage = flightAverage;
	}

	/**
	 * The internal array itself is returned, so changes the caller makes to its elements change
	 * this object too.
	 */
	public String[] getSpots() {
		return spots;
	}

	/**
	 * Passing null here makes a later writeToParcel throw, because it reads the array length; the
	 * same holds for the other array setters.
	 */
	public void setSpots(String[] spots) {
		this.spots = spots;
	}

	public String[] getHotDestinations() {
		return hotDestinations;
	}

	public void setHotDestinations(String[] hotDestinations) {
		this.hotDestinations = hotDestinations;
	}

	public Hotel[] getHotels() {
		return hotels;
	}

	public void setHotels(Hotel[] hotels) {
		this.hotels = hotels;
	}

	public SimpleJourney[] getOthers() {
		return others;
	}

	public void setOthers(SimpleJourney[] others) {
		this.others = others;
	}

	public Visa getVisa() {
		return visa;
	}

	public void setVisa(Visa visa) {
		this.visa = visa;
	}

	/**
	 * Null when the airport list was empty or absent; getFlightBack is also null when the list had
	 * fewer than two entries.
	 */
	public Flight getFlightGo() {
		return flightGo;
	}

	public void setFlightGo(Flight flightGo) {
		this.flightGo = flightGo;
	}

	public Flight getFlightBack() {
		return flightBack;
	}

	public void setFlightBack(Flight flightBack) {
		this.flightBack = flightBack;
	}

	/**
	 * Null when the JSON had no non-empty "hotLine" object.
	 */
	public HotJourney getHotJourney() {
		return hotJourney;
	}

	public void setHotJourney(HotJourney hotJourney) {
		this.hotJourney = hotJourney;
	}
}
