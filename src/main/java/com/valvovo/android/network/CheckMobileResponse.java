/*
 * Reply to CheckMobileRequest; procResult parses no fields, so only the base response state and
 * the public USED constant are exposed.
 */
package com.valvovo.android.network;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckMobileResponse extends HttpCommonResponse
{
    public static final int USED = 2;

    public CheckMobileResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject ret) throws JSONException
    {
    }
}
