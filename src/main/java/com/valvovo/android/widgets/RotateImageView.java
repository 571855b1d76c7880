/*
 * An ImageView that draws its image rotated by a stored angle in degrees about the view's centre.
 */
package com.valvovo.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

public class RotateImageView extends ImageView
{
    private Matrix mMatrix;
    private int mRot;

    public RotateImageView(Context context)
    {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mMatrix = new Matrix();
    }

    public void setRotate(int ang)
    {
        mRot = ang;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The pivot is recomputed on each draw, so a 200x100 view turns about (100, 50) even after
        // a resize.
        int w = getWidth() / 2;
        int h = getHeight() / 2;
        mMatrix.setRotate(mRot,w, h);
        setImageMatrix(mMatrix);
        super.onDraw(canvas);
    }
}
