package com.torreria.internal.utils;

import android.util.Log;

/** The SDK's logging. */
public final class LogUtils {
    private static final String TAG = "PISDK";

    private LogUtils() {
    }

    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logV(String tag, String msg) {
        Log.v(tag, msg);
    }

    /** Debug output about data read from the network or disk. */
    public static void logDebugIO(String msg) {
        Log.d(TAG, msg);
    }
}
