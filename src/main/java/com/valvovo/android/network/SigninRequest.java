/*
 * Builds the sign-in request, which carries the phone number and password after the base
 * parameters. Unlike most requests here, it adds no sign value. SigninResponse parses the reply.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class SigninRequest extends HttpCommonRequest {
	private String mMobile;
	private String mPassword;

	public SigninRequest(String mobile, String password) {
		mMobile = mobile;
		mPassword = password;
	}

	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		params.add(getPair("phoneNumber", mMobile));
		params.add(getPair("password", mPassword));
	}

	@Override
	protected String getUrl() {
		return Urls.getUrl(Urls.SIGNIN);
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new SigninResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 1;
	}

}
