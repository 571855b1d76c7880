/*
 * Shows a paged three-column grid of the likes for the pid given in the arguments. refresh, also
 * run by the pull-down header, fetches the first page and rebuilds the adapter; the footer's
 * load-more appends later pages to mLikes. mHasMore, set from each response, decides whether the
 * footer may load more. Tapping a cell opens that user's profile unless it is the signed-in user.
 */
package com.valvovo.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.calberix.lib.jlistview.JListView;
import com.valvovo.android.R;
import com.valvovo.android.UserActivity;
import com.valvovo.android.adapter.GridListAdapter;
import com.valvovo.android.adapter.LikeGridAdapter;
import com.valvovo.android.network.LikeListRequest;
import com.valvovo.android.network.LikeListResponse;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.pojo.LikeInfo;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.widgets.FooterController;
import com.valvovo.android.widgets.HeaderController;
import com.valvovo.android.widgets.WaitingSpinner;

import java.util.List;

public class LikeFragment extends BaseFragment implements FooterController.OnLoadMoreListener,
        HeaderController.OnRefreshListener, GridListAdapter.OnCellListener, View.OnClickListener {
    private JListView mJListView;
    private List<LikeInfo> mLikes;
    private LikeGridAdapter mAdapter;
    /**
     * Columns per row handed to LikeGridAdapter.
     */
    private static final int COL_NUM = 3;
    private boolean mHasMore;
    private FooterController mFooterController;
    private HeaderController mHeaderController;
    private View mBtnBack;
    private String mPid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPid = getArguments().getString("pid");
        View root = inflater.inflate(R.layout.fragment_like, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View v) {
        mJListView = (JListView) v.findViewById(R.id.like_list);
        mBtnBack = v.findViewById(R.id.btn_back);

        mBtnBack.setOnClickListener(this);

        mFooterController = new FooterController(mJListView, R.layout.footer);
        mHeaderController = new HeaderController(mJListView, R.layout.header);

        mFooterController.setOnLoadMoreListener(this);
        mHeaderController.setOnRefreshListener(this);
    }

    private void bindViews() {
        mAdapter = new LikeGridAdapter(COL_NUM, mLikes);
        mJListView.setAdapter(mAdapter);
        mAdapter.setOnCellListener(this);
        // Called after the new adapter is set so the footer matches the new page's more flag.
        updateMoreStatus();
    }

    private void updateMoreStatus() {
        if (mHasMore)
            mFooterController.enable(true);
        else
            mFooterController.enable(false);
    }

    @Override
    protected void refresh(boolean spinner) {
        if (spinner) {
            WaitingSpinner.show(getActivity(), R.string.waiting);
        }

        new LikeListRequest(mPid).execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                // The header and spinner are reset only while the view exists; the new data is
                // stored either way, but binding waits for a view.
                if (isViewCreated()) {
                    mHeaderController.done();
                    WaitingSpinner.dismiss();
                }
                LikeListResponse r = (LikeListResponse)resp;
                if (r.error == 0) {
                    mLikes = r.likes;
                    mHasMore = r.more;
                    if (isViewCreated()) {
                        bindViews();
                    }
                } else {
                    ToastUtils.show(r.errorMsg);
                    setRefresh();
                }
            }
        });
    }

    private void loadMore() {
        // The offset is the count already shown and the cursor is the last item's lid: with 30
        // likes, the request starts at offset 30, after like 30.
        new LikeListRequest(mPid, mLikes.size(), mLikes.get(mLikes.size()-1).lid).execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                mFooterController.done();
                LikeListResponse r = (LikeListResponse)resp;
                if (r.error == 0) {
                    mLikes.addAll(r.likes);
                    mHasMore = r.more;
                    mAdapter.notifyDataSetChanged();
                    updateMoreStatus();
                } else {
                    ToastUtils.show(r.errorMsg);
                }
            }
        });
    }

    private void startUserActivity(String uid) {
        // No profile is opened for the signed-in user's own uid from ParamsCache.
        if (!uid.equals(ParamsCache.getUid())) {
            Intent intent = new Intent(getActivity(), UserActivity.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
    }

    @Override
    public void onCellClick(int position, Object item) {
        LikeInfo like = (LikeInfo) item;
        // The same own-uid check is made as in startUserActivity, so a tap on one's own like does
        // nothing.
        if (!ParamsCache.getUid().equals(like.uid)) {
            startUserActivity(like.uid);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh calls refresh without the spinner; the header is reset when the response
        // arrives.
        refresh(false);
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public void onClick(View v) {
        // Back finishes the whole host activity rather than popping a fragment.
        getActivity().finish();
    }
}
