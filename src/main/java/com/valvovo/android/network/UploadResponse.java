/*
 * Wraps the upload reply. procResult reads nothing, so only what the base class parses is
 * available.
 */
package com.valvovo.android.network;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResponse extends HttpCommonResponse
{
    public UploadResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject obj) throws JSONException
    {

    }
}
