/*
 * Holds one filter group: the server parameter name, a title, the list of allowed values and the
 * value picked, if any. It is built from a "condition" entry, changed by tag taps through
 * setSelected and clearSelctedState, and parcelled so the activity can restore it.
 */
package com.ixrivel.newproduct.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalenderFilterData implements Parcelable{

	protected String title;
	protected String paramsName;
	protected final ArrayList<String> source = new ArrayList<String>();
	protected String selected;
	
	public CalenderFilterData(Parcel in) {
		// The read order must match writeToParcel: name, title, selected, then the value list.
		this.paramsName = in.readString();
		this.title = in.readString();
		this.selected = in.readString();
		in.readStringList(this.source);
	}
	
	public CalenderFilterData(JSONObject json) throws JSONException {
		// optString yields an empty string for missing keys, so these fields are never null here.
		this.paramsName = json.optString("name");
		this.title = json.optString("title");
		JSONArray jsonArray = json.optJSONArray("value");
		if(jsonArray != null){
			for(int i = 0 ; i < jsonArray.length() ;i ++){
				this.source.add(jsonArray.optString(i));
			}
		}
	}

	public String getOnePositionData(int position){
		// A position past the end of the list gives null.
		if(this.source.size() == 0 || position >= this.source.size()){
			return null;
		}else{
			return this.source.get(position);
		}
	}
	
	public void setSelected(int position){
		// A position past the end leaves the current selection unchanged.
		if(this.source.size() == 0 || position >= this.source.size()){
			return;
		}else{
			this.selected = this.source.get(position);
		}
	}
	
	public void clearSelctedState(){
		selected = null;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.paramsName);
		dest.writeString(this.title);
		dest.writeString(this.selected);
		dest.writeStringList(this.source);
	}
	
	public static final Parcelable.Creator<CalenderFilterData> CREATOR = new Parcelable.Creator<CalenderFilterData>() {
		
		@Override
		public CalenderFilterData[] newArray(int size) {
			return new CalenderFilterData[size];
		}
		
		@Override
		public CalenderFilterData createFromParcel(Parcel source) {
			return new CalenderFilterData(source);
		}
	};
	
}
