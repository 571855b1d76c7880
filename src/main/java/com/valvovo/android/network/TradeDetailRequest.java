/*
 * Builds the request for one trade's detail. fillParams sends the trade id as publishId, plus a
 * signature over that same id. The URL comes from Urls, and the reply bytes are handed to
 * TradeDetailResponse.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class TradeDetailRequest extends HttpCommonRequest
{
    private String    mTid;

    public TradeDetailRequest(String tid)
    {
        mTid = tid;
    }

    @Override
    protected void fillParams(List<NameValuePair> p)
    {
        super.fillParams(p);
        p.add(getPair("publishId", mTid));
        p.add(getPair("sign", getSignature(mTid)));
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.TRADE_DETAIL);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new TradeDetailResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
