/*
 * Shows a feedback conversation from the umeng feedback library as a chat list and lets the user
 * send new messages. onCreate binds the views, loads the default conversation and attaches
 * ReplyAdapter, which reads the conversation's reply list directly on every call. Sending, pulling
 * to refresh and opening the screen all call sync. List refreshes go through mHandler so that
 * notifyDataSetChanged runs on the thread that owns the activity. onPause stores the current reply
 * count in Prefs.
 */
package com.valvovo.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.utils.ToastUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {
    private FeedbackAgent mAgent;
    private Conversation mConversation;

    private ListView mListView;
    private View mBtnSend;
    private EditText mEditInput;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTextQq;

    private ReplyAdapter mAdapter;

    /**
     * Order matters: initViews must set mListView before the adapter is attached, and
     * mConversation must exist before the adapter is created, because getCount reads it as soon as
     * the list lays out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_activity_custom);

        initViews();

        mAgent = new FeedbackAgent(this);
        mConversation = mAgent.getDefaultConversation();
        mAdapter = new ReplyAdapter();
        mListView.setAdapter(mAdapter);

        sync();
    }

    /**
     * This Handler is created with no looper argument, so it binds to the thread that constructs
     * the activity. Any sender therefore gets notifyDataSetChanged run on that thread. The message
     * contents are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mAdapter.notifyDataSetChanged();
        }
    };

    private void updateUserInfo() {
        UserInfo info = mAgent.getUserInfo();
        if (info == null)
            info = new UserInfo();
        Map<String, String> contact = info.getContact();
        if (contact == null)
            contact = new HashMap<String, String>();
        contact.put("uid", ParamsCache.getUid());
        contact.put("phone", "12321312321");
        contact.put("email", "feedback@company.example");
        info.setContact(contact);
        mAgent.setUserInfo(info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = mAgent.updateUserInfo();
                ToastUtils.show("ret: " + ret);
            }
        }).run();
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.fb_reply_list);
        mBtnSend = findViewById(R.id.btn_send);
        mEditInput = (EditText) findViewById(R.id.comment_edit);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);
        mTextQq = (TextView) findViewById(R.id.qq);

        // The label text is followed by the stored QQ value, or by the default_qq string when
        // nothing has been stored.
        mTextQq.setText(getString(R.string.about_qq)
                + Prefs.getString(this, Prefs.QQ, getString(R.string.default_qq)));

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before the field is cleared. An empty message is dropped, but
                // the field is still cleared.
                String content = mEditInput.getText().toString();
                mEditInput.getEditableText().clear();
                if (!TextUtils.isEmpty(content)) {
                    // The uid is appended after a '#' separator; for example, "hi" from uid 42 is
                    // sent as "hi#42". The reply is added to the local list and shown at once,
                    // before sync sends it.
                    content = content + "#" + ParamsCache.getUid();
                    mConversation.addUserReply(content);
                    mHandler.sendMessage(new Message());
                    sync();
                }
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sync();
            }
        });
    }

    /**
     * Each call starts a new exchange with a fresh listener.
     */
    private void sync() {
        mConversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> replyList) {
            }

            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
                // The refresh spinner is stopped whenever developer replies arrive, even if the
                // list is empty. The list is redrawn only when at least one reply came back.
                mSwipeRefreshLayout.setRefreshing(false);
                if (replyList != null && replyList.size() >= 1) {
                    mHandler.sendMessage(new Message());
                }
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both checks are needed, because onPause can run before a conversation or its reply list
        // exists.
        if (mConversation != null && mConversation.getReplyList() != null) {
            Prefs.set(this, Prefs.FEEDBACK_COUNT, mConversation.getReplyList().size());
        }
    }

    /**
     * Holds no list of its own. Every call reads mConversation.getReplyList(), so the count and
     * the rows always match the conversation's current state.
     */
    private class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mConversation.getReplyList().size();
        }

        @Override
        public Object getItem(int position) {
            return mConversation.getReplyList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row inflates the layout once and caches both text views in a ViewHolder tag; a
            // recycled row reuses the tag instead of searching for its views again.
            if (convertView == null) {
                convertView = LayoutInflater.from(FeedbackActivity.this).inflate(
                        R.layout.umeng_fb_custom_item, null);
                holder = new ViewHolder();
                holder.replyLeft = (TextView) convertView.findViewById(R.id.reply_left);
                holder.replyRight = (TextView) convertView.findViewById(R.id.reply_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Reply reply = mConversation.getReplyList().get(position);
            // Each row holds both a left and a right view. Both branches set the visibility of
            // both views, so a recycled row never keeps the previous reply's view showing. A reply
            // whose type is a suffix of "dev_reply" uses the left view; any other reply uses the
            // right.
            if ("dev_reply".endsWith(reply.type)) {
                holder.replyLeft.setVisibility(View.VISIBLE);
                holder.replyRight.setVisibility(View.GONE);
                holder.replyLeft.setText(reply.content);
            } else {
                holder.replyLeft.setVisibility(View.GONE);
                holder.replyRight.setVisibility(View.VISIBLE);
                holder.replyRight.setText(reply.content);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView replyLeft;
            TextView replyRight;
        }
    }
}
