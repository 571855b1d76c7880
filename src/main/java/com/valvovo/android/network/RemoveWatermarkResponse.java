/*
 * Parses the watermark removal reply into the remaining gold balance and the original photo urls,
 * kept in array order.
 */
package com.valvovo.android.network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveWatermarkResponse extends HttpCommonResponse {
	public List<String> urls;
	public int coin;

	public RemoveWatermarkResponse(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void procResult(JSONObject result) throws JSONException {
		urls = new ArrayList<String>();
		coin = result.getInt("remainingGolds");
		// photoList and remainingGolds are both required; an empty array yields an empty urls
		// list.
		JSONArray arr = result.getJSONArray("photoList");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject data = arr.getJSONObject(i);
			urls.add(data.getString("photoOriUrl"));
		}
	}

}
