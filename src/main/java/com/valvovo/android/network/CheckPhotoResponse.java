/*
 * Reply to CheckPhotoRequest; procResult parses no fields, leaving only the state set up by
 * HttpCommonResponse.
 */
package com.valvovo.android.network;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhotoResponse extends HttpCommonResponse
{
    public CheckPhotoResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject result) throws JSONException
    {
        
    }
}
