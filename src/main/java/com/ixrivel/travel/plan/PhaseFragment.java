/*
 * Base class for the plan-flow phase fragments. It gives typed access to the PlanActivity host
 * and, on back press, sends a statistics event tagged with viewType before the base class handles
 * the press.
 */
package com.ixrivel.travel.plan;

import android.text.TextUtils;

import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.system.BaseFragment;

public class PhaseFragment extends BaseFragment {

    protected String viewType;

    /**
     * Returns null when the fragment is detached or its host is not a PlanActivity, so callers
     * must check for null before touching the host's views.
     */
    protected PlanActivity getPlanActivity() {
        return !isDetached() && host instanceof PlanActivity ? (PlanActivity) host : null;
    }

    @Override
    public boolean onBackPressed() {
        // The statistics task is submitted only when viewType is set; the back press is passed on
        // either way.
        if (!TextUtils.isEmpty(viewType)) {
            StatisticsBuilder builder = StatisticsBuilder.getIntstance().planBack(host.getApplicationContext(), viewType);
            StatisticsBackstageExecutor.submitBackstageTask(builder);
        }

        return super.onBackPressed();
    }

}
