/*
 * Reads the comment object from a reply into a single CommentInfo, using the same field mapping as
 * each entry of CommentListResponse. The comment key and each field read with a plain get are
 * required, so a gap throws JSONException and comment may be left partly filled.
 */
package com.valvovo.android.network;

import com.valvovo.android.pojo.CommentInfo;
import com.valvovo.android.pojo.UserInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentResponse extends HttpCommonResponse
{
    public CommentInfo comment;

    public CommentResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject result) throws JSONException
    {
        JSONObject obj = result.getJSONObject("comment");

        comment = new CommentInfo();
        comment.cid = obj.getString("commentId");
        comment.uid = obj.getString("publisherUid");
        comment.content = obj.getString("content");
        comment.pid = obj.getString("photoId");
        comment.time = new Date(obj.getLong("createTime"));
        comment.timeText = obj.getString("createTimeStr");
        // sex 0 gives FEMALE; every other value gives MALE.
        comment.gender = obj.getInt("sex") == 0 ? UserInfo.Gender.FEMALE : UserInfo.Gender.MALE;
        comment.name = obj.getString("nickname");
        comment.portrait = getStringExist(obj, "avatarUrl");
        comment.isReply = obj.getInt("isReply") != 0;
        
        // Reply fields are read only when isReply is non-zero; otherwise they stay null.
        if (comment.isReply)
        {
            comment.replyCid = obj.getString("replyCommentId");
            comment.replyUid = obj.getString("replyUid");
            comment.replyName = obj.getString("replyUserNickname");
        }
    }
}
