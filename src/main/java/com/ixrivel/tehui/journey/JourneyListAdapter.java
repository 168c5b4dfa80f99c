/*
 * Supplies a JourneyItemView row for each SimpleJourney in the list and holds the paging counters
 * that hasNext reads.
 */
package com.ixrivel.tehui.journey;

import android.view.View;
import android.view.ViewGroup;

import com.ixrivel.travel.App;

import elmevan.widget.list.HSZListViewAdapter;

public class JourneyListAdapter extends HSZListViewAdapter<SimpleJourney> {

    public int page = 1;
    /**
     * -1 means there is no further page, and hasNext then reports false.
     */
    public int nextPage = -1;

    public JourneyListAdapter() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JourneyItemView itemView;
        if (convertView == null) {
            itemView = new JourneyItemView(parent.getContext());
        } else {
            // A recycled row is cast directly to JourneyItemView, so the list must recycle only
            // rows made by this adapter.
            itemView = (JourneyItemView) convertView;
        }
        SimpleJourney data = get(position);
        itemView.update(data, null, null, position,App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
        return itemView;
    }

    public boolean hasNext() {
        return (nextPage != -1);
    }
}
