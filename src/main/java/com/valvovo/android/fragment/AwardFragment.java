/*
 * A full-width, frameless dialog that shows an award title from a string resource and a count
 * string, both read from the fragment arguments, and closes when tapped anywhere on its content.
 */
package com.valvovo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvovo.android.R;

public class AwardFragment extends DialogFragment {
    private TextView mTextTitle;
    private TextView mTextCount;
    private int mTitleId;
    private String mCount;

    public AwardFragment() {
    }

    /**
     * The title and count go in the arguments, so a recreated fragment gets them back.
     */
    public AwardFragment(int titleId, String count) {
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putString("count", count);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Arguments are read here, so the fragment must be built with the two-argument
        // constructor; the no-argument one sets no arguments and getArguments() returns null.
        mTitleId = getArguments().getInt("title");
        mCount = getArguments().getString("count");
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);

        View root = inflater.inflate(R.layout.fragment_dialog_award, container, false);
        // Any tap on the root view closes the dialog; it has no buttons.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        initViews(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogStyle();
    }

    /**
     * Called from onStart, so the window width is set to MATCH_PARENT once the dialog is showing.
     */
    private void setDialogStyle() {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(lp);
    }

    private void initViews(View v) {
        mTextTitle = (TextView)v.findViewById(R.id.text_title);
        mTextCount = (TextView)v.findViewById(R.id.text_count);

        // The int overload of setText treats mTitleId as a string resource id, while the count is
        // shown exactly as given.
        mTextTitle.setText(mTitleId);
        mTextCount.setText(mCount);
    }
}
