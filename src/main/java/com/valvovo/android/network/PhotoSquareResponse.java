/*
 * Parses one page of a photo list into PhotoInfo entries plus a hasMore flag.
 */
package com.valvovo.android.network;

import com.valvovo.android.pojo.PhotoInfo;
import com.valvovo.android.pojo.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSquareResponse extends HttpCommonResponse {
	public List<PhotoInfo> photos;
	public boolean more;

	public PhotoSquareResponse(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void procResult(JSONObject result) throws JSONException {
		// photos is non-null after parsing even when photoList is absent. In that case more is not
		// touched and keeps its prior value, which is false by default.
		photos = new ArrayList<PhotoInfo>();
		if (result.has("photoList")) {
			more = result.getBoolean("hasMore");
			JSONArray arr = result.getJSONArray("photoList");
			PhotoInfo photo;
			// Each entry needs every key read below. A missing key throws and stops the loop, and
			// the entries added so far stay in photos.
			for (int i = 0; i < arr.length(); i++) {
				photo = new PhotoInfo();
				JSONObject data = arr.getJSONObject(i);
				photo.url = data.getString("photoUrl");
				photo.time = new Date(data.getLong("createTime"));
				photo.pid = data.getString("photoId");
				photo.uid = data.getString("uploaderUid");
				photo.tid = data.getString("publishId");
				JSONObject decor = data.getJSONObject("photoDecoration");
				photo.didPhoto = decor.getString("id");
				photo.decorUrlPhoto = decor.getString("url");
				try {
					// Status comes from this entry's status key, not photoStatus as in the detail
					// reply. An out-of-range index falls back to INDETERMINATE.
					photo.status = PhotoInfo.Status.values()[data
							.getInt("status")];
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					photo.status = PhotoInfo.Status.INDETERMINATE;
				}
				// 0 maps to FEMALE, any other value to MALE.
				photo.gender = data.getInt("sex") == 0 ? UserInfo.Gender.FEMALE
						: UserInfo.Gender.MALE;
				photo.name = data.getString("nickname");
				photos.add(photo);
			}
		}
	}

}
