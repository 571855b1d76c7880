package com.soundcloud.android.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the image cropper's builder: the intent that starts CropImageActivity on a source
 * image, with the output path, the square crop and the exact output size.
 */
public class Crop {
    static final String EXTRA_OUTPUT = "output";
    static final String EXTRA_SQUARE = "square";
    static final String EXTRA_WIDTH = "width";
    static final String EXTRA_HEIGHT = "height";

    private final Intent mIntent = new Intent();

    public Crop(Uri source) {
        mIntent.setData(source);
    }

    public Crop output(String path) {
        mIntent.putExtra(EXTRA_OUTPUT, path);
        return this;
    }

    public Crop asSquare() {
        mIntent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public Crop withExactSize(int width, int height) {
        mIntent.putExtra(EXTRA_WIDTH, width);
        mIntent.putExtra(EXTRA_HEIGHT, height);
        return this;
    }

    public Intent getIntent(Context context) {
        return mIntent.setClass(context, CropImageActivity.class);
    }
}
