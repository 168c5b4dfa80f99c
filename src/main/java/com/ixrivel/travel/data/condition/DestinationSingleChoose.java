/*
 * Holds a single choice among the top-level destinations, and selects a nested child destination
 * item by its id. The Parcel constructor restores the destination list after the parent state.
 * setSelected resets the selection state of every destination and every child, then marks the
 * first child whose id matches together with its parent destination.
 */
package com.ixrivel.travel.data.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.filter.BaseSingleChoose;
import com.ixrivel.travel.App;

/** 目的地 */
public class DestinationSingleChoose extends BaseSingleChoose<Destination> {

    public static final Parcelable.Creator<DestinationSingleChoose> CREATOR = new Parcelable.Creator<DestinationSingleChoose>() {

        @Override
        public DestinationSingleChoose[] newArray(final int size) {
            return new DestinationSingleChoose[size];
        }

        @Override
        public DestinationSingleChoose createFromParcel(final Parcel source) {
            return new DestinationSingleChoose(source);
        }
    };

    public DestinationSingleChoose() {
        super();
    }

    /**
     * Reads a count and then that many Destination objects after super(in), clearing source so
     * that only the parcelled entries remain.
     */
    public DestinationSingleChoose(final Parcel in) {
        super(in);
        final int length = in.readInt();
        source.clear();
        for (int i = 0; i < length; ++i) {
            source.add(in.<Destination> readParcelable(Destination.class.getClassLoader()));
        }
    }

    @Override
    public boolean setSelected(final String selectedId) {
        // With no destinations or a null id, the method returns false and the current selection is
        // left untouched.
        if (source.size() == 0 || selectedId == null) {
            return false;
        }
        // Every flag and selected list is reset before the search, so an id that matches nothing
        // leaves the whole chooser with nothing selected.
        selected.clear();
        final String idLowercase = selectedId.toLowerCase(App.LOCALE);
        boolean result = false;
        for (int i = 0; i < source.size(); ++i) {
            final Destination data = source.get(i);
            data.setSelected(false);
            final DestinationItemSingleChoose item = data.getItem();
            item.getselectedList().clear();
            for (int j = 0, k = item.getListData().size(); j < k; ++j) {
                final DestinationItem item1 = item.getListData().get(j);
                // The no-limit id "areaId-0" and children with id "0" are never selected, and the
                // selected.size() check means only the first match wins. For example, "C12"
                // selects a child with id "c12" under destination 2 and makes selected [2], and
                // any later match is cleared instead.
                if (!Destination.UNLIMITED_ID.equals(idLowercase) && !"0".equals(item1.getDataId()) && selected.size() == 0 &&
                        item1.getDataId().toLowerCase(App.LOCALE).equals(idLowercase)) {
                    item1.setSelected(true);
                    item.setSelected(j);

                    data.setSelected(true);
                    selected.add(i);
                    result = true;
                } else {
                    item1.setSelected(false);
                }
            }
        }
        return result;
    }
}
