package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK: no push service, only the alias and the stopped flag, kept for the
 * process (init starts afresh). Messages reach the app as broadcasts with the actions below.
 */
public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static String sAlias;
    private static boolean sStopped;

    public static void init(Context context) {
        sAlias = null;
        sStopped = false;
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        sAlias = alias;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    public static void stopPush(Context context) {
        sStopped = true;
    }

    public static String getAlias() {
        return sAlias;
    }

    public static boolean isPushStopped() {
        return sStopped;
    }
}
