/*
 * Builds the signed request for one user's trade list and pairs it with UserTradeResponse. The
 * constructors store the uid, a count and an optional last trade id. fillParams appends these
 * after the base parameters, and getResponse hands the raw reply bytes to UserTradeResponse for
 * parsing.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class UserTradeRequest extends HttpCommonRequest {
    private String mUid;
    private int mCount;
    private String mLastTid;

    /**
     * Count stays 0 and lastTid null, so the signature is built from the uid and "0".
     */
    public UserTradeRequest(String uid) {
        mUid = uid;
        mCount = 0;
        mLastTid = null;
    }

    public UserTradeRequest(String uid, int count, String lastTid) {
        mUid = uid;
        mCount = count;
        mLastTid = lastTid;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(getPair("userId", mUid));
        params.add(getPair("count", mCount));
        // The signature covers only the uid and the count as text, not lastPhotoId. For example,
        // uid "u1" with count 20 signs ("u1", "20").
        params.add(getPair("sign", getSignature(mUid, String.valueOf(mCount))));
        // mLastTid goes out under the key lastPhotoId through addIfExsit, unlike the three pairs
        // above.
        addIfExsit(params, "lastPhotoId", mLastTid);
    }

    @Override
    protected String getUrl() {
        return Urls.getUrl(Urls.USER_TRADES);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new UserTradeResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

}
