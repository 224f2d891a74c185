package com.cs.bd.commerce.util;

import android.util.Log;

/**
 * The one logger of the app and of this library: writes to android.util.Log while logging is
 * shown, and nothing otherwise.
 */
public class LogUtils {

    private static boolean sShowLog = false;

    public static void setShowLog(boolean showLog) {
        sShowLog = showLog;
    }

    public static boolean isShowLog() {
        return sShowLog;
    }

    public static void v(String tag, String msg) {
        if (sShowLog) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sShowLog) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sShowLog) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sShowLog) {
            Log.w(tag, msg, tr);
        }
    }
}
