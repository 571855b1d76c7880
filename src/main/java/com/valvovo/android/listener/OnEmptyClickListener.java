/*
 * Callback a fragment uses to report its empty-view button was tapped.
 */
package com.valvovo.android.listener;

import android.support.v4.app.Fragment;

public interface OnEmptyClickListener {
    public void onEmptyClick(Fragment fragment);
}
