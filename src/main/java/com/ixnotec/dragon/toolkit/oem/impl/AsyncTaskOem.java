/*
 * Base AsyncTask for this toolkit that also holds an NBSTraceUnit, set through _nbs_setTrace as
 * part of the TraceFieldInterface it implements.
 */
package com.ixnotec.dragon.toolkit.oem.impl;

import android.os.AsyncTask;

import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

public abstract class AsyncTaskOem<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements
        TraceFieldInterface {

    public NBSTraceUnit _nbs_trace;

    public void _nbs_setTrace(NBSTraceUnit nbsTraceUnit) {
        try {
            this._nbs_trace = nbsTraceUnit;
        } catch (Exception e) {
        }

    }

}
