/*
 * A parcelable event that carries a location in addition to the base type and extras. It writes
 * the location after the base fields and reads it back in the same order.
 */
package elmevan.location;

import android.os.Bundle;
import android.os.Parcel;

import elmevan.event.HSZEventManager;

public class HSZLocationEvent extends HSZEventManager.HSZEvent {

	public HSZLocation location;

	public HSZLocationEvent(int type, HSZLocation location) {
		super(type);
		this.location = location;
	}

	public HSZLocationEvent(int type, HSZLocation location, Bundle extras) {
		super(type, extras);
		this.location = location;
	}

	/**
	 * Base fields must be read before the location because writeToParcel writes them first.
	 */
	public HSZLocationEvent(Parcel in) {
		super(in);
		location = in.readParcelable(HSZLocation.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(location, flags);
	}

	/**
	 * A separate CREATOR makes unparcelling produce this subclass, location included, rather than
	 * a plain HSZEvent.
	 */
	public static final Creator<HSZLocationEvent> CREATOR = new Creator<HSZLocationEvent>() {

		@Override
		public HSZLocationEvent[] newArray(int size) {
			return new HSZLocationEvent[size];
		}

		@Override
		public HSZLocationEvent createFromParcel(Parcel source) {
			return new HSZLocationEvent(source);
		}
	};
}
