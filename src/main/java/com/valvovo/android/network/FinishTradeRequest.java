/*
 * Sends a publish id to the FINISH_TRADE endpoint with a signature over it and the ParamsCache
 * uid; FinishTradeResponse handles the reply without reading any fields.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class FinishTradeRequest extends HttpCommonRequest
{
    private String mTid;

    public FinishTradeRequest(String tid)
    {
        mTid = tid;
    }

    @Override
    protected void fillParams(List<NameValuePair> pairs)
    {
        super.fillParams(pairs);
        // The trade id is sent under the key publishId, the same key BegListResponse reads into
        // each entry's tid.
        pairs.add(getPair("publishId", mTid));
        // Signs the trade id and the current uid.
        pairs.add(getPair("sign", getSignature(mTid, ParamsCache.getUid())));

    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.FINISH_TRADE);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new FinishTradeResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }

}
