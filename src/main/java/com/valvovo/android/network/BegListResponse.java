/*
 * Turns the publishList array of a reply into TradeInfo objects and reads hasMore for paging.
 * Every key read through a plain get is required, so one missing field throws JSONException and
 * stops the loop, leaving trades with only the entries parsed before it.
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

public class BegListResponse extends HttpCommonResponse
{
    public List<TradeInfo> trades;
    public boolean more;

    public BegListResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject result) throws JSONException
    {
        // Read before trades is created, so a reply without publishList leaves trades null.
        JSONArray array = result.getJSONArray("publishList");
        trades = new ArrayList<TradeInfo>();
        
        more = result.getBoolean("hasMore");
        
        for(int i = 0; i < array.length(); ++i)
        {
            JSONObject obj = array.getJSONObject(i);
            
            TradeInfo t = new TradeInfo();
            t.entire = obj.getInt("quantity");
            t.price = obj.getInt("perGold");
            t.content = obj.getString("description");
            t.finish = obj.getInt("submissionQuantity");
            t.tid = obj.getString("publishId");
            // new Date(long) takes epoch milliseconds, so both times must arrive in that unit.
            t.createTime = new Date(obj.getLong("createTime"));
            t.expireTime = new Date(obj.getLong("endTime"));
            t.createText = obj.getString("createTimeStr");
            t.expireText = obj.getString("endTimeStr");
            
            t.uid = obj.getString("publisherUid");
            t.name = obj.getString("nickname");
            // Only sex 0 maps to FEMALE; any other value, e.g. 2, becomes MALE.
            t.gender = obj.getInt("sex") == 0 ? UserInfo.Gender.FEMALE : UserInfo.Gender.MALE;
            t.portrait = getStringExist(obj, "avatarUrl");
            
            // Type 2 is BEG; 1 and any unknown value fall back to NORMAL.
            switch(obj.getInt("type"))
            {
            case 1:
                t.type = TradeInfo.Type.NORMAL;
                break;
                
            case 2:
                t.type = TradeInfo.Type.BEG;
                break;
                
            default:
                t.type = TradeInfo.Type.NORMAL;
                break;
            }
            
            // 0 is COLLECTING and 1 is FULL; 2 and any unknown code are treated as OVER.
            switch(obj.getInt("publishStatus"))
            {
            case 0:
                t.status = TradeInfo.Status.COLLECTING;
                break;
                
            case 1:
                t.status = TradeInfo.Status.FULL;
                break;
                
            case 2:
                t.status = TradeInfo.Status.OVER;
                break;
                
            default:
                t.status = TradeInfo.Status.OVER;
                break;
            }
            
            // Every entry must carry an avatarDecoration object; its id and url fill the portrait
            // decoration fields.
            JSONObject decor = obj.getJSONObject("avatarDecoration");
            t.didPortrait = decor.getString("id");
            t.decorUrlPortrait = decor.getString("url");
            
            trades.add(t);
        }
    }
}
