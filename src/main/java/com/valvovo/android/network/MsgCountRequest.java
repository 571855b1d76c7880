/*
 * Requests the message count from Urls.MSG_COUNT with the shared parameters and a sign built from
 * the cached uid, and parses the reply as a MsgCountResponse.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class MsgCountRequest extends HttpCommonRequest {

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(getPair("sign", getSignature(ParamsCache.getUid())));
    }

    @Override
    protected String getUrl() {
        return Urls.getUrl(Urls.MSG_COUNT);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new MsgCountResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

}
