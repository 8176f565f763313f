/*
 * Starts and stops download tasks kept by a TaskManager, and reports their state. The constructor
 * creates the TaskManager. It also starts a one-second interval on an IO thread, and each tick is
 * delivered on the main thread to a ServerListUpdater built with this manager and the context.
 * controlTask first has initTask resolve the task, then works on the first entry in the task list
 * with the same id. Starting marks that entry as downloading and submits a Downloader to the
 * executor; stopping sends a message to the handler of its downloader.
 */
package app.download2;

import android.content.Context;
import android.os.Message;

import app.core2.AppLogger;
import app.download.Downloader;
import app.download.NodeTestResult;
import app.download.TaskManager;

import com.valvavia.rocket.RocketApp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DownloadManager {
    public VpnController vpnController = null;

    /**
     * The instance is built with the application context and no updater the first time
     * InstanceHolder is used, because the JVM initializes a nested class only on first access.
     */
    public static class InstanceHolder {
        public static DownloadManager instance = new DownloadManager(RocketApp.application, null);
    }

    public TaskManager taskManager = null;
    public List<Integer> pendingTaskIds = new ArrayList<>();

    public DownloadManager(final Context ctx, ServerListUpdater updater) {
        taskManager = new TaskManager(ctx);
        // 每秒触发一次
        Observable.interval(0L, 1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerListUpdater(this, ctx));
    }

    /**
     * A control of 1 starts the task and 2 stops it; any other value only runs initTask. State 2
     * is treated as completed and state 1 as downloading.
     */
    public void controlTask(int control, int taskId, String name, String url) {
        if (taskManager == null) {
            AppLogger.logInfo("Downloader UnInitialized");
            return;
        }
        NodeTestResult item = taskManager.initTask(taskId, name, url);
        switch (control) {
            case 1:
                AppLogger.logInfo("Start download task " + taskId);
                // Status 2 counts as completed. The runnable gets the entry from taskManager.tasks
                // (first with a matching id), not the object returned by initTask.
                if (item.state != 2) {
                    NodeTestResult task = null;
                    for (int i = 0; i < taskManager.tasks.size(); i++) {
                        if (taskManager.tasks.get(i).id == taskId) {
                            task = taskManager.tasks.get(i);
                            break;
                        }
                    }
                    String log = "\u4efb\u52a1\u672a\u521d\u59cb\u5316:";
                    if (task != null) {
                        // The state is set to 1 before the runnable is submitted. A second start
                        // for the same id while it runs then logs and returns, instead of queuing
                        // another Downloader.
                        if (task.state != 1) {
                            task.state = 1;
                            Downloader runnable = new Downloader(TaskManager.appContext, task, taskManager);
                            taskManager.executor.execute(runnable);
                            AppLogger.logInfo("\u4efb\u52a1\u5f00\u59cb\u4e0b\u8f7d:" + task.name);
                            return;
                        }
                        log = "\u4efb\u52a1\u6b63\u5728\u4e0b\u8f7d\u4e2d:" + task.name;
                    }
                    AppLogger.logInfo(log);
                } else {
                    AppLogger.logInfo("Task " + taskId + " Is Already Completed");
                }
                break;
            case 2:
                AppLogger.logInfo("Stop download task " + taskId);
                if (item.state == 1) {
                    NodeTestResult task = null;
                    for (int i = 0; i < taskManager.tasks.size(); i++) {
                        if (taskManager.tasks.get(i).id == taskId) {
                            task = taskManager.tasks.get(i);
                            break;
                        }
                    }
                    if (task == null) {
                        AppLogger.logInfo("\u4efb\u52a1\u672a\u521d\u59cb\u5316:");
                        return;
                    }
                    // 通知下载任务停止
                    Downloader runnable = task.downloader;
                    Message message = Message.obtain();
                    message.what = 1;
                    runnable.handler.sendMessage(message);
                } else {
                    AppLogger.logInfo("Task " + taskId + " Is Not Downloading");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when the taskManager is missing or initTask throws, so callers must check for
     * null.
     */
    public NodeTestResult queryTask(int taskId, String name, String url) {
        if (taskManager == null) {
            AppLogger.logInfo("Downloader UnInitialized");
            return null;
        }
        try {
            return taskManager.initTask(taskId, name, url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
