/*
 * Builds a paged trade-list request against an endpoint path chosen by the caller, which
 * Urls.getUrl prefixes with the current server. The count is signed as its decimal string, and the
 * last trade id is sent for paging.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class TradeListRequest extends HttpCommonRequest
{
    private int    mCount    = 0;
    private String mTid      = null;
    private String mUrl;

    public TradeListRequest(String url)
    {
        mUrl = url;
    }

    public TradeListRequest(String url, int count, String tid)
    {
        mCount = count;
        mTid = tid;
        mUrl = url;
    }

    @Override
    protected void fillParams(List<NameValuePair> p)
    {
        super.fillParams(p);
        p.add(getPair("count", mCount));
        p.add(getPair("sign", getSignature(String.valueOf(mCount))));
        // mTid is null in the one-argument form, so it goes through addIfExsit rather than being
        // added directly.
        addIfExsit(p, "lastPublishId", mTid);
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(mUrl);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new TradeListResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
