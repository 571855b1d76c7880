/*
 * Runs with native graphics so bitmaps are really encoded and decoded, and sets the external
 * storage state through ShadowEnvironment before each saveImage call, with files kept under a
 * temporary folder.
 */
package com.valvovo.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Saving a photo and downloading a trade's results rest on saveImage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private Context mContext = RuntimeEnvironment.getApplication();

    private static Bitmap red() {
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.RED);
        return bm;
    }

    @Test
    public void saveImageWritesTheBitmapToThePathCreatingFolders() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The dated subfolder does not exist yet, so saveImage has to create it.
        String path = new File(mTmp.getRoot(), "20150101-120000/1.jpg").getPath();

        ImageUtils.saveImage(mContext, red(), path, 0, 80);

        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        Bitmap back = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(40, back.getWidth());
        assertEquals(30, back.getHeight());
        // JPEG is lossy, so the centre pixel's red channel is checked with a tolerance of 8.
        assertEquals(255, Color.red(back.getPixel(20, 15)), 8);
    }

    @Test
    public void saveImageReportsAMissingCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        File file = new File(mTmp.getRoot(), "1.jpg");
        try {
            ImageUtils.saveImage(mContext, red(), file.getPath(), 0, 80, true);
            fail("no SDCardException");
        } catch (SDCardException e) {
            // When storage is reported missing, nothing may be written.
            assertFalse(file.exists());
        }
    }
}
