/*
 * Stand-in for the HTTP library's queued task (see app.net.NetClient).
 */
package app.net.task;

import java.util.concurrent.FutureTask;

/**
 * Runs one request's future on the pool.
 */
public class TaskRunnable implements Runnable {
    public final int priority;
    public final FutureTask<?> future;

    public TaskRunnable(int priority, FutureTask<?> future) {
        this.priority = priority;
        this.future = future;
    }

    @Override
    public void run() {
        future.run();
    }
}
