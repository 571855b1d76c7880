/*
 * Builds three image display option sets once, when the class loads, and hands out the same
 * instances on every call: one falls back to the portrait placeholder, one to the photo
 * placeholder, and one shows nothing until the image arrives.
 */
package com.valvovo.android.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valvovo.android.R;

/**
 * Display options shared by every ImageLoader call; all of them cache in memory and on disk.
 */
public class UILUtils {
    /**
     * The default portrait covers all three gaps (loading, an empty URI and a failed load), so a
     * portrait view shows it instead of staying blank.
     */
    private static DisplayImageOptions sPortraitOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_portrait_default)
            .showImageForEmptyUri(R.drawable.ic_portrait_default)
            .showImageOnFail(R.drawable.ic_portrait_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Same three cases as the portrait options, with the photo placeholder.
     */
    private static DisplayImageOptions sPhotoOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_photo_default)
            .showImageForEmptyUri(R.drawable.ic_photo_default)
            .showImageOnFail(R.drawable.ic_photo_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * No placeholder: frame backgrounds and tutorial pages stay empty until loaded.
     */
    private static DisplayImageOptions sBlankOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static DisplayImageOptions getPortraitOptions() {
        return sPortraitOptions;
    }

    public static DisplayImageOptions getPhotoOptions() {
        return sPhotoOptions;
    }

    public static DisplayImageOptions getBlankOptions() {
        return sBlankOptions;
    }
}
