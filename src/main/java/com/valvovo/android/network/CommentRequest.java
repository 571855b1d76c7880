/*
 * Posts a comment on a photo, optionally as a reply to a comment given through setReply, and
 * parses the created comment with CommentResponse.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class CommentRequest extends HttpCommonRequest
{
    private String mPid;
    private String mReplyCid;
    private String mContent;

    public CommentRequest(String pid, String content)
    {
        mPid = pid;
        mContent = content;
    }
    
    /**
     * Must be called before the request is built; fillParams reads mReplyCid at that time.
     */
    public void setReply(String replyCid)
    {
        mReplyCid = replyCid;
    }

    @Override
    protected void fillParams(List<NameValuePair> pairs)
    {
        super.fillParams(pairs);
        pairs.add(getPair("photoId", mPid));
        pairs.add(getPair("content", mContent));
        // Only the ParamsCache uid and the photo id are signed; the content and the reply id are
        // not.
        pairs.add(getPair("sign", getSignature(ParamsCache.getUid(), mPid)));
        
        addIfExsit(pairs, "replyCommentId", mReplyCid);
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.COMMENT);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new CommentResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
