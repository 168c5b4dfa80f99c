/*
 * Multi-choice list of OptionItem entries. Beyond the base type it adds only Parcel support, which
 * reads an item count and then that many OptionItem parcelables after the base data.
 */
package com.ixrivel.travel.data.make;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.filter.BaseMultiChoose;

public class OptionMultiChoose extends BaseMultiChoose<OptionItem> {

	
	public static final Parcelable.Creator<OptionMultiChoose> CREATOR = new Parcelable.Creator<OptionMultiChoose>() {  
        public OptionMultiChoose[] newArray(int size) {  
            return new OptionMultiChoose[size];  
        }  
        public OptionMultiChoose createFromParcel(Parcel source) {  
            return new OptionMultiChoose(source);  
        }  
    };  
  
    public OptionMultiChoose(Parcel in) {  
    	super(in);
    	int len = in.readInt();
		// Emptying source before refilling leaves the list holding exactly the len items read from
		// the parcel.
		source.clear();
		for(int i=0;i<len;i++){
			source.add((OptionItem)in.readParcelable(OptionItem.class.getClassLoader()));
		}
    } 
    
    public OptionMultiChoose(){
    	
    }

}
