/*
 * Saves a bitmap off the UI thread and reports the outcome. save stores the listener and starts
 * SaveTask, whose background step calls ImageUtils.saveImage and maps an SDCardException to
 * ERROR_SDCARD. On the UI thread, its completion passes the code, the code's message from the
 * static map filled by addErrorMsg, and the path to the listener. Messages are shared by every
 * instance.
 */
package com.valvovo.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class ImageHelper {
    public static final int OK = 0;
    public static final int ERROR_SDCARD = 1;
    public static final int ERROR_FETCH = 2;
    
    public static interface OnSaveListener {
        void onSave(int resultCode, String msg, String path);
    }
    
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, String> sMsgMap = new HashMap<Integer, String>();
    /**
     * Read when a task finishes, not when it starts, so a second save on the same instance before
     * the first completes sends both results to the newer listener.
     */
    private OnSaveListener mOnSaveListener;
    
    public void save(Context cx, Bitmap bm, String path, int type, int quality, OnSaveListener l) {
        mOnSaveListener = l;
        // The argument order (context, bitmap, path, type, quality) must match the casts in
        // doInBackground.
        new SaveTask().execute(cx, bm, path, type, quality);
    }
    
    public static void addErrorMsg(Integer error, String msg) {
        sMsgMap.put(error, msg);
    }
    
    public static String getErrorMsg(int error) {
        return sMsgMap.get(error);
    }
    
    private class SaveTask extends AsyncTask<Object, Void, Integer> {
        private String path;
        
        @Override
        protected Integer doInBackground(Object... params) {
            try {
                path = (String) params[2];
                ImageUtils.saveImage((Context) params[0], (Bitmap) params[1], 
                        (String) params[2], (Integer) params[3], (Integer) params[4]);
            } catch (SDCardException e) {
                e.printStackTrace();
                return ERROR_SDCARD;
            }
            return OK;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mOnSaveListener != null) {
                // The message is null for any code without an addErrorMsg entry.
                mOnSaveListener.onSave(result, sMsgMap.get(result), path);
            }
        }
    }
}
