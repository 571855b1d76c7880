/*
 * Framed image view holding a background, a photo and a portrait from the frame_photo layout. The
 * setters load images by resource id or through Universal Image Loader. Each setter shows one of
 * photo and portrait and hides the other. Each draw recomputes both insets from the current width,
 * so the frame scales with the view.
 */
package com.valvovo.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valvovo.android.R;
import com.valvovo.android.utils.UILUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FramePhoto extends FrameLayout {
    /**
     * Fractions of the view width used as the inset on all four sides: at a width of 1000 px the
     * photo gets 56 px and the portrait 200 px.
     */
    private static final double FRAME_RATIO = 0.056;
    private static final double PORTRAIT_RATIO = 0.2;
    private ImageView mPhoto;
    private ImageView mBackground;
    private ImageView mPortrait;
    
    public FramePhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.frame_photo, this);
        initViews();
    }
    
    public void setBackground(String url) {
        ImageLoader.getInstance().displayImage(url, mBackground, UILUtils.getBlankOptions());
    }
    
    /**
     * Switches to the photo without changing which image it holds.
     */
    public void setPhotoMode() {
        mPortrait.setVisibility(View.GONE);
        mPhoto.setVisibility(View.VISIBLE);
    }
    
    public ImageView getPhotoView() {
        return mPhoto;
    }
    
    public void setImage(int resId) {
        mPhoto.setImageResource(resId);
        mPortrait.setVisibility(View.GONE);
        mPhoto.setVisibility(View.VISIBLE);
    }
    
    public void setImage(String url) {
        ImageLoader.getInstance().displayImage(url, mPhoto, UILUtils.getPhotoOptions());
        mPortrait.setVisibility(View.GONE);
        mPhoto.setVisibility(View.VISIBLE);
    }
    
    public void setPortrait(int resId) {
        mPortrait.setImageResource(resId);
        mPortrait.setVisibility(View.VISIBLE);
        mPhoto.setVisibility(View.GONE);
    }
    
    public void setPortrait(String url) {
        ImageLoader.getInstance().displayImage(url, mPortrait, UILUtils.getPortraitOptions());
        mPortrait.setVisibility(View.VISIBLE);
        mPhoto.setVisibility(View.GONE);
    }
    
    /**
     * Margins are reset before the children draw so that they follow width changes. Gravity TOP
     * pins each image to the top, and the cast relies on both images being direct children of this
     * FrameLayout.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth();
        
        int p = (int)(w * FRAME_RATIO);
        LayoutParams lp = (LayoutParams) mPhoto.getLayoutParams();
        lp.gravity = Gravity.TOP;
        lp.setMargins(p, p, p, p);
        mPhoto.setLayoutParams(lp);

        p = (int)(w * PORTRAIT_RATIO);
        lp = (LayoutParams) mPortrait.getLayoutParams();
        lp.gravity = Gravity.TOP;
        lp.setMargins(p, p, p, p);
        mPortrait.setLayoutParams(lp);
        
        super.dispatchDraw(canvas);
    }
    
    private void initViews() {
        mBackground = (ImageView) findViewById(R.id.frame_photo_bg);
        mPhoto = (ImageView) findViewById(R.id.frame_photo_image);
        // The portrait view in the layout must be a RoundedImageView, or this cast throws.
        mPortrait = (RoundedImageView) findViewById(R.id.frame_photo_portrait);
    }
}
