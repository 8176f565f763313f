/*
 * Writes log lines to logcat and, through a background thread, appends them to a file under the
 * app's external files directory. The static helpers go through a lazily built singleton, whose
 * enqueueLog stamps each line, adds it to the writer thread's queue and notifies the thread's lock
 * when the thread is idle. The thread drains the queue into the file and then waits on that lock.
 * appContext and logFileName must be set before the first log call, because building the singleton
 * builds the writer thread, which reads both to form the file paths and moves any previous log to
 * an _old file.
 */
package app.core2;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AppLogger {

    /**
     * Read only when the singleton is first built, so changing it later has no effect on the file
     * in use.
     */
    public static Context appContext;
    public static String logFileName;
    public SimpleDateFormat dateFormat = null;
    public LogWriterThread writerThread = null;

    public static void logInfo(String message) {
        Log.i("I", message);
        AppLogger.getInstance().enqueueLog("I", message);
    }


    public static void logWithTag(String tag ,String message) {
        Log.i(tag, message);
        AppLogger.getInstance().enqueueLog(tag, message);
    }

    public AppLogger() {
        try {
            writerThread = new LogWriterThread(appContext);
        } catch (IOException e) {
            e.printStackTrace();
        }
        dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss:SS");
        writerThread.start();
    }
    public static volatile AppLogger instance;
    /**
     * synchronized keeps the shared SimpleDateFormat, which is not thread-safe, from being used by
     * two callers at once.
     */
    public synchronized void enqueueLog(String level,String message) {
        String time = dateFormat.format(new Date());
        writerThread.pendingLines.add(time + " " + level + " " + message);
        // wake the writer thread only when it is not already draining the queue
        if (!writerThread.awake) {
            synchronized (writerThread.lock) {
                writerThread.lock.notify();
            }
        }
    }
    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check under the lock stops two threads from each building a writer thread.
     */
    public static AppLogger getInstance() {
        if (instance == null) {
            synchronized (AppLogger.class) {
                if (instance == null) {
                    instance= new AppLogger();
                }
            }
        }
        return instance;
    }

    public class LogWriterThread extends Thread {
        public volatile boolean awake = false;
        public String logFilePath = null;
        public Object lock = new Object();
        /**
         * The new log goes to <external files>/Logs/<logFileName>_new.txt. If that file already
         * exists, it is copied byte for byte over a fresh _old.txt and then deleted, so each run
         * keeps only the previous run's log as a backup.
         */
        public LogWriterThread(Context context) throws IOException {
            SimpleDateFormat logFileDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
            StringBuilder fileName = new StringBuilder(context.getExternalFilesDir(null).getPath())
                    .append("/Logs/")
                    .append(logFileName).append("_new.txt");
            logFilePath = fileName.toString();
            StringBuilder backName = new StringBuilder(context.getExternalFilesDir(null).getPath())
                    .append("/Logs/")
                    .append(logFileName).append("_old.txt");
            String backupFileName = backName.toString();
            File mainLogFile = new File(logFilePath);
            if (mainLogFile.exists()) {
                File backupFile = new File(backupFileName);
                if (backupFile.exists()) {
                    backupFile.delete();
                }
                // A backup that can't be made leaves the last log in place, and this run appends
                // to it.
                try {
                    backupFile.createNewFile();
                    try (InputStream mainInput = new FileInputStream(logFilePath);
                         OutputStream backupOut = new FileOutputStream(backupFileName)) {
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while(-1 != (len = mainInput.read(buffer))) {
                            backupOut.write(buffer,0,len);
                        }
                        backupOut.flush();
                    }
                    mainLogFile.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // awake starts true, so enqueueLog sends no notify before run() has begun. Lines
            // queued in that window wait in the queue and are written by the first drain.
            awake = true;
        }
        public ConcurrentLinkedQueue<String> pendingLines  = new ConcurrentLinkedQueue<String>();
        /**
         * Opens the file in append mode and closes it for every line, so each line is on disk once
         * this returns. The Logs directory is created here on the first write, because the
         * constructor never makes it.
         */
        public void appendLine(String line) {
            File logFile = new File(logFilePath);
            if (!logFile.exists()) {
                logFile.getParentFile().mkdirs();
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                FileWriter writer = new FileWriter(logFile,true);
                BufferedWriter bufferedWriter = new BufferedWriter(writer);
                bufferedWriter.write(line);
                bufferedWriter.newLine();
                bufferedWriter.close();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void run() {
            while (true) {
                // Draining happens while holding lock, so a notify from enqueueLog blocks until
                // the drain finishes and the thread is back in wait().
                synchronized (lock) {
                    // awake stays true while the queue drains and turns false only just before
                    // wait().
                    awake = true;
                    while (!pendingLines.isEmpty()) {
                        try {
                            String line = pendingLines.poll();
                            appendLine(line);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    awake = false;
                    try {
                        // A line queued after the drain but before awake turned false sent no
                        // notify, so the queue is looked at once more before waiting.
                        if (pendingLines.isEmpty()) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
