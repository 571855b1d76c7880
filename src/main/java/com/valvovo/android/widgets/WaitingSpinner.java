/*
 * Shows at most one app-wide, non-cancelable progress dialog at a time, kept in static fields.
 * show claims the atomic flag, so a repeat call while it is set does nothing. dismiss clears the
 * flag, then closes and drops the dialog.
 */
package com.valvovo.android.widgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.valvovo.android.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class WaitingSpinner
{
    private static ProgressDialog mPd;
    private static AtomicBoolean mBlock = new AtomicBoolean(false);

    public static void show(Context cx, int id)
    {
        if (cx != null)
        {
            show(cx, cx.getString(id));
        }
    }

    public static void show(Context cx, String msg)
    {
        // getAndSet checks and claims the flag in one step, so when two calls race, only the first
        // builds a dialog.
        if (!mBlock.getAndSet(true))
        {
            mPd = new ProgressDialog(cx);
            if (cx instanceof Activity)
            {
                mPd.setOwnerActivity((Activity) cx);
            }
            mPd.setIndeterminateDrawable(cx.getResources().getDrawable(R.drawable.loading));
            mPd.setMessage(msg);
            // Back cannot close the spinner, so the flag stays set until dismiss is called.
            mPd.setCancelable(false);
            mPd.show();
        }
    }

    public static boolean isBlocking()
    {
        return mBlock.get();
    }

    public static void dismiss()
    {
        mBlock.set(false);
        if (mPd != null)
        {
            mPd.dismiss();
            mPd = null;
        }
    }

    /**
     * A screen that goes takes its spinner with it, so no dialog keeps it and the flag doesn't
     * stay set.
     */
    public static void dismiss(Activity owner)
    {
        if (mPd != null && mPd.getOwnerActivity() == owner)
        {
            dismiss();
        }
    }
}
