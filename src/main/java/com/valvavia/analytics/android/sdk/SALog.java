/*
 * debug is one static switch shared by all callers. e tags every error "SA", and String.valueOf
 * turns a null message into the text "null".
 */
package com.valvavia.analytics.android.sdk;

import android.util.Log;

/**
 * The SDK's logcat output: info lines only in debug mode (ValvaviaDataAPI.setDebug), errors always.
 */
public class SALog {
    public static boolean debug = false;

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        Log.e("SA", String.valueOf(msg));
    }
}
