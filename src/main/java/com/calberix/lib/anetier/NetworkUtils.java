/*
 * Classifies the active connection from the connectivity service's NetworkInfo as none, Wi-Fi, a
 * mobile generation or unknown.
 */
package com.calberix.lib.anetier;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Tells which kind of network the device is on now.
 */
public class NetworkUtils {

    public enum State {
        NONE, WIFI, N2G, N3G, N4G, UNKNOWN
    }

    public static State check(Context cx) {
        ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is not yet connected counts as NONE.
        if (info == null || !info.isConnected()) {
            return State.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return State.WIFI;
        }
        // Any transport other than Wi-Fi or mobile falls back to UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return State.UNKNOWN;
        }
        // Mobile subtypes map by radio technology: GPRS, EDGE, CDMA, 1xRTT and iDEN are 2G; UMTS,
        // the EVDO, HSPA and HSPAP variants and eHRPD are 3G; only LTE is 4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return State.N2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return State.N3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return State.N4G;
            // Any subtype not listed above gives UNKNOWN.
            default:
                return State.UNKNOWN;
        }
    }
}
