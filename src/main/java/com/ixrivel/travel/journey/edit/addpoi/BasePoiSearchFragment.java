/*
 * Abstract base for the fragments that search points of interest while adding them to a journey,
 * with favorite-query tags.
 */
package com.ixrivel.travel.journey.edit.addpoi;

import elmevan.system.BaseFragment;

public abstract class BasePoiSearchFragment extends BaseFragment {
    
    public static final int QUERY_FAVOR_TAG_ON_RESUME          = 1;
    public static final int QUERY_FAVOR_TAG_ON_OBTAIN_DATA     = 2;
    
    public abstract void changeSearchQuery(int dayIndex);
}
