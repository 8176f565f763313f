/*
 * Stateless static helpers for request building: epoch milliseconds become local date-time text,
 * and analytics event names become numeric track types.
 */
package com.valvavia.analytics.android.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of the request builders.
 */
public class Tools {

    /** e.g. 2024-01-31 13:05:09 (local time). */
    public static String fomatDate(long time) {
        // Each call builds a new formatter, so no formatter is shared between threads; the time
        // zone is the device default.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /** The start record's track type: 1 for an app start, 2 for an app end, 0 for anything else. */
    public static int getTrackType(String event) {
        if ("$AppStart".equals(event)) {
            return 1;
        }
        if ("$AppEnd".equals(event)) {
            return 2;
        }
        return 0;
    }
}
