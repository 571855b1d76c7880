/*
 * Holds one comment as plain public fields; the reply fields sit alongside the isReply flag.
 */
package com.valvovo.android.pojo;

import java.io.Serializable;
import java.util.Date;

public class CommentInfo implements Serializable {
	
    private static final long serialVersionUID = 1L;
    
    public boolean isReply;

	public String uid;
	public String name;
	public UserInfo.Gender gender;
	public String content;
	public Date time;
	public String cid;
	public String portrait;
	public String replyCid;
	public String replyUid;
	public String replyName;
	public String pid;
	public String tid;
	public String timeText;
}
