/*
 * Adds a selection flag to the parent city model and carries it through Parcel round trips.
 * writeToParcel appends the flag as 1 or 0 after the parent's fields, and the Parcel constructor
 * reads it back at the same position. The two must therefore stay in step with the parent's own
 * write and read order.
 */
package com.ixrivel.travel.first.guide;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.destination.City;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一次启动的选择城市类！
 */
public class SelectCity extends City {

   /**
    * Starts as false for JSON-built instances and stays that way until setSelected is called.
    */
   private boolean isSelected;
   
   
   
   public SelectCity(JSONObject json, String offlineDirPath) throws JSONException {
	super(json, offlineDirPath);
   }

   
   
   /**
    * Lets Parcel readers get a SelectCity rather than the parent type, by routing through the
    * protected Parcel constructor.
    */
   public static final Parcelable.Creator<SelectCity> CREATOR = new Parcelable.Creator<SelectCity>() {
		public SelectCity[] newArray(int size) {
			return new SelectCity[size];
	    }
		
		public SelectCity createFromParcel(Parcel source) {
			return new SelectCity(source);
	    }
	};
	
	
	
    protected SelectCity(Parcel in) {
		super(in);
		// Must run after super(in) because writeToParcel writes the flag last.
		isSelected = in.readInt() == 1;
    }
    
    
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(isSelected ? 1 : 0);
	}


     //==========================================================
	 //              get set 方法！
	 //==========================================================
	 
	 
    /**
	 * isSelected
	 * @return  the isSelected
     */
	public boolean isSelected() {
		return isSelected;
	}



	/**
	 * @param isSlected the isSelected to set
	 */
	public void setSelected(boolean isSlected) {
		this.isSelected = isSlected;
	}
   
}
