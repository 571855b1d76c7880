/*
 * Paints the view's drawable inside a circle. onDraw takes a bitmap from toBitmap, scales and
 * centres it to cover the square of the view's shorter side, and fills a circle of that diameter
 * through a clamped BitmapShader. A drawable that is not a BitmapDrawable is rendered once into a
 * bitmap, which is reused while the same drawable object stays set.
 */
package com.valvovo.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image centre-cropped into the largest circle that fits the view.
 */
public class RoundedImageView extends ImageView {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix mMatrix = new Matrix();
    /**
     * Bitmap drawn from the last drawable that is not a BitmapDrawable, kept until the drawable
     * changes.
     */
    private Drawable mDrawnDrawable;
    private Bitmap mDrawnBitmap;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is 0, and without a drawable there is nothing to paint; in both
        // cases the view stays empty.
        if (drawable == null || w == 0 || h == 0)
            return;
        Bitmap bm = toBitmap(drawable, w, h);
        int size = Math.min(w, h);
        // The larger ratio makes the bitmap cover the square rather than fit inside it: a 200 by
        // 100 bitmap in a 100 by 100 view gets max(0.5, 1) = 1, so its height fills the circle and
        // 50 pixels on each side fall outside.
        float scale = Math.max((float) size / bm.getWidth(), (float) size / bm.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((w - bm.getWidth() * scale) / 2, (h - bm.getHeight() * scale) / 2);
        BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(w / 2f, h / 2f, size / 2f, mPaint);
    }

    private Bitmap toBitmap(Drawable drawable, int w, int h) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables are compared by identity: setting another drawable renders a new bitmap and
        // drops the old one.
        if (drawable != mDrawnDrawable) {
            // Drawables without a size of their own (e.g. colours) take the view's size.
            int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
            int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
            mDrawnBitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mDrawnBitmap);
            Rect bounds = drawable.copyBounds();
            drawable.setBounds(0, 0, bw, bh);
            drawable.draw(canvas);
            drawable.setBounds(bounds);
            mDrawnDrawable = drawable;
        }
        return mDrawnBitmap;
    }
}
