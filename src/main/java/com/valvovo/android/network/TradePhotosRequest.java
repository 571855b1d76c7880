/*
 * Requests the photos attached to one trade. The trade id goes out as publishId with a fixed type
 * of "1", the signature covers only the id, and the reply is parsed by TradePhotosResponse.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class TradePhotosRequest extends HttpCommonRequest
{
    private String    mTid;

    public TradePhotosRequest(String tid)
    {
        mTid = tid;
    }

    @Override
    protected void fillParams(List<NameValuePair> p)
    {
        super.fillParams(p);
        p.add(getPair("publishId", mTid));
        p.add(getPair("type", "1"));
        p.add(getPair("sign", getSignature(mTid)));
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new TradePhotosResponse(rst, tag);
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.TRADE_PHOTOS);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
