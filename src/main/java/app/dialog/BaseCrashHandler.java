/*
 * Handles a thread that dies with an uncaught exception. uncaughtException builds a text report,
 * writes it to a new time-named file, trims the directory to the newest logs, then passes the
 * crash to the earlier handler. The public fields are the configuration: logDir and maxLogCount
 * steer writing and trimming, and application only adds the app line. An Exception while logging
 * is caught and sent to logcat so the handoff still runs.
 */
package app.dialog;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes each uncaught exception to its own file crash_&lt;ms&gt;.log in logDir (app version, device,
 * thread and stack trace), deletes the oldest crash logs beyond maxLogCount, then hands the
 * exception on to defaultHandler, the handler that was installed before this one.
 */
public class BaseCrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashAppLog.class";
    public static final String PREFIX = "crash_";
    public static final String SUFFIX = ".log";

    public Application application;
    public Thread.UncaughtExceptionHandler defaultHandler;
    public String logDir;
    public int maxLogCount;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Writing comes first, so the trim below counts the new log among those kept.
            writeLog(thread, ex);
            removeOldLogs();
        } catch (Exception e) {
            Log.e(TAG, "uncaughtException - " + e.getMessage());
        }
        // Reached even when logging failed, so the earlier handler still receives the crash. With
        // no earlier handler, nothing more happens here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void writeLog(Thread thread, Throwable ex) throws Exception {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        StringBuilder text = new StringBuilder();
        long now = System.currentTimeMillis();
        text.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(now))).append('\n');
        if (application != null) {
            // A failing package lookup throws out of writeLog, so no file is written for that
            // crash.
            android.content.pm.PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            text.append("app: ").append(info.packageName).append(' ').append(info.versionName).append(" (").append(info.versionCode).append(")\n");
        }
        text.append("device: ").append(Build.BRAND).append('-').append(Build.MODEL).append(", API ").append(Build.VERSION.SDK_INT).append('\n');
        text.append("thread: ").append(thread == null ? "" : thread.getName()).append('\n');
        text.append(trace);
        File dir = new File(logDir);
        // The result of mkdirs is not checked. An unusable directory shows up as the
        // FileOutputStream failure below.
        dir.mkdirs();
        // Names sort by time; a name already taken moves on by one millisecond.
        File file = new File(dir, PREFIX + now + SUFFIX);
        while (file.exists()) {
            file = new File(dir, PREFIX + (++now) + SUFFIX);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.toString().getBytes("UTF-8"));
        } finally {
            // Closing in finally releases the file even when the write throws.
            out.close();
        }
    }

    private void removeOldLogs() {
        File[] files = new File(logDir).listFiles();
        if (files == null) {
            return;
        }
        List<Long> times = new ArrayList<>();
        for (File f : files) {
            String name = f.getName();
            if (f.isFile() && name.startsWith(PREFIX) && name.endsWith(SUFFIX)) {
                try {
                    // Strips the prefix and suffix and parses the middle. For example,
                    // crash_abc.log fails the parse and is skipped by the catch.
                    times.add(Long.parseLong(name.substring(PREFIX.length(), name.length() - SUFFIX.length())));
                } catch (NumberFormatException notOurs) {
                    // another file that only looks like a crash log
                }
            }
        }
        Collections.sort(times);
        // Times are sorted ascending, so the first size - maxLogCount entries are the oldest. With
        // 7 logs and maxLogCount 5, i runs over 0 and 1 and the two oldest go; with 5 or fewer
        // logs, nothing is deleted.
        for (int i = 0; i < times.size() - maxLogCount; i++) {
            // Rebuilds each name from its parsed number; the result of delete is ignored.
            new File(logDir, PREFIX + times.get(i) + SUFFIX).delete();
        }
    }
}
