/*
 * Parses the detail reply for one trade into a single TradeInfo, stored in the public trade field.
 * procResult reads most keys with strict getters, which throw JSONException when a key is missing.
 * The avatar URLs go through getStringExist instead, and the second-user block is read only if
 * present. Numeric codes for sex, type and status are turned into enums here.
 */
package com.valvovo.android.network;

import com.valvovo.android.pojo.TradeInfo;
import com.valvovo.android.pojo.UserInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeDetailResponse extends HttpCommonResponse
{
    /**
     * Null until procResult runs, and replaced with a new object on each call.
     */
    public TradeInfo    trade;

    public TradeDetailResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject obj) throws JSONException
    {
        trade = new TradeInfo();
        trade.entire = obj.getInt("quantity");
        trade.price = obj.getInt("perGold");
        // Sex code 0 means FEMALE; every other value, including unexpected ones, maps to MALE.
        trade.gender = obj.getInt("sex") == 0 ? UserInfo.Gender.FEMALE : UserInfo.Gender.MALE;
        trade.content = obj.getString("description");
        trade.finish = obj.getInt("submissionQuantity");
        trade.uid = obj.getString("publisherUid");
        trade.tid = obj.getString("publishId");
        trade.createTime = new Date(obj.getLong("createTime"));
        trade.createText = obj.getString("createTimeStr");
        trade.name = obj.getString("nickname");
        trade.expireTime = new Date(obj.getLong("endTime"));
        trade.expireText = obj.getString("endTimeStr");
        trade.createTimeText = obj.getString("startTimePreciseStr");
        trade.endTimeText = obj.getString("endTimePreciseStr");
        trade.showAccept = obj.getBoolean("canUpload");
        trade.removedWatermark = obj.getInt("isNoWatermark") == 1;
        // Only code 2 gives BEG; code 1 and any unknown code fall back to NORMAL.
        switch (obj.getInt("type"))
        {
        case 1:
            trade.type = TradeInfo.Type.NORMAL;
            break;
        case 2:
            trade.type = TradeInfo.Type.BEG;
            break;
        default:
            trade.type = TradeInfo.Type.NORMAL;
        }
        try
        {
            // Maps the status code by ordinal, so the declaration order of the TradeInfo.Status
            // constants decides the meaning. A negative or too-large code throws and is mapped to
            // OVER below.
            trade.status = TradeInfo.Status.values()[obj.getInt("publishStatus")];
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
            trade.status = TradeInfo.Status.OVER;
        }
        trade.portrait = getStringExist(obj, "avatarUrl");
        trade.involved = obj.getBoolean("isInvolved");
        trade.countComment = obj.getInt("publishCommentCount");
        JSONObject dec = obj.getJSONObject("avatarDecoration");
        trade.didPortrait = dec.getString("id");
        trade.decorUrlPortrait = dec.getString("url");

        // The second user's fields are filled only when this block is present; otherwise uidB and
        // the other B fields keep their defaults.
        if (obj.has("askedForPhotoUserInfo"))
        {
            JSONObject ask = obj.getJSONObject("askedForPhotoUserInfo");
            trade.uidB = ask.getString("uid");
            trade.genderB = ask.getInt("sex") == 0 ? UserInfo.Gender.FEMALE : UserInfo.Gender.MALE;
            trade.nameB = ask.getString("nickname");
            trade.portraitB = getStringExist(ask, "avatarUrl");
            dec = ask.getJSONObject("avatarDecoration");
            trade.didPortraitB = dec.getString("id");
            trade.decorUrlPortraitB = dec.getString("url");
        }
    }
}
