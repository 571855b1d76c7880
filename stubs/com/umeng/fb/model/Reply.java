package com.umeng.fb.model;

/**
 * Stand-in for the Umeng feedback SDK's reply: one message of the conversation.
 */
public class Reply {
    static final String TYPE_DEV_REPLY = "dev_reply";
    static final String TYPE_USER_REPLY = "user_reply";

    /** "dev_reply" or "user_reply". */
    public String type;
    public String content;
    /** A user reply already reported as sent by a sync. */
    boolean mSent;

    Reply(String type, String content, boolean sent) {
        this.type = type;
        this.content = content;
        mSent = sent;
    }
}
