package com.umeng.fb.model;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng feedback SDK's conversation: the replies in order, kept in the
 * SharedPreferences given by FeedbackAgent. There is no developer side: addDevReply plays it.
 */
public class Conversation {
    private static final String KEY_REPLIES = "replies";

    private final SharedPreferences mPrefs;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private List<Reply> mReplies;

    public Conversation(SharedPreferences prefs) {
        mPrefs = prefs;
        mReplies = load();
    }

    public List<Reply> getReplyList() {
        return mReplies;
    }

    public void addUserReply(String content) {
        add(Reply.TYPE_USER_REPLY, content);
    }

    public void addDevReply(String content) {
        add(Reply.TYPE_DEV_REPLY, content);
    }

    /**
     * Rereads the stored replies, then reports on the main thread the user replies not reported
     * before (now sent) and every developer reply.
     */
    public void sync(final SyncListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReplies = load();
                List<Reply> sent = new ArrayList<Reply>();
                List<Reply> dev = new ArrayList<Reply>();
                for (Reply r : mReplies) {
                    if (Reply.TYPE_DEV_REPLY.equals(r.type)) {
                        dev.add(r);
                    } else if (!r.mSent) {
                        r.mSent = true;
                        sent.add(r);
                    }
                }
                save();
                listener.onSendUserReply(sent);
                listener.onReceiveDevReply(dev);
            }
        });
    }

    private void add(String type, String content) {
        mReplies = load();
        mReplies.add(new Reply(type, content, false));
        save();
    }

    private List<Reply> load() {
        List<Reply> list = new ArrayList<Reply>();
        try {
            JSONArray array = new JSONArray(mPrefs.getString(KEY_REPLIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new Reply(o.getString("type"), o.getString("content"), o.getBoolean("sent")));
            }
        } catch (JSONException e) {
            // Nothing readable is kept: start with no replies.
        }
        return list;
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply r : mReplies) {
                array.put(new JSONObject().put("type", r.type).put("content", r.content).put("sent", r.mSent));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mPrefs.edit().putString(KEY_REPLIES, array.toString()).apply();
    }
}
