/*
 * Plain holder for a city's id and name and its country's id and name.
 */
package com.ixrivel.travel.journey.edit.model;

public class JourneyDayCityBean {
    public int id;
    public String name;
    public int countryId;
    public String countryName;
}
