/*
 * Carries no result data: procResult ignores the object, leaving only the base status, reason and
 * error fields.
 */
package com.valvovo.android.network;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyDemandResponse extends HttpCommonResponse {

    public ModifyDemandResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject result) throws JSONException {
        // do nothing
    }

}
