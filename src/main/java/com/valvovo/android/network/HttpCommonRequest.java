/*
 * Base for the app's requests: fillParams appends shared client and device values read from
 * ParamsCache, and subclasses call super.fillParams before adding their own fields and a sign
 * value from getSignature. The helpers differ on null: getPair sends the text "null", while
 * addIfExsit leaves the pair out entirely.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpRequest;
import com.valvovo.android.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class HttpCommonRequest extends HttpRequest {

    @Override
    protected void fillParams(List<NameValuePair> params) {
        // The uid pair is sent only once ParamsCache holds one, so requests made before setUid
        // omit it.
        if(ParamsCache.getUid() != null) {
            params.add(getPair("uid", ParamsCache.getUid()));
        }
        params.add(getPair("version", ParamsCache.getVersionCode()));
        params.add(getPair("versionName", ParamsCache.getVersionName()));
        params.add(getPair("ct", ParamsCache.getClientType()));
        params.add(getPair("network", ParamsCache.getNetworkState()));
        params.add(getPair("rs", ParamsCache.getResolution()));
        params.add(getPair("cn", ParamsCache.getChannel()));
        params.add(getPair("dm", ParamsCache.getModel()));
        params.add(getPair("ov", ParamsCache.getSysVersion()));
        params.add(getPair("aal", ParamsCache.getApiLevel()));
        params.add(getPair("guid", ParamsCache.getGuid()));
    }

    protected NameValuePair getPair(String name, int value) {
        return new BasicNameValuePair(name, String.valueOf(value));
    }

    protected NameValuePair getPair(String name, String value) {
        if(value == null) {
            value = "null";
        }
        return new BasicNameValuePair(name, value);
    }

    protected void addIfExsit(List<NameValuePair> params, String name, String value) {
        if(value != null) {
            params.add(new BasicNameValuePair(name, value));
        }
    }

    protected String getSignature(String... args) {
        List<String> list = new ArrayList<>();
        for(String a : args) {
            list.add(a);
        }
        return getSignature(list);
    }

    // SHA-1 of the sorted arguments concatenated, followed by the client secret
    protected String getSignature(List<String> args) {
        // Sorts the caller's list in place by natural String order, so argument order never
        // changes the signature; for example ("b","a") becomes "ab" plus the secret before
        // hashing. With two or more items each must be non-null, since sorting compares them.
        Collections.sort(args);
        String sign = "";
        for(int i = 0; i < args.size(); i++) {
            sign += args.get(i);
        }
        sign += ParamsCache.getSecret();
        return CommonUtils.SHA1(sign);
    }

}
