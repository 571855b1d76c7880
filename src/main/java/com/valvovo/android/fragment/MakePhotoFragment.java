/*
 * Runs a pick-and-crop flow with no view of its own: onCreateView shows an action sheet for camera
 * or gallery and returns null. The chosen image goes through a square crop, and each step's result
 * comes back through onActivityResult, which starts the next step. When the crop finishes, the
 * file is scanned, its path goes to the host activity through OnCropListener, and the fragment
 * pops itself; a cancelled sheet or any non-OK result pops it too. The host activity must
 * implement OnCropListener.
 */
package com.valvovo.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvovo.android.Constants;
import com.valvovo.android.R;
import com.valvovo.android.utils.Directories;
import com.valvovo.android.utils.ImageUtils;
import com.valvovo.android.utils.IntentUtils;
import com.valvovo.android.utils.UmengUtils;
import com.valvovo.android.widgets.ActionSheet;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MakePhotoFragment extends BaseFragment {
    private int mCropLength;
    private OnCropListener mOnCropListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not implement OnCropListener.
        mOnCropListener = (OnCropListener)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnCropListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // With no arguments, or no crop_length key, the crop side is Constants.PHOTO_LENGTH.
        if (bundle == null) {
            mCropLength = Constants.PHOTO_LENGTH;
        } else {
            mCropLength = getArguments().getInt("crop_length", Constants.PHOTO_LENGTH);
        }

        ActionSheet actionSheet = new ActionSheet(getActivity())
                .addAction(R.drawable.wd_capture)
                .addAction(R.drawable.wd_gallery);

        actionSheet.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String event;
                        // The fragment's tag picks the analytics event: the accept_crop tag logs a
                        // trade event, and any other tag logs a settings-portrait event.
                        if ("accept_crop".equals(getTag())) {
                            event = UmengUtils.TRADE_ACCEPT;
                        } else {
                            event = UmengUtils.SETTINGS_PORTRAIT;
                        }
                        // which is compared with the drawable ids given to addAction, so the
                        // capture icon's id stands for the camera and any other value means the
                        // gallery.
                        if (which == R.drawable.wd_capture) {
                            capture();
                            MobclickAgent.onEvent(getActivity(), event, UmengUtils.CAPTURE);
                        } else {
                            gallery();
                            MobclickAgent.onEvent(getActivity(), event, UmengUtils.GALLERY);
                        }
                    }
                });

        actionSheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getFragmentManager().popBackStack();
                    }
                });

        actionSheet.show();

        return null;
    }

    private void capture() {
        // The camera writes to the temp path, and the same path is read back if the result carries
        // no uri.
        File file = new File(Directories.getCameraTempPath());
        startActivityForResult(IntentUtils.getCameraIntent(file), Constants.REQUEST_CAPTURE);
    }

    private void gallery() {
        startActivityForResult(IntentUtils.getGalleryIntent(), Constants.REQUEST_GALLERY);
    }

    private void crop(Uri uri) {
        // The output goes to a new image path, cropped square to exactly mCropLength per side,
        // e.g. 200 by 200 for a crop_length of 200.
        Intent intent = new Crop(uri)
                .output(Directories.createImagePath())
                .asSquare()
                .withExactSize(mCropLength, mCropLength)
                .getIntent(getActivity());
        startActivityForResult(intent, Constants.REQUEST_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK end the flow and pop this fragment.
        if (resultCode != Activity.RESULT_OK) {
            getFragmentManager().popBackStack();
        } else {
            Uri uri = null;
            if (requestCode == Constants.REQUEST_CAPTURE) {
                if (data != null) {
                    uri = data.getData();
                }
              // When the camera result has no uri, the file the camera was told to write is
              // cropped instead.
              if (uri == null) {
                  File file = new File(Directories.getCameraTempPath());
                  uri = Uri.fromFile(file);
              }

                crop(uri);
            } else if (requestCode == Constants.REQUEST_GALLERY) {
                Uri galleryUri = data.getData();
                crop(galleryUri);
            } else if (requestCode == Constants.REQUEST_CROP) {
                // The crop result's path comes from the output_file_path extra and is scanned
                // before it is passed on.
                String path = data.getStringExtra("output_file_path");
                ImageUtils.fileScan(getActivity(), path, 0);

                mOnCropListener.onCrop(path);
                // The flow is over once the path is handed on.
                getFragmentManager().popBackStack();
            }
        }
    }

    public static interface OnCropListener {
        public void onCrop(String path);
    }
}
