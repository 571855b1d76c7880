/*
 * Reply to DecorSetRequest; procResult parses nothing, so only HttpCommonResponse's own state is
 * exposed.
 */
package com.valvovo.android.network;

import org.json.JSONException;
import org.json.JSONObject;

public class DecorSetResponse extends HttpCommonResponse
{
    public DecorSetResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject result) throws JSONException
    {
    }

}
