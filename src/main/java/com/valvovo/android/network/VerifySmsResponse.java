/*
 * Wraps the SMS verification reply; procResult reads no fields, so callers get only what
 * HttpCommonResponse itself extracts.
 */
package com.valvovo.android.network;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifySmsResponse extends HttpCommonResponse {

    public VerifySmsResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject result) throws JSONException {
        // nothing to read from the result
    }

}
