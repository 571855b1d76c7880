/*
 * Lists trades from one of two endpoints, chosen by the "active" argument. refresh fetches the
 * first batch, and bind attaches an adapter over mTrades and sets the footer. The pull-down header
 * calls refresh(false), and the footer appends batches keyed on the current size and the last
 * trade id. A signed-in tap opens the trade detail screen for a result. For the active list, the
 * returned trade replaces or removes its entry. mTrades and mHasMore outlive the view, so a
 * recreated view rebinds without a new request.
 */
package com.valvovo.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.calberix.lib.jlistview.JListView;
import com.valvovo.android.Constants;
import com.valvovo.android.MainActivity;
import com.valvovo.android.R;
import com.valvovo.android.TradeDetailActivity;
import com.valvovo.android.adapter.TradeAdapter;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.TradeListRequest;
import com.valvovo.android.network.TradeListResponse;
import com.valvovo.android.network.Urls;
import com.valvovo.android.pojo.TradeInfo;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.utils.UmengUtils;
import com.valvovo.android.widgets.FooterController;
import com.valvovo.android.widgets.HeaderController;
import com.valvovo.android.widgets.WaitingSpinner;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TradeListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        FooterController.OnLoadMoreListener, HeaderController.OnRefreshListener {

    private JListView mJListView;
    private List<TradeInfo> mTrades;
    private boolean mHasMore;
    private FooterController mFooterController;
    private String mTradeUrl;
    private TradeAdapter mAdapter;
    private HeaderController mHeaderController;
    private boolean mActive;

    /**
     * The framework recreates fragments through this public no-argument constructor; the arguments
     * set by the other constructor are restored with it.
     */
    public TradeListFragment() {
    }

    /**
     * The flag picks the endpoint. It also decides whether trades returned from the detail screen
     * are applied. It is kept in the arguments, so a recreated fragment gets it back.
     */
    public TradeListFragment(boolean active) {
        Bundle args = new Bundle();
        args.putBoolean("active", active);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActive = getArguments().getBoolean("active");
        // Active lists use TRADE_LIST; finished lists use TRADE_FINISH.
        mTradeUrl = mActive ? Urls.TRADE_LIST : Urls.TRADE_FINISH;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_trade_list, container, false);
        mJListView = (JListView) root.findViewById(R.id.trade_list);

        mFooterController = new FooterController(mJListView, R.layout.footer);
        mHeaderController = new HeaderController(mJListView, R.layout.header);
        mFooterController.setOnLoadMoreListener(this);
        mHeaderController.setOnRefreshListener(this);
        mJListView.setOnItemClickListener(this);

        if (mTrades != null) {
            bind();
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the existing rows on return to this screen; mAdapter is null until the first
        // successful load.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void bind() {
        mAdapter = new TradeAdapter(getActivity(), mTrades);
        mJListView.setAdapter(mAdapter);
        // The footer is enabled only while the server reports more trades.
        updateMoreStatus();
    }

    private void updateMoreStatus() {
        if (mHasMore) {
            mFooterController.enable(true);
        } else {
            mFooterController.enable(false);
        }
    }

    @Override
    protected void refresh(boolean showSpinner) {
        if (showSpinner) {
            WaitingSpinner.show(getActivity(), R.string.waiting);
        }
        new TradeListRequest(mTradeUrl).execute(new HttpRequest.OnResponseListener() {

            @Override
            public void onGetResponse(HttpResponse resp) {
                // Both the spinner and the pull-down header are finished whichever way refresh was
                // started, and whether or not it succeeded.
                WaitingSpinner.dismiss();
                mHeaderController.done();
                TradeListResponse r = (TradeListResponse) resp;
                if (r.error == 0) {
                    mTrades = r.trades;
                    mHasMore = r.more;
                    // The data is kept even without a view; onCreateView binds it later.
                    if (isViewCreated()) {
                        bind();
                    }
                } else {
                    ToastUtils.show(r.errorMsg);
                    setRefresh();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ParamsCache.getUid() == null) {
            ((MainActivity) getActivity()).trySignin(true);
        } else {
            Intent intent = new Intent(getActivity(), TradeDetailActivity.class);
            TradeInfo trade = (TradeInfo) mJListView.getAdapter().getItem(position);
            intent.putExtra("tid", trade.tid);
            // The detail screen's result arrives in onActivityResult under REQUEST_TRADE_DETAIL.
            startActivityForResult(intent, Constants.REQUEST_TRADE_DETAIL);
            // An analytics event is recorded, tagged finished when the trade status is OVER and
            // active otherwise.
            MobclickAgent.onEvent(getActivity(), UmengUtils.TRADE_ITEM,
                    trade.status == TradeInfo.Status.OVER ? UmengUtils.TRADE_ITEM_FINISHED : UmengUtils.TRADE_ITEM_ACTIVE);
        }
    }

    private void updateTrade(TradeInfo trade) {
        if (mTrades != null) {
            // Finds the entry with indexOf, so matching depends on TradeInfo.equals. A trade that
            // is not found changes nothing.
            int idx = mTrades.indexOf(trade);
            if (idx >= 0) {
                // A trade that has come back as OVER leaves the list; any other status replaces
                // the old entry in place.
                if (trade.status == TradeInfo.Status.OVER) {
                    mTrades.remove(idx);
                } else {
                    mTrades.set(idx, trade);
                }
                mAdapter.notifyDataSetChanged();
            }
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

    private void loadMore() {
        // Sends the current size and the tid of the last trade. mTrades must be non-empty here,
        // since get(size - 1) with size 0 would throw.
        new TradeListRequest(mTradeUrl, mTrades.size(), mTrades.get(mTrades.size() - 1).tid)
                .execute(new HttpRequest.OnResponseListener() {

                    @Override
                    public void onGetResponse(HttpResponse resp) {
                        // The footer is released before the error check, so it can trigger again
                        // after a failure.
                        mFooterController.done();
                        TradeListResponse r = (TradeListResponse) resp;
                        if (r.error == 0) {
                            mTrades.addAll(r.trades);
                            mHasMore = r.more;
                            mAdapter.notifyDataSetChanged();
                            updateMoreStatus();
                        } else {
                            ToastUtils.show(r.errorMsg);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_TRADE_DETAIL) {
            // data is null when the detail screen returned no result intent.
            if (data != null) {
                TradeInfo info = (TradeInfo) data.getSerializableExtra("trade");
                // Only the active list applies returned trades; the finished list ignores them.
                if (info != null && mActive) {
                    updateTrade(info);
                }
            }
        }
    }
}
