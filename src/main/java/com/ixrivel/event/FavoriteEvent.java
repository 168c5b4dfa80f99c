/*
 * Event that reports a favorite being set or cleared for one item, identified by a numeric id and
 * a data type string, and that can travel through a Parcel.
 */
package com.ixrivel.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import elmevan.event.HSZEventManager;

public class FavoriteEvent extends HSZEventManager.HSZEvent {

	public static final Parcelable.Creator<FavoriteEvent> CREATOR = new Parcelable.Creator<FavoriteEvent>() {
		@Override
		public FavoriteEvent[] newArray(int size) {
			return new FavoriteEvent[size];
		}

		@Override
		public FavoriteEvent createFromParcel(Parcel source) {
			return new FavoriteEvent(source);
		}
	};

	public final int id;
	public final String dataType;
	public final boolean isFavorited;
	
	/**
	 * Builds the event and passes null as the bundle to the base event.
	 */
	public FavoriteEvent(int type, int id, String dataType, boolean isFavorited) {
		super(type, null);
		this.id = id;
		this.dataType = dataType;
		this.isFavorited = isFavorited;
	}
	public FavoriteEvent(int type, Bundle bundle, int id, String dataType, boolean isFavorited) {
		super(type, bundle);
		this.id = id;
		this.dataType = dataType;
		this.isFavorited = isFavorited;
	}
	
	/**
	 * Reads the base event fields first, then id, data type and the 1/0 flag, in the same order
	 * writeToParcel writes them.
	 */
	public FavoriteEvent(Parcel source) {
		super(source);
		this.id = source.readInt();
		this.dataType = source.readString();
		this.isFavorited = source.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.id);
		dest.writeString(this.dataType);
		dest.writeInt(this.isFavorited ? 1 : 0);
	}
}
