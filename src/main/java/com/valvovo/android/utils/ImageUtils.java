package com.valvovo.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Indexed by the type argument: 0 is JPEG, 1 is PNG.
     */
    private static final Bitmap.CompressFormat[] FORMATS = {
            Bitmap.CompressFormat.JPEG, Bitmap.CompressFormat.PNG };
    private static final String[] MIME_TYPES = { "image/jpeg", "image/png" };

    public static void saveImage(Context cx, Bitmap bm, String path, int type, int quality)
            throws SDCardException {
        saveImage(cx, bm, path, type, quality, false);
    }

    /**
     * Writes bm compressed to path, creating the missing folders. With scan set, the file is then
     * handed to the media scanner so the gallery shows it. Throws when external storage is not
     * mounted writable or the file can't be written (e.g. the card is full).
     */
    public static void saveImage(Context cx, Bitmap bm, String path, int type, int quality, boolean scan)
            throws SDCardException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new SDCardException("external storage not mounted");
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bm.compress(FORMATS[type], quality, out)) {
                throw new SDCardException("can't write " + path);
            }
            out.flush();
        } catch (IOException e) {
            throw new SDCardException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (scan) {
            fileScan(cx, path, type);
        }
    }

    /**
     * Asks the media scanner to index the file at path, so it appears in the gallery.
     */
    public static void fileScan(Context cx, String path, int type) {
        MediaScannerConnection.scanFile(cx.getApplicationContext(), new String[] { path },
                new String[] { MIME_TYPES[type] }, null);
    }
}
