package app.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File-backed application logger with Android Logcat mirroring.
 */
public class Logger {

    /**
     * Active log file currently receiving log entries.
     */
    public static File currentLogFile = null;

    /**
     * Directory containing application log files.
     */
    public static String logDir = null;

    /**
     * Prefix prepended to generated log file names.
     */
    public static String logPrefix = null;

    /**
     * Maximum byte length allowed for a single log file before rotation.
     */
    public static int maxFileSize = 5 * 1024 * 1024; // 5M

    /**
     * Index of the log file currently used for output.
     */
    public static int fileIndex = 0;

    /**
     * Maximum number of rotating log files to retain.
     */
    public static int maxFileCount = 2;

    /**
     * Appends an entry to the active log file, rotating it when it grows too large.
     * Only levels up to 4 are written.
     *
     * @param level log level code
     * @param tag log tag
     * @param msg log message
     */
    public static void writeToFile(int level, String tag, String msg) {
        // One lock covers rotation and the append, so two threads can never rotate at the same
        // time or write into a file that is being replaced.
        synchronized (Logger.class) {
            // Levels: error 1, warn 2, info 3. Debug calls pass 5, so debug entries reach Logcat
            // but never the file.
            if (level <= 4) {
                // Nothing is written until createLogFile has produced a file. Entries logged
                // before that are dropped.
                if (currentLogFile == null) {
                    return;
                }
                // Rotation alternates between the indexes 0 and 1 when maxFileCount is 2. With the
                // prefix "log", the path after ".../log0" is ".../log1", and then ".../log0"
                // again. createLogFile deletes an existing file, so reuse truncates the older log.
                if (currentLogFile.length() > maxFileSize) {
                    // If createLogFile fails it leaves this null. The write below then fails in
                    // the catch block, and later calls return early.
                    currentLogFile = null;
                    if (++fileIndex >= maxFileCount) {
                        fileIndex = 0;
                    }
                    createLogFile(logDir + File.separator + logPrefix + fileIndex);
                }
                BufferedWriter writer = null;
                try {
                    // The file is reopened in append mode for every entry and closed in finally,
                    // so each entry is flushed before the lock is released.
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(currentLogFile, true), "UTF-8"), 2048);

                    Date now = new Date(System.currentTimeMillis());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");
                    String time = dateFormat.format(now);

                    String levelVal = "[";
                    switch (level) {
                        case 1:
                            levelVal += "E]";
                            break;
                        case 2:
                            levelVal += "W]";
                            break;
                        case 3:
                            levelVal += "M]";
                            break;
                        case 4:
                            levelVal += "I]";
                            break;
                        case 0:
                            levelVal += "N]";
                            break;
                        case 5:
                            levelVal += "D]";
                            break;
                        case 6:
                            levelVal += "D]";
                            break;
                        default:
                            levelVal += "UN]";
                            break;
                    }
                    msg = tag + " " + msg + "\n";
                    // Line layout: time with two-digit year and milliseconds, the bracketed level,
                    // the tag, then the message and a newline.
                    msg = new StringBuffer().append(time).append(" ").append(levelVal).append(" ").append(msg).toString();
                    writer.write(msg);
                } catch (Exception e) {
                    // A failed write is reported only to Logcat, and the entry is lost.
                    Log.e("BTPadLog", "log output exception,maybe the log file is not exists," + e.toString());
                } finally {
                    try {
                        if (writer != null) {
                            writer.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Creates the active log file and its parent directory when needed.
     *
     * @param filename absolute path of the replacement log file
     */
    public static void createLogFile(String filename) {
        try {
            currentLogFile = new File(filename);
            // Missing parent directories are created first, so a new log directory works on first
            // use.
            if (!currentLogFile.getParentFile().exists()) {
                currentLogFile.getParentFile().mkdirs();
            }
            // An existing file at this path is removed, so the new log always starts empty.
            if (currentLogFile.exists()) {
                currentLogFile.delete();
            }
            currentLogFile.createNewFile();
        } catch (IOException e) {
            // After a failure, file logging stays off until a later call succeeds.
            currentLogFile = null;
            e.printStackTrace();
        }
    }

    /**
     * Builds a diagnostic prefix containing the current thread ID.
     *
     * @return bracketed thread identifier and trailing space
     */
    public static String threadTag() {
        // For example, thread id 42 gives "[42] ".
        return "[" + String.format("%d", Thread.currentThread().getId()) + "] ";
    }

    /**
     * Writes a debug log entry to Logcat and the application log file.
     *
     * @param tag log tag
     * @param string log message
     */
    public static void debug(final String tag, final String string) {
        final String prefixedTag = threadTag() + tag;
        // Blank messages are skipped for both Logcat and the file. The tag carries the thread
        // prefix.
        if (!StringUtils.isBlank(string)) {
            Log.d(prefixedTag, string);
            writeToFile(5, prefixedTag, string);
        }
    }

    /**
     * Writes an error log entry to Logcat and the application log file.
     *
     * @param tag log tag
     * @param string log message
     */
    public static void error(final String tag, final String string) {
        final String prefixedTag = threadTag() + tag;
        if (!StringUtils.isBlank(string)) {
            Log.e(prefixedTag, string);
            writeToFile(1, prefixedTag, string);
        }
    }

    /**
     * Writes an informational log entry to Logcat and the application log file.
     *
     * @param tag log tag
     * @param string log message
     */
    public static void info(final String tag, final String string) {
        final String prefixedTag = threadTag() + tag;
        if (!StringUtils.isBlank(string)) {
            Log.i(prefixedTag, string);
            // Info is written at level 3, so it is labelled "M" in the file.
            writeToFile(3, prefixedTag, string);
        }
    }

    /**
     * Writes a warning log entry to Logcat and the application log file.
     *
     * @param tag log tag
     * @param string log message
     */
    public static void warn(final String tag, final String string) {
        final String prefixedTag = threadTag() + tag;
        if (!StringUtils.isBlank(string)) {
            Log.w(prefixedTag, string);
            writeToFile(2, prefixedTag, string);
        }
    }
}
