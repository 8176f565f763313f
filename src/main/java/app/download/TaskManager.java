/*
 * Keeps the download tasks in a list and in TaskDatabase, and as a DownloadListener mirrors each
 * Downloader callback into both. initTask resolves an id to a NodeTestResult. A task already in
 * the list is returned unchanged; otherwise the stored row is reused or reset, or a new task is
 * built, and the result is listed and saved. The constructor must run before buildFilePath, which
 * depends on the static appContext it sets.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.core2.AppLogger;

public class TaskManager implements DownloadListener {
    public TaskDatabase database;

    // Listener callbacks read it on the download threads while initTask adds to it.
    public List<NodeTestResult> tasks = Collections.synchronizedList(new ArrayList<NodeTestResult>());

    /**
     * Static so buildFilePath works without an instance, for example in Downloader's disk check.
     * Each new TaskManager overwrites it.
     */
    public static Context appContext;

    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * At least three core threads, or half the processors if that is more. With 8 processors
     * corePoolSize is 4 and maxPoolSize is 8.
     */
    public static final int corePoolSize = Math.max(3, cpuCount / 2);
    public static final int maxPoolSize = corePoolSize * 2;
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 60L,
            TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());

    public TaskManager(Context context) {
        appContext = context;
        database = new TaskDatabase(context, TaskDatabase.DB_NAME, null, 1000);
    }

    // Initialize tasks before start download.
    public NodeTestResult initTask(int id, String name, String url) {
        NodeTestResult task = null;
        boolean existTask = false;

        // Look for an already known task.
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).id == id) {
                existTask = true;
                task = tasks.get(i);
                break;
            }
        }

        // Only ids missing from the list are looked up, checked against disk and saved.
        if (!existTask) {
            // slect task in database
            synchronized (database) {
                // Locking on database shares saveTask's monitor, so this read never overlaps a
                // save from a download thread. If several rows share the id, the last row read
                // wins.
                Cursor cursor = TaskDatabase.writableDb.query("TASK_INFOS", null, " ID = ? ",
                        new String[]{String.valueOf(id)}, null, null, null);
                while (cursor.moveToNext()) {
                    task = new NodeTestResult();
                    task.id = cursor.getInt(cursor.getColumnIndex("ID"));
                    task.name = cursor.getString(cursor.getColumnIndex("NAME"));
                    task.url = cursor.getString(cursor.getColumnIndex("URL"));
                    task.path = cursor.getString(cursor.getColumnIndex("PATH"));
                    task.totalSize = cursor.getLong(cursor.getColumnIndex("SIZE"));
                    task.currentSize = cursor.getLong(cursor.getColumnIndex("CURSIZE"));
                    task.state = cursor.getInt(cursor.getColumnIndex("STATE"));
                }

                cursor.close();
            }


            if (null != task) {
                // old task check file exist or not
                if (url.equals(task.url) && name.equals(task.name)) {
                    // file exist, check size.
                    File file = new File(task.path);
                    // The stored entry is reused only when url and name both match. A missing file
                    // resets both sizes; an existing file sets currentSize from
                    // FileInputStream.available(), so the next Range request starts from what is
                    // on disk.
                    if (!file.exists()) {
                        task.totalSize = 0;
                        task.currentSize = 0;
                    } else {
                        try (FileInputStream fip = new FileInputStream(file)) {
                            task.currentSize = fip.available();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Marked complete only when the sizes match and are nonzero. A task with both
                    // sizes at 0 stays in state 0.
                    if (task.totalSize == task.currentSize && task.totalSize != 0)
                        task.state = 2;  // complete
                    else
                        task.state = 0;  // none

                    AppLogger.logInfo("初始化任务 已存在:" + task.name);
                } else {
                    // old task, name/url not equals, delete old file
                    File file = new File(task.path);
                    // A changed url or name means the old file belongs to another download, so the
                    // file is removed and the same row is reset under the same id.
                    if (file.exists()) {
                        file.delete();
                    }
                    // initial a new task..
                    task.name = name;
                    task.url = url;
                    task.totalSize = 0;
                    task.currentSize = 0;
                    task.state = 0; // none
                    task.path = buildFilePath(name);

                    // fix file ext name.
                    int pos = task.url.lastIndexOf('.');
                    if (pos == -1)
                        task.path = task.path + ".apk";
                    else
                        task.path = task.path + task.url.substring(pos);

                    // A name such as ../x resolves outside the download directory and makes
                    // initTask throw before anything is listed or saved.
                    if (!isInsideDownloadDir(task.path)) {
                        throw new IllegalArgumentException("Invalid task file path: " + task.path);
                    }

                    AppLogger.logInfo("初始化任务 更新:" + task.name);
                }
            } else {
                // new task, initial parameter and create dest file
                task = new NodeTestResult();
                task.id = id;
                task.name = name;
                task.url = url;
                task.totalSize = 0;
                task.currentSize = 0;
                task.state = 0; // none
                task.path = buildFilePath(name);

                // fix file ext name.
                int pos = task.url.lastIndexOf('.');
                if (pos == -1)
                    task.path = task.path + ".apk";
                else
                    task.path = task.path + task.url.substring(pos);

                if (!isInsideDownloadDir(task.path)) {
                    throw new IllegalArgumentException("Invalid task file path: " + task.path);
                }

                // delete if file already exist, neither exist or not, just delete it!
                File file = new File(task.path);
                // A leftover file at the new path is removed so the download starts from byte 0,
                // matching currentSize 0.
                if (file.exists()) {
                    file.delete();
                }

                AppLogger.logInfo("初始化任务 全新:" + task.name);
            }

            // Whichever branch ran, the task is listed here, so the next call with this id finds
            // it in memory.
            tasks.add(task);
            database.saveTask(task);
        }

        return task;
    }

    /**
     * An empty name gives the directory followed by a slash, which is how Downloader and
     * isInsideDownloadDir get the base directory.
     */
    public static String buildFilePath(String name) {
        return appContext.getExternalFilesDir(null).getPath() + "/" + name;
    }

    /**
     * Canonical paths resolve .. segments first. Appending the separator keeps a sibling such as
     * files2 from matching a base named files, and any IOException counts as outside.
     */
    private static boolean isInsideDownloadDir(String path) {
        try {
            String base = new File(buildFilePath("")).getCanonicalPath();
            return new File(path).getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on the download thread. It copies state and sizes into the first list entry with the
     * same id and then saves the task; the later callbacks repeat this pattern.
     */
    @Override
    public void onStart(NodeTestResult task) {
        // update task array
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).id == task.id) {
                tasks.get(i).state = task.state;
                tasks.get(i).totalSize = task.totalSize;
                tasks.get(i).currentSize = task.currentSize;
                break;
            }
        }
        database.saveTask(task);
        AppLogger.logInfo("Task Download Start " + task.name + " State:" + task.state);
    }

    @Override
    public void onProgress(NodeTestResult task) {
        // update task array
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).id == task.id) {
                tasks.get(i).state = task.state;
                tasks.get(i).totalSize = task.totalSize;
                tasks.get(i).currentSize = task.currentSize;
                break;
            }
        }

        database.saveTask(task);
        // totalSize is positive here because Downloader stops on a length of 0 or less before
        // starting. The division is on longs, so 2,500,000 of 10,000,000 gives 25, with any
        // fraction dropped before the float conversion.
        float percent = task.currentSize * 100 / task.totalSize;
        Log.i("Downloading", "Download " + task.name + " State:" + task.state + " Progress:" + percent);
    }

    @Override
    public void onPause(NodeTestResult task) {
        // update task array
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).id == task.id) {
                tasks.get(i).state = task.state;
                tasks.get(i).totalSize = task.totalSize;
                tasks.get(i).currentSize = task.currentSize;
                break;
            }
        }

        // Unlike the other callbacks, a pause updates only the in-memory entry and writes nothing
        // to the database.
        AppLogger.logInfo("Task Download Pause " + task.name + " State:" + task.state);
    }

    @Override
    public void onFailed(NodeTestResult task, String reason) {
        // update task array
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).id == task.id) {
                tasks.get(i).state = task.state;
                tasks.get(i).totalSize = task.totalSize;
                tasks.get(i).currentSize = task.currentSize;
                break;
            }
        }
        database.saveTask(task);
        AppLogger.logInfo("Task Download Failed " + task.name + " State:" + task.state + " Reason:" + reason);
    }

    @Override
    public void onComplete(NodeTestResult task) {
        // update task array
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).id == task.id) {
                tasks.get(i).state = task.state;
                tasks.get(i).totalSize = task.totalSize;
                tasks.get(i).currentSize = task.currentSize;
                break;
            }
        }
        database.saveTask(task);
        AppLogger.logInfo("Task Download Complete " + task.name + " State:" + task.state);
    }
}
