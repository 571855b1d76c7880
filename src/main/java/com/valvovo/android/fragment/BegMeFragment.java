/*
 * Lists the trades returned by BegListRequest for one user in a pull-to-refresh list with a
 * load-more footer. The uid comes from the "uid" argument, falling back to ParamsCache.getUid().
 * The first page is fetched by refresh, which replaces mTrades; later pages are fetched by
 * loadMore and appended, and the footer stays enabled while the server reports more. An empty
 * result shows the empty layout instead of the list, and tapping a trade opens its detail screen.
 */
package com.valvovo.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.calberix.lib.jlistview.JListView;
import com.valvovo.android.Constants;
import com.valvovo.android.R;
import com.valvovo.android.TradeDetailActivity;
import com.valvovo.android.adapter.BegGridAdapter;
import com.valvovo.android.adapter.GridListAdapter;
import com.valvovo.android.listener.OnEmptyClickListener;
import com.valvovo.android.network.BegListRequest;
import com.valvovo.android.network.BegListResponse;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.pojo.TradeInfo;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.widgets.FooterController;
import com.valvovo.android.widgets.HeaderController;
import com.valvovo.android.widgets.WaitingSpinner;

import java.util.List;

public class BegMeFragment extends BaseFragment implements FooterController.OnLoadMoreListener,
        HeaderController.OnRefreshListener, GridListAdapter.OnCellListener {
    private JListView mJListView;
    private FooterController mFooterController;
    private HeaderController mHeaderController;
    private List<TradeInfo> mTrades;
    private View mEmptyView;
    private TextView mTextEmptyContent;
    private TextView mBtnEmpty;
    private OnEmptyClickListener mOnEmptyClickListener;
    private BegGridAdapter mAdapter;
    /**
     * The last "more" flag from the server; it decides whether the footer allows loading more.
     */
    private boolean mHasMore;
    /**
     * Set from the "uid" argument; null means getUid falls back to ParamsCache.getUid().
     */
    private String mUid;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnEmptyClickListener, or this cast throws
        // ClassCastException.
        mOnEmptyClickListener = (OnEmptyClickListener)activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUid = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUid = bundle.getString("uid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_me_trade, container, false);
        initViews(root);
        // When the view is rebuilt after data was already loaded, the held list is bound again
        // without a new request.
        if (mTrades != null) {
            bind();
        }
        return root;
    }

    private String getUid(){
        return mUid == null ? ParamsCache.getUid() : mUid;
    }

    private void initViews(View v) {
        mJListView = (JListView)v.findViewById(R.id.list);

        mFooterController = new FooterController(mJListView, R.layout.footer);
        mHeaderController = new HeaderController(mJListView, R.layout.header);
        mFooterController.setOnLoadMoreListener(this);
        mHeaderController.setOnRefreshListener(this);

        initEmptyView(v);
    }

    private void initEmptyView(View v) {
        mEmptyView = v.findViewById(R.id.layout_empty);
        mTextEmptyContent = (TextView)v.findViewById(R.id.text_empty_content);
        mBtnEmpty = (TextView)v.findViewById(R.id.btn_empty);

        mTextEmptyContent.setText(R.string.empty_beg_content);
        // The empty-state button starts hidden; its click handler hands this fragment to the host
        // activity's listener.
        mBtnEmpty.setVisibility(View.GONE);

        mBtnEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnEmptyClickListener.onEmptyClick(BegMeFragment.this);
            }
        });
    }

    /**
     * Builds a new adapter over mTrades on each call, sets the footer from mHasMore, and shows
     * either the list or the empty layout depending on whether the list has items.
     */
    private void bind() {
        mAdapter = new BegGridAdapter(mTrades);
        mJListView.setAdapter(mAdapter);
        mAdapter.setOnCellListener(this);

        updateMoreStatus();

        if (mTrades.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mJListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mJListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void refresh(boolean spinner) {
        // With no uid from either source, nothing is requested and no spinner appears.
        if (getUid() != null) {
            if (spinner) {
                WaitingSpinner.show(getActivity(), R.string.waiting);
            }
            new BegListRequest(getUid()).execute(new HttpRequest.OnResponseListener() {
                @Override
                public void onGetResponse(HttpResponse resp) {
                    // Dismissed even when called with spinner false, as from pull-to-refresh.
                    WaitingSpinner.dismiss();
                    BegListResponse r = (BegListResponse)resp;
                    // The view may be gone when the reply arrives, so views are touched only while
                    // it exists; the data is still kept and bound later in onCreateView.
                    if(isViewCreated())
                        mHeaderController.done();
                    if (r.error == 0) {
                        mTrades = r.trades;
                        mHasMore = r.more;
                        if(isViewCreated())
                            bind();
                    } else {
                        // On error, a refresh is re-armed for the next resume and the server's
                        // message is shown.
                        setRefresh();
                        ToastUtils.show(r.errorMsg);
                    }
                }
            });
        }
    }


    /**
     * Needs at least one loaded trade: it sends the current count as the offset along with the
     * last trade's tid, so with 20 trades loaded it sends offset 20 and the 20th trade's tid.
     */
    private void loadMore() {
        new BegListRequest(getUid(), mTrades.size(), mTrades.get(mTrades.size() - 1).tid)
                .execute(new HttpRequest.OnResponseListener() {
                    @Override
                    public void onGetResponse(HttpResponse resp) {
                        BegListResponse r = (BegListResponse)resp;
                        mFooterController.done();
                        if (r.error == 0) {
                            // On success the page is appended and the footer is updated from the
                            // new more flag before the adapter is notified.
                            mTrades.addAll(r.trades);
                            mHasMore = r.more;
                            updateMoreStatus();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show(r.errorMsg);
                        }
                    }
                });
    }

    private void updateMoreStatus() {
        if (mHasMore) {
            mFooterController.enable(true);
        } else {
            mFooterController.enable(false);
        }
    }

    @Override
    public void onRefresh() {
        refresh(false);
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public void onCellClick(int position, Object item) {
        // Passes the tapped trade's tid; every item is cast to TradeInfo.
        Intent intent = new Intent(getActivity(), TradeDetailActivity.class);
        intent.putExtra("tid", ((TradeInfo)item).tid);
        // Started on the activity, so the result is delivered to the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, Constants.REQUEST_TRADE_DETAIL);
    }
}
