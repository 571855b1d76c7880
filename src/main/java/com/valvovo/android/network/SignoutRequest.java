/*
 * Builds the sign-out request, whose only extra parameter is a signature over the cached uid. It
 * takes no constructor arguments because the uid is read from ParamsCache when the parameters are
 * filled.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class SignoutRequest extends HttpCommonRequest {

	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		params.add(getPair("sign", getSignature(ParamsCache.getUid())));
	}

	@Override
	protected String getUrl() {
		return Urls.getUrl(Urls.SIGNOUT);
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
