/*
 * Shows a paged list of trades for one user: the uid passed in the fragment arguments or, when
 * none is given, the signed-in user from ParamsCache. refresh fetches the first page and replaces
 * mTrades, and the header's pull-to-refresh calls it again. The footer's load-more appends the
 * next page, anchored on the current count and the last trade id. Loaded data lives in fields, so
 * a response that arrives while no view exists is kept and bound later in onCreateView. Tapping a
 * row opens the trade detail screen through the host activity, which must also implement
 * OnEmptyClickListener.
 */
package com.valvovo.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.calberix.lib.jlistview.JListView;
import com.valvovo.android.Constants;
import com.valvovo.android.R;
import com.valvovo.android.TradeDetailActivity;
import com.valvovo.android.adapter.MeTradeAdapter;
import com.valvovo.android.listener.OnEmptyClickListener;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.UserTradeRequest;
import com.valvovo.android.network.UserTradeResponse;
import com.valvovo.android.pojo.TradeInfo;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.widgets.FooterController;
import com.valvovo.android.widgets.HeaderController;
import com.valvovo.android.widgets.WaitingSpinner;

import java.util.List;

public class TradeMeFragment extends BaseFragment implements FooterController.OnLoadMoreListener,
        HeaderController.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Null means the list belongs to the signed-in user; it is set once in onCreate from the "uid"
     * argument.
     */
    private String mUid;

    private JListView mJListView;
    private FooterController mFooterController;
    private HeaderController mHeaderController;

    private MeTradeAdapter mAdapter;
    /**
     * Null until the first successful refresh; bind and loadMore both assume it has been set.
     */
    private List<TradeInfo> mTrades;

    /**
     * The server's flag for another page; it decides whether the footer's load-more is enabled.
     */
    private boolean mHasMore;

    private View mEmptyView;
    private TextView mBtnEmpty;
    private TextView mTextEmptyContent;
    private OnEmptyClickListener mOnEmptyClickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnEmptyClickListener, otherwise this cast throws
        // ClassCastException while attaching.
        mOnEmptyClickListener = (OnEmptyClickListener) activity;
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_me_trade, container, false);
        initViews(root);

        // Data fetched before this view existed, or kept from an earlier view, is shown at once
        // instead of waiting for another request.
        if (mTrades != null) {
            bind();
        }

        return root;
    }

    private String getUid() {
        // An explicit uid wins; otherwise the signed-in uid is read on each call, so the result is
        // null when nobody is signed in.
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

        // The user's own list offers a button that reports to the host activity; another user's
        // list only shows a message and hides the button.
        if (mUid == null) {
            mTextEmptyContent.setText(R.string.empty_trade_content);
            mBtnEmpty.setText(R.string.empty_trade_btn);
        } else {
            mTextEmptyContent.setText(R.string.empty_trade_content_others);
            mBtnEmpty.setVisibility(View.GONE);
        }

        mBtnEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnEmptyClickListener.onEmptyClick(TradeMeFragment.this);
            }
        });
    }

    private void bind() {
        // A new adapter is built on every bind, so the list follows the list object that the
        // latest refresh put into mTrades.
        mAdapter = new MeTradeAdapter(getActivity(), mTrades);
        mJListView.setAdapter(mAdapter);
        mJListView.setOnItemClickListener(this);

        updateMoreStatus();

        // An empty first page swaps the list for the empty view and a non-empty one swaps back, so
        // repeated refreshes can toggle between them.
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
        // With no argument uid and nobody signed in there is nothing to fetch, so no request is
        // sent and no spinner appears.
        if (getUid() != null) {
            if (spinner) {
                WaitingSpinner.show(getActivity(), R.string.waiting);
            }

            new UserTradeRequest(getUid()).execute(new HttpRequest.OnResponseListener() {
                @Override
                public void onGetResponse(HttpResponse resp) {
                    WaitingSpinner.dismiss();
                    UserTradeResponse r = (UserTradeResponse) resp;

                    // The response may arrive after the view was destroyed; view work is then
                    // skipped, while the data below is still stored for onCreateView to bind.
                    if (isViewCreated()) {
                        mHeaderController.done();
                    }

                    if (r.error == 0) {
                        mTrades = r.trades;
                        mHasMore = r.more;

                        if (isViewCreated()) {
                            bind();
                        }

                    } else {
                        // On failure mTrades keeps its previous contents, and setRefresh from the
                        // base class is called before the message is shown.
                        setRefresh();
                        ToastUtils.show(r.errorMsg);
                    }
                }
            });
        }
    }

    private void loadMore() {
        // Offset is the number of trades already loaded and the anchor is the last trade's tid,
        // e.g. with 20 trades it sends 20 and the tid of item 19. It needs at least one loaded
        // trade, because get(size - 1) on an empty list throws.
        new UserTradeRequest(getUid(), mTrades.size(), mTrades.get(mTrades.size() - 1).tid).execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                UserTradeResponse r = (UserTradeResponse) resp;
                mFooterController.done();

                if (r.error == 0) {
                    // The new page is appended to the same list the adapter holds, so notifying
                    // the existing adapter is enough and no rebind is needed.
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
        // Pull-to-refresh reloads the first page without the waiting spinner; the response resets
        // the header with done().
        refresh(false);
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), TradeDetailActivity.class);
        // The tid of the tapped trade is the only extra the detail screen receives.
        intent.putExtra("tid", ((TradeInfo)mJListView.getAdapter().getItem(position)).tid);
        // The activity starts this, so the result goes to the activity's
        // onActivityResult, not to this fragment.
        getActivity().startActivityForResult(intent, Constants.REQUEST_TRADE_DETAIL);
    }
}
