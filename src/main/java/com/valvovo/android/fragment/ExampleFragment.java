/*
 * Previews one decoration full screen: the image at the url argument becomes the background, and a
 * tap anywhere pops the preview off the back stack.
 */
package com.valvovo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvovo.android.R;
import com.valvovo.android.pojo.DecorInfo;
import com.valvovo.android.widgets.FramePhoto;

public class ExampleFragment extends BaseFragment {
    private FramePhoto mFramePhoto;
    private String mPortrait;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPortrait = getArguments().getString("portrait");
        View root = inflater.inflate(R.layout.fragment_example, container, false);

        String url = getArguments().getString("url");
        DecorInfo.Type type = (DecorInfo.Type) getArguments().getSerializable("type");

        mFramePhoto = (FramePhoto) root.findViewById(R.id.frame_photo);
        mFramePhoto.setBackground(url);

        // Photo frames are shown around a bundled sample picture, while any other type shows the
        // portrait passed in the arguments.
        if (type == DecorInfo.Type.PHOTO_FRAME) {
            mFramePhoto.setImage(R.drawable.photo_example);
        } else {
            mFramePhoto.setPortrait(mPortrait);
        }

        // The root view takes the tap, so a tap anywhere on the preview closes it.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        return root;
    }
}
