/*
 * Stand-in for the Tingyun APM agent (com.networkbench), which a build tool wove into the app's
 * sources and which is not served anywhere. APM needs its vendor's collector, so this records
 * nothing: the wrapper starts the task as the call it wraps would.
 */
package com.networkbench.agent.impl.instrumentation;

import android.os.AsyncTask;

public class NBSAsyncTaskInstrumentation {

    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.execute(params);
    }
}
