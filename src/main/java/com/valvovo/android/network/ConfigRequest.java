/*
 * Fetches the app configuration from the CONFIG endpoint; with no fillParams override it sends
 * only what HttpCommonRequest adds, and ConfigResponse parses the reply.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

public class ConfigRequest extends HttpCommonRequest 
{
    @Override
    protected String getUrl()
    {
        return Urls.getUrl(Urls.CONFIG);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new ConfigResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
