/*
 * Turns one section of a home-page JSON feed into a typed group of items and carries it between
 * Android components as a Parcelable. The JSON constructor maps the "type" string to a Type
 * constant, and that constant picks the item class built from each "data" element. When the group
 * is read back from a Parcel, the same constant's creator rebuilds the items. writeToParcel and
 * the Parcel constructor must keep the same field order: title, description, arguments bundle,
 * type ordinal, then the item list. An unknown type gives a group with a null type and no items.
 */
package com.ixrivel.travel.index;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.index.city.IndexCityItem;
import com.ixrivel.travel.index.gallary.IndexGallaryItem;
import com.ixrivel.travel.index.group.recommend.IndexJourneyItem;
import com.ixrivel.travel.index.product.IndexProductItem;
import com.ixrivel.travel.index.shine.IndexShineItem;
import com.ixrivel.travel.index.topic.IndexTopicItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexGroup implements Parcelable {

	/**
	 * Each constant pairs the JSON "type" value it answers to with the Parcel creator of its item
	 * class. Only the ordinal goes into a Parcel, so writer and reader depend on the constants
	 * keeping the same order.
	 */
	public static enum Type {
		JOURNEY {
			@Override
			public String key() {
				return "line";
			}

			@Override
			public Parcelable.Creator<Parcelable> getCreator() {
				return IndexJourneyItem.CREATOR;
			}
		},
		GALLARY {
			@Override
			public String key() {
				return "activity";
			}

			@Override
			public Parcelable.Creator<Parcelable> getCreator() {
				return IndexGallaryItem.CREATOR;
			}
		},
		SHINES {
			@Override
			public String key() {
				return "shine";
			}

			@Override
			public Parcelable.Creator<Parcelable> getCreator() {
				return IndexShineItem.CREATOR;
			}
		},
		TOPICS {
			@Override
			public String key() {
				return "topic";
			}

			@Override
			public Parcelable.Creator<Parcelable> getCreator() {
				return IndexTopicItem.CREATOR;
			}
		},
		CITIES {
			@Override
			public String key() {
				return "cities";
			}

			@Override
			public Parcelable.Creator<Parcelable> getCreator() {
				return IndexCityItem.CREATOR;
			}
		},
		PRODUCT {
			@Override
			public String key() {
				return "travelLine";
			}
			@Override
			public Parcelable.Creator<Parcelable> getCreator() {
				return IndexProductItem.CREATOR;
			}
		};

		abstract public String key();
		abstract public Parcelable.Creator<Parcelable> getCreator();

		/**
		 * Returns the constant whose key equals the given string, or null when none matches, a
		 * null argument included; for example "cities" gives CITIES and "city" gives null.
		 */
		public static Type get(String type) {
			return JOURNEY.key().equals(type) ? JOURNEY : GALLARY.key().equals(
					type) ? GALLARY : SHINES.key().equals(type) ? SHINES
					: TOPICS.key().equals(type) ? TOPICS : CITIES.key().equals(
							type) ? CITIES : PRODUCT.key().equals(type) ? PRODUCT: null;
		}

		/**
		 * Inverse of ordinal() for the Parcel path; returns null for any number outside 0 to 5.
		 */
		public static Type get(int ordinal) {
			return JOURNEY.ordinal() == ordinal ? JOURNEY : GALLARY.ordinal() == ordinal ? GALLARY
					: SHINES.ordinal() == ordinal ? SHINES : TOPICS.ordinal() == ordinal ? TOPICS
							: CITIES.ordinal() == ordinal ? CITIES : PRODUCT.ordinal() == ordinal ? PRODUCT: null;
		}
	}

	public final String title;
	public final String description;
	public final Type type;
	public final Bundle arguments;
	/**
	 * Holds instances of the item class that matches type, and stays empty when type is null.
	 */
	public final ArrayList<Parcelable> items = new ArrayList<Parcelable>();

	public static final Parcelable.Creator<IndexGroup> CREATOR = new Parcelable.Creator<IndexGroup>() {

		@Override
        public IndexGroup[] newArray(int size) {
	        return new IndexGroup[size];
        }
		
        @Override
		public IndexGroup createFromParcel(Parcel in) {
			return new IndexGroup(in);
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(description);
		dest.writeBundle(arguments);
		// -1 marks a group with no type, and then no item list is written, so the reader must not
		// try to read one either.
		if (type == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(type.ordinal());
			dest.writeTypedList(items);
		}
	}
	
	private IndexGroup(Parcel in) {
		title = in.readString();
		description = in.readString();
		arguments = in.readBundle();
        int typeOrdinal = in.readInt();
        if (typeOrdinal == -1) {
            type = null;
        } else {
            type = Type.get(typeOrdinal);
            // The creator comes from the decoded type, so each element is rebuilt as the same item
            // class it was written as.
            in.readTypedList(items, type.getCreator());
        }
	}

	/**
	 * A missing "title" or "desc" becomes an empty string through optString. An absent or
	 * non-array "data" gives zero items, while an element that is not a JSON object makes
	 * getJSONObject throw JSONException.
	 */
	public IndexGroup(JSONObject data) throws JSONException {
		title = data.optString("title");
		description = data.optString("desc");
		type = Type.get(data.optString("type"));
		// Only PRODUCT groups put anything in this bundle; every other type keeps it empty.
		arguments = new Bundle();

		if (Type.JOURNEY.equals(type)) {
			JSONArray array = data.optJSONArray("data");
			int length = (array == null ? 0 : array.length());
			for (int i = 0; i < length; i++) {
				// The loop position i becomes each item's index within the group, so the third
				// element gets index 2.
				items.add(new IndexJourneyItem(array.getJSONObject(i), i));
			}
		} else if (Type.GALLARY.equals(type)) {
			JSONArray array = data.optJSONArray("data");
			int length = (array == null ? 0 : array.length());
			for (int i = 0; i < length; i++) {
				items.add(new IndexGallaryItem(array.getJSONObject(i), i));
			}
		} else if (Type.SHINES.equals(type)) {
			JSONArray array = data.optJSONArray("data");
			int length = (array == null ? 0 : array.length());
			for (int i = 0; i < length; i++) {
				items.add(new IndexShineItem(array.getJSONObject(i), i));
			}
		} else if (Type.TOPICS.equals(type)) {
			JSONArray array = data.optJSONArray("data");
			int length = (array == null ? 0 : array.length());
			for (int i = 0; i < length; i++) {
				items.add(new IndexTopicItem(array.getJSONObject(i), i));
			}
		} else if (Type.CITIES.equals(type)) {
			JSONArray array = data.optJSONArray("data");
			int length = (array == null ? 0 : array.length());
			for (int i = 0; i < length; i++) {
				items.add(new IndexCityItem(array.getJSONObject(i), i));
			}
		} else if (Type.PRODUCT.equals(type)) {
		    // extra product parameters are kept as string arguments
		    JSONObject ext = data.optJSONObject("ext");
		    if (ext != null) {
		        // The key iterator is untyped here, hence the cast; optString turns non-string
		        // values such as numbers into their text form.
		        @SuppressWarnings("unchecked")
                Iterator<String> keys = (Iterator<String>) ext.keys();
		        while (keys.hasNext()) {
		            String key = keys.next();
		            arguments.putString(key, ext.optString(key));
		        }
		    }
		    JSONArray array = data.optJSONArray("data");
            int length = (array == null ? 0 : array.length());
            for (int i = 0; i < length; i++) {
                items.add(new IndexProductItem(array.getJSONObject(i), i));
            }
        }
	}

	@Override
	public int describeContents() {
	    return 0;
	}

}
