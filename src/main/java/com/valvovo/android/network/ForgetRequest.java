/*
 * Sends a phone number, its SMS check code and a new password to the Urls.FORGET endpoint, and
 * turns the reply into a ForgetResponse. Only these four fields are sent: fillParams does not call
 * the base version, so the shared device parameters from ParamsCache are left out, and the sign
 * covers only the phone number.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class ForgetRequest extends HttpCommonRequest {

    private String mMobile;
    private String mSms;
    private String mPassword;

    public ForgetRequest(String mobile, String password, String sms) {
        mMobile = mobile;
        mPassword = password;
        mSms = sms;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        params.add(getPair("phoneNumber", mMobile));
        params.add(getPair("phoneCheckCode", mSms));
        params.add(getPair("password", mPassword));
        params.add(getPair("sign", getSignature(mMobile)));
    }

    @Override
    protected String getUrl() {
        return Urls.getUrl(Urls.FORGET);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new ForgetResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

}
