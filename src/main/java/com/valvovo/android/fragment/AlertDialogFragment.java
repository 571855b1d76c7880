/*
 * A full-width, frameless alert dialog with a text line and up to three image buttons: ok, cancel
 * and an optional middle one. Callers build it with create() and the chainable setters, which only
 * store values; initViews applies them when the view is made, so the setters must run before the
 * dialog is shown. A tap on any button reports which one to the OnAlertListener, if set, and then
 * dismisses the dialog.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.valvovo.android.R;
import com.valvovo.android.listener.OnAlertListener;

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {
    private ImageView mBtnCancel;
    private ImageView mBtnOk;
    private ImageView mBtnMid;
    private TextView mTextView;
    private String mText;
    private int mTextId;
    private boolean mHideCancel;
    private int mIconIdOk;
    private int mIconIdMid;
    private int mIconIdCancel;
    private OnAlertListener mOnAlertListener;

    /**
     * Zero icon and text ids mean "not set"; initViews skips zero icon ids and keeps the layout's
     * own images.
     */
    public AlertDialogFragment() {
        mHideCancel = false;
        mIconIdOk = 0;
        mTextId = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);

        View root = inflater.inflate(R.layout.fragment_dialog_alert, container, false);
        // On recreation, the four values written by onSaveInstanceState are restored before
        // initViews reads them.
        if (savedInstanceState != null) {
            mText = savedInstanceState.getString("text");
            mTextId = savedInstanceState.getInt("text_id");
            mHideCancel = savedInstanceState.getBoolean("hide_cancel");
            mIconIdOk = savedInstanceState.getInt("icon_id_ok");
        }
        initViews(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window width is forced to MATCH_PARENT each time the dialog starts, so it spans the
        // full screen width.
        setDialogStyle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("text", mText);
        outState.putInt("text_id", mTextId);
        outState.putBoolean("hide_cancel", mHideCancel);
        outState.putInt("icon_id_ok", mIconIdOk);
    }

    public static AlertDialogFragment create() {
        return new AlertDialogFragment();
    }

    public AlertDialogFragment setText(int textId) {
        this.mTextId = textId;
        return this;
    }

    public AlertDialogFragment setText(String text) {
        this.mText = text;
        return this;
    }

    public AlertDialogFragment hideCancel() {
        this.mHideCancel = true;
        return this;
    }

    /**
     * The middle button is made visible only when this gets a non-zero id, which is applied as its
     * background rather than its image.
     */
    public AlertDialogFragment showMid(int resId) {
        this.mIconIdMid = resId;
        return this;
    }

    public AlertDialogFragment setOkIcon(int resId) {
        this.mIconIdOk = resId;
        return this;
    }

    public AlertDialogFragment setCancelIcon(int resId) {
        this.mIconIdCancel = resId;
        return this;
    }

    private void initViews(View v) {
        mBtnCancel = (ImageView)v.findViewById(R.id.btn_cancel);
        mBtnOk = (ImageView)v.findViewById(R.id.btn_ok);
        mBtnMid = (ImageView)v.findViewById(R.id.btn_mid);
        mTextView = (TextView)v.findViewById(R.id.text);
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnMid.setOnClickListener(this);
        if (mHideCancel) {
            mBtnCancel.setVisibility(View.GONE);
        }
        if (mIconIdMid != 0) {
            mBtnMid.setVisibility(View.VISIBLE);
            mBtnMid.setBackgroundResource(mIconIdMid);
        }
        // A string set with setText(String) wins over a resource id; with neither setter called
        // the id stays 0 and getString is asked for resource 0, so one setText must be called
        // before showing.
        mTextView.setText(mText == null ? getActivity().getString(mTextId) : mText);
        if (mIconIdOk != 0) {
            mBtnOk.setImageResource(mIconIdOk);
        }
        if (mIconIdCancel != 0) {
            mBtnCancel.setImageResource(mIconIdCancel);
        }
    }

    private void setDialogStyle() {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(lp);
    }

    public AlertDialogFragment setOnAlertListener(OnAlertListener l) {
        this.mOnAlertListener = l;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (mOnAlertListener != null) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    mOnAlertListener.onAlertClick(this, OnAlertListener.AlertButton.BTN_CANCEL);
                    break;
                case R.id.btn_mid:
                    mOnAlertListener.onAlertClick(this, OnAlertListener.AlertButton.BTN_MID);
                    break;
                case R.id.btn_ok:
                    mOnAlertListener.onAlertClick(this, OnAlertListener.AlertButton.BTN_OK);
                    break;
            }
        }
        dismiss();
    }
}
