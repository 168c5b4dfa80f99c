/*
 * Holds two lists of id/name pairs, one for point types and one for sort options, through plain
 * getters and setters; KV is the pair type, with public fields.
 */
package com.ixrivel.travel.journey.edit.addpoi.model;

import java.util.List;

public class SearchPoiCaseModel {

    private List<KV> poiType;
    private List<KV> sort;

    public List<KV> getPoiType() {
        return poiType;
    }

    public void setPoiType(List<KV> poiType) {
        this.poiType = poiType;
    }

    public List<KV> getSort() {
        return sort;
    }

    public void setSort(List<KV> sort) {
        this.sort = sort;
    }

    public static class KV {
        public String id;
        public String name;
    }


}
