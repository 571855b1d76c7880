/*
 * Parses a page of the user ranking into users, more and rank. Each entry becomes a UserInfo with
 * name, avatar, like count, sex and avatar decoration.
 */
package com.valvovo.android.network;

import com.valvovo.android.pojo.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSquareResponse extends HttpCommonResponse
{
    public boolean          more;
    public List<UserInfo>   users;
    public int              rank;

    public UserSquareResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject obj) throws JSONException
    {
        users = new ArrayList<UserInfo>();
        // Without userList, more and rank are not read and keep their field defaults of false and
        // 0 (not -1), while users is an empty list.
        if (obj.has("userList"))
        {
            more = obj.getBoolean("hasMore");
            rank = getIntExist(obj, "rank", -1);
            JSONArray arr = obj.getJSONArray("userList");
            for (int i = 0; i < arr.length(); i++)
            {
                UserInfo user = new UserInfo();
                JSONObject us = arr.getJSONObject(i);
                user.uid = us.getString("uid");
                user.name = us.getString("nickname");
                user.portrait = getStringExist(us, "avatarUrl");
                user.popularity = us.getInt("likeCount");
                // Unlike UserDetailResponse, sex is read as an int here: 0 is FEMALE, anything
                // else is MALE.
                user.gender = us.getInt("sex") == 0 ? UserInfo.Gender.FEMALE : UserInfo.Gender.MALE;
                JSONObject dec = us.getJSONObject("avatarDecoration");
                user.didPortrait = dec.getString("id");
                user.decorUrlPortrait = dec.getString("url");                
                users.add(user);
            }
        }
    }
}
