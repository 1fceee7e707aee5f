/*
 * Replacement for AndroidUtilCode's LogUtils (the one served version lacks the members called
 * here): writes the given values to android.util.Log.
 */
package com.blankj.utilcode.util;

import android.util.Log;

import java.util.Arrays;

public final class LogUtils {

    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void d(Object... contents) {
        Log.d(TAG, contents == null ? "null" : Arrays.deepToString(contents));
    }
}
