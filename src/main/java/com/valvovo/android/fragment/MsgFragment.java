/*
 * Loads the user's messages with MsgRequest and shows them in a list whose rows open the screen
 * each message points to. refresh sends the request. The first successful response becomes mList
 * and is bound once the view exists, and later responses are appended to it. onCreateView binds
 * right away when data arrived before the view was built. Tapping a row removes that message from
 * the list and picks the target activity from its pageType. Resuming cancels the app's
 * notifications, and a failed request shows the server message and finishes the host activity.
 */
package com.valvovo.android.fragment;

import android.app.NotificationManager;
import android.content.Context;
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
import com.valvovo.android.LikeActivity;
import com.valvovo.android.PhotoActivity;
import com.valvovo.android.R;
import com.valvovo.android.TradeDetailActivity;
import com.valvovo.android.UserActivity;
import com.valvovo.android.WebActivity;
import com.valvovo.android.adapter.MsgAdapter;
import com.valvovo.android.network.MsgRequest;
import com.valvovo.android.network.MsgResponse;
import com.valvovo.android.pojo.MsgInfo;
import com.valvovo.android.pojo.PhotoInfo;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.widgets.WaitingSpinner;

import java.util.List;

public class MsgFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    private View mBtnBack;
    private JListView mJListView;
    private View mViewEmpty;
    private TextView mTextEmpty;
    private View mBtnEmpty;
    /**
     * Null until the first successful response; onCreateView and the response callback both test
     * it to decide whether bind has anything to show.
     */
    private List<MsgInfo> mList;
    private MsgAdapter mAdapter;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_msg, container, false);
        initViews(v);
        // The response may have come back while no view existed, in which case the callback only
        // stored mList, so binding here catches up.
        if (mList != null) {
            bind();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        cancelNotifications();
    }

    @Override
    public void onPause() {
        super.onPause();
        setRefresh();
    }

    private void initViews(View v) {
        mJListView = (JListView) v.findViewById(R.id.list);
        mViewEmpty = v.findViewById(R.id.empty);
        mTextEmpty = (TextView) v.findViewById(R.id.text_empty_content);
        mTextEmpty.setText(R.string.empty_msg);
        mBtnEmpty = v.findViewById(R.id.btn_empty);
        mBtnEmpty.setVisibility(View.GONE);
        mBtnBack = v.findViewById(R.id.btn_back);
    }

    /**
     * Builds a new adapter over mList and wires both listeners; it needs mList to be non-null
     * because the adapter and updateEmpty both read it.
     */
    private void bind() {
        mAdapter = new MsgAdapter(mList);
        mJListView.setAdapter(mAdapter);
        mJListView.setOnItemClickListener(this);
        mBtnBack.setOnClickListener(this);

        updateEmpty();
    }

    /**
     * Shows the placeholder for an empty list, for example after onItemClick removes the last
     * remaining message.
     */
    private void updateEmpty() {
        if (mList.size() == 0) {
            mViewEmpty.setVisibility(View.VISIBLE);
        } else {
            mViewEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void refresh(boolean spinner) {
        WaitingSpinner.show(getActivity(), R.string.waiting);
        new MsgRequest().execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                WaitingSpinner.dismiss();
                MsgResponse r = (MsgResponse) resp;
                // An error of 0 is success; any other code shows the server's message and closes
                // the host activity.
                if (r.error == 0) {
                    // On the first result the returned list is taken as is and bound. Later
                    // results are appended to the existing list and the adapter is told to redraw,
                    // with the empty state rechecked.
                    if (mList == null) {
                        mList = r.msgs;
                        if (isViewCreated()) {
                            bind();
                        }
                    } else {
                        mList.addAll(r.msgs);
                        if (isViewCreated()) {
                            mAdapter.notifyDataSetChanged();
                            updateEmpty();
                        }
                    }
                } else {
                    ToastUtils.show(r.errorMsg);
                    // The response arrives asynchronously, so the fragment may already be detached
                    // and getActivity() null by then.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * Only pid is set on the PhotoInfo handed to PhotoActivity; the list count and the like flag
     * travel as separate extras.
     */
    private void startPhotoDetailActivity(String pid, int count,
            boolean enlightLike) {
        Intent intent = new Intent(getActivity(), PhotoActivity.class);
        PhotoInfo photo = new PhotoInfo();
        photo.pid = pid;
        intent.putExtra("photo", photo);
        intent.putExtra("count", count);
        intent.putExtra("enlight_like", enlightLike);
        startActivity(intent);
    }

    private void startTradeDetailActivity(String tid) {
        Intent intent = new Intent(getActivity(), TradeDetailActivity.class);
        intent.putExtra("tid", tid);
        startActivity(intent);
    }

    /**
     * Opens the same TradeDetailActivity as startTradeDetailActivity, but also passes count.
     */
    private void startTradeCommentActivity(String tid, int count) {
        Intent intent = new Intent(getActivity(), TradeDetailActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("count", count);
        startActivity(intent);
    }

    private void startUserDetailActivity(String uid) {
        Intent intent = new Intent(getActivity(), UserActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    private void startWebActivity(String url) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void startLikeActivity(String pid) {
        Intent intent = new Intent(getActivity(), LikeActivity.class);
        intent.putExtra("pid", pid);
        startActivity(intent);
    }

    /**
     * cancelAll clears every notification this app has posted; it runs on each onResume, while the
     * fragment is attached.
     */
    private void cancelNotifications() {
        NotificationManager notifManager = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancelAll();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The row is looked up through the list view, then marked read and removed from mList
        // before navigating. Because of this, the message is already gone on return, and
        // updateEmpty shows the placeholder if it was the last one.
        MsgInfo msg = (MsgInfo) mJListView.getItemAtPosition(position);

        msg.read = true;
        mList.remove(msg);
        mAdapter.notifyDataSetChanged();
        updateEmpty();

        // pageType picks the destination and pageId is its key (trade id, photo id, user id or
        // URL); a type with no case only removes the message.
        switch (msg.pageType) {
            case TRADE_DETAIL:
                startTradeDetailActivity(msg.pageId);
                break;
            case PHOTO_DETAIL:
                // LIKE and OTHERS_LIKE messages open the photo with enlight_like set to true;
                // every other photo message passes false.
                if (msg.type == MsgInfo.MsgType.LIKE || msg.type == MsgInfo.MsgType.OTHERS_LIKE) {
                    startPhotoDetailActivity(msg.pageId, msg.pageListCount,
                            true);
                } else {
                    startPhotoDetailActivity(msg.pageId, msg.pageListCount,
                            false);
                }
                break;
            case USER_DETAIL:
                startUserDetailActivity(msg.pageId);
                break;
            case WEB:
                startWebActivity(msg.pageId);
                break;
            case LIKE:
                startLikeActivity(msg.pageId);
                break;
            case TRADE_COMMENT:
                startTradeCommentActivity(msg.pageId, msg.pageListCount);
                break;
            default:
                break;
        }
    }

    /**
     * Only mBtnBack registers this listener, so any click here is the back button and finishes the
     * host activity.
     */
    @Override
    public void onClick(View v) {
        getActivity().finish();
    }

}
