/*
 * Handles a pull-to-refresh on the journey screen by hiding the spinner at once and reloading the
 * first page through the activity.
 */
package com.ixrivel.travel.account.center.journey;

import android.support.v4.widget.SwipeRefreshLayout;

class MyJourneyRefreshListener implements SwipeRefreshLayout.OnRefreshListener{
    final MyJourneyActivity activity;

    MyJourneyRefreshListener(MyJourneyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.swipe.setRefreshing(false);
        activity.obtainData(1);
    }
}
