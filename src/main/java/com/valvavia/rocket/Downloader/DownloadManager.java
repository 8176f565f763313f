/*
 * Keeps an app's download tasks by integer ID, mirrors them in TaskInfoDB and runs them on a
 * thread pool. UpdateTaskInfo must come first for an ID: it loads or creates the TaskInfo,
 * reconciles it with the file on disk, adds it to the in-memory list and saves it. StartDownload
 * then submits a DownloadTask that gets this manager as its DownloadCallback. Each callback copies
 * the reported state and sizes into the list entry with the same ID and, except onPause, writes
 * the task back to the database. The constructor must run before GetStoragePath, which reads the
 * static context the constructor stores.
 */
package com.valvavia.rocket.Downloader;

import android.content.Context;
import android.util.Log;

import app.core2.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager implements DownloadCallback {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Example: 8 processors give 4 core threads and a maximum of 8; 4 processors give max(3, 2) =
     * 3 core threads and a maximum of 6.
     */
    private static final int CORE_POOL_SIZE = Math.max(3, CPU_COUNT / 2);
    private static final int MAX_POOL_SIZE = CORE_POOL_SIZE * 2;
    private static final long KEEP_ALIVE_TIME = 60L;

    /**
     * Static, so GetStoragePath works without an instance; each new DownloadManager replaces it.
     */
    private static Context context;
    /**
     * Searched linearly by nID in every method; only UpdateTaskInfo adds entries and nothing
     * removes them.
     */
    private List<TaskInfo> tasks = new ArrayList<>();
    ThreadPoolExecutor threadPool;

    private TaskInfoDB tasksDB;

    public DownloadManager(Context c) {
        context = c;
        tasksDB = new TaskInfoDB(context, TaskInfoDB.DB_NAME, null, 1000);

        // A ThreadPoolExecutor adds threads beyond the core size only when its queue is full, and
        // this queue has no bound, so extra downloads wait in the queue rather than adding
        // threads.
        threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());

    }

    /**
     * Builds a path in the app-specific external files directory: name game gives <dir>/game, and
     * callers append the extension.
     */
    public static String GetStoragePath(String sName) {
        return context.getExternalFilesDir(null).getPath() + "/" + sName;
    }

    /**
     * If nID is already in the list, that entry is returned unchanged and sName and sURL are
     * ignored. Otherwise the stored record is reused when its name and URL still match, rebuilt
     * when either differs, or created when none exists; the result is appended to the list and
     * saved.
     */
    public TaskInfo UpdateTaskInfo(int nID, String sName, String sURL) {
        boolean bHit = false;
        TaskInfo task = null;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).nID == nID) {
                bHit = true;
                task = tasks.get(i);
                break;
            }
        }
        if (bHit) {
            return task;
        }
        task = tasksDB.GetTaskInfo(nID);
        if (task != null) {
            // With the same name and URL, the record is kept and the file already on disk is
            // measured so the download can resume.
            if (sURL.equals(task.sURL) && sName.equals(task.sName)) {
                File file = new File(task.sPath);
                if (!file.exists()) {
                    task.lTotalSize = 0;
                    task.lCurrentSize = 0;
                } else {
                    try (FileInputStream fis = new FileInputStream(file)) {
                        // The number of bytes readable from the file is used as the size already
                        // downloaded; if opening or reading fails, the stored lCurrentSize stays.
                        task.lCurrentSize = fis.available();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // COMPLETE requires equal sizes that are not zero: 0 of 0 (file missing) and 400
                // of 1000 both become PAUSE.
                if (task.lTotalSize == task.lCurrentSize && task.lTotalSize != 0) {
                    task.nState = TaskInfo.STATE.COMPLETE;
                } else {
                    task.nState = TaskInfo.STATE.PAUSE;
                }
                AppLogger.logInfo("初始化任务 已存在:" + task.sName);
            } else {
                // When the name or URL has changed, the old file is deleted and the record is
                // reset to an empty paused download with a new path.
                File file = new File(task.sPath);
                if (file.exists()) {
                    file.delete();
                }
                task.sName = sName;
                task.sURL = sURL;
                task.lTotalSize = 0;
                task.lCurrentSize = 0;
                task.nState = TaskInfo.STATE.PAUSE;
                task.sPath = GetStoragePath(task.sName);
                // The extension is everything from the URL's last dot, so a URL ending in pkg.zip
                // gives .zip; a URL without any dot gets .apk.
                int lastDot = task.sURL.lastIndexOf('.');
                if (lastDot == -1) {
                    task.sPath += ".apk";
                } else {
                    String subURL = task.sURL.substring(lastDot);
                    task.sPath += subURL;
                }
                AppLogger.logInfo("初始化任务 更新:" + task.sName);
            }
        } else {
            task = new TaskInfo();
            task.nID = nID;
            task.sName = sName;
            task.sURL = sURL;
            task.lTotalSize = 0;
            task.lCurrentSize = 0;
            task.nState = TaskInfo.STATE.PAUSE;
            task.sPath = GetStoragePath(task.sName);
            int lastDot = task.sURL.lastIndexOf('.');
            if (lastDot == -1) {
                task.sPath += ".apk";
            } else {
                String subURL = task.sURL.substring(lastDot);
                task.sPath += subURL;
            }
            // A leftover file at this path would otherwise be measured as downloaded bytes when
            // the stored record is reloaded later.
            File file = new File(task.sPath);
            if (file.exists()) {
                file.delete();
            }
            AppLogger.logInfo("初始化任务 全新:" + task.sName);
        }
        // New, reloaded and rebuilt records are all written back so the database matches the list
        // entry.
        tasks.add(task);
        tasksDB.SetTaskInfo(task);
        return task;
    }

    /**
     * Fails for an ID that UpdateTaskInfo never registered and for a task already marked
     * DOWNLOADING. The state is set before the task is queued, so a second call made before the
     * worker runs is also refused. Any other state, COMPLETE included, starts again.
     */
    public boolean StartDownload(int nID) {
        boolean bHit = false;
        TaskInfo task = null;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).nID == nID) {
                bHit = true;
                task = tasks.get(i);
                break;
            }
        }
        if (!bHit) {
            AppLogger.logInfo("任务未初始化:");
            return false;
        }
        if (task.nState == TaskInfo.STATE.DOWNLOADING) {
            AppLogger.logInfo("任务正在下载中:" + task.sName);
            return false;
        }
        task.nState = TaskInfo.STATE.DOWNLOADING;
        // The worker receives the list entry itself, and this manager as its callback.
        DownloadTask down = new DownloadTask(context, task, this);
        threadPool.execute(down);
        AppLogger.logInfo("任务开始下载:" + task.sName);
        return true;
    }

    /**
     * Returns an empty string for an unregistered ID; the path can name a file that does not exist
     * yet.
     */
    public String GetAPKPath(int nID) {
        boolean bHit = false;
        TaskInfo task = null;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).nID == nID) {
                bHit = true;
                task = tasks.get(i);
                break;
            }
        }
        if (!bHit) {
            return "";
        }
        return task.sPath;
    }

    public boolean StopDownload(int nID) {
        boolean bHit = false;
        TaskInfo task = null;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).nID == nID) {
                bHit = true;
                task = tasks.get(i);
                break;
            }
        }
        if (!bHit) {
            AppLogger.logInfo("任务未初始化:");
            return false;
        }
        // Returns once the stop is requested, without waiting for the worker. A task that never
        // started has nothing to stop.
        if (task.task != null) {
            task.task.Stop();
        }
        return true;
    }

    @Override
    public void onStart(TaskInfo task) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).nID == task.nID) {
                tasks.get(i).nState = task.nState;
                tasks.get(i).lTotalSize = task.lTotalSize;
                tasks.get(i).lCurrentSize = task.lCurrentSize;
                break;
            }
        }
        tasksDB.SetTaskInfo(task);
        AppLogger.logInfo("Task Download Start " + task.sName + " State:" + task.nState);
    }

    @Override
    public void onPause(TaskInfo task) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).nID == task.nID) {
                tasks.get(i).nState = task.nState;
                tasks.get(i).lTotalSize = task.lTotalSize;
                tasks.get(i).lCurrentSize = task.lCurrentSize;
                break;
            }
        }
        AppLogger.logInfo("Task Download Pause " + task.sName + " State:" + task.nState);
    }

    @Override
    public void onComplete(TaskInfo task) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).nID == task.nID) {
                tasks.get(i).nState = task.nState;
                tasks.get(i).lTotalSize = task.lTotalSize;
                tasks.get(i).lCurrentSize = task.lCurrentSize;
                break;
            }
        }
        tasksDB.SetTaskInfo(task);
        AppLogger.logInfo("Task Download Complete " + task.sName + " State:" + task.nState);
    }

    @Override
    public void onProgress(TaskInfo task) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).nID == task.nID) {
                tasks.get(i).nState = task.nState;
                tasks.get(i).lTotalSize = task.lTotalSize;
                tasks.get(i).lCurrentSize = task.lCurrentSize;
                break;
            }
        }
        tasksDB.SetTaskInfo(task);
        float fProgress = task.lCurrentSize * 100L / task.lTotalSize;
        Log.i("Downloading", "Download " + task.sName + " State:" + task.nState + " Progress:" + fProgress);
    }

    @Override
    public void onFailure(TaskInfo task, String sError) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).nID == task.nID) {
                tasks.get(i).nState = task.nState;
                tasks.get(i).lTotalSize = task.lTotalSize;
                tasks.get(i).lCurrentSize = task.lCurrentSize;
                break;
            }
        }
        tasksDB.SetTaskInfo(task);
        AppLogger.logInfo("Task Download Failed " + task.sName + " State:" + task.nState + " Reason:" + sError);
    }
}
