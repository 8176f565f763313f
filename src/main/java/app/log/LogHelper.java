/*
 * Logs a throwable at error level under a tag built from the calling code's stack frame.
 * formatStackTrace turns a frame into "SimpleClassName.method(L:line)" using the text after the
 * last "." of the class name.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

import app.common.AppHelpers;

public class LogHelper {
    public static void logError(String tag, Throwable t) {
        StackTraceElement caller = AppHelpers.callerFrame();
        // The formatted caller frame becomes the logcat tag, and the tag argument is logged as the
        // message text.
        Log.e(formatStackTrace(caller),tag,t);
    }
    public static String formatStackTrace(StackTraceElement element) {
        String className = element.getClassName();
        String fileName = className.substring(className.lastIndexOf(".") + 1);
        StringBuilder buff = new StringBuilder(String.format("%s.%s(L:%d)", fileName, element.getMethodName(), element.getLineNumber()));
        String addition = "";
        if (!TextUtils.isEmpty(addition)) {
            buff.insert(0, ":");
        }
        return buff.toString();
    }
}
