/*
 * Builds file paths under a valvovo folder on external storage. init creates the photos folder,
 * two methods name JPEG files inside it, and getFinishedPath creates one folder per trade, named
 * by the trade's creation time.
 */
package com.valvovo.android.utils;

import android.os.Environment;

import com.valvovo.android.pojo.TradeInfo;

import java.io.File;
import java.text.SimpleDateFormat;

public class Directories {
    public static final String ROOT = Environment.getExternalStorageDirectory() + "/valvovo";
    public static final String PHOTOS = ROOT + "/photos";

    public static void init() {
        File f = new File(PHOTOS);
        if (!f.exists())
            f.mkdirs();
    }

    public static String getCameraTempPath() {
        return PHOTOS + "/temp.jpg";
    }

    /**
     * Names the file by the millisecond clock, so two calls in the same millisecond return the
     * same path.
     */
    public static String createImagePath() {
        return PHOTOS + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
    }

    /**
     * The yyyyMMdd-HHmmss pattern makes trades created within the same second share a folder; cnt
     * 3 gives a file named 3.jpg in it.
     */
    public static String getFinishedPath(TradeInfo trade, int cnt) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String s = sdf.format(trade.createTime);

        String dir = ROOT + "/" + s;
        File f = new File(dir);
        if (!f.exists())
            f.mkdirs();

        return dir + "/" + String.valueOf(cnt) + ".jpg";
    }
}
