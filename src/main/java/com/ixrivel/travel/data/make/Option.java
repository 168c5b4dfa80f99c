/*
 * Holds one trip-planning choice: a key, a display title and a list of OptionItem entries wrapped
 * in a chooser object. parse reads a JSON object and uses the key to pick the chooser: a
 * multi-choice list, a two-entry min/max range or a single-choice list. The object is passed as a
 * Parcelable, writing key, title and chooser in the order the Parcel constructor reads them back.
 */
package com.ixrivel.travel.data.make;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.IBaseSource;

import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Option implements Parcelable {
	
	/**
	 * parse compares the key against these to pick the chooser type; any other key, including
	 * KEY_TIMES, KEY_TOGETHER, KEY_DAYS and KEY_COUNTRY, falls to the single-choice branch.
	 */
	public static final String KEY_CITY = "toCity";
	public static final String KEY_PLACE = "toPoi";
	
	public static final String KEY_PERFERENCE = "travelType";
	
	public static final String KEY_TIMES = "times";
	public static final String KEY_DAY_LINE = "dayLine";
	
	public static final String KEY_TOGETHER = "together";
	public static final String KEY_DAYS = "days";
	public static final String KEY_COUNTRY = "country";
	
	public static final String UNLIMITED = "0";
	public static final String CASCADE = "100";
	public static final String NO_ID = "-1";
	
	protected String key;
	protected String title;
	private IBaseSource<? extends DefaultItemData> sourceData;

	
	/**
	 * sourceData ends up as the same object in both Options, so a selection change through either
	 * one shows in the other.
	 */
	public void copyFrom(Option opt){
		key = opt.key;
		title = opt.title;
		sourceData = opt.sourceData;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor: key, title, then the chooser, whose class name
		// writeParcelable records so it can be rebuilt.
		dest.writeString(key);
		dest.writeString(title);
		dest.writeParcelable(sourceData, flags);
	}
	
	public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
		public Option createFromParcel(Parcel in) {
			return new Option(in);
		}

		public Option[] newArray(int size) {
			return new Option[size];
		}
	};
	
	protected Option(Parcel in) {
		key = in.readString();
		title = in.readString();
		if(sourceData instanceof OptionSingleChoose){
			sourceData = in.readParcelable(OptionSingleChoose.class.getClassLoader());
		}else if(sourceData instanceof OptionMinAndMaxChoose){
			sourceData = in.readParcelable(OptionMinAndMaxChoose.class.getClassLoader());
		}else{
			sourceData = in.readParcelable(OptionMultiChoose.class.getClassLoader());
		}
	}
	
	public Option(){
		
	}

	public Option(JSONObject jo, String key) throws JSONException{
		parse(jo, key);
	}
	
	/**
	 * Overwrites all three fields, so calling it again replaces the chooser and drops any earlier
	 * selection; a non-object element in an array makes getJSONObject throw JSONException.
	 */
	public void parse(JSONObject jo, String key) throws JSONException{
		this.key = key;
		title = jo.optString("name");
		List<OptionItem> items = new ArrayList<OptionItem>();
		JSONArray temp;
		// City and place lists prefer an "option" array and fall back to "data" only when "option"
		// is absent; if the chosen entry is missing or not an array, temp is null and the list
		// stays empty.
		if(Option.KEY_CITY.equals(key)||Option.KEY_PLACE.equals(key)){
			sourceData = new OptionMultiChoose();
			if(jo.has("option")){
				temp = jo.optJSONArray("option");
			}else{
				temp = jo.optJSONArray("data");
			}
			
			if(temp!=null){
				for(int i=0;i<temp.length();i++){
					items.add(new OptionItem(temp.getJSONObject(i)));
				}
			}
			((OptionMultiChoose)sourceData).setListData(items);
		}else if(Option.KEY_PERFERENCE.equals(key)){
			sourceData = new OptionMultiChoose();
			temp = jo.optJSONArray("data");
			for(int i=0;temp!=null&&i<temp.length();i++){
				items.add(new OptionItem(temp.getJSONObject(i)));
			}
			((OptionMultiChoose)sourceData).setListData(items);
		}else if(Option.KEY_DAY_LINE.equals(key)){
			// For minDay 2 and maxDay 7 the list becomes ("2","minDay") and ("7","maxDay"), the id
			// holding the number, and 2 is recorded as the selection.
			int min = Tools.getInt(jo, "minDay");
			int max = Tools.getInt(jo, "maxDay");
			sourceData = new OptionMinAndMaxChoose();
			items.add(new OptionItem(String.valueOf(min), "minDay"));
			items.add(new OptionItem(String.valueOf(max), "maxDay"));
			((OptionMinAndMaxChoose)sourceData).setListData(items);
			((OptionMinAndMaxChoose)sourceData).setSelected(min);
		}else{
			// Any key not matched above becomes a single-choice list read from "data"; a missing
			// array gives an empty list.
			sourceData = new OptionSingleChoose();
			temp = jo.optJSONArray("data");
			for(int i=0;temp!=null&&i<temp.length();i++){
				items.add(new OptionItem(temp.getJSONObject(i)));
			}
			((OptionSingleChoose)sourceData).setListData(items);
		}
		
	}
	
	
	

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public IBaseSource<? extends DefaultItemData> getSourceData() {
		return sourceData;
	}

	public void setSourceData(IBaseSource<? extends DefaultItemData> sourceData) {
		this.sourceData = sourceData;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the same three fields that equals compares, with null counting as 0, so equal
		// Options hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result
				+ ((sourceData == null) ? 0 : sourceData.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same class, so a subclass instance never equals a plain Option; the
		// chooser comparison relies on the chooser's own equals.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Option other = (Option) obj;
		if (key == null) {
			if (other.key != null) {
				return false;
			}
		} else if (!key.equals(other.key)) {
			return false;
		}
		if (sourceData == null) {
			if (other.sourceData != null) {
				return false;
			}
		} else if (!sourceData.equals(other.sourceData)) {
			return false;
		}
		if (title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!title.equals(other.title)) {
			return false;
		}
		return true;
	}

	
	
}
