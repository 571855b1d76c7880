/*
 * Parses a photo detail reply into one PhotoInfo: uploader, publish id, status, time, counts, like
 * state, optional avatar and reject reason, and two decoration objects. Every key read with
 * getString, getInt, getLong, getBoolean or getJSONObject must be present. If one is missing,
 * JSONException leaves procResult and photoInfo stays partly filled.
 */
package com.valvovo.android.network;

import com.valvovo.android.pojo.PhotoInfo;
import com.valvovo.android.pojo.UserInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDetailResponse extends HttpCommonResponse {
	public PhotoInfo photoInfo;

	public PhotoDetailResponse(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void procResult(JSONObject result) throws JSONException {
		photoInfo = new PhotoInfo();
		photoInfo.uid = result.getString("uploaderUid");
		// sex 0 maps to FEMALE; any other number, for example 1 or 2, maps to MALE.
		photoInfo.gender = result.getInt("sex") == 0 ? UserInfo.Gender.FEMALE
				: UserInfo.Gender.MALE;
		photoInfo.name = result.getString("nickname");
		photoInfo.portrait = getStringExist(result, "avatarUrl");
		photoInfo.tid = result.getString("publishId");
		photoInfo.url = result.getString("photoUrl");
		try {
			// photoStatus is used as an index into Status.values(), so the constant order must
			// line up with the codes received. A negative code, or one at or past the number of
			// constants, lands in the catch and becomes INDETERMINATE.
			photoInfo.status = PhotoInfo.Status.values()[result
					.getInt("photoStatus")];
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			photoInfo.status = PhotoInfo.Status.INDETERMINATE;
		}
		// createTime goes straight into Date(long), which reads it as milliseconds since the
		// epoch.
		photoInfo.time = new Date(result.getLong("createTime"));
		photoInfo.timeText = result.getString("createTimeStr");
		photoInfo.commentCnt = result.getInt("photoCommentCount");
		photoInfo.likeCnt = result.getInt("photoLikeCount");
		photoInfo.like = result.getBoolean("isLike");
		photoInfo.tradeUid = result.getString("publisherUid");
		photoInfo.rejectReason = getStringExist(result, "rejectReason");
		JSONObject decor = result.getJSONObject("avatarDecoration");
		photoInfo.didPortrait = decor.getString("id");
		photoInfo.decorUrlPortrait = decor.getString("url");
		// decor is reused for the photo decoration; both decoration objects need id and url keys.
		decor = result.getJSONObject("photoDecoration");
		photoInfo.didPhoto = decor.getString("id");
		photoInfo.decorUrlPhoto = decor.getString("url");
	}

}
