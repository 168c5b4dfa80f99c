package com.ixrivel.travel.journey.detail.dmap;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class JourneyDetailMapActivity$5 implements android.view.View.OnClickListener {
    final JourneyDetailMapActivity activity;

    /**
     * Passes false with no POI, so no bean is needed here. Trace enter and exit bracket the click.
     */
    public void onClick(final View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        activity.showPoiInfoWindow(false, null);
        NBSEventTraceEngine.onClickEventExit();
    }

    JourneyDetailMapActivity$5(final JourneyDetailMapActivity journeydetailmapactivity) {
        activity = journeydetailmapactivity;
    }
}
