/*
 * Read-only accessors for a city's id, coordinates, picture path and name.
 */
package com.ixrivel.travel.plantrip.city;

public interface CityBeanInterface {

	public int getId();

	public String getLat();

	public String getLng();

	public String getPicPath();

	public String getCnName();
}
