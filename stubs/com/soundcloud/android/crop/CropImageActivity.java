/*
 * Unlike the library's cropper, which lets the user move and resize a crop area, this screen keeps
 * only the centred square.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvovo.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the image cropper's screen: reads the source image (content:// or file://), keeps
 * its centre square when asked, lets the user rotate and flip it, and on done scales it to the
 * exact size and writes it as a JPEG to the output path, returned as "output_file_path".
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    private String mOutput;
    private int mWidth;
    private int mHeight;
    private Bitmap mBitmap;
    private ImageView mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mOutput = intent.getStringExtra(Crop.EXTRA_OUTPUT);
        mWidth = intent.getIntExtra(Crop.EXTRA_WIDTH, 0);
        mHeight = intent.getIntExtra(Crop.EXTRA_HEIGHT, 0);
        try {
            mBitmap = decode(intent, Math.max(mWidth, mHeight));
        } catch (IOException e) {
            mBitmap = null;
        }
        if (mBitmap == null) {
            Toast.makeText(this, R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (intent.getBooleanExtra(Crop.EXTRA_SQUARE, false)) {
            int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
            mBitmap = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
                    (mBitmap.getHeight() - side) / 2, side, side);
        }

        setContentView(R.layout.crop__activity_crop);
        mImage = (ImageView) findViewById(R.id.crop_image);
        mImage.setImageBitmap(mBitmap);
        findViewById(R.id.btn_rotate).setOnClickListener(this);
        findViewById(R.id.btn_fliph).setOnClickListener(this);
        findViewById(R.id.btn_flipv).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Matrix m = new Matrix();
        switch (v.getId()) {
            case R.id.btn_rotate:
                m.postRotate(90);
                break;
            case R.id.btn_fliph:
                m.postScale(-1, 1);
                break;
            case R.id.btn_flipv:
                m.postScale(1, -1);
                break;
            case R.id.btn_done:
                save();
                return;
            default:
                finish();
                return;
        }
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
        mImage.setImageBitmap(mBitmap);
    }

    /** Decodes the source, halved in size while both sides stay at least minSide (if > 0). */
    private Bitmap decode(Intent intent, int minSide) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(intent.getData());
        try {
            BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (minSide > 0 && Math.min(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= minSide) {
            opts.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(intent.getData());
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    private void save() {
        Bitmap out = mWidth > 0 && mHeight > 0
                ? Bitmap.createScaledBitmap(mBitmap, mWidth, mHeight, true) : mBitmap;
        File file = new File(mOutput);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream os = new FileOutputStream(file);
            try {
                out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            Toast.makeText(this, R.string.error_sdcard_full, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("output_file_path", mOutput));
        finish();
    }
}
