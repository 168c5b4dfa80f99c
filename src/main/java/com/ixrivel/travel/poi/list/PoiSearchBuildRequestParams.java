/*
 * Turns the current selections of a PoiTypeFilter into query parameters for a POI search request.
 * The full overload adds the sort order, optional coordinates, the selected tag, hotel star, price
 * and facility filters, and a page limit. The short overload sends only the tag and hotel filters.
 * Both return a TreeMap, so keys come out in alphabetical order, and both return null when no
 * filter is given.
 */
package com.ixrivel.travel.poi.list;

import android.text.TextUtils;

import com.ixrivel.travel.data.PoiType;
import com.ixrivel.travel.poi.list.filter.PoiFilterItem;
import com.ixrivel.travel.poi.list.filter.hotel.PoiHotelFilter;

import elmevan.location.HSZLocation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.TreeMap;

public class PoiSearchBuildRequestParams {

    /**
     * Page size sent as the limit parameter, by the full overload only.
     */
    private static final String MAX_COUNT = "20";

    public static TreeMap<String, String> builderListFilterParams(boolean isNeedGeo,
            HSZLocation location, PoiTypeFilter poiTypeFilter) {
        // A TreeMap keeps keys sorted, so the same selections always produce the same parameter
        // order.
        TreeMap<String, String> maps = new TreeMap<String, String>();

        // No filter means no request parameters at all, not an empty map.
        if (poiTypeFilter == null) {
            maps = null;
        } else {
            // sort
            String id = null;
            if (poiTypeFilter.getSortSelected() != null) {
                id = poiTypeFilter.getSortSelected().id;
            }
            if (!TextUtils.isEmpty(id)) {
                maps.put("sort", id);
            }

            // Coordinates are sent only when the caller asks for them and a location is known.
            double[] latlng = null;
            if (isNeedGeo && location != null) {
                latlng = new double[] {
                        location.getLatitude(), location.getLongitude()
                };
            }
            if (latlng != null) {
                // Six decimals, e.g. 39.9042 gives "39.904200" and 0.5 gives "0.500000".
                DecimalFormat decimalFormat = new DecimalFormat("0.000000",
                        DecimalFormatSymbols.getInstance(Locale.US));
                maps.put("lat", decimalFormat.format(latlng[0]));
                maps.put("lng", decimalFormat.format(latlng[1]));
            }

            PoiFilterItem filterItem = poiTypeFilter.getChildSelected();
            // Tag id "0" adds no tagids. PoiTypeFilter preselects a leading tag with that id, so
            // the default selection sends nothing. The id must be non-null here.
            if (filterItem != null && !filterItem.id.equals("0")) {
                maps.put("tagids", String.valueOf(filterItem.getId()));
            }

            // Hotel filters expect extras index 0 to hold star and price and index 1 to hold
            // facilities. With fewer than two extras, all hotel keys are skipped.
            if (PoiType.HOTEL.getType() == poiTypeFilter.poiType
                    && poiTypeFilter.extras.size() >= 2) {
                PoiHotelFilter hotelLevel = poiTypeFilter.extras.get(0);
                if (hotelLevel.hotelStar > 0) {
                    maps.put("hotelstar", String.valueOf(hotelLevel.hotelStar));
                }
                // Prices are sent only when they differ from the default of 0 and -1, and the two
                // keys always travel together. Example: low 0 and high 300 send minprice 0 and
                // maxprice 300.
                if (hotelLevel.priceLow != 0 || hotelLevel.priceHigh != -1) {
                    maps.put("minprice", String.valueOf(hotelLevel.priceLow));
                    maps.put("maxprice", String.valueOf(hotelLevel.priceHigh));
                }

                PoiHotelFilter facilities = poiTypeFilter.extras.get(1);
                String facilitiesIds = facilities.getSelectedIds();
                // An empty id list or "0" adds no facility key.
                if (!TextUtils.isEmpty(facilitiesIds) && !"0".equals(facilitiesIds)) {
                    maps.put("facility", facilitiesIds);
                }
            }
            maps.put("limit", MAX_COUNT);
        }
        return maps;
    }

    /**
     * Uses the same tag and hotel logic as the full overload, without sort, coordinates or limit.
     */
    public static TreeMap<String, String> builderListFilterParams(PoiTypeFilter poiTypeFilter) {
        TreeMap<String, String> maps = new TreeMap<String, String>();
        if (poiTypeFilter == null) {
            maps = null;
        } else {
            PoiFilterItem filterItem = poiTypeFilter.getChildSelected();
            if (filterItem != null && !filterItem.id.equals("0")) {
                maps.put("tagids", String.valueOf(filterItem.getId()));
            }
            if (PoiType.HOTEL.getType() == poiTypeFilter.poiType
                    && poiTypeFilter.extras.size() >= 2) {
                PoiHotelFilter hotelLevel = poiTypeFilter.extras.get(0);
                if (hotelLevel.hotelStar > 0) {
                    maps.put("hotelstar", String.valueOf(hotelLevel.hotelStar));
                }
                if (hotelLevel.priceLow != 0 || hotelLevel.priceHigh != -1) {
                    maps.put("minprice", String.valueOf(hotelLevel.priceLow));
                    maps.put("maxprice", String.valueOf(hotelLevel.priceHigh));
                }

                PoiHotelFilter facilities = poiTypeFilter.extras.get(1);
                String facilitiesIds = facilities.getSelectedIds();
                if (!TextUtils.isEmpty(facilitiesIds) && !"0".equals(facilitiesIds)) {
                    maps.put("facility", facilitiesIds);
                }
            }
        }
        return maps;
    }
}
