/*
 * Stand-in for the HTTP library's request thread pool (see app.net.NetClient).
 */
package app.net.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The pool every request of the library runs on; its threads do not keep the process alive.
 */
public class TaskExecutor {
    public final ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 10, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "net-task");
                    thread.setDaemon(true);
                    return thread;
                }
            });
}
