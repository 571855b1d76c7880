/*
 * Shows a dialog with one NumberPicker whose entries are the string labels in the "values"
 * argument, starting at index "position". OK reports the fragment tag, the chosen index and its
 * label to the OnNumberSetListener and then dismisses the dialog; Cancel only dismisses. After
 * recreation, the picker's index and labels come from the saved state instead of the arguments.
 * onStart stretches the dialog window to the full screen width.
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

import com.valvovo.android.R;
import com.valvovo.android.widgets.NumberPickerDialog;

import net.simonvt.numberpicker.NumberPicker;

public class NumberPickerFragment extends DialogFragment implements
        NumberPickerDialog.OnNumberSetListener, View.OnClickListener {
    /**
     * Keys under which onSaveInstanceState stores the picker index and label array for
     * onCreateView to read back.
     */
    private static final String NUMBER = "number";
    private static final String DISPLAYED = "displayed";
    private NumberPicker mNumberPicker;
    /**
     * Set by the caller through setOnNumberSetListener and not kept in the saved state; while it
     * is null, OK only dismisses.
     */
    private OnNumberSetListener mOnNumberSetListener;
    private View mBtnOk;
    private View mBtnCancel;

    /**
     * The tag argument lets one listener tell apart several pickers shown under different tags.
     */
    public interface OnNumberSetListener {
        void onNumberSet(String tag, int number, String displayedValue);
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 去除Dialog的边框
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        // 设置窗口特征
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 设置窗口背景透明
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);

        final Bundle args = getArguments();
        // The picker's value is an index into values, in the range 0 to values.length - 1. For
        // example, values {"1","2","3"} with position 2 starts on "3".
        final String[] values = args.getStringArray("values");
        final int position = args.getInt("position");
        View v = inflater.inflate(R.layout.picker_number, container, false);
        mNumberPicker = (NumberPicker) v.findViewById(R.id.picker_number);
        // Arguments are used only on first creation; otherwise the saved index and labels restore
        // what the user had scrolled to.
        if (savedInstanceState == null) {
            mNumberPicker.setMinValue(0);
            mNumberPicker.setMaxValue(values.length - 1);
            mNumberPicker.setValue(position);
            mNumberPicker.setDisplayedValues(values);
        } else {
            final int number = savedInstanceState.getInt(NUMBER);
            final String[] displayed = savedInstanceState
                    .getStringArray(DISPLAYED);
            mNumberPicker.setDisplayedValues(displayed);
            mNumberPicker.setMaxValue(displayed.length - 1);
            mNumberPicker.setMinValue(0);
            // the range has to be set before the value, or it gets clamped
            mNumberPicker.setValue(number);
        }
        mBtnOk = v.findViewById(R.id.btn_ok);
        mBtnCancel = v.findViewById(R.id.btn_cancel);
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        return v;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        setDialogStyle();
    }

    /**
     * Widens the dialog window to full screen width and keeps its other window attributes.
     */
    private void setDialogStyle() {
        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(p);
    }

    @Override
    public void onNumberSet(NumberPicker view, int number, String displayedValue) {
        if (mOnNumberSetListener != null) {
            mOnNumberSetListener.onNumberSet(getTag(), number, displayedValue);
        }
    }

    public void setOnNumberSetListener(OnNumberSetListener listener) {
        mOnNumberSetListener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current index and the label array so that onCreateView can rebuild the same
        // range and selection.
        outState.putInt(NUMBER, mNumberPicker.getValue());
        outState.putStringArray(DISPLAYED, mNumberPicker.getDisplayedValues());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            dismiss();
            break;

        case R.id.btn_ok:
            if (mOnNumberSetListener != null) {
                // The index always falls inside the label array, because the picker's range is 0
                // to length - 1.
                mOnNumberSetListener.onNumberSet(getTag(),
                        mNumberPicker.getValue(),
                        mNumberPicker.getDisplayedValues()[mNumberPicker
                                .getValue()]);
            }
            dismiss();
            break;
        }
    }

}
