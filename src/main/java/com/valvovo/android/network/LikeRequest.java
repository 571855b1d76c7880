/*
 * Sends a like for one photo to Urls.LIKE with the shared parameters and maps the reply to a
 * LikeResponse. The sign is built from the photo id and the cached uid after sorting, so a uid
 * must be set.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class LikeRequest extends HttpCommonRequest {

    private String mPid;

    public LikeRequest(String pid) {
        mPid = pid;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(getPair("photoId", mPid));
        params.add(getPair("sign", getSignature(mPid, ParamsCache.getUid())));
    }

    @Override
    protected String getUrl() {
        return Urls.getUrl(Urls.LIKE);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new LikeResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

}
