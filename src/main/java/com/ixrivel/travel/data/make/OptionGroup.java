/*
 * Groups Options under one heading. The JSON constructor turns each key of the "list" object into
 * an Option parsed with that key, and the Parcel path writes and reads the options as a typed list
 * through Option.CREATOR.
 */
package com.ixrivel.travel.data.make;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionGroup implements Parcelable {

	protected String title;
	protected List<Option> options;

	public OptionGroup(String title) {
		options = new ArrayList<Option>();
		this.title = title;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeTypedList(options);
	}
	
	public static final Parcelable.Creator<OptionGroup> CREATOR = new Parcelable.Creator<OptionGroup>() {
		public OptionGroup createFromParcel(Parcel in) {
			return new OptionGroup(in);
		}

		public OptionGroup[] newArray(int size) {
			return new OptionGroup[size];
		}
	};

	protected OptionGroup(Parcel in) {
		options = new ArrayList<Option>();
		title = in.readString();
		in.readTypedList(options, Option.CREATOR);
	}
	
	public OptionGroup(JSONObject jo) throws JSONException{
		options = new ArrayList<Option>();
		// getString and getJSONObject throw JSONException when "title" or "list" is missing, so
		// such input fails to construct rather than giving an empty group.
		title = jo.getString("title");
		JSONObject jOpts = jo.getJSONObject("list");
		Iterator<?> i = jOpts.keys();
		while(i.hasNext()){
			String key = i.next().toString();
			options.add(new Option(jOpts.getJSONObject(key), key));
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the live list, so callers adding or removing entries change this group directly.
	 */
	public List<Option> getOptions() {
		return options;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}

	
	
}
