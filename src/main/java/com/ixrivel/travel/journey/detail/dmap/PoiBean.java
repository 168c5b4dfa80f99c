/*
 * Adapts a JourneyPoi to PoiBeanInterface, reading id, name, cover, coordinates, type and ranking
 * from the wrapped object on each call. Coordinates and type are turned into text by string
 * concatenation, and the remaining members return fixed defaults.
 */
package com.ixrivel.travel.journey.detail.dmap;

import com.ixrivel.travel.journey.detail.model.JourneyPoi;
import com.ixrivel.travel.journey.edit.model.PoiBeanInterface;

public class PoiBean implements PoiBeanInterface {
    private JourneyPoi poi;

    public PoiBean(JourneyPoi poi) {
        this.poi = poi;
    }

    public JourneyPoi getJourneyPoi() {
        return poi;
    }

    @Override
    public int getId() {
        return poi.id;
    }

    @Override
    public String getCnName() {
        return poi.chineseName;
    }

    @Override
    public String getPicPath() {
        return poi.coverUrl;
    }

    @Override
    public String getLat() {
        // Concatenating with an empty string gives the default text form of lat; getLng does the
        // same for lng.
        return poi.lat + "";
    }

    @Override
    public String getLng() {
        return poi.lng + "";
    }

    @Override
    public String getPoiType() {
        return poi.poiType.getType() + "";
    }

    /**
     * City id, favourite flag, positive count and suggestion return constants (0, false, 0, null)
     * and read nothing from the POI.
     */
    @Override
    public int getCityId() {
        return 0;
    }

    @Override
    public boolean is_isFavor() {
        return false;
    }

    @Override
    public int getPositive() {
        return 0;
    }

    @Override
    public String rank() {
        return poi.ranking;
    }

    @Override
    public String suggestion() {
        return null;
    }
}
