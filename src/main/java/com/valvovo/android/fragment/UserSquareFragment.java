/*
 * Shows a paged list of users together with a rank label taken from the same server response.
 * refresh stores the first page, the rank and the more flag in fields and binds them when a view
 * exists. onCreateView binds data that was already fetched, so a response that arrives without a
 * view is not lost. The header's pull-to-refresh calls refresh again, and the footer's load-more
 * appends the next page anchored on the current count and the last uid. Tapping a user opens that
 * user's profile, except for the signed-in user's own row.
 */
package com.valvovo.android.fragment;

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
import com.valvovo.android.MainActivity;
import com.valvovo.android.R;
import com.valvovo.android.UserActivity;
import com.valvovo.android.adapter.UserSquareAdapter;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.UserSquareRequest;
import com.valvovo.android.network.UserSquareResponse;
import com.valvovo.android.pojo.UserInfo;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.widgets.FooterController;
import com.valvovo.android.widgets.HeaderController;
import com.valvovo.android.widgets.WaitingSpinner;

import java.util.List;

public class UserSquareFragment extends BaseFragment implements FooterController.OnLoadMoreListener, HeaderController.OnRefreshListener, AdapterView.OnItemClickListener {
    private JListView mJListView;
    private FooterController mFooterController;
    private HeaderController mHeaderController;
    /**
     * Hidden until bind has a rank from the server.
     */
    private TextView mTextRank;

    private UserSquareAdapter mAdapter;
    private List<UserInfo> mUsers;
    /**
     * -1 hides the rank label, 0 shows the no-rank text, and any other value is formatted into the
     * rank text. It keeps its field default until the first successful refresh.
     */
    private int mRank;

    private boolean mHasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_square_user, container, false);
        initViews(root);

        // Data fetched before this view existed is bound at once instead of waiting for another
        // request.
        if (mUsers != null) {
            bind();
        }

        return root;
    }

    private void initViews(View v) {
        mJListView = (JListView)v.findViewById(R.id.square_user_list);
        mTextRank = (TextView) v.findViewById(R.id.rank);
        // A freshly inflated view shows no rank until bind decides from mRank.
        mTextRank.setVisibility(View.GONE);

        mFooterController = new FooterController(mJListView, R.layout.footer);
        mHeaderController = new HeaderController(mJListView, R.layout.header);

        mFooterController.setOnLoadMoreListener(this);
        mHeaderController.setOnRefreshListener(this);
    }

    private void bind() {
        // Example: rank 5 shows bubble_rank formatted with 5, rank 0 shows bubble_rank_no, and -1
        // shows nothing.
        if (mRank == -1) {
            mTextRank.setVisibility(View.GONE);
        } else if (mRank == 0) {
            mTextRank.setVisibility(View.VISIBLE);
            mTextRank.setText(getString(R.string.bubble_rank_no));
        } else {
            mTextRank.setVisibility(View.VISIBLE);
            mTextRank.setText(getString(R.string.bubble_rank, mRank));
        }

        // A new adapter is built on every bind, so the list follows the list object that the
        // latest refresh stored in mUsers.
        mAdapter = new UserSquareAdapter(mUsers);
        mJListView.setAdapter(mAdapter);
        mJListView.setOnItemClickListener(this);

        updateMoreStatus();
    }

    @Override
    public void refresh(boolean spinner) {
        if (spinner) {
            WaitingSpinner.show(getActivity(), R.string.waiting);
        }

        // Unlike the trade list, this first-page request takes no uid, so it is sent even when
        // nobody is signed in.
        new UserSquareRequest().execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                WaitingSpinner.dismiss();
                // The response may arrive after the view was destroyed; view work is then skipped,
                // but the data is still stored for onCreateView.
                if (isViewCreated()) {
                    mHeaderController.done();
                }

                UserSquareResponse r = (UserSquareResponse) resp;
                if (r.error == 0) {
                    mUsers = r.users;
                    mHasMore = r.more;
                    mRank = r.rank;

                    if (isViewCreated()) {
                        bind();
                    }

                } else {
                    // On failure mUsers and mRank keep their previous values, and setRefresh from
                    // the base class is called before the message is shown.
                    setRefresh();
                    ToastUtils.show(r.errorMsg);
                }
            }
        });
    }

    private void loadMore() {
        // Offset is the number of users loaded and the anchor is the last user's uid, e.g. 30
        // users send 30 and the uid of item 29. An empty list would make get(size - 1) throw.
        new UserSquareRequest(mUsers.size(), mUsers.get(mUsers.size() - 1).uid).execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                UserSquareResponse r = (UserSquareResponse) resp;
                mFooterController.done();

                if (r.error == 0) {
                    // The new page is appended to the list the adapter already holds, so notifying
                    // the adapter refreshes the rows; the rank label is not touched here.
                    mUsers.addAll(r.users);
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
        // Pull-to-refresh reloads the first page and the rank without the waiting spinner.
        refresh(false);
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    /**
     * The sign-in path casts the host activity to MainActivity, so this fragment must be hosted
     * there.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 未登陆用户不能查看用户详情，点击后先尝试登录
        if (ParamsCache.getUid() == null) {
            ((MainActivity)getActivity()).trySignin(true);

        } else {
            UserInfo info = (UserInfo)mJListView.getItemAtPosition(position);
            // Tapping one's own row does nothing; a profile opens only for other users, with their
            // uid as the extra.
            if (! info.uid.equals(ParamsCache.getUid())) {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                intent.putExtra("uid", info.uid);
                startActivity(intent);
            }
        }
    }
}
