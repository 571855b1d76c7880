/*
 * Writes debug log lines only when the build's DEBUG flag is set.
 */
package com.valvovo.android.utils;

import android.util.Log;

import com.valvovo.android.BuildConfig;

public class LogUtils {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG)
            Log.d(tag, msg);
    }
}
