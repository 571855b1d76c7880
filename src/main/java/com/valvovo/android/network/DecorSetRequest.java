/*
 * Sends a decoration id to the DECOR_SET endpoint with a signature over the ParamsCache uid and
 * that id, and DecorSetResponse handles the reply.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class DecorSetRequest extends HttpCommonRequest
{
    private String mDid;

    public DecorSetRequest(String did)
    {
        mDid = did;
    }

    @Override
    protected void fillParams(List<NameValuePair> pairs)
    {
        super.fillParams(pairs);
        pairs.add(getPair("decorationId", mDid));
        // Signs in the same order as DecorBuyRequest: the uid first, then the decoration id.
        pairs.add(getPair("sign", getSignature(ParamsCache.getUid(), mDid)));
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.DECOR_SET);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new DecorSetResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
