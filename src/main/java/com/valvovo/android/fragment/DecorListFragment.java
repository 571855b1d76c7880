/*
 * Shows a paged server list of decorations of one type, photo frames or portrait frames, and lets
 * the user preview, buy or apply each one. refresh loads the first page into mDecors and builds a
 * new adapter on it, while loadMore appends later pages to that list and only notifies the
 * adapter. mUsed holds the id of the decoration in use, and mHasMore turns the footer's load-more
 * on or off. Image taps open a full preview; button taps buy an unowned decoration after a confirm
 * dialog or apply an owned one.
 */
package com.valvovo.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.calberix.lib.jlistview.JListView;
import com.valvovo.android.R;
import com.valvovo.android.adapter.DecorListAdapter;
import com.valvovo.android.listener.OnAlertListener;
import com.valvovo.android.network.DecorBuyRequest;
import com.valvovo.android.network.DecorBuyResponse;
import com.valvovo.android.network.DecorListRequest;
import com.valvovo.android.network.DecorListResponse;
import com.valvovo.android.network.DecorSetRequest;
import com.valvovo.android.network.DecorSetResponse;
import com.valvovo.android.network.HttpCommonResponse;
import com.valvovo.android.pojo.DecorInfo;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.widgets.FooterController;
import com.valvovo.android.widgets.WaitingSpinner;

import java.util.List;

public class DecorListFragment extends BaseFragment implements FooterController.OnLoadMoreListener, DecorListAdapter.OnDecorListener, View.OnClickListener {
    private JListView mJListView;
    /**
     * Replaced by refresh and appended to by loadMore; it is the list handed to the adapter when
     * the adapter is built.
     */
    private List<DecorInfo> mDecors;
    private boolean mHasMore;
    private DecorListAdapter mAdapter;
    private DecorInfo.Type mType;
    private FooterController mFooterController;
    /**
     * The did of the decoration in use; decorSet overwrites it once the server accepts a change.
     */
    private String mUsed;
    private TextView mDecorTitle;
    private String mPortrait;

    /**
     * No-argument constructor for recreation; the type then comes only from the arguments.
     */
    public DecorListFragment() {
    }

    /**
     * The type is fixed for the life of the fragment. It selects both the list requested from the
     * server and the title shown. The caller also passes it as the "type" argument, which a
     * recreated fragment reads.
     */
    public DecorListFragment(DecorInfo.Type type) {
        mType = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPortrait = getArguments().getString("portrait");
        // Overwrites whatever type the constructor stored.
        mType = (DecorInfo.Type) getArguments().getSerializable("type");
        View root = inflater.inflate(R.layout.fragment_decor_list, container, false);
        initViews(root);

        // The result is set as soon as the view is built, so the calling activity gets RESULT_OK
        // with refresh=true whenever it finishes after this screen opened, even if nothing was
        // bought or applied.
        Intent intent = new Intent();
        intent.putExtra("refresh", true);
        getActivity().setResult(Activity.RESULT_OK, intent);

        return root;
    }

    private void initViews(View v) {
        mJListView = (JListView) v.findViewById(R.id.list);
        mDecorTitle = (TextView) v.findViewById(R.id.decor_title);
        v.findViewById(R.id.btn_back).setOnClickListener(this);

        // Any type other than PHOTO_FRAME gets the portrait frame title.
        mDecorTitle.setText(mType == DecorInfo.Type.PHOTO_FRAME?R.string.title_photo_frame:R.string.title_portrait_frame);

        mFooterController = new FooterController(mJListView, R.layout.footer);
        mFooterController.setOnLoadMoreListener(this);
    }

    private void bind() {
        // A new adapter is made on every successful refresh, so the in-use mark and the listener
        // are set again each time.
        mAdapter = new DecorListAdapter(mDecors);
        mJListView.setAdapter(mAdapter);
        mAdapter.setUsed(mUsed);
        mAdapter.setOnDecorListener(this);
    }

