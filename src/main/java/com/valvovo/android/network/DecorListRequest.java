/*
 * Pages through decorations of one type: the type becomes a numeric code, the count and that code
 * are signed, and the last decoration id is added for later pages.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;
import com.valvovo.android.pojo.DecorInfo;

import java.util.List;

import org.apache.http.NameValuePair;

public class DecorListRequest extends HttpCommonRequest
{
    private String mLastDid;
    private int mCount;

    private DecorInfo.Type mType;

    public DecorListRequest(DecorInfo.Type type)
    {
        this(type, 0, null);
    }

    public DecorListRequest(DecorInfo.Type type, int count, String lastDid)
    {
        mType = type;
        mCount = count;
        mLastDid = lastDid;
    }

    @Override
    protected void fillParams(List<NameValuePair> pairs)
    {
        super.fillParams(pairs);
        
        // PHOTO_FRAME is sent as 1 and any other type as 2, so the first-page constructor with
        // PHOTO_FRAME signs "0" and "1".
        int type = mType == DecorInfo.Type.PHOTO_FRAME ? 1 : 2;
        
        pairs.add(getPair("type", type));
        pairs.add(getPair("count", mCount));
        addIfExsit(pairs, "lastDecorationId", mLastDid);
        pairs.add(getPair("sign", getSignature(String.valueOf(mCount), String.valueOf(type))));
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.DECOR_LIST);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        // The decoration type is passed to the response as its tag in place of the tag argument.
        return new DecorListResponse(rst, mType);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
