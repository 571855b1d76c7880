/*
 * Shows a non-cancellable, full-width progress dialog for a task with a known item count; the
 * owner creates it with the maximum, shows it, and pushes each new count through setProgress,
 * which updates both the bar and a count label.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvovo.android.R;

public class DownloadFragment extends DialogFragment {
    private ProgressBar mPbar;
    private int mMax, mProgress;
    private TextView mTextView;

    public DownloadFragment() {
    }

    /**
     * max sets the bar's range, so setProgress values run from 0 up to max.
     */
    public DownloadFragment(int max) {
        mMax = max;
        mProgress = 0;
        setCancelable(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog brought back from saved state has no download behind it any more, and it can't
        // be cancelled, so it closes itself.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);

        View root = inflater.inflate(R.layout.fragment_dialog_download, container, false);

        initViews(root);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is set here because the dialog's window is in place once the fragment starts.
        setDialogStyle();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        mPbar.setProgress(mProgress);
        // The label shows count over maximum, so progress 3 with a max of 10 reads 3/10.
        mTextView.setText(String.format("%d/%d", mProgress, mMax));
    }

    private void initViews(View v) {
        mPbar = (ProgressBar) v.findViewById(R.id.pbar);
        mTextView = (TextView) v.findViewById(R.id.pbar_text);

        // The range comes from the constructor value; the no-argument constructor leaves it at 0.
        mPbar.setMax(mMax);
    }

    private void setDialogStyle() {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(lp);
    }
}
