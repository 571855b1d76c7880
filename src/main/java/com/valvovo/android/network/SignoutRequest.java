package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class SignoutRequest extends HttpCommonRequest {
	// Taken when the request is made: sign-out drops the cached uid before the request thread runs.
	private String mUid = ParamsCache.getUid();

	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		params.add(getPair("uid", mUid));
		params.add(getPair("sign", getSignature(mUid)));
	}

	@Override
	protected String getUrl() {
		return Urls.getUrl("/jpdr/user/logout.action");
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new SignoutResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 1;
	}

}
