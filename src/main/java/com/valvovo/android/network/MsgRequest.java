/*
 * Requests the message list from Urls.MSG_LIST with only the shared parameters and a uid-based
 * sign, and maps the reply to a MsgResponse that builds MsgInfo items.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class MsgRequest extends HttpCommonRequest {

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(getPair("sign", getSignature(ParamsCache.getUid())));
    }

    @Override
    protected String getUrl() {
        return Urls.getUrl(Urls.MSG_LIST);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new MsgResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

}
