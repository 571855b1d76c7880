/*
 * Reads the uid string from a successful reply's result object; a missing uid makes getString
 * throw JSONException.
 */
package com.valvovo.android.network;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetResponse extends HttpCommonResponse {

    public String uid;

    public ForgetResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject result) throws JSONException {
        uid = result.getString("uid");
    }

}
