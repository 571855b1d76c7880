/*
 * Parses a decoration page into DecorInfo objects and then picks which decoration id the user's
 * config marks for the listed type.
 */
package com.valvovo.android.network;

import com.valvovo.android.pojo.DecorInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecorListResponse extends HttpCommonResponse
{
    public List<DecorInfo> decors;
    public boolean more;
    public String didInUse;

    public DecorListResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject result) throws JSONException
    {
        decors = new ArrayList<DecorInfo>();
        JSONArray array = result.getJSONArray("decorationList");

        for (int i = 0; i < array.length(); ++i)
        {
        	try
        	{
	            JSONObject obj = array.getJSONObject(i);
	
	            DecorInfo d = new DecorInfo();
	            d.did = obj.getString("id");
	            // The server type is 1-based: 1 selects the first Type constant and 2 the second;
	            // other JSON errors in an entry are not caught and end the parse.
	            d.type = DecorInfo.Type.values()[obj.getInt("type") - 1];
	            d.desc = obj.getString("description");
	            d.price = obj.getInt("gold");
	            d.url = obj.getString("smallUrl");
	            d.largeUrl = obj.getString("url");
	            d.showNew = obj.getInt("isNew") == 1;
	            d.own = obj.getInt("isOwn") == 1;
	
	            decors.add(d);
	
        	}
        	catch(ArrayIndexOutOfBoundsException e)
        	{
        		// unknown decoration type, skip this entry
        		e.printStackTrace();
        	}
        }

        // hasMore and userDecorationConfig are required even when every entry was skipped.
        more = result.getBoolean("hasMore");

        JSONObject config = result.getJSONObject("userDecorationConfig");

        // With no decorations, didInUse stays null.
        if (decors.isEmpty())
        {
            return;
        }

        // The first entry's type decides which id is read, photoBorderId for photo frames and
        // avatarBorderId otherwise, so a page is treated as holding a single type.
        if (decors.get(0).type == DecorInfo.Type.PHOTO_FRAME)
        {
            didInUse = config.getString("photoBorderId");
        }
        else
        {
            didInUse = config.getString("avatarBorderId");
        }
    }

}
