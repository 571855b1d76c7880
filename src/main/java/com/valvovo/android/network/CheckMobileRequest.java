/*
 * Asks the CHECK_MOBILE endpoint about a phone number and parses the reply with
 * CheckMobileResponse.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class CheckMobileRequest extends HttpCommonRequest
{
    private String mNumber;
    
    public CheckMobileRequest(String number)
    {
        mNumber = number;
    }
    
    @Override
    protected void fillParams(List<NameValuePair> pairs)
    {
        // Only the phone number is sent; the common parameters from super.fillParams and a sign
        // pair are not added here.
        pairs.add(getPair("phoneNumber", mNumber));
    }
    
    @Override
    protected int postOrGet()
    {
        return 1;
    }

    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.CHECK_MOBILE);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new CheckMobileResponse(rst, tag);
    }
}
