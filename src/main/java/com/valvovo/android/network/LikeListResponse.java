/*
 * Turns the photoLikeList array into LikeInfo objects, with hasMore kept in more. A missing list
 * gives an empty likes list, but any required key missing in an entry throws JSONException and
 * ends the parse.
 */
package com.valvovo.android.network;

import com.valvovo.android.pojo.LikeInfo;
import com.valvovo.android.pojo.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeListResponse extends HttpCommonResponse {

    public boolean more;
    public List<LikeInfo> likes;

    public LikeListResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject result) throws JSONException {

        more = result.getBoolean("hasMore");
        likes = new ArrayList<>();

        if(result.has("photoLikeList")) {
            JSONArray arr = result.getJSONArray("photoLikeList");
            for (int i = 0; i < arr.length(); i++) {

                LikeInfo like = new LikeInfo();
                JSONObject data = arr.getJSONObject(i);

                like.name = data.getString("nickname");
                // Sex 0 maps to FEMALE and any other value to MALE.
                like.gender = data.getInt("sex") == 0 ? UserInfo.Gender.FEMALE : UserInfo.Gender.MALE;
                like.portrait = getStringExist(data, "avatarUrl");

                like.uid = data.getString("publisherUid");
                like.lid = data.getString("likeId");
                like.pid = data.getString("photoId");
                // createTime is taken as milliseconds since the epoch, as Date(long) expects.
                like.createTime = new Date(data.getLong("createTime"));

                // avatarDecoration must be present with both id and url; among these fields only
                // avatarUrl is optional.
                JSONObject decor = data.getJSONObject("avatarDecoration");
                like.didPortrait = decor.getString("id");
                like.decorPortrait = decor.getString("url");

                likes.add(like);
            }
        }

    }

}
