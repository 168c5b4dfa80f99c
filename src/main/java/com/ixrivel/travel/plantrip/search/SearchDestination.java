/*
 * Holds one destination search result, either a city or a country, and carries it between Android
 * components as a Parcelable. It can be filled from a JSON object or rebuilt from a Parcel, and
 * writeToParcel and the Parcel constructor must keep the same field order. The nested
 * SearchDataWrapper holds a page of these results for ListDataWrapper.
 */
package com.ixrivel.travel.plantrip.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.data.ListDataWrapper;

import elmevan.util.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDestination
  implements Parcelable
{
  /**
   * Rebuilds instances through the Parcel constructor, so it depends on the field order that
   * writeToParcel uses.
   */
  public static final Parcelable.Creator<SearchDestination> CREATOR = new Parcelable.Creator<SearchDestination>()
  {
    public SearchDestination createFromParcel(Parcel in)
    {
      return new SearchDestination(in);
    }
    
    public SearchDestination[] newArray(int size)
    {
      return new SearchDestination[size];
    }
  };
  /**
   * These values are matched against the type field, which SearchItemView compares with the
   * literal "country".
   */
  public static final String TYPE_CITY = "city";
  public static final String TYPE_COUNTRY = "country";
  public String areaName;
  public String countryName;
  public int countryId;
  public int destId;
  public String destName;
  public String destEnName;
  public double lat;
  public double lng;
  public String type;
  
  public SearchDestination() {}
  
  /**
   * Reads type, destId, destName, destEnName, countryId, countryName, areaName, lat, lng in the
   * same order writeToParcel writes them; reordering one side alone shifts every later value into
   * the wrong field.
   */
  public SearchDestination(Parcel in)
  {
    this.type = in.readString();
    this.destId = in.readInt();
    this.destName = in.readString();
    this.destEnName = in.readString();
    this.countryId = in.readInt();
    this.countryName = in.readString();
    this.areaName = in.readString();
    this.lat = in.readDouble();
    this.lng = in.readDouble();
  }
  
  /**
   * With optString, a missing string key gives an empty string rather than an exception; destName
   * is taken from the "cnName" key and destEnName from "enName".
   */
  public SearchDestination(JSONObject json)
    throws JSONException
  {
    this.type = json.optString("type");
    this.destId = Tools.getInt(json, "id");
    this.destName = json.optString("cnName");
    this.destEnName = json.optString("enName");
    this.countryId = Tools.getInt(json, "countryId");
    this.countryName = json.optString("countryName");
    this.areaName = json.optString("areaName");
    this.lat = Tools.getDouble(json, "lat");
    this.lng = Tools.getDouble(json, "lng");
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(this.type);
    dest.writeInt(this.destId);
    dest.writeString(this.destName);
    dest.writeString(this.destEnName);
    dest.writeInt(this.countryId);
    dest.writeString(this.countryName);
    dest.writeString(this.areaName);
    dest.writeDouble(this.lat);
    dest.writeDouble(this.lng);
  }
  
  /**
   * Paged list of SearchDestination results; each constructor passes this element class name to
   * ListDataWrapper along with the paging values.
   */
  public static class SearchDataWrapper
    extends ListDataWrapper<SearchDestination>
  {
    public static final Parcelable.Creator<SearchDataWrapper> CREATOR = new Parcelable.Creator<SearchDataWrapper>()
    {
      public SearchDestination.SearchDataWrapper createFromParcel(Parcel in)
      {
        return new SearchDestination.SearchDataWrapper(in);
      }
      
      public SearchDestination.SearchDataWrapper[] newArray(int size)
      {
        return new SearchDestination.SearchDataWrapper[size];
      }
    };
    
    public SearchDataWrapper(int page, int nextPage, int total, boolean isClear)
    {
      super(SearchDestination.class.getName(), page, nextPage, total, isClear);
    }
    
    public SearchDataWrapper(int page, int nextPage, int total, boolean isClear, List<SearchDestination> dataSource)
    {
      super(SearchDestination.class.getName(), page, nextPage, total, isClear, dataSource);
    }
    
    public SearchDataWrapper(Parcel in)
    {
      super(in);
    }
  }
}
