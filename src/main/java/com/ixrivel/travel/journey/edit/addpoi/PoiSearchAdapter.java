/*
 * Shows POI search results as PoiView rows, leaving the actual fetching to an outside Callback and
 * taking results back through the base class's message handler. When the list asks for a page,
 * obtainData empties the adapter on page 1 and then calls Callback.onObtainData. The caller later
 * hands the result to setData, which posts it to the handler. handleMessage then lets the base
 * class process it and refreshes the footer. Row selection and jump-out events come from the
 * listeners attached to each PoiView, not from onItemClick.
 */
package com.ixrivel.travel.journey.edit.addpoi;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.journey.edit.addpoi.widget.PoiView;
import com.ixrivel.travel.journey.edit.util.BaseSearchAdapter;

/**
 * 带callback回调的搜索适配器
 */

public class PoiSearchAdapter extends BaseSearchAdapter<PoiAddBean> {
    /**
     * Passed to every row's setData so each PoiView can adjust its display for the all-types
     * filter.
     */
    private boolean isAllFilterType;
    protected PoiView.OnPoiSelectedListner poiSelectedListner;
    protected PoiView.OnPoiJumpOutListner onPoiJumpOutListner;
    protected Callback callback;

    public PoiSearchAdapter(HostInterface hosInterface, Callback callback) {
        super(hosInterface);
        this.callback = callback;
    }

    public void setAllFilterType(boolean allFilterType) {
        isAllFilterType = allFilterType;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Item clicks only pass through the tracing engine's enter and exit hooks, so no selection
        // logic runs here.
        NBSEventTraceEngine.onItemClickEnter(view, pos, this);
        NBSEventTraceEngine.onItemClickExit();
    }

    public void setOnPoiSelectedListner(PoiView.OnPoiSelectedListner poiSelectedListner) {
        this.poiSelectedListner = poiSelectedListner;
    }

    public void setOnPoiJumpOutListner(PoiView.OnPoiJumpOutListner jumpOutListner) {
        onPoiJumpOutListner = jumpOutListner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiView poiView;
        if (convertView == null) {
            poiView = new PoiView(parent.getContext());
            convertView = poiView;
            // Listeners are attached only when a row view is first created. A recycled view keeps
            // the listeners it was built with, so the setters must be called before rows are
            // created.
            poiView.setOnPoiSelectedListner(poiSelectedListner);
            poiView.setOnPoiJumpOutListner(onPoiJumpOutListner);
        } else {
            poiView = (PoiView) convertView;
        }
        poiView.setData(get(position), isAllFilterType);
        return convertView;
    }

    public void setData(ListDataWrapper<PoiAddBean> data) {
        // The wrapper is posted as message what -2 and handled later in handleMessage, not applied
        // at the time of this call.
        handler.sendMessage(handler.obtainMessage(-2, data));
    }


    @Override
    protected void obtainData(int page) {
        if (callback != null) {
            // Only a first-page request empties the list, so that stale items are gone before the
            // fresh results arrive. Later pages add to what is already there. With no callback,
            // nothing is cleared and nothing is requested.
            if (page == 1) {
                synchronized (this) {
                    clear();
                }
            }
            callback.onObtainData(page);
        }
    }

    public interface Callback {

        public void onObtainData(int page);
    }

    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        // The footer can be absent. When it exists, it is refreshed after every message the base
        // class handles, so its state follows the latest data.
        if (viewFooter != null) {
            viewFooter.update();
        }
        return true;
    }
}
