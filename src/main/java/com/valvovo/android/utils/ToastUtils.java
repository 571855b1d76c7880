package com.valvovo.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts from anywhere on the main thread. init must run first, from the Application.
 */
public class ToastUtils {
    private static Context sContext;

    public static void init(Context cx) {
        sContext = cx.getApplicationContext();
    }

    public static void show(int resId) {
        show(sContext.getString(resId));
    }

    /**
     * A missing message (e.g. a response without "msg") shows nothing.
     */
    public static void show(String text) {
        if (TextUtils.isEmpty(text))
            return;
        Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
    }
}
