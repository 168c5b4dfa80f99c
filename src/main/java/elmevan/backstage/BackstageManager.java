/*
 * Keeps one background executor per class name, hands each the shared database when it registers,
 * and passes start, pause and wake-up calls on to the executors.
 */
package elmevan.backstage;

import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.system.db.DatabaseHelper;

import java.util.Collection;
import java.util.HashMap;

public class BackstageManager {

    /**
     * Keyed by class name, so registering a second instance of the same class replaces the first
     * in the map.
     */
    private final HashMap<String, BackstageExecutor> executors = new HashMap<>();
    public final DatabaseHelper db;
    /**
     * Builds the event that addStatistics stores. It is shared, so an event is built and added in
     * one go.
     */
    public final com.ixrivel.backstage.StatisticsBuilder statistics = new com.ixrivel.backstage.StatisticsBuilder();

    public BackstageManager (DatabaseHelper db) {
        this.db = db;
    }

    public void registerExecutor (BackstageExecutor executor) {
        if (executor != null) {
            // Set at registration so the worker can query its tasks once started.
            executor.db = db;
            executors.put(executor.getClass().getName(), executor);
        }
    }

    public void unregisterExecutor (BackstageExecutor executor) {
        if (executor != null) {
            BackstageExecutor result = executors.remove(executor.getClass().getName());
            // Only the database is detached; the executor's thread is not stopped here.
            if (result != null) result.db = null;
        }
    }

    public void unregisterExecutor (String executorName) {
        BackstageExecutor result = executors.remove(executorName);
        if (result != null) result.db = null;
    }

    public void start () {
        Collection<BackstageExecutor> executors = this.executors.values();
        // Each call submits the executor's run to its own single thread.
        for (BackstageExecutor executor : executors) executor.start();
    }

    public void pause (String taskId) {
        Collection<BackstageExecutor> executors = this.executors.values();
        // Every executor receives the id, and only the one running that task acts on it.
        for (BackstageExecutor executor : executors) executor.pause(taskId);
    }

    /**
     * Stores the builder's event as a statistics task, for the statistics executor to send, and
     * empties the builder.
     */
    public void addStatistics (StatisticsBuilder builder) {
        StatisticsBackstageExecutor.submitBackstageTask(builder);
    }

    public void await (String executorName) {
        // executorName is the class name used as the key; an unknown name does nothing.
        BackstageExecutor executor = this.executors.get(executorName);
        if (executor != null) executor.await();
    }

}
