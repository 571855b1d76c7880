package com.valvovo.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardHelper {
    /**
     * Screen height hidden from the window beyond this is taken for the soft keyboard; status and
     * navigation bars stay below it.
     */
    private static final int KEYBOARD_MIN_DP = 100;
    private boolean mVisible;

    public static interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Forces the keyboard up without a target view, e.g. while a dialog with an edit box is being
     * created; hideKeyboard(Dialog) takes it down again.
     */
    public static void showKeyboard(Activity a) {
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideKeyboard(Activity a) {
        hideKeyboard(a, a.getWindow().getDecorView());
    }

    public static void hideKeyboard(Dialog d) {
        hideKeyboard(d.getContext(), d.getWindow().getDecorView());
    }

    private static void hideKeyboard(Context cx, View v) {
        InputMethodManager imm = (InputMethodManager) cx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void showEditKeyboard(EditText e) {
        e.requestFocus();
        InputMethodManager imm = (InputMethodManager) e.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(e, 0);
    }

    /**
     * Reports each change of the keyboard's visibility, judged from the activity window's visible
     * frame after every layout. Nothing is reported until the first change.
     */
    public void setKeyboardListener(Activity a, final OnKeyboardVisibilityListener l) {
        final View root = a.getWindow().getDecorView();
        final int minHeight = CommonUtils.dp2px(a, KEYBOARD_MIN_DP);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect mFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(mFrame);
                boolean visible = root.getHeight() - mFrame.height() > minHeight;
                if (visible != mVisible) {
                    mVisible = visible;
                    l.onVisibilityChanged(visible);
                }
            }
        });
    }
}
