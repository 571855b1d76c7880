/*
 * Builds a paged photo list request whose endpoint is chosen by the caller. The url key passed in
 * is resolved through Urls.getUrl, so one class serves several lists. fillParams sends count, a
 * signature over count as text, and lastPhotoId when one was given.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class PhotoSquareRequest extends HttpCommonRequest {
	private int mCount;
	private String mLastPid;
	private String mUrl;

	/**
	 * The one-argument form sends count 0 and leaves the last photo id null.
	 */
	public PhotoSquareRequest(String url) {
		mCount = 0;
		mLastPid = null;
		mUrl = url;
	}

	public PhotoSquareRequest(String url, int count, String lastPid) {
		mCount = count;
		mLastPid = lastPid;
		mUrl = url;
	}

	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		params.add(getPair("count", mCount));
		params.add(getPair("sign", getSignature(String.valueOf(mCount))));
		addIfExsit(params, "lastPhotoId", mLastPid);
	}

	@Override
	protected String getUrl() {
		return Urls.getUrl(mUrl);
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new PhotoSquareResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 1;
	}

}
