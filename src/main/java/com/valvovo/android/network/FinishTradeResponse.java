/*
 * Reply to FinishTradeRequest; procResult reads no fields, leaving only the state
 * HttpCommonResponse sets up.
 */
package com.valvovo.android.network;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishTradeResponse extends HttpCommonResponse
{
    public FinishTradeResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject ret) throws JSONException
    {
    }

}
