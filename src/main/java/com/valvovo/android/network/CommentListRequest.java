/*
 * Requests a page of comments for a photo, sending the photo id, page size, a signature and an
 * includeBefore flag; the last comment id is added for later pages, and CommentListResponse parses
 * the reply.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class CommentListRequest extends HttpCommonRequest
{
    private String mPid;
    private String mLastCid;
    private int mCount;
    private boolean mIncludeBefore;

    public CommentListRequest(String pid, int count, boolean includeBefore)
    {
        mPid = pid;
        mCount = count;
        mIncludeBefore = includeBefore;
    }
    
    /**
     * Call before the request is sent; fillParams reads mLastCid only when it builds the
     * parameters.
     */
    public void setLastCid(String lastCid)
    {
    	mLastCid = lastCid;
    }

    @Override
    protected void fillParams(List<NameValuePair> pairs)
    {
        super.fillParams(pairs);
        pairs.add(getPair("photoId", mPid));
        pairs.add(getPair("count", mCount));
        // Signs the count and the photo id.
        pairs.add(getPair("sign", getSignature(String.valueOf(mCount), mPid)));
        // The boolean is sent as 1 or 0, not as true or false.
        pairs.add(getPair("includeBefore", mIncludeBefore ? 1 : 0));

        addIfExsit(pairs, "lastCommentId", mLastCid);
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.COMMENT_LIST);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new CommentListResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
