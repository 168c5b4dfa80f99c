/*
 * Search result row that puts a DestinationSearchResult's text into the inherited item view and
 * keeps the result in data.
 */
package com.ixrivel.shine.search;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrivel.travel.search.BaseSearchItemView;
import com.ixrivel.travel.shine.search.DestinationSearchResult;

class DestinationItemView extends BaseSearchItemView {

    DestinationSearchResult data;
    
    public DestinationItemView(Context context) {
        super(context);
    }

    public DestinationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public DestinationItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * The text is set before the field is assigned, so a null argument throws and leaves data
     * unchanged.
     */
    public void update(DestinationSearchResult data) {
        item.setText(data.text);
        this.data = data;
    }
}
