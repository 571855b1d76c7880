/*
 * Requests an SMS code for a phone number. The type value, SIGNUP or FORGET, selects the purpose
 * of the code.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class SmsRequest extends HttpCommonRequest {
	public static final String SIGNUP = "1";
	public static final String FORGET = "2";

	private String mMobile;
	private String mType;

	public SmsRequest(String mobile, String type) {
		mMobile = mobile;
		mType = type;
	}

	/**
	 * super.fillParams is not called, so only the phone number, the type and a signature over the
	 * phone number are sent.
	 */
	@Override
	protected void fillParams(List<NameValuePair> params) {
		params.add(getPair("phoneNumber", mMobile));
		params.add(getPair("type", mType));
		params.add(getPair("sign", getSignature(mMobile)));
	}

	@Override
	protected String getUrl() {
		return Urls.getUrl(Urls.SMS);
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new SmsResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 1;
	}

}
