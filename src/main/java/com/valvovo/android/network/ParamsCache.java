/*
 * Holds the client values that every HttpCommonRequest sends, in static fields shared by the whole
 * process. init fills them from the activity's package info, manifest metadata, network state,
 * display size and telephony ids, while setUid and setPushId add account values. toBundle and
 * fromBundle copy all eight cached fields into and out of a Bundle so they can be restored. Model,
 * system version and API level are read from Build on each call instead of being cached.
 */
package com.valvovo.android.network;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.calberix.lib.anetier.NetworkUtils;

import java.util.UUID;

public class ParamsCache {

    private static String sVersionName;

    private static String sVersionCode;

    private static String sChannel;

    private static String sNetworkState;

    private static String sResolution;

    private static String sUid;

    private static String sPushId;

    private static String sGuid;

    public static void toBundle(Bundle b) {
        b.putString("uid", sUid);
        b.putString("pushid", sPushId);
        b.putString("vname", sVersionName);
        b.putString("vcode", sVersionCode);
        b.putString("netstate", sNetworkState);
        b.putString("resolution", sResolution);
        b.putString("channel", sChannel);
        b.putString("guid", sGuid);
    }

    public static void fromBundle(Bundle b) {
        // A null Bundle leaves the current values untouched; keys missing from a non-null Bundle
        // set their fields to null.
        if(b != null) {
            sUid = b.getString("uid");
            sPushId = b.getString("pushid");
            sVersionName = b.getString("vname");
            sVersionCode = b.getString("vcode");
            sNetworkState = b.getString("netstate");
            sResolution = b.getString("resolution");
            sChannel = b.getString("channel");
            sGuid = b.getString("guid");
        }
    }

    public static void init(Activity activity) {
        // A NameNotFoundException is only logged, leaving version name, version code and channel
        // as they were.
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            sVersionName = info.versionName;
            sVersionCode = String.valueOf(info.versionCode);

            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // The channel comes from the UMENG_CHANNEL meta-data entry in the manifest.
            sChannel = app.metaData.getString("UMENG_CHANNEL");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        updateNetworkState(NetworkUtils.check(activity));

        Display disp = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        disp.getMetrics(dm);
        // Stored as width*height in pixels, e.g. 1080*1920.
        sResolution = String.format("%d*%d", dm.widthPixels, dm.heightPixels);

        // The guid is recomputed on each init rather than restored from storage.
        sGuid = generateGuid(activity);
    }

    public static void setUid(String uid) {
        sUid = uid;
    }

    public static void setPushId(String pushId) {
        sPushId = pushId;
    }

    /**
     * Maps the connection type to the digit sent as network: WIFI 1, N2G 2, N3G 3, N4G 4, and 0
     * for UNKNOWN or any other state.
     */
    public static void updateNetworkState(NetworkUtils.State state) {
        switch (state) {
            case WIFI:
                sNetworkState = "1";
                break;
            case N2G:
                sNetworkState = "2";
                break;
            case N3G:
                sNetworkState = "3";
                break;
            case N4G:
                sNetworkState = "4";
                break;
            case UNKNOWN:
                sNetworkState = "0";
                break;
            default:
                sNetworkState = "0";
                break;
        }
    }

    public static String getUid() {
        return sUid;
    }

    public static String getVersionCode() {
        return sVersionCode;
    }

    public static String getVersionName() {
        return sVersionName;
    }

    public static String getClientType() {
        return "0";
    }

    public static String getNetworkState() {
        return sNetworkState;
    }

    public static String getResolution() {
        return sResolution;
    }

    public static String getChannel() {
        return sChannel;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getApiLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getGuid() {
        return sGuid;
    }

    /**
     * Appended after the sorted arguments in HttpCommonRequest.getSignature before hashing.
     */
    public static String getSecret() {
        return "YOUR_API_SECRET";
    }

    // Stable device id derived from the IMEI, SIM serial and Android id
    private static String generateGuid(Context cx) {
        final TelephonyManager tm = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);

        // Concatenating with "" turns a null id into the text "null", so hashCode never sees null.
        final String tmDevice = "" + tm.getDeviceId();
        final String tmSerial = "" + tm.getSimSerialNumber();
        final String androidId = "" + Settings.Secure.getString(cx.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The Android id hash forms the high 64 bits; the device id hash shifted left 32 bits,
        // ORed with the SIM serial hash, forms the low 64 bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

}
