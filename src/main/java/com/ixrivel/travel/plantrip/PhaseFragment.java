/*
 * Base fragment for plan steps that gives typed access to the plan activity and logs back presses
 * tagged with viewType.
 */
package com.ixrivel.travel.plantrip;

import android.text.TextUtils;

import elmevan.system.BaseFragment;

public class PhaseFragment extends BaseFragment {

    /**
     * Statistics page tag; when null or empty, back presses are not logged.
     */
    public String viewType;

    protected PlanActivity getPlanActivity() {
        // Returns null once detached or when hosted by another activity, so callers must
        // null-check.
        return isDetached() || !(host instanceof PlanActivity) ? null : (PlanActivity) host;
    }

    @Override
    public boolean onBackPressed() {
        if (!TextUtils.isEmpty(viewType)) {
            PlanStatistics.planBack(host.getApplicationContext(), viewType);
        }
        return super.onBackPressed();
    }

}
