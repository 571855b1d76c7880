/*
 * Parses one user's profile reply into the user field. Optional text fields go through
 * getStringExist, and the rest use strict getters.
 */
package com.valvovo.android.network;

import com.valvovo.android.pojo.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailResponse extends HttpCommonResponse
{
    public UserInfo    user;

    public UserDetailResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject obj) throws JSONException
    {
        user = new UserInfo();
        user.uid = obj.getString("uid");
        user.name = obj.getString("nickname");
        user.portrait = getStringExist(obj, "avatarUrl");
        // Sex is compared as the string "0" for FEMALE; anything else is MALE.
        user.gender = "0".equals(obj.getString("sex")) ? UserInfo.Gender.FEMALE : UserInfo.Gender.MALE;
        user.birth = getStringExist(obj, "birthday");
        // gold and likeCount are read as strings and then parsed. A non-numeric value throws
        // NumberFormatException, which is not a JSONException and so is not covered by this
        // method's throws clause.
        user.coin = Integer.parseInt(obj.getString("gold"));
        user.popularity = Integer.parseInt(obj.getString("likeCount"));
        user.city = getStringExist(obj, "city");
        user.largePortrait = getStringExist(obj, "avatarUrlOri");
        user.signature = getStringExist(obj, "signature");
        user.cntBeg = obj.getInt("askedForPhotoTimes");
        JSONObject dec = obj.getJSONObject("avatarDecoration");
        user.didPortrait = dec.getString("id");
        user.decorUrlPortrait = dec.getString("url");
    }
}
