/*
 * Reads the signed-in uid and the optional creditGold from the sign-in reply.
 */
package com.valvovo.android.network;

import com.valvovo.android.AwardCache;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninResponse extends HttpCommonResponse {
	public String uid;

	public String gold;

	public SigninResponse(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void procResult(JSONObject result) throws JSONException {
		uid = result.getString("uid");
		gold = getStringExist(result, "creditGold");
		// Parsing also records gold in AwardCache as a SIGNIN award, so this happens each time a
		// reply is parsed.
		AwardCache.setAward(gold, AwardCache.Type.SIGNIN);
	}

}
