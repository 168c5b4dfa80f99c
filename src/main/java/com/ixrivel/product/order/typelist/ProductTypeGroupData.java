/*
 * Holds one product type group: its type, its display name and its products. It is built either
 * from a JSON object or from a Parcel, and it writes itself back to a Parcel so it can pass
 * between Android components.
 */
package com.ixrivel.product.order.typelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.product.order.PoiType;
import com.ixrivel.product.order.ProductItemData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTypeGroupData implements Parcelable {

	public PoiType type;
	public String name;
	public ProductItemData[] products;

	public ProductTypeGroupData() {
	}

	public ProductTypeGroupData(JSONObject json) throws JSONException {
		type = PoiType.get(json.optString("type"));
		name = json.optString("typeName");
		JSONArray array = json.optJSONArray("product");
		// A missing or empty product array leaves products null, which the adapter treats as
		// having no children.
		if (array != null && array.length() > 0) {
			int lenght = array.length();
			products = new ProductItemData[lenght];
			for (int i = 0; i < lenght; i++) {
				products[i] = new ProductItemData(array.optJSONObject(i));
			}
		}
	}

	public ProductTypeGroupData(Parcel in) {
		type = PoiType.get(in.readInt());
		name = in.readString();
		// Fields are read in the same order writeToParcel writes them. A count of zero gives an
		// empty array rather than null.
		int length = in.readInt();
		products = new ProductItemData[length];
		for (int i = 0; i < length; i++) {
			products[i] = in.readParcelable(ProductItemData.class.getClassLoader());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type.ordinal());
		dest.writeString(name);
		// A null products array is written as a count of 0 with no entries.
		dest.writeInt(products == null ? 0 : products.length);
		if (products != null) {
			for (ProductItemData product : products)
				dest.writeParcelable(product, flags);
		}
	}

	public static final Parcelable.Creator<ProductTypeGroupData> CREATOR = new Parcelable.Creator<ProductTypeGroupData>() {
		public ProductTypeGroupData createFromParcel(Parcel in) {
			return new ProductTypeGroupData(in);
		}

		public ProductTypeGroupData[] newArray(int size) {
			return new ProductTypeGroupData[size];
		}
	};

}
