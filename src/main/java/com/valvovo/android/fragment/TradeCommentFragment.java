/*
 * Loads, pages and posts comments for the trade whose id comes from the "tid" argument. refresh
 * fetches the first batch into mComments, and bind attaches an adapter over that same list.
 * loadMore appends later batches, using the list size as the offset. send posts a comment, or a
 * reply when mReplyCommentInfo is set. Tapping another user's comment sets that reply target, and
 * hiding the keyboard clears it. mComments and mHasMore live on the fragment, so a recreated view
 * rebinds from them without a new request.
 */
package com.valvovo.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.calberix.lib.jlistview.JListView;
import com.valvovo.android.Constants;
import com.valvovo.android.R;
import com.valvovo.android.UserActivity;
import com.valvovo.android.adapter.CommentAdapter;
import com.valvovo.android.network.HttpCommonResponse;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.TradeCommentListRequest;
import com.valvovo.android.network.TradeCommentListResponse;
import com.valvovo.android.network.TradeCommentRequest;
import com.valvovo.android.network.TradeCommentResponse;
import com.valvovo.android.pojo.CommentInfo;
import com.valvovo.android.utils.CommonUtils;
import com.valvovo.android.utils.KeyboardHelper;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.widgets.FooterController;
import com.valvovo.android.widgets.WaitingSpinner;

import java.util.List;

