package com.ixrivel.travel.journey.detail.dmap;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class JourneyDetailMapActivity$4 implements android.view.View.OnClickListener {
    final JourneyDetailMapActivity activity;

    /**
     * Closes the map screen. The trace engine's enter and exit calls bracket the click.
     */
    public void onClick(final View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        activity.finish();
        NBSEventTraceEngine.onClickEventExit();
    }

    JourneyDetailMapActivity$4(final JourneyDetailMapActivity journeydetailmapactivity) {
        activity = journeydetailmapactivity;
    }
}
