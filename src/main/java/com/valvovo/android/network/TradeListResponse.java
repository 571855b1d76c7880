/*
 * Parses a page of trades into the trades list, and the hasMore flag into more. Each array element
 * becomes one TradeInfo, read in order, so a missing key in any element throws JSONException and
 * stops the whole page. Compared with the detail reply, only the summary fields and the
 * publisher's avatar decoration are read.
 */
package com.valvovo.android.network;

import com.valvovo.android.pojo.TradeInfo;
import com.valvovo.android.pojo.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeListResponse extends HttpCommonResponse
{
    public List<TradeInfo>    trades;
    public boolean            more;

    public TradeListResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject obj) throws JSONException
    {
        JSONArray arr = obj.getJSONArray("publishList");
        trades = new ArrayList<TradeInfo>();
        // hasMore is read before the loop, so more is already set if a later element fails to
        // parse.
        more = obj.getBoolean("hasMore");
        for (int i = 0; i < arr.length(); i++)
        {
            JSONObject trd = arr.getJSONObject(i);
            TradeInfo trade = new TradeInfo();
            trade.entire = trd.getInt("quantity");
            trade.price = trd.getInt("perGold");
            trade.content = trd.getString("description");
            trade.finish = trd.getInt("submissionQuantity");
            trade.tid = trd.getString("publishId");
            trade.createTime = new Date(trd.getLong("createTime"));
            trade.expireTime = new Date(trd.getLong("endTime"));
            trade.createText = trd.getString("createTimeStr");
            trade.expireText = trd.getString("endTimeStr");
            trade.uid = trd.getString("publisherUid");
            trade.name = trd.getString("nickname");
            // Sex 0 is FEMALE; any other value is MALE.
            trade.gender = trd.getInt("sex") == 0 ? UserInfo.Gender.FEMALE : UserInfo.Gender.MALE;
            trade.portrait = getStringExist(trd, "avatarUrl");
            trade.involved = trd.getBoolean("isInvolved");

            int type = trd.getInt("type");
            // Type 2 is BEG; 1 and unknown codes become NORMAL.
            switch (type)
            {
            case 1:
                trade.type = TradeInfo.Type.NORMAL;
                break;
            case 2:
                trade.type = TradeInfo.Type.BEG;
                break;
            default:
                trade.type = TradeInfo.Type.NORMAL;
                break;
            }

            int status = trd.getInt("publishStatus");
            // Codes are mapped explicitly here rather than by ordinal, so this switch does not
            // depend on the enum's declaration order. Unknown codes such as 5 become OVER.
            switch (status)
            {
            case 0:
                trade.status = TradeInfo.Status.COLLECTING;
                break;
            case 1:
                trade.status = TradeInfo.Status.FULL;
                break;
            case 2:
                trade.status = TradeInfo.Status.OVER;
                break;
            default:
                trade.status = TradeInfo.Status.OVER;
            }
            JSONObject dec = trd.getJSONObject("avatarDecoration");
            trade.didPortrait = dec.getString("id");
            trade.decorUrlPortrait = dec.getString("url");

            trades.add(trade);
        }
    }
}