public class TradeCommentFragment extends BaseFragment implements View.OnClickListener,
        FooterController.OnLoadMoreListener, AdapterView.OnItemClickListener,
        KeyboardHelper.OnKeyboardVisibilityListener {

    private View mBtnBack;
    private JListView mJListView;
    private FooterController mFooterController;

    private String mTid;
    private List<CommentInfo> mComments;
    private boolean mHasMore;
    private CommentAdapter mAdapter;
    private View mBtnSend;
    private EditText mEditComment;
    private KeyboardHelper mKeyboardHelper;
    private CommentInfo mReplyCommentInfo;

    /**
     * Set to the "count" argument plus one, or 0 when absent. It is sent as the second argument of
     * the first list request and used as the list position to select. For example, count 4 gives
     * 5, and setSelection(5).
     */
    private int mInitialCount;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Needs arguments holding "tid"; getArguments() is dereferenced directly.
        mTid = args.getString("tid");
        if (args.containsKey("count")) {
            mInitialCount = args.getInt("count", 0) + 1;
        } else {
            mInitialCount = 0;
        }
        View root = inflater.inflate(R.layout.fragment_trade_comment, container, false);
        initViews(root);

        // Data already loaded by an earlier refresh is bound at once. Otherwise the list stays
        // empty until refresh's response calls bind.
        if (mComments != null) {
            bind();
            updateMore();
        }
        return root;
    }

    private void initViews(View v) {
        mBtnBack = v.findViewById(R.id.btn_back);
        mBtnSend = v.findViewById(R.id.btn_send);
        mJListView = (JListView) v.findViewById(R.id.list);
        mEditComment = (EditText) v.findViewById(R.id.comment_edit);

        // The footer calls onLoadMore when more items are wanted; updateMore decides whether it is
        // enabled.
        mFooterController = new FooterController(mJListView, R.layout.footer);
        mFooterController.setOnLoadMoreListener(this);

        mBtnBack.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
    }

    private void bind() {
        // The adapter is built over the mComments list itself, so loadMore and send change that
        // list and then call notifyDataSetChanged.
        mAdapter = new CommentAdapter(getActivity(), mComments);
        mJListView.setAdapter(mAdapter);
        mAdapter.setOnPortraitClickListener(new CommentAdapter.OnPortraitClickListener() {

            @Override
            public void onPortraitClick(int position, CommentInfo info) {
                // Tapping one's own portrait does nothing; info.uid must be non-null for the
                // equals call.
                if (!info.uid.equals(ParamsCache.getUid())) {
                    startUserActivity(info.uid);
                }
            }
        });
        mJListView.setOnItemClickListener(this);

        // A new KeyboardHelper is created on each bind; it reports keyboard changes to
        // onVisibilityChanged.
        mKeyboardHelper = new KeyboardHelper();
        mKeyboardHelper.setKeyboardListener(getActivity(), this);
    }

    private void startUserActivity(String uid) {
        Intent intent = new Intent(getActivity(), UserActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    private void updateMore() {
        mFooterController.enable(mHasMore);
    }

    @Override
    protected void refresh(boolean spinner) {
        // The spinner is shown only on request, but the response always dismisses it.
        if (spinner) {
            WaitingSpinner.show(getActivity(), R.string.waiting);
        }
        // If the first load fails, there is nothing to show, so the screen is popped off the back
        // stack, while its view still exists.
        new TradeCommentListRequest(mTid, mInitialCount, true).execute(new HttpRequest.OnResponseListener() {

            @Override
            public void onGetResponse(HttpResponse resp) {
                WaitingSpinner.dismiss();
                TradeCommentListResponse r = (TradeCommentListResponse) resp;
                if (r.error == 0) {
                    mComments = r.comments;
                    mHasMore = r.more;
                    // The data is stored even if the view is gone, so a later onCreateView can
                    // bind it.
                    if (isViewCreated()) {
                        bind();
                        updateMore();
                        // Scrolls only when a count argument was given; with 0 the list opens at
                        // the top.
                        if (mInitialCount != 0) {
                            mJListView.setSelection(mInitialCount);
                        }
                    }
                } else {
                    ToastUtils.show(r.errorMsg);
                    if (isViewCreated()) {
                        getFragmentManager().popBackStack();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while a blocking spinner is up, so a second send cannot start during
        // a pending one.
        if (WaitingSpinner.isBlocking()) {
            return;
        }
        switch (v.getId()) {
        case R.id.btn_back:
            // The keyboard is hidden before popping, so it does not stay open over the previous
            // screen.
            KeyboardHelper.hideKeyboard(getActivity());
            getFragmentManager().popBackStack();
            break;
        case R.id.btn_send:
            send();
            break;
        }
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    private void loadMore() {
        // The current size is the offset for the next batch. mComments must be non-null, which
        // holds once bind has run after a successful load.
        new TradeCommentListRequest(mTid, mComments.size(), false).execute(new HttpRequest.OnResponseListener() {

            @Override
            public void onGetResponse(HttpResponse resp) {
                // The footer is released before the error check, so it can trigger again after a
                // failure.
                mFooterController.done();
                TradeCommentListResponse r = (TradeCommentListResponse) resp;
                if (r.error == 0) {
                    mComments.addAll(r.comments);
                    // mHasMore feeds updateMore, which turns the footer off once the server
                    // reports no more comments.
                    mHasMore = r.more;
                    mAdapter.notifyDataSetChanged();
                    updateMore();
                } else {
                    ToastUtils.show(r.errorMsg);
                }
            }
        });
    }

    private void moveOneItem() {
        // After COMMENT_ITEM_DELAY milliseconds, scrolls down by one item height, converted from
        // dp to pixels, over 100 ms. This brings the appended comment into view.
        mJListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mJListView.smoothScrollBy(CommonUtils.dp2px(getActivity(), Constants.COMMENT_ITEM_HEIGHT), 100);
            }
        }, Constants.COMMENT_ITEM_DELAY);
    }

    private void send() {
        String s = mEditComment.getText().toString();
        // Empty text only shows a toast; no request is sent.
        if (TextUtils.isEmpty(s)) {
            ToastUtils.show(R.string.error_comment_empty);
        } else {
            TradeCommentRequest req = new TradeCommentRequest(mTid, s);
            // With a reply target, its cid is attached, so the post becomes a reply to that
            // comment.
            if (mReplyCommentInfo != null) {
                req.setReply(mReplyCommentInfo.cid);
            }
            WaitingSpinner.show(getActivity(), R.string.waiting);
            req.execute(new HttpRequest.OnResponseListener() {

                @Override
                public void onGetResponse(HttpResponse resp) {
                    WaitingSpinner.dismiss();
                    TradeCommentResponse r = (TradeCommentResponse) resp;
                    // error covers the request itself; status tells whether the server accepted
                    // the comment. If it did not, reason is shown.
                    if (r.error == 0) {
                        if (r.status == HttpCommonResponse.OK) {
                            // ok
                            mEditComment.setText("");
                            // The new comment is added locally only when every page is loaded.
                            // Otherwise it would sit before unloaded comments and would also shift
                            // the size used as the next loadMore offset.
                            if (!mHasMore) {
                                mComments.add(r.comment);
                                mAdapter.notifyDataSetChanged();
                                moveOneItem();
                            }
                            KeyboardHelper.hideKeyboard(getActivity());
                            ToastUtils.show(R.string.comment_ok);
                        } else {
                            ToastUtils.show(r.reason);
                        }
                    } else {
                        ToastUtils.show(r.errorMsg);
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommentInfo info = (CommentInfo) mJListView.getItemAtPosition(position);
        // Users cannot reply to their own comments; tapping one leaves the reply target unchanged.
        if (!info.uid.equals(ParamsCache.getUid())) {
            mReplyCommentInfo = info;
            showCommentEdit(mReplyCommentInfo.name);
        }
    }

    private void showCommentEdit(String name) {
        KeyboardHelper.showEditKeyboard(mEditComment);
        // A missing name falls back to the plain comment hint instead of "reply to" text.
        if (TextUtils.isEmpty(name)) {
            mEditComment.setHint(R.string.comment);
        } else {
            mEditComment.setHint(getString(R.string.reply_sb, name));
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // When the keyboard hides, reply mode ends: the hint resets and the next send is a plain
        // comment. The null check covers calls made before the views exist.
        if (!visible && mEditComment != null) {
            mEditComment.setHint(R.string.comment);
            mReplyCommentInfo = null;
        }
    }
}
