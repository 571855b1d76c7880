/*
 * Extends ListView so that any number of touch and scroll observers can be registered. Each event
 * is passed to them in the order they were added.
 */
package com.calberix.lib.jlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView that lets several observers (the header and footer controllers) watch its touches
 * and scrolling at once. Observers see every touch event before the list does and can't consume
 * it.
 */
public class JListView extends ListView {
    /**
     * Call order follows the order of addition; adding the same listener twice makes it receive
     * each event twice.
     */
    private List<OnTouchListener> mOnTouchListeners = new ArrayList<OnTouchListener>();
    private List<OnScrollListener> mOnScrollListeners = new ArrayList<OnScrollListener>();

    public JListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list's single real scroll listener is installed here. It forwards to each registered
        // observer, so observers added later still get calls.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener l : mOnScrollListeners) {
                    l.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (OnScrollListener l : mOnScrollListeners) {
                    l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void addOnTouchListener(OnTouchListener l) {
        mOnTouchListeners.add(l);
    }

    public void addOnScrollListener(OnScrollListener l) {
        mOnScrollListeners.add(l);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Observers run before the list handles the event, and their return values are ignored, so
        // none of them can consume or block it.
        for (OnTouchListener l : mOnTouchListeners) {
            l.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
