/*
 * Shows the same search results as PoiTextView rows that also receive the current keyword. The
 * selection listener is reassigned on every bind, whereas the parent attaches it only when a row
 * is created. A new keyword takes effect the next time rows are bound, because setKeyWord triggers
 * no refresh itself.
 */
package com.ixrivel.travel.journey.edit.addpoi;

import android.view.View;
import android.view.ViewGroup;

import com.ixrivel.travel.journey.edit.addpoi.widget.PoiTextView;
import com.ixrivel.travel.journey.edit.util.BaseSearchAdapter;

public class PoiSearchTextAdapter extends PoiSearchAdapter {

    /**
     * Starts as an empty string rather than null, so rows always receive a string.
     */
    private String keyWord = "";


    PoiSearchTextAdapter(BaseSearchAdapter.HostInterface hosInterface, Callback callback) {
        super(hosInterface, callback);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiTextView poiView;
        if (convertView == null) {
            poiView = new PoiTextView(parent.getContext());
            convertView = poiView;
        } else {
            poiView = (PoiTextView) convertView;
        }
        poiView.setData(get(position), keyWord);
        poiView.setOnPoiSelectedListner(poiSelectedListner);

        return convertView;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
