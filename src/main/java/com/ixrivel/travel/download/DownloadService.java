/*
 * Runs download tasks one at a time on a single-thread executor. Start requests arrive as intents
 * carrying a DownloadTask whose targetState asks for a download or a pause. onStartCommand merges
 * that task into the list and starts it only when nothing else is running. Progress events from
 * the app event bus report a pause, a completion or an error. Each one clears activeTask, then the
 * next waiting task is started, or the service stops itself when none is left. Both entry points
 * hold the same lock while they read or change tasks and activeTask.
 */
package com.ixrivel.travel.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadService extends Service implements HSZEventManager.HSZEventHandler {
    /**
     * Static, so isLive can report whether an instance is between onCreate and onDestroy.
     */
    private static boolean live;
    /**
     * A single worker thread means at most one task runs at a time. Anything else handed to it
     * waits in the executor's queue.
     */
    private final ExecutorService threadPool = Executors.newSingleThreadExecutor();
    private final Lock lock = new ReentrantLock();
    private final LinkedList<DownloadTask> tasks = new LinkedList<>();

    /**
     * Holds the latest start id, so stopSelf(startId) stops the service only if no newer start
     * request has come in since.
     */
    private int startId;
    // Task handed to the executor most recently and not yet reported as stopped.
    private DownloadTask activeTask;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        if (intent != null) {
            // Reads the extra under the key that executeDownloadTask writes.
            DownloadTask targetTask = intent.getParcelableExtra("data");
            if (targetTask != null) {
                lock.lock();
                try {
                    // target state: 0 = download, 2 = pause
                    switch (targetTask.targetState) {
                        case 0: {
                            DownloadTask task = addTask(targetTask);
                            // A new download starts only when no task is in state 1 and none
                            // handed to the executor is still unreported as stopped (activeTask).
                            // Otherwise it stays in the list until nextWaitTask picks it.
                            if (!hasDownloadingTask() && activeTask == null) {
                                download(task);
                            }
                        }
                        break;

                        case 2: {
                            // A pause request for an id not yet in the list still adds that task
                            // to the list.
                            DownloadTask task = addTask(targetTask);
                            task.pause();
                        }
                        break;
                    }
                } finally {
                    lock.unlock();
                }
            }
        }
        // START_REDELIVER_INTENT makes the system deliver the last intent again if the process is
        // killed before the service stops.
        return START_REDELIVER_INTENT;
    }
    /**
     * 判断下载任务操作
     * @param targetTask
     * @return
     */
    private DownloadTask addTask(DownloadTask targetTask) {
        // A task whose id is already in the list keeps its own state, and only targetState is
        // copied in. Repeated requests for one id therefore never add duplicates.
        DownloadTask task = findTask(targetTask.id);
        if (task == null) {
            task = targetTask.clone();
            tasks.add(task);
        }
        task.targetState = targetTask.targetState;
        return task;
    }

    /**
     * 判断下载状态
     * @return
     */
    private boolean hasDownloadingTask() {
        boolean downloading = false;
        for (DownloadTask task : tasks) {
            if (task.state == 1) {
                downloading = true;
                break;
            }
        }
        return downloading;
    }
    /**
     * 线程池执行下载
     * @param task
     */
    private void download(DownloadTask task) {
        // activeTask is set before execute, so a request that arrives while this task is queued
        // does not start a second one.
        activeTask = task;
        threadPool.execute(task);
    }
    /**
     * 暂停
     * @param task
     */
    private void onPause(DownloadTask task) {
        // activeTask is cleared first so the next download can set it again. With nothing waiting,
        // the service asks to stop.
        activeTask = null;
        DownloadTask waitTask = nextWaitTask();
        if (waitTask == null) {
            stopSelf(startId);
        } else {
            download(waitTask);
        }
    }

    /**
     * 下载完成
     * @param task
     */
    private void onComplate(DownloadTask task) {
        // Removing the finished task before onPause keeps nextWaitTask from picking it up again.
        tasks.remove(task);
        onPause(task);
        ELog.d("ID:" + task.id + " State:" + task.state);
    }
    /**
     * 下载失败
     * @param task
     */
    private void onError(DownloadTask task) {
        onPause(task);
    }
    /**
     * 下载事件进度
     * @param event
     * @return
     */
    @Override
    public boolean handle(HSZEventManager.HSZEvent event) {
        if (event instanceof DownloadProgressEvent) {
            DownloadProgressEvent progressEvent = (DownloadProgressEvent) event;
            lock.lock();
            try {
                // Events for ids not in the list, and any states other than 3, 2 or 4, are
                // ignored.
                DownloadTask task = findTask(progressEvent.task.id);
                if (task != null) {
                    // state: 3 = complete, 2 = paused, 4 = error
                    switch (progressEvent.task.state) {
                        case 3:
                            onComplate(task);
                            break;

                        case 2:
                            onPause(task);
                            break;

                        case 4:
                            onError(task);
                            break;
                    }
                }
            } finally {
                lock.unlock();
            }
        }
        return false;
    }

    private DownloadTask nextWaitTask() {
        DownloadTask waitTask = null;
        for (DownloadTask task : tasks) {
            // Picks the first match in insertion order, so waiting tasks start first-in,
            // first-out.
            if (task.targetState == 0 || task.state == 0) {
                waitTask = task;
                break;
            }
        }
        return waitTask;
    }

    /**
     * 搜寻更新任务
     * @param id
     * @return
     */
    private DownloadTask findTask(String id) {
        DownloadTask theTask = null;
        for (DownloadTask task : tasks) {
            if (task.id.equals(id)) {
                theTask = task;
                break;
            }
        }
        return theTask;
    }

    @Override
    public void onCreate() {
        live = true;
        // Registered here and removed in onDestroy, so progress events reach this service only
        // while it is alive.
        BaseApplication.addEventHandler(this);
    }

    @Override
    public void onDestroy() {
        ELog.d("");

        live = false;
        BaseApplication.removeEventHandler(this);
        // shutdown accepts no new tasks but still lets the tasks already submitted run.
        threadPool.shutdown();
    }

    public static boolean isLive() {
        return live;
    }

    public static void executeDownloadTask(Context context, DownloadTask task) {
        // Does nothing when context or task is null.
        if (context != null && task != null) {
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("data", task);
            context.startService(intent);
        }
    }
}
