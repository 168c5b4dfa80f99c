package elmevan.backstage;

import elmevan.system.db.DatabaseHelper;

import java.util.Collection;
import java.util.HashMap;

public class BackstageManager {

    /**
     * Executors are keyed by class name, the same name their tasks are looked up by. Registering a
     * second instance of one class replaces the first in the map.
     */
    private final HashMap<String, BackstageExecutor> executors = new HashMap<>();
    public final DatabaseHelper db;

    public BackstageManager (DatabaseHelper db) {
        this.db = db;
    }

    public void registerExecutor (BackstageExecutor executor) {
        if (executor != null) {
            // An executor needs the database before start(), and it is set only here.
            executor.db = db;
            executors.put(executor.getClass().getName(), executor);
        }
    }

    public void unregisterExecutor (BackstageExecutor executor) {
        if (executor != null) {
            BackstageExecutor result = executors.remove(executor.getClass().getName());
            if (result != null) result.db = null;
        }
    }

    public void unregisterExecutor (String executorName) {
        BackstageExecutor result = executors.remove(executorName);
        if (result != null) result.db = null;
    }

    public void start () {
        Collection<BackstageExecutor> executors = this.executors.values();
        for (BackstageExecutor executor : executors) executor.start();
    }

    public void pause (String taskId) {
        Collection<BackstageExecutor> executors = this.executors.values();
        for (BackstageExecutor executor : executors) executor.pause(taskId);
    }

    /**
     * Ends the named executor's current wait early, so it looks for tasks at once.
     */
    public void await (String executorName) {
        BackstageExecutor executor = this.executors.get(executorName);
        if (executor != null) executor.await();
    }

}
