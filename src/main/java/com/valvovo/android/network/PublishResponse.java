/*
 * Publish reply that adds no fields. procResult reads nothing, so only what the base response
 * parses is available.
 */
package com.valvovo.android.network;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishResponse extends HttpCommonResponse {
	public PublishResponse(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void procResult(JSONObject result) throws JSONException {
	}

}
