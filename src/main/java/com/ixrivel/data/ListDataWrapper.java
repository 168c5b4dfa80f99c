/*
 * Holds one page of a paged list of Parcelable items with its paging numbers, and moves it across
 * a Parcel. The item class is sent by name, so the reading side finds that class's static CREATOR
 * by reflection to rebuild the items. copyFrom merges a newer page into an existing wrapper.
 */
package com.ixrivel.data;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.system.ELog;

import java.util.ArrayList;
import java.util.List;

public class ListDataWrapper<T extends Parcelable> implements Parcelable {

	public static final Creator<ListDataWrapper> CREATOR = new Creator<ListDataWrapper>() {
		@Override
		public ListDataWrapper createFromParcel(Parcel source) {
			return new ListDataWrapper(source);
		}

		@Override
		public ListDataWrapper[] newArray(int size) {
			return new ListDataWrapper[size];
		}
	};

	public final ArrayList<T> data = new ArrayList<T>();
	public int page;
	public int nextPage;
	public int total;
	public boolean isClear;

	/**
	 * Fully qualified name of the item class. When it is null no items are written or read, so the
	 * list crosses the Parcel empty.
	 */
	public String dataClassName;

	public ListDataWrapper(String dataClassName, int page, int nextPage, int total, boolean isClear) {
		this.page = page;
		this.nextPage = nextPage;
		this.total = total;
		this.isClear = isClear;
		this.dataClassName = dataClassName;
	}

	@SuppressWarnings("rawtypes")
	protected ListDataWrapper(Parcel source) {
		page = source.readInt();
		nextPage = source.readInt();
		total = source.readInt();
		isClear = source.readInt() == 1;
		dataClassName = source.readString();

		// If the class cannot be found or has no public static CREATOR, the exception is logged
		// and data stays empty. The paging fields read above are kept.
		if (dataClassName != null) {
			try {
				Creator<T> creator = (Creator<T>) Class.forName(dataClassName).getField("CREATOR").get(null);
				source.readTypedList(data, creator);
			} catch (Exception e) {
				ELog.e(e);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(page);
		dest.writeInt(nextPage);
		dest.writeInt(total);
		dest.writeInt(isClear ? 1 : 0);
		dest.writeString(dataClassName);
		if (dataClassName != null) {
			dest.writeTypedList(data);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ListDataWrapper(String dataClassName, int page, int nextPage, int total, boolean isClear, List<T> data) {
		this(dataClassName, page, nextPage, total, isClear);
		this.data.addAll(data);
	}
	
	public ListDataWrapper(String dataClassName, int page, int nextPage, int total, List<T> data) {
		this(dataClassName, page, nextPage, total, false);
		this.data.addAll(data);
	}

	public void copyFrom(ListDataWrapper<T> data) {
		this.page = data.page;
		this.nextPage = data.nextPage;
		this.total = data.total;
		this.dataClassName = data.dataClassName;
		// An incoming page flagged isClear replaces the held items; otherwise its items are
		// appended after them.
		if (data.isClear) {
			this.data.clear();
		}
		this.data.addAll(data.data);
	}

}
