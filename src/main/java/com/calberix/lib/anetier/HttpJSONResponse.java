package com.calberix.lib.anetier;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response whose body is a JSON object. A missing or unreadable body, or one that parse can't
 * read, leaves error != 0.
 */
public abstract class HttpJSONResponse extends HttpResponse {

    public HttpJSONResponse(byte[] rst, Object tag) {
        if (rst == null) {
            error = ERROR_NETWORK;
            errorMsg = "Network error, please try again";
            return;
        }
        try {
            parse(new JSONObject(new String(rst, "UTF-8")));
        } catch (JSONException | UnsupportedEncodingException e) {
            error = ERROR_DATA;
            errorMsg = "The server sent an answer that can't be read";
        }
    }

    protected abstract void parse(JSONObject json) throws JSONException;
}
