/*
 * Holds one pending award text and its type in static fields shared across the app. setAward
 * stores both; getAndClearAward hands the text out once and then forgets it; getTypeTextId maps
 * the stored type to a string resource.
 */
package com.valvovo.android;

public class AwardCache {
    public enum Type {
        SIGNUP,
        SIGNIN,
    }

    private static String sAward;
    private static Type sType;

    public static void setAward(String award, Type type) {
        sAward = award;
        sType = type;
    }

    public static String getAndClearAward() {
        String ret = null;
        if (sAward != null) {
            ret = sAward;
            sAward = null;
        }
        return ret;
    }

    public static int getTypeTextId() {
        int id = 0;
        // Switching on a null sType throws NullPointerException, so setAward must have run before
        // this is called.
        switch (sType) {
            case SIGNUP:
                id = R.string.award_signup;
                break;
            case SIGNIN:
                id = R.string.award_signin;
                break;
        }
        return id;
    }
}
