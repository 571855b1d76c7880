/*
 * Sends a user id to the CHECK_BEG endpoint with a signature over that id and the uid held in
 * ParamsCache; CheckBegResponse reads nothing beyond the base response.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class CheckBegRequest extends HttpCommonRequest
{
    private String mUid;
    
    public CheckBegRequest(String uid)
    {
        mUid = uid;
    }

    @Override
    protected void fillParams(List<NameValuePair> params)
    {
        super.fillParams(params);
        params.add(getPair("userId", mUid));
        // The signature pairs the checked user with the ParamsCache uid, so both must be set
        // before fillParams runs.
        params.add(getPair("sign", getSignature(mUid, ParamsCache.getUid())));
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.CHECK_BEG);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new CheckBegResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
