/*
 * Builds the request that submits a phone number and its SMS check code. fillParams adds the two
 * values after the base parameters, and getResponse wraps the reply in VerifySmsResponse.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class VerifySmsRequest extends HttpCommonRequest {
    private String mMobile;
    private String mSms;

    public VerifySmsRequest(String mobile, String sms) {
        mMobile = mobile;
        mSms = sms;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        // Unlike UserTradeRequest, no sign pair is added here, so neither value goes through
        // getSignature.
        params.add(getPair("phoneNumber", mMobile));
        params.add(getPair("phoneCheckCode", mSms));
    }

    @Override
    protected String getUrl() {
        return Urls.getUrl(Urls.VERIFY_SMS);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new VerifySmsResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

}
