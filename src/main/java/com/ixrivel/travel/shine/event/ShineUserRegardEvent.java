/*
 * Event recording whether a user is regarded for a shine, carrying the shine and creator ids,
 * built either directly or from a Parcel that writeToParcel produced.
 */
package com.ixrivel.travel.shine.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ShineUserRegardEvent extends ShineEvent {
	
	public static final Parcelable.Creator<ShineUserRegardEvent> CREATOR = new Parcelable.Creator<ShineUserRegardEvent>() {
		
		@Override
		public ShineUserRegardEvent[] newArray(int size) {
			return new ShineUserRegardEvent[size];
		}
		
		@Override
		public ShineUserRegardEvent createFromParcel(Parcel source) {
			return new ShineUserRegardEvent(source);
		}
	};
	
	public final int shineId;
	public final int creatorId;
	public final boolean isRegarded;
	
	public ShineUserRegardEvent(int resultCode, int shineId, int creatorId, boolean isRegarded, Parcelable extra) {
		// Both direct constructors pass the constant 5 to ShineEvent along with the result code
		// and extra.
		super(resultCode, 5, extra);
		this.shineId = shineId;
		this.creatorId = creatorId;
		this.isRegarded = isRegarded;
	}
	
	public ShineUserRegardEvent(int resultCode, Bundle resultData, int shineId, int creatorId, boolean isRegarded, Parcelable extra) {
		super(resultCode, resultData, 5, extra);
		this.shineId = shineId;
		this.creatorId = creatorId;
		this.isRegarded = isRegarded;
	}
	
	public ShineUserRegardEvent(Parcel in) {
		super(in);
		shineId = in.readInt();
		creatorId = in.readInt();
		// Fields are read in the order writeToParcel writes them, after the superclass's data; the
		// flag travels as an int, 1 for true and any other value read as false.
		isRegarded = in.readInt() == 1;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(shineId);
		dest.writeInt(creatorId);
		dest.writeInt(isRegarded ? 1 : 0);
	}
	
}
