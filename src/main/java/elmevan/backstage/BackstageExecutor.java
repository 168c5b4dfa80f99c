/*
 * Runs stored background tasks on a single worker thread. Each task holds a list of HTTP requests
 * that are sent in order, and progress is written back to the database after each request, so a
 * rerun only sends requests not yet marked successful. run keeps fetching this executor's tasks
 * (state 1 first, then state 0) and passes each one through preExecute, executing and postExecute.
 * It then waits on a two-party barrier for up to an interval before looking again. task,
 * executingTag and state are shared between the worker and callers of pause, which is why the
 * pause check and the end-of-task clearing take the object lock. Retry limits count either failed
 * attempts or milliseconds since executeAt.
 */
package elmevan.backstage;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import elmevan.system.ELog;
import elmevan.system.db.DatabaseHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class BackstageExecutor implements Runnable {

    /**
     * This is the executor's outcome for the current task, which postExecute reads to pick a
     * handler. It is separate from the stored task.state, where this class uses 1 while running, 2
     * when paused and 4 after a failed or interrupted run.
     */
    public static final int STATE_READY = 0;
    public static final int STATE_EXECUTING = 1;
    public static final int STATE_COMPLATED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_CONNECTION_ERROR = 4;

    /**
     * onResponse returns one of these; BREAK stops the remaining requests of the task from being
     * sent.
     */
    public static final int RESPONSE_CONTINUE = 0;
    public static final int RESPONSE_BREAK = 1;

    /**
     * Passing -1 as outOfExecuteRange turns the limit off in isOutOfExecuteRange.
     */
    public static final int RETRY_TIMES_UNLIMITED = -1;
    /**
     * COUNT compares executeCount with outOfExecuteRange; TIME compares the milliseconds elapsed
     * since executeAt.
     */
    public enum RetryMode {
        COUNT,
        TIME,
    }

    /**
     * The executor has one thread, so tasks of one executor never overlap. The barrier has two
     * parties: the worker in run and a caller of await.
     */
    protected final ExecutorService thread;
    protected final CyclicBarrier barrier;
    protected boolean isRunning;

    protected final OkHttpClient http;

    /**
     * run sets task and clears it after each task. executingTag holds the tag of the call in
     * flight, which pause uses to cancel it.
     */
    protected BackstageTask task;
    protected String executingTag;
    protected int state;

    protected final long intervalForFirst;
    protected final long interval;
    protected final RetryMode retryMode;
    protected final long outOfExecuteRange;
    /**
     * Wall-clock milliseconds of the latest group and task boundaries, written by run.
     */
    protected long lastGroupBeginAt;
    protected long lastGroupEndAt;
    protected long lastTaskBeginAt;
    protected long lastTaskEndAt;
    protected DatabaseHelper db;

    /**
     * 任务执行器
     * 一个任务包含若干请求，如果请求失败，停止此任务的执行
     * @param http HTTP客户端
     * @param intervalForFirst 第一次运行任务后延时（毫秒）
     * @param interval 任务完成后延时（毫秒）
     * @param retryMode 重试限制类型（次数/时间）
     * @param outOfExecuteRange 重试限制范围，超出范围后不再执行，扔掉
     */
    public BackstageExecutor (OkHttpClient http,
                              long intervalForFirst,
                              long interval,
                              RetryMode retryMode,
                              long outOfExecuteRange) {
        this.thread = Executors.newSingleThreadExecutor();
        this.barrier = new CyclicBarrier(2);
        this.isRunning = true;

        this.http = http;

        this.intervalForFirst = intervalForFirst;
        this.interval = interval;
        this.retryMode = retryMode;
        this.outOfExecuteRange = outOfExecuteRange;
    }

    /**
     * Hook that maps a parameter name to a key in the task's variables. Returning null or empty
     * leaves the pair unchanged, so with this default nothing is substituted.
     */
    protected String getBackstageRequestItemKey (BackstageRequest backstageRequest,
                                                 String key,
                                                 int indexObject,
                                                 int countObject) {
        return null;
    }

    protected final void replaceNameValuePairByVariables (BackstageRequest backstageRequest,
                                                          int indexObject,
                                                          int countObject,
                                                          Map<String, String> variables,
                                                          List<NameValuePair> list) {
        // A null list is skipped. Values are replaced in place, keeping each name and position.
        // For example, if the hook maps "uid" to "user" and variables holds user=42, the pair uid
        // becomes uid=42.
        int count = (list == null) ? 0 : list.size();
        for (int i=0;i<count;++i) {
            NameValuePair pair = list.get(i);
            String key = getBackstageRequestItemKey(backstageRequest, pair.getName(), indexObject, countObject);
            if (!TextUtils.isEmpty(key) && variables.containsKey(key)) {
                String variable = variables.get(key);
                list.set(i, new BasicNameValuePair(pair.getName(), variable));
            }
        }
    }

    /**
     * 执行前的预处理事件
     */
    protected void preExecute () {
        // 任务状态 2：已暂停
        if (task.state != 2) {
            // An out-of-range task is deleted before any request is sent, and CONNECTION_ERROR
            // makes executing skip it. For a paused task, state keeps its old value, but
            // executing's own pause check still rejects the task.
            if (isOutOfExecuteRange()) {
                outOfExecuteRange();

                this.state = STATE_CONNECTION_ERROR;
            } else {
                this.state = STATE_READY;
            }
        }
    }

    /**
     * 请求（发送）前预处理事件
     * @param backstageRequest
     * @param indexRequest 请求在当前任务所有请求列表中的位置
     * @param countRequest 当前任务的请求总数
     */
    protected void preProcessBackstageRequest (BackstageRequest backstageRequest, int indexRequest, int countRequest) {
        // The request's params and files lists are rewritten, so the substituted values are also
        // what gets encoded back into the task.
        Map<String, String> variables = task.variables;
        if (variables != null && !variables.isEmpty()) {
            replaceNameValuePairByVariables(backstageRequest, indexRequest, countRequest, variables, backstageRequest.params);
            replaceNameValuePairByVariables(backstageRequest, indexRequest, countRequest, variables, backstageRequest.files);
        }
    }

    /**
     * 请求（发送）后预处理事件
     * @param backstageRequest
     * @param backstageRequests
     */
    protected void postProcessBackstageRequest (BackstageRequest backstageRequest,
                                                List<BackstageRequest> backstageRequests) throws JSONException {
        // The whole list is re-encoded, not just this request, so each request's new state is
        // stored before the next one is sent. A pause or crash mid-task then resumes after the
        // last stored success.
        task.encode(backstageRequests);
        BackstageTask.saveIfExist(task, db);
    }

    /**
     * 执行一个任务的所有请求
     */
    protected void executing () {
        // A task paused before it starts exits here; postExecute's pause check takes precedence
        // over the CONNECTION_ERROR set now.
        if (task.state == 2) {
            this.state = STATE_CONNECTION_ERROR;
            return;
        }

        if (this.state != STATE_CONNECTION_ERROR) {
            this.state = STATE_EXECUTING;

            // Locked together with pause, so checking for pause and setting state 1 happen as one
            // step. Otherwise a pause landing between them would be overwritten by 1.
            synchronized (this) {
                if (task.state == 2) {
                    this.state = STATE_CONNECTION_ERROR;
                    return;
                }
                task.state = 1;
            }
            // executeAt opens the retry window. It is set on the first run, and in TIME mode it
            // restarts once the window has passed. In TIME mode with -1 as the range, any elapsed
            // time exceeds it, so executeAt is refreshed on every run.
            if (task.executeAt == 0l || (RetryMode.TIME.equals(retryMode) && (System.currentTimeMillis() - task.executeAt) > outOfExecuteRange)) {
                task.executeAt = System.currentTimeMillis();
            }
            BackstageTask.saveIfExist(task, db);

            try {
                // Any exception from here through the final save ends in CONNECTION_ERROR. This
                // includes a JSONException from postProcessBackstageRequest, which escapes the
                // inner IOException catch.
                List<BackstageRequest> backstageRequests = task.decode(BackstageRequest.class);
                int count = backstageRequests.size();
                for (int i=0;i<count;++i) {
                    // Checked before each request, so a pause stops the task between requests. The
                    // return skips the final save and relies on the save made after each request.
                    if (task.state == 2) {
                        this.state = STATE_CONNECTION_ERROR;
                        return;
                    }

                    BackstageRequest backstageRequest = backstageRequests.get(i);
                    preProcessBackstageRequest(backstageRequest, i, count);

                    // Requests marked successful on an earlier run are skipped, so a retry does
                    // not send them again.
                    if (backstageRequest.state != BackstageRequest.STATE_SUCCESSED) {
                        Request.Builder builder = backstageRequest.toRequestBuilder();
                        // The instanceof test holds for any non-null builder, so the instrumented
                        // build and newCall are the paths taken.
                        Request request = !(builder instanceof Request.Builder) ?
                                builder.build() :
                                NBSOkHttp2Instrumentation.build(builder);
                        Response response = null;
                        int result;
                        try {
                            // The tag is the request's baseUrl, set in toRequestBuilder; pause
                            // cancels the call by this tag.
                            this.executingTag = request.tag().toString();
                            OkHttpClient client = this.http;
                            response = (!(client instanceof OkHttpClient) ?
                                    client.newCall(request) :
                                    NBSOkHttp2Instrumentation.newCall(client, request)).execute();
                            // execute blocks the worker until the response arrives or the call
                            // fails.
                            result = onResponse(response, backstageRequest, i, count);
                            postProcessBackstageRequest(backstageRequest, backstageRequests);
                        } catch (IOException e) {
                            e.printStackTrace();
                            result = onResponse(response, backstageRequest, i, count);
                            postProcessBackstageRequest(backstageRequest, backstageRequests);
                        } finally {
                            // The body is closed on both paths to release the connection.
                            if (response != null && response.body() != null) {
                                try {
                                    response.body().close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (result == RESPONSE_BREAK) break;
                    }
                }

                // Only a run whose state onResponse never changed counts as completed; a break
                // leaves CONNECTION_ERROR.
                if (this.state == STATE_EXECUTING) this.state = STATE_COMPLATED;
                task.encode(backstageRequests);
                BackstageTask.save(task, db);
            } catch (Exception e) {
                this.state = STATE_CONNECTION_ERROR;
            }
        }
    }

    /**
     * 执行后的预处理事件
     */
    protected void postExecute () {
        // Pause comes first. A task whose call was cancelled by pause has state CONNECTION_ERROR,
        // but it is kept with state 2 instead of being marked 4.
        if (task.state == 2) {
            onTaskPaused();
        } else if (state == STATE_COMPLATED) {
            onTaskCompleted();
        } else if (state == STATE_FAILED) {
            onTaskFailed();
        } else if (state == STATE_CONNECTION_ERROR) {
            onTaskConnectionError();
        }
    }

    protected void onTaskPaused () {
        BackstageTask.saveIfExist(task, db);
    }

    protected void onTaskCompleted () {
        // Deleting the task keeps obtainExecutableTask from returning it again.
        BackstageTask.deleteByTaskId(task.id, db);
    }

    protected void onTaskFailed () {
        task.state = 4;
        // Only this path raises executeCount. In COUNT mode with a limit of 3, the task is deleted
        // after its third failure.
        task.executeCount += 1;
        onTaskFailedRetry();
    }

    protected void onTaskFailedRetry () {
        if (isOutOfExecuteRange()) {
            outOfExecuteRange();
        } else {
            BackstageTask.saveIfExist(task, db);
        }
    }

    protected void onTaskConnectionError () {
        // Marks the task 4 without raising executeCount, so connection errors do not use up
        // COUNT-mode attempts.
        task.state = 4;
        BackstageTask.saveIfExist(task, db);
    }

    protected void outOfExecuteRange () {
        BackstageTask.deleteByTaskId(task.id, db);
    }

    protected boolean isOutOfExecuteRange () {
        boolean result = false;
        // COUNT example: limit 3 and executeCount 3 give true. TIME example: limit 60000 with
        // executeAt 0 (never run) gives false, and with executeAt 61 s ago gives true.
        if (outOfExecuteRange != RETRY_TIMES_UNLIMITED) {
            if (RetryMode.COUNT.equals(retryMode) && task.executeCount >= outOfExecuteRange) {
                result = true;
            } else if (RetryMode.TIME.equals(retryMode) && task.executeAt != 0l && (System.currentTimeMillis() - task.executeAt) >= outOfExecuteRange) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 处理响应
     * @param response
     * @param backstageRequest
     * @param indexRequest 请求在当前任务所有请求列表中的位置
     * @param countRequest 当前任务的请求总数
     * @return
     * @see #RESPONSE_CONTINUE
     * @see #RESPONSE_BREAK
     */
    protected int onResponse (Response response, BackstageRequest backstageRequest, int indexRequest, int countRequest) {
        int result;

        // Any 2xx response marks the request succeeded and the task goes on. A null response or a
        // non-2xx status sets CONNECTION_ERROR and stops the task.
        if (response != null && response.isSuccessful()) {
            ELog.i("Response:"+ response.body().toString());
            // 可以在此处获取数据、处理数据
            backstageRequest.state = BackstageRequest.STATE_SUCCESSED;
            result = RESPONSE_CONTINUE;
        } else {
            this.state = STATE_CONNECTION_ERROR;
            result = RESPONSE_BREAK;
        }

        return result;
    }

    protected synchronized void pause (String executingTaskId) {
        // May be called from any thread. Matching on the id means only the executor running that
        // task acts; any other id, including null, does nothing.
        if (task != null && task.id.equals(executingTaskId)) {
            ELog.w(executingTaskId);
            task.state = 2;
            BackstageTask.saveOnlyStateIfExist(task.id, task.state, db);
            if (executingTag != null) {
                ELog.w("HTTP cancel");
                // Cancelling makes the blocked execute call throw IOException, which executing
                // handles as a failed request.
                http.cancel(executingTag);
            }
        }
    }

    protected void start () {
        thread.execute(this);
    }

    protected void await () {
        try {
            // Joins the barrier with a 1 ms limit. If run is waiting there, this trips the barrier
            // and the worker looks for tasks at once. Otherwise it times out, and the reset
            // readies the barrier for the next wait.
            barrier.await(1l, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | TimeoutException | BrokenBarrierException e) {
            barrier.reset();
        }
    }

    protected BackstageTask obtainExecutableTask () {
        // State 1 tasks, such as one stopped mid-run, are picked before state 0. Tasks are matched
        // by class name, so each subclass gets only its own tasks.
        BackstageTask result = BackstageTask.findByExecutorAndState(this.getClass().getName(), 1, db);
        if (result == null) result = BackstageTask.findByExecutorAndState(this.getClass().getName(), 0, db);
        return result;
    }

    @Override
    public void run () {
        long currentInterval = 0l;
        boolean first = true;
        while (isRunning) {
            // The first wait uses intervalForFirst and later waits use interval.
            currentInterval = first ? intervalForFirst : interval;
            first = false;

            lastGroupBeginAt = System.currentTimeMillis();

            // Drains tasks until none are left. A task drops out of reach once it is deleted or
            // saved with state 2 or 4.
            while (isRunning && (task = obtainExecutableTask()) != null) {
                try {
                    ELog.i("Task:" + task.id);
                    lastTaskBeginAt = System.currentTimeMillis();
                    preExecute();
                    executing();
                    postExecute();
                } finally {
                    // Cleared under the lock, so a concurrent pause sees either the running task
                    // or none.
                    synchronized (this) {
                        task = null;
                        executingTag = null;
                    }
                    lastTaskEndAt = System.currentTimeMillis();
                }
            }

            lastGroupEndAt = System.currentTimeMillis();

            try {
                // Returns early when await is called; otherwise it times out after currentInterval
                // ms.
                barrier.await(currentInterval, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | TimeoutException | BrokenBarrierException e) {
                barrier.reset();
            } finally {
                // Runs after every wait, whether tripped or timed out, with this executor's class
                // name and the states 4 and 0.
                BackstageTask.updateAllState(this.getClass().getName(), 4, 0, db);
            }
        }
    }
}
