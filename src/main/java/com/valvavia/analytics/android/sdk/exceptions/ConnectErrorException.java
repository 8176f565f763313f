/*
 * Signals a failed connection and carries a retry delay for getRetryAfter. The message-only
 * constructor sets 30000, the two-argument one stores the parsed backoff string, and the other
 * cases leave 0.
 */
package com.valvavia.analytics.android.sdk.exceptions;

public class ConnectErrorException extends Exception {
    public ConnectErrorException(String detailMessage) {
        super(detailMessage);
        mRetryAfter = 30 * 1000;  // Default retry delay
    }

    public ConnectErrorException(String detailMessage, String backoffSeconds) {
        super(detailMessage);
        try {
            mRetryAfter = Integer.valueOf(backoffSeconds);
        } catch(NumberFormatException e) {
            // A null or non-numeric value such as "30s" falls back to 0.
            mRetryAfter = 0;
        }
    }


    public ConnectErrorException(Throwable throwable) {
        super(throwable);
    }

    public int getRetryAfter() {
        return mRetryAfter;
    }

    public int mRetryAfter;
}
