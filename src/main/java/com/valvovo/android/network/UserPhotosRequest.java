/*
 * Requests a page of photos uploaded by one user, paged by a count and the id of the last photo
 * already shown. The signature covers the user id and then the count's decimal string, in that
 * order.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class UserPhotosRequest extends HttpCommonRequest
{
    private String    mUid;
    private int       mCount;
    private String    mLastPid;

    /**
     * First-page form: count 0 and no last photo id.
     */
    public UserPhotosRequest(String uid)
    {
        mUid = uid;
        mCount = 0;
        mLastPid = null;
    }

    public UserPhotosRequest(String uid, int count, String lastPid)
    {
        mUid = uid;
        mCount = count;
        mLastPid = lastPid;
    }

    @Override
    protected void fillParams(List<NameValuePair> p)
    {
        super.fillParams(p);
        p.add(getPair("userId", mUid));
        p.add(getPair("count", mCount));
        p.add(getPair("sign", getSignature(mUid, String.valueOf(mCount))));
        // mLastPid is null in the first-page form, hence addIfExsit instead of a direct add.
        addIfExsit(p, "lastPhotoId", mLastPid);
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.USER_PHOTOS);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new UserPhotosResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
