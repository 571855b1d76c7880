/*
 * Parses the single comment returned after posting. It maps the same keys as each entry in
 * TradeCommentListResponse, reading them from the required comment object.
 */
package com.valvovo.android.network;

import com.valvovo.android.pojo.CommentInfo;
import com.valvovo.android.pojo.UserInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeCommentResponse extends HttpCommonResponse {
	public CommentInfo comment;

	public TradeCommentResponse(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void procResult(JSONObject result) throws JSONException {
		JSONObject data = result.getJSONObject("comment");
		comment = new CommentInfo();
		comment.cid = data.getString("commentId");
		comment.uid = data.getString("publisherUid");
		comment.content = data.getString("content");
		comment.tid = data.getString("publishId");
		comment.time = new Date(data.getLong("createTime"));
		comment.timeText = data.getString("createTimeStr");
		// 0 maps to FEMALE, any other value to MALE.
		comment.gender = data.getInt("sex") == 0 ? UserInfo.Gender.FEMALE
				: UserInfo.Gender.MALE;
		comment.name = data.getString("nickname");
		comment.portrait = getStringExist(data, "avatarUrl");
		// A nonzero isReply makes this a reply. replyCommentId, replyUid and replyUserNickname
		// must then all be present, or JSONException is thrown.
		comment.isReply = data.getInt("isReply") != 0;
		if (comment.isReply) {
			comment.replyCid = data.getString("replyCommentId");
			comment.replyUid = data.getString("replyUid");
			comment.replyName = data.getString("replyUserNickname");
		}
	}

}
