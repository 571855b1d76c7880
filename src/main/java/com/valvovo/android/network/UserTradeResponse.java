/*
 * Parses a user's trade list reply into TradeInfo objects plus a hasMore flag. procResult reads
 * the publishList array and maps each entry's JSON fields onto a new TradeInfo. It turns numeric
 * codes for gender, type and status into enums and keeps the resulting list in the public trades
 * field.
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

public class UserTradeResponse extends HttpCommonResponse {
    public List<TradeInfo> trades;
    public boolean more;

    public UserTradeResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject result) throws JSONException {
        // This read comes before trades is assigned, so a reply without publishList throws and
        // leaves trades null.
        JSONArray arr = result.getJSONArray("publishList");
        trades = new ArrayList<TradeInfo>();
        // hasMore is required too: org.json's getBoolean throws JSONException when the key is
        // absent.
        more = result.getBoolean("hasMore");
        
        // A JSONException on any entry stops the loop, leaving trades holding only the entries
        // parsed before it.
        for(int i = 0; i < arr.length(); ++i) {
            JSONObject data = arr.getJSONObject(i);
            TradeInfo trade= new TradeInfo();
            trade.entire = data.getInt("quantity");
            trade.price = data.getInt("perGold");
            trade.content = data.getString("description");
            trade.uid = data.getString("publisherUid");
            trade.name = data.getString("nickname");
            // Only sex 0 maps to FEMALE; 1, 2 or any other value becomes MALE.
            trade.gender = (data.getInt("sex") == 0) ? UserInfo.Gender.FEMALE : UserInfo.Gender.MALE;
            // avatarUrl alone goes through getStringExist. Every other field here uses an org.json
            // getter that throws when its key is missing.
            trade.portrait = getStringExist(data, "avatarUrl");
            trade.finish = data.getInt("submissionQuantity");
            trade.tid = data.getString("publishId");
            // Both timestamps are read as milliseconds since the epoch, which is what Date(long)
            // expects.
            trade.createTime = new Date(data.getLong("createTime"));
            trade.expireTime = new Date(data.getLong("endTime"));
            trade.createText = data.getString("createTimeStr");
            trade.expireText = data.getString("endTimeStr");
            
            final int type = data.getInt("type");
            // Code 2 gives BEG; 1 and every unknown code fall back to NORMAL.
            switch(type) {
            case 1: trade.type = TradeInfo.Type.NORMAL; break;
            case 2: trade.type = TradeInfo.Type.BEG; break;
            default: trade.type = TradeInfo.Type.NORMAL;
            }
            final int status = data.getInt("status");
            // 0 is COLLECTING and 1 is FULL. Code 2 and any unknown code such as 5 end up as OVER.
            switch(status) {
            case 0: trade.status = TradeInfo.Status.COLLECTING; break;
            case 1: trade.status = TradeInfo.Status.FULL; break;
            case 2: trade.status = TradeInfo.Status.OVER; break;
            default: trade.status = TradeInfo.Status.OVER;
            }
            
            trades.add(trade);
        }
    }
}
