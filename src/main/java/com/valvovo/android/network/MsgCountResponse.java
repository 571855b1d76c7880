/*
 * Copies msgCount from the result into count; if the key is absent, getInt throws JSONException.
 */
package com.valvovo.android.network;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCountResponse extends HttpCommonResponse {

    public int count;

    public MsgCountResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject result) throws JSONException  {
        count = result.getInt("msgCount");
    }

}
