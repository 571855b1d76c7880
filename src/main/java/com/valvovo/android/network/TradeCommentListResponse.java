/*
 * Parses a page of trade comments into CommentInfo entries and a more flag. mock fills the same
 * fields without any reply data.
 */
package com.valvovo.android.network;

import com.valvovo.android.pojo.CommentInfo;
import com.valvovo.android.pojo.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeCommentListResponse extends HttpCommonResponse {
	public List<CommentInfo> comments;
	public boolean more;

	public TradeCommentListResponse(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void procResult(JSONObject result) throws JSONException {
		comments = new ArrayList<CommentInfo>();
		// A missing hasMore sets more to false, whereas PhotoSquareResponse leaves more untouched
		// in that case.
		if (result.has("hasMore"))
			more = result.getBoolean("hasMore");
		else
			more = false;
		// Without publishCommentList, comments stays an empty list.
		if (result.has("publishCommentList")) {
			JSONArray arr = result.getJSONArray("publishCommentList");
			CommentInfo comment;
			for (int i = 0; i < arr.length(); i++) {
				JSONObject data = arr.getJSONObject(i);
				comment = new CommentInfo();
				comment.cid = data.getString("commentId");
				comment.uid = data.getString("publisherUid");
				comment.content = data.getString("content");
				comment.tid = data.getString("publishId");
				comment.time = new Date(data.getLong("createTime"));
				comment.timeText = data.getString("createTimeStr");
				// sex 0 maps to FEMALE, any other value to MALE.
				comment.gender = data.getInt("sex") == 0 ? UserInfo.Gender.FEMALE
						: UserInfo.Gender.MALE;
				comment.name = data.getString("nickname");
				comment.portrait = getStringExist(data, "avatarUrl");
				// Any nonzero isReply, for example 1, marks a reply. Only then are the three reply
				// keys read, and they are then required; otherwise the reply fields stay unset.
				comment.isReply = data.getInt("isReply") != 0;
				if (comment.isReply) {
					comment.replyCid = data.getString("replyCommentId");
					comment.replyUid = data.getString("replyUid");
					comment.replyName = data.getString("replyUserNickname");
				}
				comments.add(comment);
			}
		}
	}

	@Override
	protected void mock() {
		super.mock();
		// Sets error to 0 and builds ten CommentInfo entries with the same fixed text, name,
		// portrait, gender, time text, and uid and pid of "1". cid, tid and the reply fields stay
		// unset, and more is not set here.
		error = 0;
		comments = new ArrayList<CommentInfo>();
		CommentInfo info;
		for (int i = 0; i < 10; i++) {
			info = new CommentInfo();
			info.content = "弗兰克大姐夫了的凯撒解放路SD卡飓风桑迪浪费就冻死了会计分录SD卡积分离开十大减肥的刷卡发生的离开";
			info.name = "美哒哒";
			info.portrait = "http://c.hiphotos.baidu.com/image/h%3D360/sign=15190e060955b31983f9847373a88286/503d269759ee3d6def21c5cc40166d224e4aded6.jpg";
			info.gender = UserInfo.Gender.FEMALE;
			info.timeText = "10分钟前";
			info.uid = "1";
			info.pid = "1";
			comments.add(info);
		}
	}

}
