/*
 * Holds one destination's info, product offers, menu groups and image posts, built either from a
 * JSON document or from a Parcel. The JSON constructor resolves relative picture paths against an
 * offline directory and hands nested objects to Product, DestinationPost and MenuGroup.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. Each
 * array travels as a count followed by its elements, and a null array is sent as a count of zero.
 */
package com.ixrivel.travel.destination.model;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Destination implements Parcelable {

	public final int id;

	public final String chineseName;

	public final String englishName;

	public final String description;

	public final String coverUrl;

	public final String customization;

	public final String language;

	public final String shareUrl;

	public final String productGroupTitle;

	/**
	 * 特惠
	 */
	public final Product tehui;

	public final Product product;

	public final MenuGroup[] groups;

	public final Recent[] recentCities;

	public final Recent[] recentPois;

	public final Recent[] recentJourneys;

	public final DestinationPost[] posts;

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a change to one side must be
	 * mirrored on the other. A count of zero is restored as null, so the empty recent arrays from
	 * the JSON constructor come back as null after a round trip.
	 */
	protected Destination(Parcel source) {
		id = source.readInt();
		chineseName = source.readString();
		englishName = source.readString();
		description = source.readString();
		coverUrl = source.readString();
		customization = source.readString();
		language = source.readString();
		shareUrl = source.readString();

		productGroupTitle = source.readString();
		tehui = source.readParcelable(Product.class.getClassLoader());
		product = source.readParcelable(Product.class.getClassLoader());

		int count = source.readInt();
		if (count == 0) {
			groups = null;
		} else {
			groups = new MenuGroup[count];
			readArray(groups, source, MenuGroup.class.getClassLoader());
		}

		count = source.readInt();
		if (count == 0) {
			recentCities = null;
		} else {
			recentCities = new Recent[count];
			readArray(recentCities, source, Recent.class.getClassLoader());
		}

		count = source.readInt();
		if (count == 0) {
			recentPois = null;
		} else {
			recentPois = new Recent[count];
			readArray(recentPois, source, Recent.class.getClassLoader());
		}

		count = source.readInt();
		if (count == 0) {
			recentJourneys = null;
		} else {
			recentJourneys = new Recent[count];
			readArray(recentJourneys, source, Recent.class.getClassLoader());
		}

		count = source.readInt();
		if (count == 0) {
			posts = null;
		} else {
			posts = new DestinationPost[count];
			readArray(posts, source, DestinationPost.class.getClassLoader());
		}
	}

	/**
	 * Fills every slot of the already sized array in order, one readParcelable per element.
	 */
	private void readArray(Parcelable[] array, Parcel parcel, ClassLoader loader) {
		for (int i = 0; i < array.length; i++)
			array[i] = parcel.readParcelable(loader);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(chineseName);
		dest.writeString(englishName);
		dest.writeString(description);
		dest.writeString(coverUrl);
		dest.writeString(customization);
		dest.writeString(language);
		dest.writeString(shareUrl);
		dest.writeString(productGroupTitle);
		// writeParcelable also records the class name, and a null offer is written as a null
		// marker that readParcelable turns back into null.
		dest.writeParcelable(tehui, flags);
		dest.writeParcelable(product, flags);

		int count;
		if (groups == null) {
			count = 0;
		} else {
			count = groups.length;
		}
		dest.writeInt(count);
		for (int i = 0; i < count; i++)
			dest.writeParcelable(groups[i], flags);

		if (recentCities == null) {
			count = 0;
		} else {
			count = recentCities.length;
		}
		dest.writeInt(count);
		for (int i = 0; i < count; i++)
			dest.writeParcelable(recentCities[i], flags);

		if (recentPois == null) {
			count = 0;
		} else {
			count = recentPois.length;
		}
		dest.writeInt(count);
		for (int i = 0; i < count; i++)
			dest.writeParcelable(recentPois[i], flags);

		if (recentJourneys == null) {
			count = 0;
		} else {
			count = recentJourneys.length;
		}
		dest.writeInt(count);
		for (int i = 0; i < count; i++)
			dest.writeParcelable(recentJourneys[i], flags);

		if (posts == null) {
			count = 0;
		} else {
			count = posts.length;
		}
		dest.writeInt(count);
		for (int i = 0; i < count; i++)
			dest.writeParcelable(posts[i], flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Needs an "info" object, or getJSONObject throws JSONException. Missing string keys become
	 * empty strings through optString.
	 */
	public Destination(JSONObject root, String offlineDirPath) throws JSONException {
		JSONObject object = root.getJSONObject("info");

		id = Tools.getInt(object, "id");
		chineseName = object.optString("cnName");
		englishName = object.optString("enName");
		description = object.optString("describe");
		customization = object.optString("tlTitle");
		language = object.optString("language");
		shareUrl = object.optString("shareUrl");

		JSONObject group = root.optJSONObject("products");
		if (group == null) {
			productGroupTitle = null;
			tehui = null;
			product = null;
		} else {
			productGroupTitle = group.optString("title");

			JSONObject item;
			// Each offer is kept only when its object exists and the parsed Product has a non-zero
			// id. The second Product argument is 0 for tehui and 1 for product.
			Product p = (item = group.optJSONObject("tehui")) == null ? null : new Product(item, 0);
			tehui = p == null || p.id == 0 ? null : p;

			p = (item = group.optJSONObject("product")) == null ? null : new Product(item, 1);
			product = p == null || p.id == 0 ? null : p;
		}

		JSONArray array = root.optJSONArray("shinepics");
		if (array == null) {
			posts = null;
		} else {
			int count = array.length();
			posts = new DestinationPost[count];
			for (int i = 0; i < count; i++) {
				posts[i] = new DestinationPost(array.getJSONObject(i), offlineDirPath);
			}
		}

		array = root.optJSONArray("options");
		if (array == null) {
			groups = null;
		} else {
			int count = array.length();
			groups = new MenuGroup[count];
			for (int i = 0; i < count; i++) {
				groups[i] = new MenuGroup(array.getJSONObject(i), offlineDirPath);
			}
		}

		// The recent lists are never filled from JSON, so they start as empty arrays rather than
		// null.
		recentCities = new Recent[0];
		recentPois = new Recent[0];
		recentJourneys = new Recent[0];

		String tmp = object.optString("picture");
		// Relative picture values are joined directly to offlineDirPath with no separator added:
		// "/sdcard/dest/" plus "img/a.jpg" gives "/sdcard/dest/img/a.jpg". Values that
		// Tools.isHttp accepts, and every value when offlineDirPath is null, are kept as given.
		coverUrl = Tools.isHttp(tmp) || offlineDirPath == null ? tmp : (offlineDirPath + tmp);
	}

	/**
	 * Lets Parcel and Intent extras rebuild a Destination through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Destination> CREATOR = new Parcelable.Creator<Destination>() {

		@Override
		public Destination createFromParcel(Parcel source) {
			return new Destination(source);
		}

		@Override
		public Destination[] newArray(int size) {
			return new Destination[size];
		}

	};

}
