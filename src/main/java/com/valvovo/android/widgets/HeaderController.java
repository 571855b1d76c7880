package com.valvovo.android.widgets;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberix.lib.jlistview.JListView;
import com.valvovo.android.R;

/**
 * The pull-to-refresh header of a JListView. Pulling down at the top of the list uncovers it;
 * letting go once it is fully uncovered asks for one refresh, and the header stays open until
 * done().
 */
public class HeaderController {
    /**
     * The header uncovers half as fast as the finger moves.
     */
    private static final int PULL_RATIO = 2;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    private JListView mListView;
    private LinearLayout mWrapper;
    private TextView mText;
    private View mPbar;
    private int mHeight;
    private int mState = STATE_NORMAL;
    private boolean mTracking;
    private float mStartY;
    private OnRefreshListener mOnRefreshListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public HeaderController(JListView list, int layoutResId) {
        mListView = list;
        // The layout sits in a wrapper whose negative top padding hides all but the pulled part.
        mWrapper = new LinearLayout(list.getContext());
        View header = LayoutInflater.from(list.getContext()).inflate(layoutResId, mWrapper, false);
        mWrapper.addView(header);
        mText = (TextView) header.findViewById(R.id.header_text);
        mPbar = header.findViewById(R.id.header_pbar);
        header.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mHeight = header.getMeasuredHeight();
        // Not selectable; rows below it shift by one position.
        list.addHeaderView(mWrapper, null, false);

        list.addOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                onTouchEvent(ev);
                return false;
            }
        });
        setState(STATE_NORMAL);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        mOnRefreshListener = l;
    }

    /**
     * Closes the header after a refresh; does nothing when no pulled refresh is showing.
     */
    public void done() {
        if (mState == STATE_REFRESHING) {
            setState(STATE_NORMAL);
        }
    }

    private boolean isAtTop() {
        // Collapsed, the header is 0 high and the list counts the row below it as the first visible.
        int first = mListView.getFirstVisiblePosition();
        return (first == 0 || first == 1 && mWrapper.getHeight() == 0)
                && (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
    }

    private void onTouchEvent(MotionEvent ev) {
        if (mState == STATE_REFRESHING)
            return;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    // The pull starts from wherever the finger is when the top is reached.
                    mTracking = isAtTop();
                    mStartY = ev.getY();
                    break;
                }
                float distance = ev.getY() - mStartY;
                if (distance < 0) {
                    // Back above where the pull started: the list scrolls again.
                    mTracking = false;
                    if (mState != STATE_NORMAL) {
                        setState(STATE_NORMAL);
                    }
                } else {
                    int pulled = (int) distance / PULL_RATIO;
                    int state = pulled >= mHeight ? STATE_RELEASE : STATE_PULL;
                    if (state != mState) {
                        setState(state);
                    }
                    mWrapper.setPadding(0, pulled - mHeight, 0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                if (mState == STATE_RELEASE) {
                    setState(STATE_REFRESHING);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    }
                } else if (mState != STATE_NORMAL) {
                    setState(STATE_NORMAL);
                }
                break;
        }
    }

    private void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_NORMAL:
                mWrapper.setPadding(0, -mHeight, 0, 0);
                // fall through
            case STATE_PULL:
                mText.setText(R.string.refresh);
                break;
            case STATE_RELEASE:
                mText.setText(R.string.refresh_release);
                break;
            case STATE_REFRESHING:
                mWrapper.setPadding(0, 0, 0, 0);
                mText.setText(R.string.refreshing);
                break;
        }
        mPbar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
    }
}
