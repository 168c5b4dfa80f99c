/*
 * Exposes a list item's type string and numeric show type.
 */
package com.ixrivel.travel.discovery.data;

public interface IDiscoverDataProvider {

    public String getType();

    public int getShowType();
}
