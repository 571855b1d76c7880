/*
 * Shows a dialog holding a NumberPicker whose positions 0 to values.length - 1 are labelled by the
 * given strings, and passes the chosen index and its label to a listener when OK is pressed. The
 * constructor inflates the layout, routes both buttons to this class's own click handler and sets
 * up the picker. The save and restore callbacks carry the current index and labels across a state
 * save, so a recreated dialog shows the same choice.
 */
package com.valvovo.android.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valvovo.android.R;

import net.simonvt.numberpicker.NumberPicker;

public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener
{
    private static final String DISPLAYED = "displayed";
    private static final String NUMBER = "number";

    public interface OnNumberSetListener
    {
        public void onNumberSet(NumberPicker picker, int number, String displayedValue);
    }

    private OnNumberSetListener mOnNumberSetListener;
    private NumberPicker mNumberPicker;

    /**
     * defPosition is an index into values, not a shown number; for example, values {"1", "5",
     * "10"} with defPosition 2 preselects "10".
     */
    public NumberPickerDialog(Context context, OnNumberSetListener l, String unit, String[] values, int defPosition)
    {
        super(context);
        mOnNumberSetListener = l;

        Context cx = getContext();
        LayoutInflater inflater = LayoutInflater.from(cx);
        View view = inflater.inflate(R.layout.picker_number, null);
        setView(view);

        setButton(BUTTON_POSITIVE, cx.getString(R.string.ok), this);
        setButton(BUTTON_NEGATIVE, cx.getString(R.string.cancel), this);

        mNumberPicker = (NumberPicker) view.findViewById(R.id.picker_number);
        mNumberPicker.setMinValue(0);
        // The range runs from 0 to the last index, so each position has exactly one label in
        // values.
        mNumberPicker.setMaxValue(values.length - 1);
        mNumberPicker.setValue(defPosition);
        mNumberPicker.setDisplayedValues(values);
    }

    @Override
    public Bundle onSaveInstanceState()
    {
        Bundle state = super.onSaveInstanceState();
        // These keys pair with the reads in onRestoreInstanceState, which rebuilds the picker from
        // the stored index and labels.
        state.putInt(NUMBER, mNumberPicker.getValue());
        state.putStringArray(DISPLAYED, mNumberPicker.getDisplayedValues());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        int number = savedInstanceState.getInt(NUMBER);
        String[] displayed = savedInstanceState.getStringArray(DISPLAYED);
        mNumberPicker.setValue(number);
        mNumberPicker.setDisplayedValues(displayed);
        mNumberPicker.setMaxValue(displayed.length - 1);
        mNumberPicker.setMinValue(0);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case BUTTON_POSITIVE:
            {
                if (mOnNumberSetListener != null)
                {
                    // The label is read at the same index as the value, so with labels {"a", "b",
                    // "c"} and the wheel on index 2 the listener gets 2 and "c".
                    mOnNumberSetListener.onNumberSet(mNumberPicker, mNumberPicker.getValue(), mNumberPicker
                            .getDisplayedValues()[mNumberPicker.getValue()]);
                }
                break;
            }
            // Cancel does nothing further here; AlertDialog closes itself after any button.
            case BUTTON_NEGATIVE:
            {
                break;
            }
        }
    }
}
