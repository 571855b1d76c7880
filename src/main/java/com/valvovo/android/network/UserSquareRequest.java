/*
 * Requests a page of the user ranking, paged by a count and the uid of the last user already
 * loaded. The no-argument form sends count 0 and no uid. Only the count's decimal string is
 * signed.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class UserSquareRequest extends HttpCommonRequest
{
    private int    mCount    = 0;
    private String mLastUid  = null;

    public UserSquareRequest()
    {
    }

    public UserSquareRequest(int count, String lastUid)
    {
        mCount = count;
        mLastUid = lastUid;
    }

    @Override
    protected void fillParams(List<NameValuePair> p)
    {
        super.fillParams(p);
        p.add(getPair("count", mCount));
        p.add(getPair("sign", getSignature(String.valueOf(mCount))));
        // mLastUid stays null in the no-argument form, which is why it goes through addIfExsit.
        addIfExsit(p, "lastUid", mLastUid);
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.SQUARE_USERS);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new UserSquareResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
