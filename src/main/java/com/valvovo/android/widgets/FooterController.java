package com.valvovo.android.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calberix.lib.jlistview.JListView;
import com.valvovo.android.R;

/**
 * The load-more footer of a JListView. While enabled, scrolling to the end of the list (the
 * footer showing when the scroll stops) or tapping the footer asks for one more page; nothing more
 * is asked until done(). It starts disabled and hidden.
 */
public class FooterController {
    private JListView mListView;
    private View mFooter;
    private TextView mText;
    private View mPbar;
    private boolean mEnabled;
    private boolean mLoading;
    private boolean mDragging;
    private int mTextId;
    private OnLoadMoreListener mOnLoadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public FooterController(JListView list, int layoutResId) {
        mListView = list;
        // The layout sits in a wrapper: a list row that is GONE keeps its height, the wrapper of a
        // GONE child shrinks to nothing.
        FrameLayout wrapper = new FrameLayout(list.getContext());
        mFooter = LayoutInflater.from(list.getContext()).inflate(layoutResId, wrapper, false);
        wrapper.addView(mFooter);
        mText = (TextView) mFooter.findViewById(R.id.footer_text);
        mPbar = mFooter.findViewById(R.id.footer_pbar);
        // Not selectable, so item click handlers never get the footer's position.
        list.addFooterView(wrapper, null, false);

        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        list.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mDragging = scrollState == SCROLL_STATE_TOUCH_SCROLL;
                if (scrollState == SCROLL_STATE_IDLE && isFooterShown()) {
                    load();
                } else {
                    update();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                update();
            }
        });
        update();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        mOnLoadMoreListener = l;
    }

    /**
     * false: no more pages, the footer hides and asks for nothing. true: it may ask again.
     */
    public void enable(boolean enabled) {
        mEnabled = enabled;
        update();
    }

    /**
     * The page asked for has arrived (or failed): the footer may ask again.
     */
    public void done() {
        mLoading = false;
        update();
    }

    private boolean isFooterShown() {
        return mListView.getLastVisiblePosition() == mListView.getCount() - 1;
    }

    private void load() {
        if (!mEnabled || mLoading)
            return;
        mLoading = true;
        update();
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    private void update() {
        mFooter.setVisibility(mEnabled ? View.VISIBLE : View.GONE);
        mPbar.setVisibility(mLoading ? View.VISIBLE : View.GONE);
        mText.setVisibility(mLoading ? View.GONE : View.VISIBLE);
        // Dragging with the footer in view: letting go there loads the next page. The text is set
        // only when it changes, since this also runs during the list's layout.
        int textId = mDragging && isFooterShown() ? R.string.load_more_release : R.string.load_more;
        if (textId != mTextId) {
            mTextId = textId;
            mText.setText(textId);
        }
    }
}
