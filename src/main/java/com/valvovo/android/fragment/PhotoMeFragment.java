/*
 * Shows one user's photos in a grid list with pull-to-refresh and load-more paging. The user comes
 * from the "uid" argument, or from the cached signed-in uid when there is none; if neither exists,
 * nothing is loaded. refresh replaces the whole list and rebinds it, while loadMore appends the
 * next page using the current count and the last pid as the cursor. An empty first page shows a
 * placeholder whose button calls back to the host activity, and tapping a cell opens
 * PhotoActivity.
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
import com.valvovo.android.PhotoActivity;
import com.valvovo.android.R;
import com.valvovo.android.adapter.GridListAdapter;
import com.valvovo.android.adapter.PhotoGridAdapter;
import com.valvovo.android.listener.OnEmptyClickListener;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.UserPhotosRequest;
import com.valvovo.android.network.UserPhotosResponse;
import com.valvovo.android.pojo.PhotoInfo;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.widgets.FooterController;
import com.valvovo.android.widgets.HeaderController;
import com.valvovo.android.widgets.WaitingSpinner;

import java.util.List;

public class PhotoMeFragment extends BaseFragment implements
        FooterController.OnLoadMoreListener, HeaderController.OnRefreshListener,
        GridListAdapter.OnCellListener {
    private JListView mJListView;
    private PhotoGridAdapter mAdapter;
    private FooterController mFooterController;
    private HeaderController mHeaderController;
    private List<PhotoInfo> mPhotos;
    /**
     * The server's "more" flag from the latest response; it decides whether the footer's load-more
     * is enabled.
     */
    private boolean mHasMore;
    private View mEmptyView;
    private TextView mTextEmptyContent;
    private TextView mBtnEmpty;
    /**
     * The host activity, cast in onAttach; attaching to an activity that does not implement
     * OnEmptyClickListener throws ClassCastException.
     */
    private OnEmptyClickListener mOnEmptyClickListener;
    /**
     * Null means the fragment shows the signed-in user's own photos; otherwise it holds the "uid"
     * argument.
     */
    private String mUid;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mOnEmptyClickListener = (OnEmptyClickListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUid = null;
        Bundle args = getArguments();
        if (args != null) {
            mUid = args.getString("uid");
        }
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_me_photo, container, false);
        initViews(v);
        // Binds right away when photos were loaded before this view existed, for example when the
        // view is recreated.
        if (mPhotos != null) {
            bind();
        }
        return v;
    }

    private String getUid() {
        // An explicit uid wins; otherwise the cached signed-in uid is used, and that may itself be
        // null.
        return mUid == null ? ParamsCache.getUid() : mUid;
    }

    private void initViews(View v) {
        mJListView = (JListView) v.findViewById(R.id.list);
        // Both controllers wrap the same list; the header calls onRefresh and the footer calls
        // onLoadMore on this fragment.
        mFooterController = new FooterController(mJListView, R.layout.footer);
        mHeaderController = new HeaderController(mJListView, R.layout.header);
        mFooterController.setOnLoadMoreListener(this);
        mHeaderController.setOnRefreshListener(this);
        initEmptyView(v);
    }

    private void initEmptyView(View v) {
        mEmptyView = v.findViewById(R.id.layout_empty);
        mTextEmptyContent = (TextView) v.findViewById(R.id.text_empty_content);
        mBtnEmpty = (TextView) v.findViewById(R.id.btn_empty);

        // When viewing another user the button is hidden, but its listener is attached in both
        // cases.
        if (mUid == null) { // 查看自己
            mTextEmptyContent.setText(R.string.empty_photo_content);
            mBtnEmpty.setText(R.string.empty_photo_btn);
        } else { // 查看他人
            mTextEmptyContent.setText(R.string.empty_photo_content_others);
            mBtnEmpty.setVisibility(View.GONE);
        }
        mBtnEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnEmptyClickListener.onEmptyClick(PhotoMeFragment.this);
            }
        });
    }

    private void bind() {
        // A new adapter replaces the old one on every successful refresh, and the footer state is
        // reset from mHasMore.
        mAdapter = new PhotoGridAdapter(4, mPhotos);
        mJListView.setAdapter(mAdapter);
        mAdapter.setOnCellListener(this);
        updateMoreStatus();

        // 初始为空的话显示空View
        if (mPhotos.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mJListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mJListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void refresh(boolean spinner) {
        // 未登录，不去刷新
        if (getUid() == null) {
            return;
        }

        // onRefresh passes false, so pull-to-refresh shows no spinner; the dismiss below runs in
        // either case.
        if (spinner) {
            WaitingSpinner.show(getActivity(), R.string.waiting);
        }
        new UserPhotosRequest(getUid())
                .execute(new HttpRequest.OnResponseListener() {
                    @Override
                    public void onGetResponse(HttpResponse resp) {
                        WaitingSpinner.dismiss();
                        // The header is only touched while the view exists.
                        if (isViewCreated()) {
                            mHeaderController.done();
                        }
                        UserPhotosResponse r = (UserPhotosResponse) resp;
                        if (r.error == 0) {
                            // A successful refresh replaces the list instead of merging it, so
                            // paging starts over from the first page.
                            mPhotos = r.photos;
                            mHasMore = r.more;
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

    private void loadMore() {
        // The cursor is the current count plus the last photo's pid. For example, with 20 photos
        // loaded it sends 20 and the pid of photos[19]. It reads mPhotos, so it needs at least one
        // photo already loaded.
        new UserPhotosRequest(getUid(), mPhotos.size(), mPhotos
                .get(mPhotos.size() - 1).pid)
                .execute(new HttpRequest.OnResponseListener() {
                    @Override
                    public void onGetResponse(HttpResponse resp) {
                        UserPhotosResponse r = (UserPhotosResponse) resp;
                        // The footer is reset before the error check, so it stops loading whether
                        // the page arrives or fails.
                        mFooterController.done();
                        if (r.error == 0) {
                            // New photos are appended to the same list and the adapter is notified
                            // instead of rebuilt, which keeps the scroll position.
                            mPhotos.addAll(r.photos);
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

    /**
     * @param position 点击的格子的位置
     */
    @Override
    public void onCellClick(int position, Object item) {
        PhotoInfo p = (PhotoInfo) item;
        Intent intent = new Intent(getActivity(), PhotoActivity.class);
        intent.putExtra("photo", p);
        startActivity(intent);
    }

}
