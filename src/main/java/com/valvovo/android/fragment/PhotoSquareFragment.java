/*
 * Shows a photo feed loaded from the URL given at construction, in a grid list with
 * pull-to-refresh and load-more paging. refresh replaces the list and rebinds it; loadMore appends
 * the next page using the current count and the last pid. When a refresh fails before anything has
 * been bound, the host MainActivity shows its network error; after a first success, the old data
 * is bound again. Tapping a cell asks MainActivity to sign in when no uid is cached, and otherwise
 * opens PhotoActivity. Both paths cast the host to MainActivity.
 */
package com.valvovo.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.calberix.lib.jlistview.JListView;
import com.valvovo.android.MainActivity;
import com.valvovo.android.PhotoActivity;
import com.valvovo.android.R;
import com.valvovo.android.adapter.GridListAdapter;
import com.valvovo.android.adapter.PhotoSquareAdapter;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.PhotoSquareRequest;
import com.valvovo.android.network.PhotoSquareResponse;
import com.valvovo.android.pojo.PhotoInfo;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.widgets.FooterController;
import com.valvovo.android.widgets.HeaderController;
import com.valvovo.android.widgets.WaitingSpinner;

import java.util.List;

public class PhotoSquareFragment extends BaseFragment implements
        FooterController.OnLoadMoreListener, HeaderController.OnRefreshListener,
        GridListAdapter.OnCellListener {
    private String mUrl;
    private JListView mJListView;
    private FooterController mFooterController;
    private HeaderController mHeaderController;
    private List<PhotoInfo> mPhotos;
    private boolean mHasMore;
    private PhotoSquareAdapter mAdapter;

    /**
     * The system recreates fragments through this constructor; the URL then comes back from the
     * arguments in onCreate.
     */
    public PhotoSquareFragment() {
    }

    /**
     * The feed URL is only set here, in the arguments, and never changes for this instance.
     */
    public PhotoSquareFragment(String url) {
        mUrl = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated through the no-argument constructor gets its URL back here.
        mUrl = getArguments().getString("url");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_square_photo, container,
                false);
        initViews(v);
        // Binds right away when photos were loaded before this view existed.
        if (mPhotos != null) {
            bind();
        }
        return v;
    }

    private void initViews(View v) {
        mJListView = (JListView) v.findViewById(R.id.square_photo_list);
        mFooterController = new FooterController(mJListView, R.layout.footer);
        mHeaderController = new HeaderController(mJListView, R.layout.header);
        mFooterController.setOnLoadMoreListener(this);
        mHeaderController.setOnRefreshListener(this);
    }

    private void bind() {
        // A new adapter is built on every bind, and the footer is re-enabled or disabled from
        // mHasMore.
        mAdapter = new PhotoSquareAdapter(getActivity(), 2, mPhotos);
        mJListView.setAdapter(mAdapter);
        mAdapter.setOnCellListener(this);
        updateMoreStatus();
    }

    public void refresh(boolean spinner) {
        if (spinner) {
            WaitingSpinner.show(getActivity(), R.string.waiting);
        }
        new PhotoSquareRequest(mUrl)
                .execute(new HttpRequest.OnResponseListener() {
                    @Override
                    public void onGetResponse(HttpResponse resp) {
                        WaitingSpinner.dismiss();
                        // The header is only touched while the view exists.
                        if (isViewCreated()) {
                            mHeaderController.done();
                        }
                        PhotoSquareResponse r = (PhotoSquareResponse) resp;
                        if (r.error == 0) {
                            // A successful refresh replaces the list, so paging restarts from the
                            // first page.
                            mPhotos = r.photos;
                            mHasMore = r.more;
                            if (isViewCreated()) {
                                bind();
                            }
                        } else {
                            ToastUtils.show(r.errorMsg);

                            // mAdapter is null only while no bind has happened yet, meaning
                            // nothing has ever been shown. In that case MainActivity shows its
                            // network error and setRefresh is called; otherwise the existing
                            // mPhotos are bound again. The cast throws ClassCastException if the
                            // host is not MainActivity.
                            if (mAdapter == null) {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity())
                                            .showNetworkError();
                                }
                                setRefresh();
                            } else {
                                if (isViewCreated()) {
                                    bind();
                                }
                            }
                        }
                    }
                });
    }

    private void loadMore() {
        // The cursor is the loaded count plus the last photo's pid. For example, with 10 photos it
        // sends 10 and the pid of photos[9]. It needs mPhotos to be non-empty.
        new PhotoSquareRequest(mUrl, mPhotos.size(), mPhotos.get(
                mPhotos.size() - 1).pid)
                .execute(new HttpRequest.OnResponseListener() {
                    @Override
                    public void onGetResponse(HttpResponse resp) {
                        PhotoSquareResponse r = (PhotoSquareResponse) resp;
                        // The footer is reset before the error check, so it stops loading on both
                        // success and failure.
                        mFooterController.done();
                        if (r.error == 0) {
                            // The page is appended and the adapter notified instead of rebuilt, so
                            // the list keeps its scroll position.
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

    @Override
    public void onCellClick(int position, Object item) {
        // A null cached uid means no one is signed in, so the tap starts sign-in through
        // MainActivity instead of opening the photo.
        if (ParamsCache.getUid() == null) {
            ((MainActivity) getActivity()).trySignin(true);
        } else {
            Intent intent = new Intent(getActivity(), PhotoActivity.class);
            intent.putExtra("photo", (PhotoInfo) item);
            startActivity(intent);
        }
    }

}
