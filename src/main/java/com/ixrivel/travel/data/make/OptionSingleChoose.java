/*
 * Single-choice list of OptionItem entries, used by Option for any key without a dedicated
 * chooser. It adds only Parcel support to the base class.
 */
package com.ixrivel.travel.data.make;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.filter.BaseSingleChoose;

public class OptionSingleChoose extends BaseSingleChoose<OptionItem> {

	
	public static final Parcelable.Creator<OptionSingleChoose> CREATOR = new Parcelable.Creator<OptionSingleChoose>() {  
        public OptionSingleChoose[] newArray(int size) {  
            return new OptionSingleChoose[size];  
        }  
        
        public OptionSingleChoose createFromParcel(Parcel source) {
			return new OptionSingleChoose(source);
		}
    };  
    
    public OptionSingleChoose(){
    	
    }
    public OptionSingleChoose(Parcel in){
		super(in);
		int len = in.readInt();
		// Emptying source first leaves it holding exactly the len items that follow the count,
		// each loaded with OptionItem's class loader.
		source.clear();
		for(int i=0;i<len;i++){
			source.add((OptionItem)in.readParcelable(OptionItem.class.getClassLoader()));
		}
	}

	

}
