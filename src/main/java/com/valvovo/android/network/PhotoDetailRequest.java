/*
 * Builds the request for one photo's details. fillParams adds the base parameters, then the photo
 * id and a signature computed over that same id. getUrl points at the photo detail endpoint, and
 * getResponse hands the raw bytes to PhotoDetailResponse.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class PhotoDetailRequest extends HttpCommonRequest {
	private String mPid;

	public PhotoDetailRequest(String pid) {
		mPid = pid;
	}

	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		params.add(getPair("photoId", mPid));
		params.add(getPair("sign", getSignature(mPid)));
	}

	@Override
	protected String getUrl() {
		return Urls.getUrl(Urls.PHOTO_DETAIL);
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new PhotoDetailResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 1;
	}

}
