/*
 * Turns an arbitrary URL into a full GET address carrying the common request parameters, so other
 * code can open it directly. makeUrl fills the parameters and builds the request with fetchGet,
 * then returns the request's URI as text.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;

public class WebHttpCommonRequest extends HttpCommonRequest {

    private String mUrl;

    public WebHttpCommonRequest(String url) {
        mUrl = url;
    }

    /**
     * Returns null when fetchGet throws UnsupportedEncodingException, so callers must handle a
     * null address.
     */
    public String makeUrl() {
        String result = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // fillParams is not overridden here, so only the parameters from HttpCommonRequest are
            // added.
            fillParams(params);
            HttpUriRequest req = fetchGet(params);
            result = req.getURI().toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected String getUrl() {
        return mUrl;
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        // This class yields no response wrapper; in the shown code it is used through makeUrl.
        return null;
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

}
