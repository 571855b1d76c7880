package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng feedback SDK: one conversation and the user's contact, both kept on the
 * device in SharedPreferences; there is no server.
 */
public class FeedbackAgent {
    private final Context mContext;
    private Conversation mConversation;

    public FeedbackAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public Conversation getDefaultConversation() {
        if (mConversation == null) {
            mConversation = new Conversation(
                    mContext.getSharedPreferences("feedback_conversation", Context.MODE_PRIVATE));
        }
        return mConversation;
    }

    /** Null until setUserInfo stored a contact. */
    public UserInfo getUserInfo() {
        Map<String, ?> all = contactPrefs().getAll();
        if (all.isEmpty()) {
            return null;
        }
        Map<String, String> contact = new HashMap<String, String>();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            contact.put(e.getKey(), (String) e.getValue());
        }
        UserInfo info = new UserInfo();
        info.setContact(contact);
        return info;
    }

    public void setUserInfo(UserInfo info) {
        SharedPreferences.Editor editor = contactPrefs().edit().clear();
        if (info.getContact() != null) {
            for (Map.Entry<String, String> e : info.getContact().entrySet()) {
                editor.putString(e.getKey(), e.getValue());
            }
        }
        editor.apply();
    }

    /** There is no server to send it to: setUserInfo has already kept the contact. */
    public boolean updateUserInfo() {
        return true;
    }

    private SharedPreferences contactPrefs() {
        return mContext.getSharedPreferences("feedback_contact", Context.MODE_PRIVATE);
    }
}
