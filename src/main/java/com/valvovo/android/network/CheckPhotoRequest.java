/*
 * Submits a decision on a photo: the one-argument constructor marks it VALID, the two-argument one
 * INVALID with a reason, and fillParams turns that choice into a status code and signs the photo
 * id, the status and the ParamsCache uid.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;
import com.valvovo.android.pojo.PhotoInfo;

import java.util.List;

import org.apache.http.NameValuePair;

public class CheckPhotoRequest extends HttpCommonRequest
{
    private String mPid;
    private String mRejectReason;
    private PhotoInfo.Status mStatus;
    
    public CheckPhotoRequest(String pid)
    {
        mPid = pid;
        mStatus = PhotoInfo.Status.VALID;
    }
    
    public CheckPhotoRequest(String pid, String reason)
    {
        mPid = pid;
        mStatus = PhotoInfo.Status.INVALID;
        mRejectReason = reason;
    }

    @Override
    protected void fillParams(List<NameValuePair> pairs)
    {
        super.fillParams(pairs);
        
        // VALID is sent as "1"; INVALID, or any other status, is sent as "2".
        String status = mStatus == PhotoInfo.Status.VALID ? "1" : "2";
        
        pairs.add(getPair("photoId", mPid));
        pairs.add(getPair("status", status));
        // The reject reason is set only by the two-argument constructor, so a VALID request
        // reaches addIfExsit with null.
        addIfExsit(pairs, "rejectReason", mRejectReason);
        pairs.add(getPair("sign", getSignature(mPid, status, ParamsCache.getUid())));
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.CHECK_PHOTO);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new CheckPhotoResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
