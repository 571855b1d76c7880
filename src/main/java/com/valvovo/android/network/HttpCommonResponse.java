/*
 * Parses the common reply envelope: a nonzero code stores msg in errorMsg, otherwise the result
 * object goes to the subclass procResult unless it carries a nonzero status together with a
 * reason. The getStringExist and getIntExist helpers return null or a default (0 unless given) for
 * absent keys instead of throwing.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpCommonResponse extends HttpJSONResponse {

    public static final int OK = 0;

    public int status;
    public String reason;

    public HttpCommonResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        error = json.getInt("code");
        if (error == 0) {
            JSONObject ret = json.getJSONObject("result");
            // results without a status field are processed directly
            if(ret.has("status")) {
                status = ret.getInt("status");
                if(status == OK) {
                    procResult(ret);
                }
                else {
                    // A failing status with a reason only records it, e.g.
                    // {"status":3,"reason":"x"} sets status 3 and reason "x" without calling
                    // procResult; without a reason the result is still processed.
                    if(ret.has("reason")) {
                        reason = ret.getString("reason");
                    }
                    else {
                        procResult(ret);
                    }
                }
            }
            else {
                procResult(ret);
            }
        }
        else {
            errorMsg = json.getString("msg");
        }
    }

    protected abstract void procResult(JSONObject result) throws JSONException;

    protected String getStringExist(JSONObject data, String name) throws JSONException {
        return data.has(name) ? data.getString(name) : null;
    }

    protected int getIntExist(JSONObject data, String name) throws JSONException {
        return getIntExist(data, name, 0);
    }

    protected int getIntExist(JSONObject data, String name, int def) throws JSONException {
        return data.has(name) ? data.getInt(name) : def;
    }

}
