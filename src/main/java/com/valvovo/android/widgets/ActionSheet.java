/*
 * Bottom-anchored dialog that lists icon-only actions. The constructor applies the sheet style and
 * layout, and addAction appends one row per icon. When a row is tapped, the listener from
 * setOnClickListener receives that icon's resource id as its which argument, then the sheet
 * dismisses itself. Both builder methods return this for chaining.
 */
package com.valvovo.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvovo.android.R;

public class ActionSheet extends Dialog {
    private DialogInterface.OnClickListener mOnClickListener;
    private LinearLayout mLayout;

    public ActionSheet(Context context) {
        super(context, R.style.ActionSheetTheme);
        init();
    }

    /**
     * setContentView must run before findViewById; otherwise the sheet container is not found.
     */
    private void init() {
        setContentView(R.layout.action_sheet);
        getWindow().getAttributes().windowAnimations = R.anim.slide_up;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mLayout = (LinearLayout) findViewById(R.id.sheet);
        setCanceledOnTouchOutside(true);
    }

    public ActionSheet addAction(final int iconId) {
        // Inflating with the container but attachToRoot false gives the row LinearLayout params;
        // addView then attaches it.
        View v = getLayoutInflater().inflate(R.layout.item_action_sheet, mLayout, false);
        ImageView iv = (ImageView) v.findViewById(R.id.image_action);
        iv.setBackgroundResource(iconId);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so the listener may be set after the actions
                // are added.
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(ActionSheet.this, iconId);
                }
                dismiss();
            }
        });
        mLayout.addView(v);
        return this;
    }

    public ActionSheet setOnClickListener(DialogInterface.OnClickListener l) {
        mOnClickListener = l;
        return this;
    }
}
