/*
 * Callback for a three-button alert, reporting the source fragment and the button pressed.
 */
package com.valvovo.android.listener;

import android.support.v4.app.Fragment;

public interface OnAlertListener {
    public enum AlertButton {
        BTN_OK,
        BTN_CANCEL,
        BTN_MID
    }

    public void onAlertClick(Fragment fragment, AlertButton btn);
}
