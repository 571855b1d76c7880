/*
 * Reads the new account's uid and optional creditGold, and records that gold in AwardCache as a
 * SIGNUP award while parsing.
 */
package com.valvovo.android.network;

import com.valvovo.android.AwardCache;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupResponse extends HttpCommonResponse {
	public String uid;

	public String gold;

	public SignupResponse(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void procResult(JSONObject result) throws JSONException {
		uid = result.getString("uid");
		gold = getStringExist(result, "creditGold");
		AwardCache.setAward(gold, AwardCache.Type.SIGNUP);
	}

}
