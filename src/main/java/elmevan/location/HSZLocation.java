/*
 * Holds one location fix (latitude, longitude, altitude, speed) with its address, province, city
 * and city code, and can be sent as a Parcelable whose constructor reads back exactly what
 * writeToParcel writes. Equality and hashing look only at the two coordinates.
 */
package elmevan.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One location fix with the place it names. Listeners fill it in place and send it as a Parcelable
 * "data" extra.
 */
public class HSZLocation implements Parcelable {

	private double latitude;
	private double longitude;
	private double altitude;
	private float speed;
	private String address;
	private String province;
	private String city;
	private String cityCode;

	public HSZLocation() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected HSZLocation(Parcel in) {
		// A Parcel carries no field names, so each read must match writeToParcel in type and
		// position. A new field has to be added at the same place in both methods.
		latitude = in.readDouble();
		longitude = in.readDouble();
		altitude = in.readDouble();
		speed = in.readFloat();
		address = in.readString();
		province = in.readString();
		city = in.readString();
		cityCode = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeDouble(altitude);
		dest.writeFloat(speed);
		dest.writeString(address);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(cityCode);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this static field by name when it rebuilds the object from a parcel, for
	 * example when reading it back out of an Intent extra.
	 */
	public static final Creator<HSZLocation> CREATOR = new Creator<HSZLocation>() {

		@Override
		public HSZLocation createFromParcel(Parcel source) {
			return new HSZLocation(source);
		}

		@Override
		public HSZLocation[] newArray(int size) {
			return new HSZLocation[size];
		}
	};

	/**
	 * Two fixes are equal when they name the same position: the same latitude and longitude.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof HSZLocation)) return false;
		HSZLocation other = (HSZLocation) o;
		// Double.compare, unlike ==, treats two NaN values as equal and 0.0 as different from
		// -0.0, which agrees with the bit patterns hashCode uses. Altitude, speed and the place
		// fields are ignored, so two fixes at the same coordinates with different addresses are
		// equal.
		return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode() {
		// Mixes the raw bits of both coordinates, so fixes that are equal always get the same
		// hash. The long multiplication may overflow, which only mixes the bits further, and the
		// last step folds the high half into the low half.
		long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		return (int) (bits ^ (bits >>> 32));
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
