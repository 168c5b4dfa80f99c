/*
 * Describes a place as a country, a city and one selected id, Chinese name and type. It is built
 * empty, from explicit values, from a DestinationSearchResult or from a Parcel. getLocText joins
 * the non-empty names for display, and writeToParcel and the Parcel constructor move all seven
 * strings between components in one fixed order.
 */
package com.ixrivel.travel.shine.wanfa.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.travel.shine.search.DestinationSearchResult;

public class LocBean implements Parcelable{

    /**
     * 国家id
     */
    public String countryId;

    /**
     * 国家中文名
     */
    public String countryCnName;

    /**
     * 城市id
     */
    public String cityId;

    /**
     * 城市中文名
     */
    public String cityCnName;

    /**
     * 国家id或城市id或poi id
     */
    public String id;

    /**
     * 中文名
     */
    public String cnName;

    /**
     * 类型
     */
    public String type;
    
    public LocBean(){}

    public LocBean(String countryId, String countryCnName, String cityId, String cityCnName, String id, String cnName, String type) {
        this.countryId = countryId;
        this.countryCnName = countryCnName;
        this.cityId = cityId;
        this.cityCnName = cityCnName;
        this.id = id;
        this.cnName = cnName;
        this.type = type;
    }

    /**
     * A null result leaves every field null; otherwise the ids are turned into strings with
     * String.valueOf, whatever their type in the result.
     */
    public LocBean(DestinationSearchResult result){
        if(result != null){
            cnName = result.chineseName;
            cityCnName = result.city;
            countryCnName = result.country;
            type = result.type;
            id = String.valueOf(result.id);
            cityId = String.valueOf(result.cityId);
            countryId = String.valueOf(result.countryId);
        }
    }

    /**
     * Joins country, city and place name with " - " and skips null or empty parts, so no separator
     * leads or doubles. For example, country A, an empty city and name C give "A - C", and all
     * parts empty give an empty string.
     */
    public String getLocText(){
        String sym = " - ";
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(countryCnName)) {
            text.append(countryCnName);
        }
        if (!TextUtils.isEmpty(cityCnName)) {
            if (text.length() > 0) {
                text.append(sym);
            }
            text.append(cityCnName);
        }
        if (!TextUtils.isEmpty(cnName)) {
            if (text.length() > 0) {
                text.append(sym);
            }
            text.append(cnName);
        }
        return text.toString();
    }

    public static final Parcelable.Creator<LocBean> CREATOR = new Parcelable.Creator<LocBean>() {  
        public LocBean[] newArray(int size) {
            return new LocBean[size];  
        }  

        public LocBean createFromParcel(android.os.Parcel source) {
            return new LocBean(source);
        }  
    }; 

    /**
     * Reads the seven strings in the exact order writeToParcel writes them; adding or reordering a
     * field means changing both, or values land in the wrong fields.
     */
    public LocBean(android.os.Parcel in) {
        countryId = in.readString();
        countryCnName = in.readString();
        cityId = in.readString();
        cityCnName = in.readString();
        id = in.readString();
        cnName = in.readString();
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override  
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(countryId);
        dest.writeString(countryCnName);
        dest.writeString(cityId);
        dest.writeString(cityCnName);
        dest.writeString(id);
        dest.writeString(cnName);
        dest.writeString(type);
    }  
}
