/*
 * Edit holds one editable trip plan: its header fields plus an ordered list of EditDay entries. It
 * can be built from a server JSON object, from a Parcel, or from an id pair followed by setters.
 * It can be written out as a Parcel, as a local JSON object, or as a submit string. The Parcel
 * constructor and writeToParcel must handle fields in the same order, and each EditDay's own
 * Parcel format is nested inside. countryIds is derived from the days only when loading from JSON,
 * so later edits to the days do not update it.
 */
package com.ixrivel.travel.journey.edit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Edit implements Parcelable {
	
	public static final Parcelable.Creator<Edit> CREATOR = new Parcelable.Creator<Edit>() {

		@Override
		public Edit[] newArray(int size) {
			return new Edit[size];
		}

		@Override
		public Edit createFromParcel(Parcel source) {
			return new Edit(source);
		}
		
	};
	
	/**
	 * The list order is the trip's day order, and toSubmitJSONString numbers days by their
	 * position here rather than by EditDay.index.
	 */
	public final ArrayList<EditDay> days = new ArrayList<EditDay>();
	
	/**
	 * Local id, which stays 0 when built from JSON and is written as selfId by toJSONObject.
	 */
	protected long id;
	/**
	 * Id read from the JSON "id" key and sent back as fromlineId on submit.
	 */
	protected String originalId;
	protected String title;
	protected Date start;
	protected Date end;
	protected int departCityId;
	protected String departCityName;
	protected int backCityId;
	protected String backCityName;
	/**
	 * Union of every day's country ids, or null when unset; its order follows HashSet iteration.
	 */
	protected int[] countryIds;

	public Edit(long id, String originalId) {
		this.id = id;
		this.originalId = originalId;
	}
	
	protected Edit(Parcel source) {
		id = source.readLong();
		originalId = source.readString();
		title = source.readString();
		// A stored time of 0 stands for a null Date, so a Date exactly at the epoch also reads
		// back as null.
		long time = source.readLong();
		start = (time == 0 ? null : new Date(time));
		time = source.readLong();
		end = (time == 0 ? null : new Date(time));
		departCityId = source.readInt();
		departCityName = source.readString();
		backCityId = source.readInt();
		backCityName = source.readString();
		// A count of -1 marks a null array, matching writeToParcel; any other value is the number
		// of ints that follow.
		int size = source.readInt();
		if (size == -1)
			countryIds = null;
		else {
			countryIds = new int[size];
			for (int i = 0; i < size; i++)
				countryIds[i] = source.readInt();
		}
		source.readTypedList(days, EditDay.CREATOR);
	}
	
	public Edit(JSONObject json) throws JSONException {
		// Only id, title and lineInfo are read, so the local id, dates and city fields keep their
		// defaults of 0 or null.
		originalId = json.optString("id");
		title = json.optString("title");
		Set<Integer> countries = new HashSet<Integer>();
		JSONArray array = json.optJSONArray("lineInfo");
		// A missing lineInfo array gives zero days and an empty countryIds rather than null.
		int length = (array == null ? 0 : array.length());
		for (int i = 0; i < length; i++) {
			EditDay day = new EditDay(array.getJSONObject(i));
			days.add(day);
			// Collecting into a set drops duplicates: days with countries [3, 12] and [12] give
			// countryIds holding 3 and 12 once each.
			countries.addAll(day.countries);
		}
		Iterator<Integer> it = countries.iterator();
		countryIds = new int[countries.size()];
		for (int i = 0; i < countryIds.length; i++)
			countryIds[i] = it.next();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(originalId);
		dest.writeString(title);
		dest.writeLong(start == null ? 0 : start.getTime());
		dest.writeLong(end == null ? 0 : end.getTime());
		dest.writeInt(departCityId);
		dest.writeString(departCityName);
		dest.writeInt(backCityId);
		dest.writeString(backCityName);
		if (countryIds == null)
			dest.writeInt(-1);
		else {
			dest.writeInt(countryIds.length);
			for (int i = 0; i < countryIds.length; i++)
				dest.writeInt(countryIds[i]);
		}
		dest.writeTypedList(days);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public int[] getCountryIds() {
		return countryIds;
	}
	
	/**
	 * Of the keys written here, the JSON constructor reads back only id, title and lineInfo.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", originalId);
		json.put("title", title);
		JSONArray array = new JSONArray();
		for (EditDay day : days)
			array.put(day.toJSONObject());
		json.put("lineInfo", array);
		json.put("selfId", id);
		json.put("departCityId", departCityId);
		json.put("departCityName", departCityName);
		json.put("backCityId", backCityId);
		json.put("backCityName", backCityName);
		// A null date yields a null Long, and org.json's put then leaves the key out.
		json.put("start", start == null ? null : start.getTime());
		json.put("end", end == null ? null : end.getTime());
		return json;
	}
	
	/**
	 * Returns null if any put throws JSONException.
	 */
	public String toSubmitJSONString() {
		try {
			JSONObject json = new JSONObject();
			json.put("fromlineId", originalId);
			// Times are sent in whole seconds, with 0 for unset: a start of 1,500,000,000,123 ms
			// is sent as 1,500,000,000.
			json.put("departureTime", start == null ? 0 : start.getTime() / 1000l);
			json.put("backTime", end == null ? 0 : end.getTime() / 1000l);
			json.put("departureCityId", departCityId);
			json.put("backCityId", backCityId);
			json.put("title", title);
			JSONArray array = new JSONArray();
			for (int i = 0, l = days.size(); i < l; i++) {
				JSONObject day = new JSONObject();
				// Day numbers are 1-based list positions, so the third entry is sent as day 3
				// whatever its index field holds.
				day.put("day", i + 1);
				EditDay editDay = days.get(i);
				int length = editDay.pois.size();
				JSONArray pois = new JSONArray();
				for (int j = 0; j < length; j++) {
					EditPoi poi = editDay.pois.get(j);
					pois.put(poi.id);
				}
				day.put("pois", pois);
				length = editDay.cities.size();
				JSONArray cities = new JSONArray();
				for (int j = 0; j < length; j++) {
					EditCity city = editDay.cities.get(j);
					cities.put(city.id);
				}
				// Each day sends only POI ids and city ids (under cityId); names and country ids
				// are not sent.
				day.put("cityId", cities);
				array.put(day);
			}
			json.put("days", array);
			return json.toString();
		} catch (JSONException e) {}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Edit) {
			Edit e = (Edit) o;
			if (e.id == id && e.departCityId == departCityId && e.backCityId == backCityId) {
				// Null-aware comparison: two nulls match, and exactly one null does not.
				if (e.originalId == null && originalId != null || 
						e.originalId != null && originalId == null || 
						e.originalId != null && originalId != null && !e.originalId.equals(originalId))
					return false;
				if (e.title == null && title != null || 
						e.title != null && title == null || 
						e.title != null && title != null && !e.title.equals(title))
					return false;
				if (e.start == null && start != null || 
						e.start != null && start == null || 
						e.start != null && start != null && !e.start.equals(start))
					return false;
				if (e.end == null && end != null || 
						e.end != null && end == null || 
						e.end != null && end != null && !e.end.equals(end))
					return false;
				return e.days.equals(days);
			}
		}
		return false;
	}

	@Override
	public Edit clone() {
		Edit e = new Edit(id, originalId);
		e.title = title;
		e.start = start;
		e.end = end;
		e.departCityId = departCityId;
		e.departCityName = departCityName;
		e.backCityId = backCityId;
		e.backCityName = backCityName;
		e.countryIds = countryIds;
		for (EditDay day : days)
			e.days.add(day.clone());
		return e;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOriginalId() {
		return originalId;
	}

	public void setOriginalId(String originalId) {
		this.originalId = originalId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public int getDepartCityId() {
		return departCityId;
	}

	public void setDepartCityId(int departCityId) {
		this.departCityId = departCityId;
	}

	public String getDepartCityName() {
		return departCityName;
	}

	public void setDepartCityName(String departCityName) {
		this.departCityName = departCityName;
	}

	public int getBackCityId() {
		return backCityId;
	}

	public void setBackCityId(int backCityId) {
		this.backCityId = backCityId;
	}

	public String getBackCityName() {
		return backCityName;
	}

	public void setBackCityName(String backCityName) {
		this.backCityName = backCityName;
	}

}
