/*
 * Runs posted work one item at a time, in posting order, on a background AsyncTask. post appends
 * to a shared queue and starts a Task only when none is current. That Task drains the queue and
 * clears _currentTask when it finds the queue empty, so the next post starts a fresh one.
 * cancelAll empties the queue and detaches the current Task, which returns at its next check.
 */
package com.ixnotec.dragon.toolkit.oem.api.internal;

import android.os.AsyncTask;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.ixnotec.dragon.toolkit.oem.api.Factory;
import com.ixnotec.dragon.toolkit.oem.api.Logger;
import com.ixnotec.dragon.toolkit.oem.api.NMTHandler;
import com.ixnotec.dragon.toolkit.oem.impl.AsyncTaskOem;

import java.util.LinkedList;

public final class AsyncTaskHandler {
    /**
     * Guards _tasks and _currentTask; each read or change of either happens under it.
     */
    private final Object _taskSync = new Object();
    /**
     * Held while a runnable runs, so a detached Task still finishing one never overlaps its
     * replacement.
     */
    private final Object _runnableSync = new Object();
    private final LinkedList<Runnable> _tasks = new LinkedList<Runnable>();
    /**
     * Null when no drain loop is running; a Task compares itself to this to know it still owns the
     * queue.
     */
    private Task _currentTask;

    public AsyncTaskHandler() {
    }

    public void post(final Runnable runnable) {
        synchronized (_taskSync) {
            this._tasks.add(runnable);
            if (null == this._currentTask) {
                this._currentTask = new Task();
                Task task = this._currentTask;
                Void[] params = { null };
                if (!(task instanceof AsyncTask)) {
                    task.execute(params);
                } else {
                    NBSAsyncTaskInstrumentation.execute((AsyncTask) task, params);
                }
            }
        }
    }

    public void post(final TaskRunnable<? extends Object> runnable) {
        // Created on the posting thread at post time, not later on the background thread.
        final NMTHandler h = Factory.createNMTHandler();
        synchronized (_taskSync) {
            this._tasks.add(new Runnable() {

                @Override
                public void run() {
                    runnable.doRun(h);
                }

            });
            if (null == this._currentTask) {
                this._currentTask = new Task();
                Task task = this._currentTask;
                Void[] params = { null };
                if (!(task instanceof AsyncTask)) {
                    task.execute(params);
                } else {
                    NBSAsyncTaskInstrumentation.execute((AsyncTask) task, params);
                }
            }
        }
    }

    public void cancelAll() {
        synchronized (_taskSync) {
            this._tasks.clear();
            if (null != this._currentTask) {
                // cancel(false) does not interrupt a running runnable; the task returns at its
                // next ownership check instead.
                this._currentTask.cancel(false);
                this._currentTask = null;
            }
        }
    }
    
    private class Task extends AsyncTaskOem<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            while (true) {
                Runnable r = null;
                synchronized (_taskSync) {
                    if (this != _currentTask) {
                        Logger.warn(AsyncTaskHandler.this, "Task is not current, aborting");
                        return null;
                    }
                    else if (_tasks.isEmpty()) {
                        // Clearing this under the same lock as the empty check means a concurrent
                        // post either lands before the check or sees null and starts a new Task.
                        _currentTask = null;
                        return null;
                    }
                    r = _tasks.removeFirst();
                }
                if (isCancelled()) {
                    Logger.warn(AsyncTaskHandler.this, "Task is canceled, aborting");
                    return null;
                }
                synchronized (_runnableSync) {
                    r.run();
                }
            }
        }

    }
    
    public static abstract class TaskRunnable<ResultType> {

        /**
         * Computes the result on the queue's background thread, then posts onPostRun with it to
         * the handler captured in post.
         */
        private final void doRun(NMTHandler mainHandler) {
            final ResultType result = this.run();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPostRun(result);
                }

            });
        }
        
        public abstract ResultType run();

        public abstract void onPostRun(ResultType resultType);
    }

}
