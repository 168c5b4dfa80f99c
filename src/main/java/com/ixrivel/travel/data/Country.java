/*
 * Describes a country with names, cover and tehui URLs, a description, and two lists of Top and
 * Topic items, parsed from JSON and carried across Android Parcels. The JSON constructor accepts
 * alternate key names for the id and the cover image, and fills each list only when its array key
 * is present. The Parcel constructor and writeToParcel handle the same eight values in the same
 * order. getLines and getTopics return the live lists, so changes made through them change this
 * country.
 */
package com.ixrivel.travel.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixrivel.travel.shine.Topic;

public class Country implements Parcelable {
	
	public static final String TYPE = "country";

	protected int id;
	protected String chineseName;
	protected String englishName;
	protected String coverUrl;
	protected String tehuiUrl;
	protected String description;
	/**
	 * Final lists are filled in place by both constructors and handed out directly by their
	 * getters.
	 */
	protected final List<Top> lines = new ArrayList<Top>();
	protected final List<Topic> topics = new ArrayList<Topic>();

	public Country() {
	}
	
	public Country(Parcel source) {
		id = source.readInt();
		chineseName = source.readString();
		englishName = source.readString();
		coverUrl = source.readString();
		tehuiUrl = source.readString();
		description = source.readString();
		source.readTypedList(lines, Top.CREATOR);
		source.readTypedList(topics, Topic.CREATOR);
	}
	
	public Country(JSONObject jsonObject) throws NumberFormatException, JSONException {
		// "id" is preferred over "cid". Either is read as a string and parsed, so a non-numeric
		// value throws NumberFormatException, and if neither key exists getString throws
		// JSONException.
		id = jsonObject.has("id") ? Integer.parseInt(jsonObject.getString("id")) : Integer.parseInt(jsonObject.getString("cid"));
		chineseName = jsonObject.optString("cnName");
		englishName = jsonObject.optString("enName");
		// "picture" wins over "picPath" when both are present. If neither exists, optString gives
		// an empty string.
		coverUrl = jsonObject.has("picture") ? jsonObject.optString("picture") : jsonObject.optString("picPath");
		tehuiUrl = jsonObject.optString("tehuiUrl");
		description = jsonObject.optString("describe");
		// An absent "top" key leaves lines empty instead of failing. A present key whose value is
		// not an array still throws.
		if (jsonObject.has("top")) {
			JSONArray jsonArray = jsonObject.getJSONArray("top");
			for (int index = 0, length = jsonArray.length(); index < length; index++) {
				lines.add(new Top(jsonArray.getJSONObject(index), null));
			}
		}
		if (jsonObject.has("topic")) {
			JSONArray jsonArray = jsonObject.getJSONArray("topic");
			for (int index = 0, length = jsonArray.length(); index < length; index++) {
				// Each topic is built as a com.ixrivel.shine.detail.Topic from its JSON object
				// before being added.
				topics.add(new com.ixrivel.shine.detail.Topic(jsonArray.getJSONObject(index)));
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must stay in step with the Parcel constructor: id, five strings, then the Top list and the
	 * Topic list.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(id);
		parcel.writeString(chineseName);
		parcel.writeString(englishName);
		parcel.writeString(coverUrl);
		parcel.writeString(tehuiUrl);
		parcel.writeString(description);
		parcel.writeTypedList(lines);
		parcel.writeTypedList(topics);
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getChineseName() {
		return chineseName;
	}
	
	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}
	
	public String getEnglishName() {
		return englishName;
	}
	
	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}
	
	public String getCoverUrl() {
		return coverUrl;
	}
	
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	public String getTehuiUrl() {
		return tehuiUrl;
	}
	
	public void setTehuiUrl(String tehuiUrl) {
		this.tehuiUrl = tehuiUrl;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public List<Top> getLines() {
		return lines;
	}
	
	public List<Topic> getTopics() {
		return topics;
	}
	
	public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {

		@Override
		public Country createFromParcel(Parcel source) {
			return new Country(source);
		}

		@Override
		public Country[] newArray(int size) {
			return new Country[size];
		}
	};
}
