/*
 * Fetches one user's profile. The user id goes out as userId with a signature over that id alone,
 * and UserDetailResponse parses the reply into a UserInfo.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class UserDetailRequest extends HttpCommonRequest
{
    private String    mUserId;

    public UserDetailRequest(String userId)
    {
        mUserId = userId;
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.USER_DETAIL);
    }

    @Override
    protected void fillParams(List<NameValuePair> p)
    {
        super.fillParams(p);
        p.add(getPair("userId", mUserId));
        p.add(getPair("sign", getSignature(mUserId)));
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new UserDetailResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
