/*
 * Collects optional profile changes through setters and sends only those that were set to
 * Urls.MODIFY_USER, plus the shared parameters and a sign built from the cached uid. A portrait is
 * attached as a file when set, which also changes the value postOrGet returns.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

public class ModifyUserRequest extends HttpCommonRequest {

    private String mName;
    private String mBirth;
    private String mCity;
    private String mSignature;
    private File mPortrait;

    public void setPortrait(File file) {
        mPortrait = file;
        addFile("avatar", mPortrait);
    }

    public void setName(String name) {
        mName = name;
    }

    public void setBirth(String birth) {
        mBirth = birth;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }

    /**
     * Lets callers skip sending when nothing changed; any non-null field counts, even an empty
     * string.
     */
    public boolean isModified() {
        return mName != null || mBirth != null || mCity != null || mPortrait != null || mSignature != null;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        addIfExsit(params, "nickname", mName);
        addIfExsit(params, "birthday", mBirth);
        addIfExsit(params, "city", mCity);
        addIfExsit(params, "signature", mSignature);

        params.add(getPair("sign", getSignature(ParamsCache.getUid())));
    }

    @Override
    protected String getUrl() {
        return Urls.getUrl(Urls.MODIFY_USER);
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new ModifyUserResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        // Returns 0 when a portrait file is attached and 1 otherwise; the base HttpRequest reads
        // this value.
        return mPortrait == null ? 1 : 0;
    }

}
