/*
 * Uploads one photo file for a trade. The constructor attaches the file under the field name
 * photo. fillParams adds the trade id with a signature over the current user id from ParamsCache
 * and the trade id. Unlike the other requests here, postOrGet returns 0.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

public class UploadRequest extends HttpCommonRequest
{
    private String    mTid;

    public UploadRequest(String tid, File photo)
    {
        mTid = tid;
        addFile("photo", photo);
    }

    @Override
    protected void fillParams(List<NameValuePair> p)
    {
        super.fillParams(p);
        p.add(getPair("publishId", mTid));
        p.add(getPair("sign", getSignature(ParamsCache.getUid(), mTid)));
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.UPLOAD);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new UploadResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 0;
    }
}
