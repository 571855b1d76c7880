/*
 * Sign-out reply with no fields of its own; procResult reads nothing from the body.
 */
package com.valvovo.android.network;

import org.json.JSONException;
import org.json.JSONObject;

public class SignoutResponse extends HttpCommonResponse {
	public SignoutResponse(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void procResult(JSONObject result) throws JSONException {
	}

}
