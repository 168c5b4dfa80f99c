/*
 * A destination country used in the grid, in the search list and, as a Parcelable, passed between
 * screens. It can be built from server JSON, from a search result or from a parcel. equals and
 * hashCode look only at id, so two entries with the same id but different names or selection state
 * count as equal.
 */
package com.ixrivel.travel.plantrip.country;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.plantrip.ISearchDataProvider;
import com.ixrivel.travel.plantrip.search.SearchDestination;

import elmevan.util.Tools;
import elmevan.widget.list.multicolumns.Column;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目的地数据结构
 */
public class PlanCountry implements Column, ISearchDataProvider {
	
	public int id;
	public String chineseName;
	public String englishName;
    /** 封面图url */
	public String pictureUrl;
    /** 是否新上线 */
	public boolean isNew;
	public boolean isSelected;
	
	public PlanCountry() {
		//empty
	}
	
	/**
	 * In both branches pictureUrl is left null, and for a city result englishName is also left
	 * null.
	 */
	public PlanCountry(SearchDestination dest) {
		if ("city".equals(dest.type)) {
            /** 类型为城市，表明属于某个国家，记录该国家信息 */
			id = dest.countryId;
			chineseName = dest.countryName;
		} else {
            /** 类型为目的地直接记录 */
			id = dest.destId;
			chineseName = dest.destName;
            englishName = dest.destEnName;
		}
	}
	
	/**
	 * optString gives an empty string, not null, when a name or the picture is missing; id and
	 * isnew are read through the Tools helpers.
	 */
	public PlanCountry(JSONObject json) throws JSONException {
		id = Tools.getInt(json, "id");
		chineseName = json.optString("cnName");
		englishName = json.optString("enName");
		pictureUrl = json.optString("pic");
		isNew = Tools.getBoolean(json, "isnew");
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; if one side's order changes
	 * without the other, every later field is misread. Booleans travel as 1 or 0.
	 */
	private PlanCountry(Parcel in) {
		id = in.readInt();
		chineseName = in.readString();
		englishName = in.readString();
		pictureUrl = in.readString();
		isNew = in.readInt() == 1 ? true : false;
		isSelected = in.readInt() == 1 ? true : false;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(chineseName);
		dest.writeString(englishName);
		dest.writeString(pictureUrl);
		dest.writeInt(isNew ? 1 : 0);
		dest.writeInt(isSelected ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<PlanCountry> CREATOR = new Parcelable.Creator<PlanCountry>() {

        @Override
        public PlanCountry createFromParcel(Parcel in) {
        	return new PlanCountry(in);
        }

        @Override
        public PlanCountry[] newArray(int size) {
            return new PlanCountry[size];
        }
    };
    
    @Override
    public boolean equals(Object o) {
    	if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlanCountry that = (PlanCountry) o;
        return this.id == that.id;
    }

    /**
     * Returns id itself, consistent with equals.
     */
    @Override
    public int hashCode() {
        return id;
    }

	@Override
	public int getId() {
		return id;
	}

	/**
	 * The name handed to search is the Chinese name.
	 */
	@Override
	public String getName() {
		return chineseName;
	}

}
