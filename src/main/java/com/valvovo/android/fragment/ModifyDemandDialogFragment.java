/*
 * Full-width dialog for editing the text of a "demand" tied to mTid. The caller chains create,
 * setText, setTid and setOnAlertListener, then shows it. setText works before or after the view
 * exists, because initViews applies stored text. OK sends a ModifyDemandRequest and closes only
 * after server success, reporting BTN_OK; Cancel reports BTN_CANCEL and closes at once.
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
import android.widget.EditText;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.valvovo.android.R;
import com.valvovo.android.listener.OnAlertListener;
import com.valvovo.android.network.HttpCommonResponse;
import com.valvovo.android.network.ModifyDemandRequest;
import com.valvovo.android.network.ModifyDemandResponse;
import com.valvovo.android.utils.KeyboardHelper;
import com.valvovo.android.utils.ToastUtils;

public class ModifyDemandDialogFragment extends DialogFragment implements View.OnClickListener {
    private View mBtnCancel;
    private View mBtnOk;
    private EditText mEditText;
    private String mText;
    private String mTid;
    private OnAlertListener mOnAlertListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Untitled, frameless window with a transparent background, so only the inflated layout is
        // drawn.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);

        View root = inflater.inflate(R.layout.fragment_dialog_modify_demand, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The width is set in onStart, once the dialog window has been created, stretching it to
        // MATCH_PARENT.
        setDialogStyle();
    }

    public static ModifyDemandDialogFragment create() {
        return new ModifyDemandDialogFragment();
    }

    private void initViews(View v) {
        mBtnCancel = v.findViewById(R.id.btn_cancel);
        mBtnOk = v.findViewById(R.id.btn_ok);
        mEditText = (EditText)v.findViewById(R.id.edit_demand);
        // Applies text given through setText before the view existed, with the cursor placed at
        // its end.
        if (mText != null) {
            mEditText.setText(mText);
            mEditText.setSelection(mText.length());
        }

        KeyboardHelper.showKeyboard(getActivity());

        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    private void setDialogStyle() {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(lp);
    }

    /**
     * If the view already exists the field is updated directly; otherwise initViews applies mText
     * later. It returns this for chaining.
     */
    public ModifyDemandDialogFragment setText(String text) {
        mText = text;
        if (mEditText != null) {
            mEditText.setText(text);
            mEditText.setSelection(text.length());
        }
        return this;
    }

    public ModifyDemandDialogFragment setTid(String tid) {
        mTid = tid;
        return this;
    }

    public ModifyDemandDialogFragment setOnAlertListener(OnAlertListener listener) {
        mOnAlertListener = listener;
        return this;
    }

    /**
     * The listener and dismissal run only when both error is 0 and status is OK; any other reply
     * toasts and leaves the dialog open, so the user can edit and retry.
     */
    private void requestModifyDemand(String demand) {
        new ModifyDemandRequest(mTid, demand).execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                ModifyDemandResponse r = (ModifyDemandResponse)resp;
                if (r.error == 0) {
                    if (r.status == HttpCommonResponse.OK) {
                        mOnAlertListener.onAlertClick(
                                ModifyDemandDialogFragment.this,
                                OnAlertListener.AlertButton.BTN_OK);
                        KeyboardHelper.hideKeyboard(getDialog());
                        dismiss();
                    } else {
                        ToastUtils.show(r.reason);
                    }
                } else {
                    ToastUtils.show(r.errorMsg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Without a listener neither button does anything, since both paths report through it.
        if (mOnAlertListener != null) {
            switch (v.getId()) {
            case R.id.btn_cancel:
                mOnAlertListener.onAlertClick(this, OnAlertListener.AlertButton.BTN_CANCEL);
                KeyboardHelper.hideKeyboard(getDialog());
                dismiss();
                break;

            case R.id.btn_ok:
                // OK does not dismiss here; dismissal waits for the server reply in
                // requestModifyDemand.
                final String text = mEditText.getText().toString();
                requestModifyDemand(text);
                break;
            }
        }
    }
}
