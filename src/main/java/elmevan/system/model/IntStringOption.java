/*
 * Holds a fixed int key and String value and converts them to and from a JSONObject, under the
 * names "key" and "value", and to and from a Parcel.
 */
package elmevan.system.model;

import android.os.Parcel;
import android.os.Parcelable;

import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An option with an int key and a text value, such as a city id and its name. Two options are
 * equal when both key and value are.
 */
public class IntStringOption implements Parcelable {

	public static final String KEY_KEY = "key";
	public static final String KEY_VALUE = "value";

	protected final int key;
	protected final String value;

	public IntStringOption(int key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * Reads the form toJSONObject writes.
	 */
	public IntStringOption(JSONObject json) throws JSONException {
		key = Tools.getInt(json, KEY_KEY);
		// optString gives an empty string when the name is absent. JSONObject.put with a null
		// value removes the name, so an option with a null value comes back from toJSONObject with
		// an empty value.
		value = json.optString(KEY_VALUE);
	}

	/**
	 * Reads in the order writeToParcel writes, the int first and then the string.
	 */
	protected IntStringOption(Parcel in) {
		key = in.readInt();
		value = in.readString();
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(KEY_KEY, key);
		json.put(KEY_VALUE, value);
		return json;
	}

	public int getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof IntStringOption)) return false;
		IntStringOption other = (IntStringOption) o;
		return key == other.key && (value == null ? other.value == null : value.equals(other.value));
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal options get the same hash. For example, key
		// 3 with a null value gives 31 * 3 + 0 = 93.
		return 31 * key + (value == null ? 0 : value.hashCode());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(key);
		dest.writeString(value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<IntStringOption> CREATOR = new Creator<IntStringOption>() {

		@Override
		public IntStringOption createFromParcel(Parcel source) {
			return new IntStringOption(source);
		}

		@Override
		public IntStringOption[] newArray(int size) {
			return new IntStringOption[size];
		}
	};
}
