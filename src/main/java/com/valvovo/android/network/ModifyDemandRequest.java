/*
 * Sends a new description for the item identified by publishId to Urls.MODIFY_DEMAND, with the
 * shared parameters, and maps the reply to a ModifyDemandResponse. A null description is sent as
 * the text "null" by getPair, and the sign covers only the id.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class ModifyDemandRequest extends HttpCommonRequest {

    public String mTid;
    public String mDesc;

    public ModifyDemandRequest(String tid, String desc) {
        super();
        mTid = tid;
        mDesc = desc;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(getPair("publishId", mTid));
        params.add(getPair("description", mDesc));
        params.add(getPair("sign", getSignature(mTid)));
    }

    @Override
    protected String getUrl() {
        return Urls.getUrl(Urls.MODIFY_DEMAND);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new ModifyDemandResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

}
