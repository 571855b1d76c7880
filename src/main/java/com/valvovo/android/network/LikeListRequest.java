/*
 * Asks the Urls.LIKE_LIST endpoint for the likes on one photo and parses the reply into a
 * LikeListResponse. The paging values count and lastLikeId are sent with the shared parameters,
 * and the sign covers only the photo id.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class LikeListRequest extends HttpCommonRequest {

    private String mPid;
    private String mLastLid;
    private int mCount;

    /**
     * The single-argument form sends count 0 and omits lastLikeId, since addIfExsit skips null.
     */
    public LikeListRequest(String pid) {
        mPid = pid;
        mCount = 0;
        mLastLid = null;
    }

    public LikeListRequest(String pid, int count, String lastLid) {
        mPid = pid;
        mLastLid = lastLid;
        mCount = count;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(getPair("photoId", mPid));
        params.add(getPair("count", mCount));
        addIfExsit(params, "lastLikeId", mLastLid);
        params.add(getPair("sign", getSignature(mPid)));
    }

    @Override
    protected String getUrl() {
        return Urls.getUrl(Urls.LIKE_LIST);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new LikeListResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

}