    @Override
    public void refresh(boolean spinner) {
        if (spinner) {
            WaitingSpinner.show(getActivity(), R.string.waiting);
        }

        // A request built from the type alone fetches the first page; loadMore adds an offset and
        // a cursor.
        new DecorListRequest(mType).execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                WaitingSpinner.dismiss();
                DecorListResponse r = (DecorListResponse)resp;
                // error 0 means the list arrived; any other value shows the server message and,
                // while the view exists, pops this screen.
                if (r.error == 0) {
                    mDecors = r.decors;
                    mUsed = r.didInUse;
                    mHasMore = r.more;
                    updateMoreStatus();

                    if (isViewCreated()) {
                        bind();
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

    private void buy(final DecorInfo decor) {
        WaitingSpinner.show(getActivity(), R.string.waiting);
        new DecorBuyRequest(decor.did).execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                WaitingSpinner.dismiss();
                DecorBuyResponse r = (DecorBuyResponse)resp;
                // There are two levels of failure: error is the request's own failure, shown
                // through errorMsg, while a status other than OK is a refused purchase, shown
                // through reason.
                if (r.error == 0) {
                    if (r.status == HttpCommonResponse.OK) {
                        // The flag is set on the decoration object passed in from the tap, so the
                        // redraw shows it as owned and onBuyClick applies that object instead of
                        // buying it.
                        decor.own = true;
                        ToastUtils.show(R.string.decor_buy_ok);
                        if (isViewCreated()) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.show(r.reason);
                    }
                } else {
                    ToastUtils.show(r.errorMsg);
                }
            }
        });
    }

    private void decorSet(final String did) {
        WaitingSpinner.show(getActivity(), R.string.waiting);
        new DecorSetRequest(did).execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                WaitingSpinner.dismiss();
                if (isViewCreated()) {
                    WaitingSpinner.dismiss();
                }
                DecorSetResponse r = (DecorSetResponse)resp;
                if (r.error == 0) {
                    if (r.status == HttpCommonResponse.OK) {
                        // The adapter gets the new id so the redraw moves the in-use mark to this
                        // decoration.
                        mUsed = did;
                        mAdapter.setUsed(mUsed);
                        ToastUtils.show(R.string.decor_set_ok);
                        if (isViewCreated()) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.show(r.reason);
                    }
                } else {
                    ToastUtils.show(r.errorMsg);
                }
            }
        });
    }

    private void updateMoreStatus() {
        if (mHasMore)
            mFooterController.enable(true);
        else
            mFooterController.enable(false);
    }

    private void loadMore() {
        // The offset is the current count and the cursor is the last item's did: with 20 items
        // loaded, the next page is asked for from offset 20, after item 20's id.
        new DecorListRequest(mType, mDecors.size(), mDecors.get(mDecors.size()-1).did).execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                DecorListResponse r = (DecorListResponse)resp;
                // Runs before the result check, so the footer leaves its loading state on success
                // and on failure alike.
                mFooterController.done();
                if (r.error == 0) {
                    mDecors.addAll(r.decors);
                    mHasMore = r.more;
                    updateMoreStatus();
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(r.errorMsg);
                }
            }
        });
    }

    /**
     * The price fills the alert_buy text; only BTN_OK starts the purchase, and any other button
     * does nothing here.
     */
    private void showBuyDialog(final DecorInfo decor) {
        AlertDialogFragment.create()
                .setText(getString(R.string.alert_buy, decor.price))
                .setOnAlertListener(new OnAlertListener() {
                    @Override
                    public void onAlertClick(Fragment frag, AlertButton which) {
                        if (which == AlertButton.BTN_OK) {
                            buy(decor);
                        }
                    }
                })
                .show(getFragmentManager(), "decor");
    }

    private void showExample(String url) {
        Fragment frag = new ExampleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putSerializable("type", mType);
        bundle.putString("portrait", mPortrait);
        frag.setArguments(bundle);
        // add rather than replace keeps this list under the preview, and the back stack entry lets
        // the preview's pop return to it.
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, frag)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public void onImageClick(DecorInfo decor) {
        showExample(decor.largeUrl);
    }

    @Override
    public void onBuyClick(DecorInfo decor) {
        // Owned decorations are applied at once; unowned ones go through the confirm dialog first.
        if (decor.own) {
            decorSet(decor.did);
        } else {
            showBuyDialog(decor);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener, so any click leaves the screen.
        getFragmentManager().popBackStack();
    }
}
