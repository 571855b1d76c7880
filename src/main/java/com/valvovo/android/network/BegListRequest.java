/*
 * Builds the request that pages through a user's publish list: fillParams adds the user id, the
 * page size and a signature over both, plus the last seen publish id for later pages, and
 * BegListResponse parses the reply.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class BegListRequest extends HttpCommonRequest
{
    private String mLastTid;
    private int mCount;
    
    private String mUid;
    
    /**
     * Used for a first page: count is 0 and there is no last publish id, so the signature covers
     * the uid and "0".
     */
    public BegListRequest(String uid)
    {
        this(uid, 0, null);
    }
    
    public BegListRequest(String uid, int count, String lastTid)
    {
        mUid = uid;
        mCount = count;
        mLastTid = lastTid;
    }

    @Override
    protected void fillParams(List<NameValuePair> pairs)
    {
        super.fillParams(pairs);
        pairs.add(getPair("userId", mUid));
        pairs.add(getPair("count", mCount));
        pairs.add(getPair("sign", getSignature(mUid, String.valueOf(mCount))));
        
        addIfExsit(pairs, "lastPublishId", mLastTid);
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.BEG_LIST);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new BegListResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
