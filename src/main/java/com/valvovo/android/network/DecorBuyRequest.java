/*
 * Buys a decoration by id: fillParams sends the id with a signature over the ParamsCache uid and
 * that id, and DecorBuyResponse handles the reply.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class DecorBuyRequest extends HttpCommonRequest
{
    private String mDid;

    public DecorBuyRequest(String did)
    {
        mDid = did;
    }

    @Override
    protected void fillParams(List<NameValuePair> pairs)
    {
        super.fillParams(pairs);
        pairs.add(getPair("decorationId", mDid));
        // The uid is read from ParamsCache when the parameters are built, so it must be set before
        // the request is sent.
        pairs.add(getPair("sign", getSignature(ParamsCache.getUid(), mDid)));
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.DECOR_BUY);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new DecorBuyResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
