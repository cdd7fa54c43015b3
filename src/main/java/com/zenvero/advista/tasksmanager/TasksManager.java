/*
 * Keeps one lazily created shared instance that holds a background executor, using a nested holder
 * class whose static field the JVM initializes, thread-safely, on the first call to getInstance;
 * the constructor also creates a MainThreadExecutor.
 */
package com.zenvero.advista.tasksmanager;

public class TasksManager {
    public final BackgroundThreadExecutor executor;

    public static TasksManager getInstance() {
        return TasksManagerWrapper.instance;
    }

    private TasksManager() {
        new MainThreadExecutor();
        executor = new BackgroundThreadExecutor();
    }

    public static class TasksManagerWrapper {
        public static final TasksManager instance = new TasksManager();

        private TasksManagerWrapper() {
        }
    }
}
