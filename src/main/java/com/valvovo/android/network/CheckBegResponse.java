/*
 * Reply to CheckBegRequest; procResult reads no fields, so callers see only what
 * HttpCommonResponse itself provides.
 */
package com.valvovo.android.network;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBegResponse extends HttpCommonResponse
{
    public CheckBegResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject ret) throws JSONException
    {
        
    }
}
