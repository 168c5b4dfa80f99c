/*
 * Single-choice list used by Option for a day range. Selection works only by position, and its
 * Parcel constructor reads an item count and then that many OptionItem entries after the base
 * data.
 */
package com.ixrivel.travel.data.make;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.filter.BaseSingleChoose;

public class OptionMinAndMaxChoose extends BaseSingleChoose<OptionItem> {

	@Override
	public boolean setSelected(String id) {
		// Always refuses selection by id and leaves the current selection unchanged.
		return false;
	}
	
	@Override
	public boolean setSelected(int position, Object... params) {
		// Clearing first keeps exactly one selected value, stored as given; params are ignored.
		selected.clear();
		selected.add(position);
		return true;
	}
	
	public static final Parcelable.Creator<OptionMinAndMaxChoose> CREATOR = new Parcelable.Creator<OptionMinAndMaxChoose>() {  
        public OptionMinAndMaxChoose[] newArray(int size) {  
            return new OptionMinAndMaxChoose[size];  
        }  
        
        public OptionMinAndMaxChoose createFromParcel(Parcel source) {
			return new OptionMinAndMaxChoose(source);
		}
    };  
    
    public OptionMinAndMaxChoose(){
    	
    }
    public OptionMinAndMaxChoose(Parcel in){
		super(in);
		int len = in.readInt();
		// Emptying source first leaves only the len items read here, so the count must be followed
		// by exactly that many parcelables.
		source.clear();
		for(int i=0;i<len;i++){
			source.add((OptionItem)in.readParcelable(OptionItem.class.getClassLoader()));
		}
	}

	
}
