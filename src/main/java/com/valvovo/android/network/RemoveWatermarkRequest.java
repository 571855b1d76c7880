/*
 * Asks for the watermark to be removed from a trade's photos, identified by its publish id and
 * signed. The reply is parsed by RemoveWatermarkResponse.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class RemoveWatermarkRequest extends HttpCommonRequest {
	private String mTid;

	/**
	 * tid is sent as publishId and also feeds the signature.
	 */
	public RemoveWatermarkRequest(String tid) {
		mTid = tid;
	}

	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		params.add(getPair("publishId", mTid));
		// Signs the trade id and the cached uid.
		params.add(getPair("sign", getSignature(mTid, ParamsCache.getUid())));
	}

	@Override
	protected String getUrl() {
		return Urls.getUrl(Urls.REMOVE_WATERMARK);
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new RemoveWatermarkResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 1;
	}

}
