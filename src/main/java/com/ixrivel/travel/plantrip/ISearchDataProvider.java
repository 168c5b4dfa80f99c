/*
 * Parcelable search entry that exposes an integer id and a display name.
 */
package com.ixrivel.travel.plantrip;

import android.os.Parcelable;

public interface ISearchDataProvider extends Parcelable {

    public int getId();

    public String getName();

}
