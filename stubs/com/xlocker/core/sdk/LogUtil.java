/*
 * Stand-in for the host lockscreen app's SDK, which is not available here: its log helper,
 * writing to android.util.Log.
 */
package com.xlocker.core.sdk;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
